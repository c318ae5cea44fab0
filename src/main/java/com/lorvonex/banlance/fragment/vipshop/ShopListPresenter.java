/*
 * Fetches one page of joined shops at a time through ShopModel, parses the JSON, builds up pages
 * in shopList and drives the view. pageNum is public and set by the fragment before each
 * fetchShops call; page 1 replaces the list, while later pages append to it. Every answer, success
 * or failure, ends by hiding the loading indicator, stopping the refresh and clearing the view's
 * loading flag.
 */
package com.lorvonex.banlance.fragment.vipshop;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.ShopListBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

import java.util.ArrayList;

public class ShopListPresenter {
    ShopListView view;
    ShopModel model;
    public HomeDataBean.Result homeData;
    /**
     * The same list object is handed to the view on every success, and the adapter keeps it, so
     * presenter and adapter share one list.
     */
    public ArrayList<ShopListBean.List> shopList = new ArrayList<>();
    public int pageNum = 1;

    public ShopListPresenter(ShopListView view) {
        this.view = view;
        model = new ShopModelImpl();
    }

    public void fetchShops() {
        model.loadShopList(pageNum, new ResultCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("getShopListInfo---------" + s);
                try {
                    ShopListBean bean = GsonUtil.GsonToBean(s, ShopListBean.class);
                    if (bean.code == 1) {
                        // Page 1 means a fresh load, so old shops are dropped only here, once the
                        // answer is successful; a failed refresh keeps the old list.
                        if (pageNum == 1){
                            shopList.clear();
                        }
                        if(bean.result != null&&bean.result.list != null&& bean.result.list.size()>0){
                            shopList.addAll(bean.result.list);
                        }
                        view.showShops(shopList);
                        if(shopList.size()>0){
                            view.showList();
                        }else{
                            view.showEmpty();
                        }
                        // A null result has no more pages.
                        if(bean.result == null || pageNum >= bean.result.maxPage){
                            // Example: with maxPage 3, loading page 3 sets noMoreData, and the
                            // scroll listener stops asking for pages.
                            view.setNoMoreData();
                        }

                    } else {
                        // For a code other than 1 the server message is shown and the list stays
                        // as it was, but the finishing calls below still run.
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    // A parse failure or a null bean ends up here, and the view is still finished
                    // below.
                    ToastUtils.show("数据异常");
                }
                view.hideLoading();
                view.stopRefresh();
                view.setLoadingFinished();
                view.hideNoNet();
            }

            @Override
            public void onFailure() {
                // The failed page is asked for again by the next scroll.
                ToastUtils.show("网络异常");
                // A failed page-1 fetch leaves pageNum at 0 until the next reset or scroll.
                pageNum--;
                view.hideLoading();
                view.stopRefresh();
                view.setLoadingFinished();
                view.showNoNet();
            }
        });

    }
}
