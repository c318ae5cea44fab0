/*
 * Carries the login response: code, msg and a Result with profile fields, first-login and binding
 * flags, a state value, a signature, an access token and a user id.
 */
package com.lorvonex.banlance.bean;

import java.io.Serializable;

public class LoginBean implements Serializable {

    /**
     * bFirstlogin : true//是否是第一次登陆
     * binding:0 //是否绑定微信 1 已绑定  0 待绑定
     * *  state:0//白名单
     * state:1//非白名单
     * appAccessToken
     */

    public int code;
    public String msg;
    public Result result;

    /**
     * As an inner class, Result keeps a hidden reference to its LoginBean, and that reference is
     * serialized along with it.
     */
    public class Result implements Serializable {
        public String birthday;
        public String idNumber;
        public String sex;
        public String headImg;
        public String nickName;
        public String phone;
        public String isShopOwner;
        public String authName;

        public boolean bFirstlogin;
        public int binding;

        public int state;

        public String signature;
        public String appAccessToken;
        public int userId;
    }
}
