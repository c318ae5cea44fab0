/*
 * Wraps a code, a msg and a result that is a plain list of strings; it is Serializable.
 */
package com.lorvonex.banlance.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchHistoryBean implements Serializable {

    /**
     * code : 0
     * msg : 成功
     * result : ["发的"]
     */

    public int code;
    public String msg;
    public ArrayList<String> result;


}
