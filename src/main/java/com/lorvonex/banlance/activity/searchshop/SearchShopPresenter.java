/*
 * Runs a shop search through ShopSearcher with the view's current text, parses the JSON into
 * SearchShopListBean and tells the view which state to show. It keeps a single result list, which
 * it clears and refills on every response with code 1 and then hands to the view. Loading is
 * hidden whenever a response or a failure arrives.
 */
package com.lorvonex.banlance.activity.searchshop;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.SearchShopListBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

import java.util.ArrayList;

public class SearchShopPresenter {
    ShopSearcher model;
    SearchShopView view;
    /**
     * The same object the adapter receives through showShopList. It is cleared in place, never
     * replaced.
     */
    public ArrayList<SearchShopListBean.List> shopList = new ArrayList<>();
    public int pageNum = 1;

    public SearchShopPresenter(SearchShopView view) {
        model = new ShopSearcherImpl();
        this.view = view;
    }


    public void loadShops() {
        model.searchByShopNum(view.getSearchText(), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("queryMemberList---------" + result);
                try {
                    SearchShopListBean bean = GsonUtil.GsonToBean(result, SearchShopListBean.class);
                    // Any code other than 1 only shows the server's msg, leaving the list and the
                    // visible view as they were. With code 1 and, say, 3 results, shopList ends
                    // with 3 items and the list is shown. With a null or empty result, shopList
                    // ends empty and the no-data view is shown.
                    if (bean.code == 1) {
                        shopList.clear();
                        if (bean.result != null && bean.result.size() > 0) {
                            shopList.addAll(bean.result);
                            view.showShopList(shopList);
                        }
                        if (shopList.size() > 0) {
                            view.showShopList(shopList);
                            view.showResults();
                        } else {
                            view.showEmptyView();
                        }
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // Placed outside the try, so loading ends even when parsing throws.
                view.hideLoading();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                view.hideLoading();
                view.showEmptyView();
            }
        });
    }
}
