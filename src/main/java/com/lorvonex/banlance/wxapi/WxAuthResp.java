/*
 * Event carrying a WeChat response's error code and type, plus the login code for SendAuth
 * responses or null otherwise; its fields cannot change after construction.
 */
package com.lorvonex.banlance.wxapi;

public class WxAuthResp {
    private int errCode;
    private int type;
    private String code;

    public WxAuthResp(int errCode, int type, String code) {
        this.errCode = errCode;
        this.type = type;
        this.code = code;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }
}
