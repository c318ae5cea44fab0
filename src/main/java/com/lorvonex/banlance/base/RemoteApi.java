/*
 * Declares two remote operations, fetching a page of bills and uploading an image, each reporting
 * back through a ResultCallback.
 */
package com.lorvonex.banlance.base;

import com.lorvonex.banlance.bean.Credentials;

public interface RemoteApi {
    void  fetchBills(String currentUserId, String shopId, String date, int pageNo, ResultCallback callback);

    void uploadImage(String imgPath, Credentials credential, ResultCallback callback);
}
