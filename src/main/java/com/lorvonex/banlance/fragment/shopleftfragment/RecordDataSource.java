/*
 * Contract for fetching a shop's data and a page of its records through a ResultCallback.
 */
package com.lorvonex.banlance.fragment.shopleftfragment;

import com.lorvonex.banlance.base.ResultCallback;

public interface RecordDataSource {

    void fetchShopData(String shopId, ResultCallback callback);

    void fetchRecords(String shopid, int page, ResultCallback callback);
}
