/*
 * Uploads a local image with temporary credentials, reporting the stored key or failure through
 * the callback.
 */
package com.lorvonex.banlance.activity.uploadshopinfo;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;

public interface ImageUploader {
    void upload(String path, Credentials credentials, ResultCallback callback);
}
