/*
 * Callbacks ShopListPresenter uses to drive the screen, implemented by ShopFregment; ShopAdapter
 * calls openShopDetail.
 */
package com.lorvonex.banlance.fragment.vipshop;

import com.lorvonex.banlance.bean.ShopListBean;

import java.util.ArrayList;

public interface ShopListView{

     void showShops(ArrayList<ShopListBean.List> shops);

     void openShopDetail(int userId);
     void showLoading();
     void hideLoading();
     void hideNoNet();
     void showNoNet();

     void setLoadingFinished();

     void stopRefresh();

     void setNoMoreData();

     void showList();

     void showEmpty();
}
