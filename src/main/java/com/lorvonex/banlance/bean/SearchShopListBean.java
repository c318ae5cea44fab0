/*
 * Wraps a code, a msg and an unpaged list of shop entries with head image, name, shop number, join
 * flag and shop id.
 */
package com.lorvonex.banlance.bean;

import java.util.ArrayList;

public class SearchShopListBean {

    /**
     * code : 0
     * msg : 成功
     * result : [{"name":"kk","shopNum":"1121221","joinOrNot":"0","shopId":1}]
     */

    public int code;
    public String msg;
    public ArrayList<List> result;

    public class List {
        /**
         * name : kk
         * shopNum : 1121221
         * joinOrNot : 0
         * shopId : 1
         * 是否加入该店铺（0：未加入，1：已加入）
         */

        public String headImg;
        public String name;
        public String shopNum;
        /**
         * Held as a String, so test it against "1" rather than 1.
         */
        public String joinOrNot;
        public int shopId;
    }
}
