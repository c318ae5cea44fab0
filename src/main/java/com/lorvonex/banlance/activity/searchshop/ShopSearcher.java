/*
 * Runs a shop search by keyword and reports the outcome through a ResultCallback.
 */
package com.lorvonex.banlance.activity.searchshop;

import com.lorvonex.banlance.base.ResultCallback;

public interface ShopSearcher {
    void searchByShopNum(String keyword, ResultCallback callback);
}
