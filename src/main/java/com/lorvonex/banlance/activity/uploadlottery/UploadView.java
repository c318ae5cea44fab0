/*
 * Callbacks the lottery presenter uses to fill in issue data, show or hide loading, and keep the
 * screen's image list in sync.
 */
package com.lorvonex.banlance.activity.uploadlottery;

import java.util.ArrayList;

public interface UploadView {
    UploadLotteryActivity getActivity();

    void setLotteryDate(String date);

    void setLotteryTime(String time);

    String getLotteryId();

    void showLoading();

    void hideLoading();

    void addImage(String originalPath, String imgUrl);

    void removeImage(int index); //index是所有图片中的下标

    void previewImages(ArrayList<String> imgs);
}
