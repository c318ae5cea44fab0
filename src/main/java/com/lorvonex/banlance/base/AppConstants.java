/*
 * Central app configuration: server and file-storage hosts, page URLs built from the server host,
 * and the key strings for locally stored user and shop values. Two of the hosts can be overridden
 * by system properties.
 */
package com.lorvonex.banlance.base;

public class AppConstants {



    //是否debug模式
    public static final boolean DEBUG = false;

    /**
     * Read once, when the class initializes, from the system property banlance.cosHost. The
     * built-in default is used if the property is unset.
     */
    public static String COS_HOST = System.getProperty("banlance.cosHost", "https://files.example");

    public static String WX_APP_ID = "YOUR_WX_APP_ID";

    public static String COS_BUCKET = "YOUR_COS_BUCKET";

    /**
     * Resolved the same way from banlance.serverHost. The page URLs below are derived from this
     * value.
     */
    public static String SERVER_HOST = System.getProperty("banlance.serverHost", "http://app.example:10000");

    /**
     * Callers append the join id directly after this prefix.
     */
    public static String INVITE_URL_PREFIX = "http://app.example/#/?joinId=";

    public static String SHOP_DETAIL_URL_PREFIX = "http://app.example/#/shopDetail?shopId=";

    public static String SP_KEY_USER_ID = "XSXUserId";
    public static String SP_KEY_SHOP_DESC = "XSXShopDesc";
    public static String SP_KEY_PHONE = "XSXPhone";
    public static String SP_KEY_SHOP_PHONE = "XSXShopPhone";
    public static String SP_KEY_HEAD_IMG = "XSXHeadImg";
    public static String SP_KEY_IS_PUBLIC_TEL = "XSXIsPublicTel";
    public static String SP_KEY_ACCESS_TOKEN = "XSXAppAccessToken";
    public static String SP_KEY_IS_SHOP_OWNER = "XSXIsShopOwner";
    public static String SP_KEY_AUTH_NAME = "XSXUserAuthName";
    public static String SP_KEY_ID_NUMBER = "XSXUserIdNumber";
    public static String SP_KEY_GET_CREDENTIAL = "XSXGetCredential";
    public static String SP_KEY_GET_CREDENTIAL_TIME = "XSXGetCredentialTime";
    public static String SP_KEY_WX_LOGIN_TYPE = "WX_LOGIN_TYPR";

    /**
     * Unlike most fields here, these are final, so they are compile-time constants inlined into
     * the code that uses them.
     */
    public static final int TYPE_FIRST = 0X0001;
    public static final int TYPE_SECOND = 0X0002;
    public static final int DEFAULT_TYPE = 0X0000;

    /**
     * Concatenated during class initialization, so it captures SERVER_HOST as it was then.
     * Reassigning the non-final SERVER_HOST later does not update this or the other page URLs.
     */
    public static String USER_AGREEMENT_URL = SERVER_HOST + "/pages/userServiceAgreement/index";

    public static String SHOP_AUTH_AGREEMENT_URL = SERVER_HOST + "/pages/shopAuthAgreement/index";

    /**
     * Ends with an empty type= query parameter, so callers must append the type value.
     */
    public static String HISTORY_DATA_URL = SERVER_HOST + "/pages/historyData/index?type=";

    public static String TOOL_URL = SERVER_HOST + "/pages/tool/index";

    public static String LOBBY_URL = SERVER_HOST + "/pages/lobby/index";


}
