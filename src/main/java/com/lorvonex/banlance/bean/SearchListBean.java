/*
 * Wraps a code, a msg and an unpaged list of entries with shop id, head image, nickname, a double
 * amount and user id.
 */
package com.lorvonex.banlance.bean;

import java.util.ArrayList;

public class SearchListBean {

    /**
     * code : 0
     * msg : 成功
     * result : [{"shopId":17,"amount":20,"userId":22}]
     */

    public int code;
    public String msg;
    public ArrayList<List> result;

    public class List {
        public int shopId;
        public String headImg;
        public String nickName;
        public double amount;
        public int userId;
    }
}
