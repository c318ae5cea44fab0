/*
 * Callbacks UploadTicketActivity implements for adding and removing photos, toggling loading, and
 * returning itself.
 */
package com.lorvonex.banlance.activity.uploadticket;

public interface UploadTicketView {
    void addImage(String localPath, String imgUrl);
    void removeImage(int position);
    void showLoading();
    void hideLoading();
    UploadTicketActivity getActivity();
}
