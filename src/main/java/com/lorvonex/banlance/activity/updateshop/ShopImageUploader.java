/*
 * Wraps a CosImageUploader so that each upload's outcome reaches a ShopUpdateCallback. A success
 * hands the returned image URL to onUploadSuccess, and a failure calls onUploadFailed.
 */
package com.lorvonex.banlance.activity.updateshop;

import com.lorvonex.banlance.activity.uploadshopinfo.CosImageUploader;
import com.lorvonex.banlance.activity.uploadshopinfo.ImageUploader;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.utils.LogUtils;

//店铺图片上传辅助类
public class ShopImageUploader {
    ImageUploader uploader;
    ShopUpdateCallback listener;
    public ShopImageUploader(ShopUpdateCallback listener) {
        uploader = new CosImageUploader();
        this.listener =listener;
    }

    /**
     * The listener is called on whatever thread the uploader reports on, so receivers switch
     * threads themselves before they touch views.
     */
    public void uploadImage(String path, final Credentials credentials) {
        uploader.upload(path, credentials, new ResultCallback() {
            @Override
            public void onSuccess(String imgUrl) {
                LogUtils.i("imgUrl----" + imgUrl);
                listener.onUploadSuccess(imgUrl);
            }

            @Override
            public void onFailure() {
                listener.onUploadFailed();
            }
        });
    }
}
