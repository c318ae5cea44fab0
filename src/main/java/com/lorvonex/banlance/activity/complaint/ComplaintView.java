/*
 * Callbacks the complaint presenter and image grid use to update the images, open previews and
 * show or hide loading.
 */
package com.lorvonex.banlance.activity.complaint;

import java.util.ArrayList;

public interface ComplaintView {

    void removeImage(int index);
    void addImage(String localPath, String imgUrl);

    void showImages(ArrayList<String> images);

    ComplaintActivity getActivity();

    void showLoading();

    void hideLoading();
}
