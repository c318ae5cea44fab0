/*
 * Connects a PersonInfoView to a CosImageUploader: upload forwards the path and credentials,
 * passes the returned object key to onImageUrlReceived on success, and calls onUploadFailed on
 * failure.
 */
package com.lorvonex.banlance.activity.uploadpersoninfo;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.utils.LogUtils;

public class ImageUploadPresenter {

    PersonInfoUploadService uploader;
    PersonInfoView view;
    public ImageUploadPresenter(PersonInfoView view) {
        this.uploader=new CosImageUploader();
        this.view = view;
    }

    public void upload(String path, Credentials credentials) {
        uploader.uploadImage(path, credentials,new ResultCallback() {
            @Override
            public void onSuccess(String imgUrl) {
                LogUtils.i("imgUrl----"+imgUrl);
                view.onImageUrlReceived(imgUrl);
            }

            @Override
            public void onFailure() {
                view.onUploadFailed();
            }
        });
    }

}
