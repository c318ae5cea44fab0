/*
 * Declares the screen operations HomeFregment implements, several of them called by HomePresenter:
 * the auth page, home data, shop detail and list, the loading dialog and load-more progress.
 * finishLoadMore and stopRefresh follow every list response, and markNoMoreData follows the last
 * page.
 */
package com.lorvonex.banlance.fragment.homefragment;

import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.HomeListBean;
import com.lorvonex.banlance.bean.ShopDetailBean;

import java.util.ArrayList;

public interface HomeView {

    /**
     * 显示认证状态
     */
    void showAuthState(int state, HomeDataBean.Result result);

    /**
     * 展示整个页面的数据
     */
    void showHomeData(HomeDataBean.Result result);

    /**
     * 展示店铺信息
     */
    void showShopDetail(ShopDetailBean.Result result);

    /**
     * 显示拨打电话确认框
     */
    void showCallDialog(String phone);
    /**
     * 显示最新参与的列表
     */
    void showJoinList(ArrayList<HomeListBean.List> joinList);

    /**
     * 进入参与详情界面
     */
    void openJoinDetails(String joinId);

    /**
     * 显示等待框
     */
    void showLoading();

    /**
     * 隐藏等待框
     */
    void hideLoading();

    /**
     * 彩票类型选择框
     */
    void showChooseDialog();

    /**
     * 停止刷新
     */
    void stopRefresh();

    /**
     * 完成加载更多
     */
    void finishLoadMore();

    /**
     * 标记没有更多数据
     */
    void markNoMoreData();
}
