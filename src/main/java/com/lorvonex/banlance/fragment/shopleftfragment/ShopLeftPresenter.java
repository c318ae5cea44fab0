/*
 * Connects the view to the data source and keeps the loaded state. loadShopAuthState fetches the
 * shop details and either shows them or reports the shop as not authorized. loadJoinList fetches
 * the page named by the public page field: page 1 replaces the accumulated list and any other page
 * is appended to it. The whole list is then handed to the view, and the view is told when the last
 * page has been reached. Every outcome of a list load ends the view's loading, refresh and
 * load-more indicators.
 */
package com.lorvonex.banlance.fragment.shopleftfragment;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.HomeListBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

import java.util.ArrayList;

public class ShopLeftPresenter {
    ShopLeftView view;
    RecordDataSource model;
    /**
     * The same list object is passed to the view on every load, so the view always receives the
     * full accumulated list.
     */
    public ArrayList<HomeListBean.List> joinList = new ArrayList<>();
    /**
     * Read when a list request is built and when its response is handled. onFailure decrements it.
     */
    public int page = 1;
    public HomeDataBean.Result shopInfo;

    public ShopLeftPresenter(ShopLeftView view) {
        this.view = view;
        // The data source is always ShopLeftModelImpl. There is no way to pass in another one.
        this.model = new ShopLeftModelImpl();
    }


    public void loadShopAuthState() {
        model.fetchShopData(view.getShopId(), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("getShopAuthState---------" + result);
                try {
                    HomeDataBean homeDataBean = GsonUtil.GsonToBean(result, HomeDataBean.class);
                    if (homeDataBean.code == 1) {
                        // A code of 1 with a null result leaves the view unchanged.
                        if (homeDataBean.result != null) {
                            shopInfo = homeDataBean.result;
                            // Only shop state 1 sets belonging and shows the shop. Any other state
                            // shows the not-authorized view, although shopInfo is still stored.
                            if (homeDataBean.result.state == 1) {
                                view.setBelongShop(homeDataBean.result.userBelongShop);
                                view.showShopData(homeDataBean.result);
                            } else {
                                view.showNotAuthorized();
                            }
                        }
                    } else {
                        ToastUtils.show(homeDataBean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
            }
        });
    }

    public void loadJoinList() {
        model.fetchRecords(view.getShopId(), page, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("getNewJoinListInfo---------" + result);
                try {
                    HomeListBean bean = GsonUtil.GsonToBean(result, HomeListBean.class);
                    if (bean.code == 1) {
                        // Page 1 means a fresh load, so old records are dropped before the new
                        // ones are added.
                        if (page == 1) {
                            joinList.clear();
                        }
                        // An empty or missing page adds nothing, but the view is still updated
                        // with the current list.
                        if (bean.result != null && bean.result.list != null && bean.result.list.size() > 0) {
                            joinList.addAll(bean.result.list);
                        }
                        view.showJoinList(joinList);
                        // A null result with code 1 has no more pages.
                        if (bean.result == null || page >= bean.result.maxPage) {
                            view.showNoMoreData();
                        }
                    } else {
                        ToastUtils.show(bean.msg);
                    }

                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }

                // Runs after success, an error code or a parse failure, so the indicators always
                // stop.
                view.hideLoading();
                view.finishLoadMore();
                view.finishRefresh();

            }

            @Override
            public void onFailure() {
                // The failed page is asked for again by the next load more.
                ToastUtils.show("网络异常");
                page--;
                view.hideLoading();
                view.finishLoadMore();
                view.finishRefresh();
            }
        });

    }

}
