/*
 * Callbacks that the upload helper and image grid use to report uploaded object keys, deletions
 * and preview requests to a shop page. It also supplies the activity whose UI thread shows failure
 * toasts.
 */
package com.lorvonex.banlance.activity.uploadshopinfo;

import android.app.Activity;

import java.util.ArrayList;

public interface ShopInfoView{
    void showLoading();
    void hideLoading();
    void onHeaderImageUploaded(String imgPath);//店铺头像上传
    void deleteShopImage(int position);//删除店铺照
    void onKeyedShopImageUploaded(String key,String imgPath);//自定义介绍店铺照上传
    void deleteBusinessImage(int position);//删除营业执照
    void onFrontImageUploaded(String imgPath);//身份证正面上传
    void onBackImageUploaded(String imgPath);//身份证反面上传
    void previewImages(ArrayList<String> images);//预览图片
    void onKeyedBusinessImageUploaded(String key,String imgPath);//自定义营业执照上传

    Activity getShopActivity();

}
