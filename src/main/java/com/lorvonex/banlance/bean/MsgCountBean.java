package com.lorvonex.banlance.bean;

public class MsgCountBean {

    /**
     * code : 0
     * msg : 成功
     * result : 1
     */

    public int code;
    public String msg;
    /**
     * result is a bare number here, not a nested object.
     */
    public int result;
}
