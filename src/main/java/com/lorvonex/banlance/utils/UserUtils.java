/*
 * Stores each field of the logged-in user as a string in SpUtils under its own AppConstants key,
 * and reads it back. Setters write straight through. Getters pass through get, which turns a
 * missing value into "", so no getter returns null. Login state and real-name status are derived
 * from the stored token, name and ID number, and logout writes null to every key that the setters
 * use.
 */
package com.lorvonex.banlance.utils;

import android.text.TextUtils;

import com.lorvonex.banlance.base.AppConstants;

/**
 * 保存登录用户的信息
 */
public class UserUtils {

    private static String get(String key) {
        String value = SpUtils.getString(key);
        // Turning null into "" lets each getter and the isEmpty checks below treat unset values
        // the same way.
        return value == null ? "" : value;
    }

    /**
     * Writes the four session fields in one call; the stored token alone decides isLogined.
     */
    public static void setInfo(String userId, String phone, String token, String isShopOwner) {
        SpUtils.putString(AppConstants.SP_KEY_USER_ID, userId);
        SpUtils.putString(AppConstants.SP_KEY_PHONE, phone);
        SpUtils.putString(AppConstants.SP_KEY_ACCESS_TOKEN, token);
        SpUtils.putString(AppConstants.SP_KEY_IS_SHOP_OWNER, isShopOwner);
    }

    public static void setPersonInfo(String authName, String idNumber) {
        SpUtils.putString(AppConstants.SP_KEY_AUTH_NAME, authName);
        SpUtils.putString(AppConstants.SP_KEY_ID_NUMBER, idNumber);
    }

    public static void setPhoneNum(String phone) {
        SpUtils.putString(AppConstants.SP_KEY_PHONE, phone);
    }

    public static void setIsShopOwner(String isShopOwner) {
        SpUtils.putString(AppConstants.SP_KEY_IS_SHOP_OWNER, isShopOwner);
    }

    public static void setShopDesc(String shopDesc) {
        SpUtils.putString(AppConstants.SP_KEY_SHOP_DESC, shopDesc);
    }

    public static void setHeadImg(String headImg) {
        SpUtils.putString(AppConstants.SP_KEY_HEAD_IMG, headImg);
    }

    public static void setShopPhone(String shopPhone) {
        SpUtils.putString(AppConstants.SP_KEY_SHOP_PHONE, shopPhone);
    }

    public static void setIsPublicTel(String isPublicTel) {
        SpUtils.putString(AppConstants.SP_KEY_IS_PUBLIC_TEL, isPublicTel);
    }

    public static String getUserId() {
        return get(AppConstants.SP_KEY_USER_ID);
    }

    public static String getPhoneNumber() {
        return get(AppConstants.SP_KEY_PHONE);
    }

    public static String getToken() {
        return get(AppConstants.SP_KEY_ACCESS_TOKEN);
    }

    /**
     * "1" 店主，默认 "0"
     */
    public static String getIsShopOwner() {
        String value = get(AppConstants.SP_KEY_IS_SHOP_OWNER);
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    public static String getUserAuthName() {
        return get(AppConstants.SP_KEY_AUTH_NAME);
    }

    public static String getUserIdNumber() {
        return get(AppConstants.SP_KEY_ID_NUMBER);
    }

    public static String getShopDesc() {
        return get(AppConstants.SP_KEY_SHOP_DESC);
    }

    public static String getHeadImg() {
        return get(AppConstants.SP_KEY_HEAD_IMG);
    }

    public static String getShopPhoneNumber() {
        return get(AppConstants.SP_KEY_SHOP_PHONE);
    }

    public static String getIsPublicTel() {
        return get(AppConstants.SP_KEY_IS_PUBLIC_TEL);
    }

    public static boolean isLogined() {
        // True whenever a non-empty token is stored; nothing here checks it with a server.
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 已实名认证
     */
    public static boolean isAuth() {
        // Needs both the name and the ID number; having only one gives false.
        return !TextUtils.isEmpty(getUserAuthName()) && !TextUtils.isEmpty(getUserIdNumber());
    }

    public static void logout() {
        // The list must cover every key that a setter writes, because a key missing here would
        // survive logout.
        String[] keys = {AppConstants.SP_KEY_USER_ID, AppConstants.SP_KEY_PHONE, AppConstants.SP_KEY_ACCESS_TOKEN,
                AppConstants.SP_KEY_IS_SHOP_OWNER, AppConstants.SP_KEY_AUTH_NAME, AppConstants.SP_KEY_ID_NUMBER,
                AppConstants.SP_KEY_SHOP_DESC, AppConstants.SP_KEY_SHOP_PHONE, AppConstants.SP_KEY_HEAD_IMG,
                AppConstants.SP_KEY_IS_PUBLIC_TEL};
        for (String key : keys) {
            // Only these keys are written, so other SpUtils entries are untouched by logout.
            SpUtils.putString(key, null);
        }
    }
}
