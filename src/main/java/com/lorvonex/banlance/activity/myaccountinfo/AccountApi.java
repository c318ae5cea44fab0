/*
 * Declares the three account requests; each reports its outcome through a ResultCallback instead
 * of returning a value.
 */
package com.lorvonex.banlance.activity.myaccountinfo;

import com.lorvonex.banlance.base.ResultCallback;

public interface AccountApi {
    void fetchAccount(String userId,String shopId, ResultCallback callback);
    void changeAmount(String userId,int type,double cost, ResultCallback callback);
    void setNote(String memberId,String note, ResultCallback callback);
}
