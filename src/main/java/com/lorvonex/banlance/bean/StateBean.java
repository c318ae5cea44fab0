package com.lorvonex.banlance.bean;

public class StateBean {

    /**
     * code : 0
     * msg : 成功
     * result : 1
     */

    public int code;
    public String msg;
    /**
     * Unlike MsgCountBean, result is held as a String here, so compare it with "1" as text.
     */
    public String result;
}
