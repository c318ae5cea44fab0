/*
 * Callbacks an image upload uses to report its outcome and loading state.
 */
package com.lorvonex.banlance.activity.uploadpersoninfo;

public interface PersonInfoView {
    void onImageUrlReceived(String imageUrl);

    void onUploadFailed();

    void showLoading();

    void hideLoading();
}
