/*
 * Contract for uploading a local image with temporary COS credentials and reporting the result
 * through a ResultCallback.
 */
package com.lorvonex.banlance.activity.uploadpersoninfo;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;

public interface PersonInfoUploadService {
    void uploadImage(String imagePath, Credentials credentials, ResultCallback callback);
}
