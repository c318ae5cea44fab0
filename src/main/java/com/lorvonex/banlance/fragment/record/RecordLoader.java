/*
 * Declares a request for one page of records from a URL, answered through a callback.
 */
package com.lorvonex.banlance.fragment.record;

import com.lorvonex.banlance.base.ResultCallback;

public interface RecordLoader {
    void requestRecords(String url, String shopId, String memberId, String lotteryType, String recordType, int page, ResultCallback callback);
}
