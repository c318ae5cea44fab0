package com.lorvonex.banlance.bean;

public class BindWxStateBean {

    /**
     * code : 0
     * msg : 成功
     * result : true
     */

    public int code;
    public String msg;
    /**
     * The bind state arrives as a plain true or false, not as a nested object.
     */
    public boolean result;
}
