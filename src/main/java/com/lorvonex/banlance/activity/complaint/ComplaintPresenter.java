/*
 * Uploads one local image with the given credentials through RemoteApi and reports the result to
 * ComplaintView. The returned string goes to addImage together with the local path, and a failure
 * shows a toast posted through the activity's runOnUiThread. Each call stands alone; nothing is
 * kept between uploads.
 */
package com.lorvonex.banlance.activity.complaint;

import com.lorvonex.banlance.base.RemoteApi;
import com.lorvonex.banlance.base.RemoteDataSource;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

public class ComplaintPresenter {

    RemoteApi uploader;
    ComplaintView view;

    public ComplaintPresenter(ComplaintView view) {
        uploader = new RemoteDataSource();
        this.view = view;
    }

    public void uploadImage(String imagePath, Credentials cre) {
        uploader.uploadImage(imagePath, cre, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("imgUrl----" + data);
                // The reply string is stored as the image URL; addImage drops any result past the
                // third image.
                view.addImage(imagePath, data);
            }

            @Override
            public void onFailure() {
                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("上传失败");
                    }
                });

            }
        });
    }

}
