/*
 * Connects the upload screen to the storage uploader. It forwards a file path and credentials,
 * then moves the result onto the screen's UI thread, adding the image on success and showing a
 * toast on failure.
 */
package com.lorvonex.banlance.activity.uploadticket;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

public class TicketUploadPresenter {
    TicketUploader uploader;
    UploadTicketView view;

    public TicketUploadPresenter(UploadTicketView view) {
        // The uploader is fixed here, so every presenter uses the cloud-storage implementation.
        uploader = new CosTicketUploader();
        this.view = view;
    }

    public void upload(final String filePath, Credentials credentials) {
        uploader.upload(filePath, credentials, new ResultCallback() {
            @Override
            public void onSuccess(final String imgUrl) {
                // Posted to the UI thread so view updates run there, whichever thread the uploader
                // calls back on; the view's activity must still be available when the callback
                // fires.
                view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("imgUrl----" + imgUrl);
                        // Both the local path and the remote key go to the view, so it can show
                        // the local file and keep the key.
                        view.addImage(filePath, imgUrl);
                    }
                });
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
