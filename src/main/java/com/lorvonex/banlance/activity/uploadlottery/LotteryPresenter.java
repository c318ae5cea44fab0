/*
 * Connects an UploadView to a LotteryUploadService, created in the constructor as a
 * LotteryImageUploader, and turns each result into view updates or toasts. Upload results are
 * moved onto the view's activity UI thread before the view is touched, while lottery-info results
 * are handled directly inside the callback.
 */
package com.lorvonex.banlance.activity.uploadlottery;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.bean.LotteryBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

public class LotteryPresenter {
    UploadView view;

    LotteryUploadService uploader;

    public LotteryPresenter(UploadView view) {
        this.uploader = new LotteryImageUploader();
        this.view = view;
    }

    public void uploadLotteryImage(String imagePath, Credentials credentials) {
        uploader.uploadImage(imagePath, credentials, new ResultCallback() {
            @Override
            public void onSuccess(String imageUrl) {
                LotteryPresenter.this.view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("imgUrl----"+imageUrl);
                        // addImage receives both the local path that was uploaded and the object
                        // key returned by the uploader.
                        LotteryPresenter.this.view.addImage(imagePath, imageUrl);
                    }
                });
            }

            @Override
            public void onFailure() {
                LotteryPresenter.this.view.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show("上传失败");
                    }
                });
            }
        });
    }


    public void loadLastLotteryInfo() {
        uploader.fetchLotteryInfo(view.getLotteryId(), new ResultCallback() {
            @Override
            public void onSuccess(String jsonString) {
                LogUtils.i("getLastLotteryInfo---------" + jsonString);
                try {
                    LotteryBean bean = GsonUtil.GsonToBean(jsonString, LotteryBean.class);
                    // Code 1 marks success; any other code shows the server's msg. A success with
                    // a null result changes nothing on screen.
                    if (bean.code == 1) {
                        if (bean.result != null) {
                            LotteryPresenter.this.view.setLotteryDate(bean.result.lotteryDate);
                            // The time is turned into text by concatenation, so a time of 20
                            // becomes "20".
                            LotteryPresenter.this.view.setLotteryTime("" + bean.result.time);
                        }
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }

            }

            @Override
            public void onFailure() {
                // Any request error ends here with a network-error toast and leaves the view's
                // fields as they were.
                ToastUtils.show("网络异常");
            }
        });
    }
}
