/*
 * Sends one page of record requests and hands the raw response string to a ResultCallback. The URL
 * picks the request shape. The join-record URL posts only the lottery and join-state filters. Any
 * other URL also posts the member and shop ids and sends the record type as "state". Both shapes
 * carry the user's token in the AccessToken header and a fixed page size of 10.
 */
package com.lorvonex.banlance.fragment.record;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class RecordModel implements RecordLoader {

    @Override
    public void requestRecords(String url, String shopId, String memberId, String lotteryType, String recordType, int page, final ResultCallback callback) {
        // With a null callback the method returns before any request is built, so nothing is sent.
        if (callback == null) {
            return;
        }
        // lotteryType must not be null. The value "0" is posted as an empty lotteryId, so
        // lotteryType "0" sends lotteryId="".
        if (lotteryType.equals("0")) {
            lotteryType = "";
        }
        // The URL is compared by string equality, so only the exact JOIN_RECORD_LIST_URL value
        // takes this branch.
        if (url.equals(ApiUrls.JOIN_RECORD_LIST_URL)) {//全部记录
            OkGo.post(url)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("lotteryId", lotteryType)
                    .params("joinState", recordType)
                    .params("pageSize", "10")
                    .params("pageNum", page)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The call, response and exception are dropped here, so the callback
                            // learns only that the request failed.
                            callback.onFailure();
                        }
                    });
        } else {//用户记录
            // Here recordType is posted under "state" rather than "joinState", and the member and
            // shop ids are added.
            OkGo.post(url)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("memberUserId", memberId)
                    .params("shopId", shopId)
                    .params("lotteryId", lotteryType)
                    .params("state", recordType)
                    .params("pageSize", "10")
                    .params("pageNum", page)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            callback.onFailure();
                        }
                    });
        }
    }
}
