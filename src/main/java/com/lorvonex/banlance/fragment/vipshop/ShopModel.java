/*
 * Loads one page of the user's joined shops and reports the result through a ResultCallback.
 */
package com.lorvonex.banlance.fragment.vipshop;

import com.lorvonex.banlance.base.ResultCallback;

public interface ShopModel {

     void loadShopList(int pageNum, ResultCallback callback);
}
