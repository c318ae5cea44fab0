/*
 * Receives image-upload results and requests to show or hide loading.
 */
package com.lorvonex.banlance.activity.updateshop;

public interface ShopUpdateCallback {
    void onUploadSuccess(String url);
    void onUploadFailed();
    void showLoading();
    void hideLoading();
}
