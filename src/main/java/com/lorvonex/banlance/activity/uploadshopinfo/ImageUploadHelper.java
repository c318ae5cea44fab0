/*
 * Routes image uploads for a ShopInfoView. Each method hands a local file path and temporary
 * credentials to a COS uploader. On success it logs the returned object key and passes it to the
 * matching view callback. On failure it posts an upload-failed toast to the UI thread of the
 * view's activity. The five methods differ only in which view callback receives the key. Nothing
 * is queued or retried, so each call is one independent upload.
 */
package com.lorvonex.banlance.activity.uploadshopinfo;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

public class ImageUploadHelper {
    ShopInfoView view;
    /**
     * One uploader instance serves every call, so concurrent uploads all write their credentials
     * into the same CosImageUploader field.
     */
    ImageUploader uploader = new CosImageUploader();

    public ImageUploadHelper(ShopInfoView view) {
        this.view = view;
    }

    public void uploadHeaderImage(String localPath,final Credentials credentials) {
        uploader.upload(localPath, credentials, new ResultCallback() {
            @Override
            public void onSuccess(String imgUrl) {
                LogUtils.i("imgUrl----"+imgUrl);
                // Unlike onFailure, this is not posted to the UI thread here. The receiving view
                // must switch threads itself, as the person-info activity does with its Handler.
                view.onHeaderImageUploaded(imgUrl);
            }

            @Override
            public void onFailure() {
                // Failure toasts go through getShopActivity().
                view.getShopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("上传失败");
                    }
                });
            }
        });
    }

    public void uploadFrontImage(String localPath,final Credentials credentials){
        uploader.upload(localPath, credentials, new ResultCallback() {
            @Override
            public void onSuccess(String imgUrl) {
                LogUtils.i("imgUrl----"+imgUrl);
                view.onFrontImageUploaded(imgUrl);
            }

            @Override
            public void onFailure() {
                view.getShopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("上传失败");
                    }
                });
            }
        });
    }

    public void uploadBackImage(String localPath,final Credentials credentials){
        uploader.upload(localPath, credentials, new ResultCallback() {
            @Override
            public void onSuccess(String imgUrl) {
                LogUtils.i("imgUrl----"+imgUrl);
                view.onBackImageUploaded(imgUrl);
            }

            @Override
            public void onFailure() {
                view.getShopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("上传失败");
                    }
                });
            }
        });
    }

    /**
     * The key serves both as the local file path to upload and as the tag returned with the object
     * key. This lets the view match the result to the image it came from.
     */
    public void uploadKeyedShopImage(final String key,final Credentials credentials){
        uploader.upload(key, credentials, new ResultCallback() {
            @Override
            public void onSuccess(String imgUrl) {
                LogUtils.i("imgUrl----"+imgUrl);
                view.onKeyedShopImageUploaded(key,imgUrl);
            }

            @Override
            public void onFailure() {
                view.getShopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("上传失败");
                    }
                });
            }
        });
    }

    /**
     * The same pairing as the shop variant: key is the uploaded local path and is echoed back to
     * onKeyedBusinessImageUploaded.
     */
    public void uploadKeyedBusinessImage(final String key,final Credentials credentials){
        uploader.upload(key, credentials, new ResultCallback() {
            @Override
            public void onSuccess(String imgUrl) {
                LogUtils.i("imgUrl----"+imgUrl);
                view.onKeyedBusinessImageUploaded(key,imgUrl);
            }

            @Override
            public void onFailure() {
                view.getShopActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("上传失败");
                    }
                });
            }
        });
    }
}
