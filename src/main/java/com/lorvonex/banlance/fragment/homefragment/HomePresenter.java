/*
 * Sits between HomeView and HomeModel: each load method asks the model for data, parses the JSON
 * text with GsonUtil and hands the result to the view. A response counts as good only when code is
 * 1; otherwise the server's msg is toasted, and an exception during parsing or display shows a
 * data error toast. The paging state is public: the fragment sets page directly, while
 * loadJoinList appends to joinList and reports the end of the data. loadAuthState and
 * loadShopDetail always hide the loading dialog, and loadJoinList always ends with finishLoadMore
 * and stopRefresh.
 */
package com.lorvonex.banlance.fragment.homefragment;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.HomeListBean;
import com.lorvonex.banlance.bean.ShopDetailBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;

import java.util.ArrayList;

public class HomePresenter {

    HomeModel model;
    HomeView view;

    public HomePresenter(HomeView view) {
        this.model = new HomeModelImpl();
        this.view = view;
    }

    public void loadAuthState() {
        model.requestAuthState(new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("getShopAuthState---------" + data);

                try {
                    HomeDataBean result = GsonUtil.GsonToBean(data, HomeDataBean.class);
                    // The auth state is shown before the home data and both need a non-null
                    // result; a code-1 response with no result changes nothing on screen.
                    if (result.code == 1) {

                        if (result.result != null) {
                            view.showAuthState(result.result.state, result.result);
                            view.showHomeData(result.result);
                        }
                    } else {
                        ToastUtils.show(result.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }

                // 隐藏等待框
                view.hideLoading();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                // 隐藏等待框
                view.hideLoading();
            }
        });
    }

    public void loadShopDetail() {
        model.requestShopDetail(new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("getShopDetailInfo---------" + data);

                try {
                    ShopDetailBean result = GsonUtil.GsonToBean(data, ShopDetailBean.class);
                    if (result.code == 1) {

                        if (result.result != null) {
                            view.showShopDetail(result.result);

                            // Shop details are saved locally only when intro and headImg are both
                            // non-empty; tel and telPublic are saved with them, telPublic as text.
                            if (!UIUtils.isNull(result.result.intro) && !UIUtils.isNull(result.result.headImg)) {
                                // 将店铺简介、头像、电话、电话可见性保存到本地
                                UserUtils.setShopDesc(result.result.intro);
                                UserUtils.setHeadImg(result.result.headImg);
                                UserUtils.setShopPhone(result.result.tel);
                                UserUtils.setIsPublicTel("" + result.result.telPublic);
                            }
                        }
                    } else {
                        ToastUtils.show(result.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }

                // 隐藏等待框
                view.hideLoading();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                // 隐藏等待框
                view.hideLoading();
            }
        });
    }


    /**
     * Holds every page loaded so far; the same list object is handed to the view after each
     * response.
     */
    public ArrayList<HomeListBean.List> joinList = new ArrayList<>();
    /**
     * Next page to ask for, starting at 1; the fragment raises it for load more and resets it on
     * refresh.
     */
    public int page = 1;

    /**
     * 获取最新参与的列表
     */
    public void loadJoinList() {
        // The callback reads the page field when the response arrives, not a copy taken when the
        // request was sent.
        model.requestJoinList(page, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("getNewJoinListInfo---------" + data);

                try {
                    HomeListBean result = GsonUtil.GsonToBean(data, HomeListBean.class);
                    if (result.code == 1) {

                        // A page-1 response replaces the list; later pages append to it.
                        if (page == 1) {
                            joinList.clear();
                        }

                        if (result.result != null && result.result.list != null && result.result.list.size() > 0) {
                            joinList.addAll(result.result.list);
                        }

                        // 显示列表
                        view.showJoinList(joinList);

                        // A null result has no more pages. For example, with maxPage 3, reaching
                        // page 3 marks the end.
                        if (result.result == null || page >= result.result.maxPage) {
                            // 标记全部加载完成
                            view.markNoMoreData();
                        }

                    } else {
                        ToastUtils.show(result.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }

                // 标记加载完成
                view.finishLoadMore();
                // 停止刷新
                view.stopRefresh();
            }

            @Override
            public void onFailure() {
                // The failed page is asked for again by the next load more.
                ToastUtils.show("网络异常");
                // A failed first page leaves page at 0, so the next load more asks for page 1
                // again, which clears the list before adding.
                page--;

                // 标记加载完成
                view.finishLoadMore();
                // 停止刷新
                view.stopRefresh();
            }
        });
    }
}
