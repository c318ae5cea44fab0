/*
 * Describes a paged shop list: code and msg, then a Result with paging counters and entries
 * holding a state, join count, head image, name, shop number, user id and remaining money.
 */
package com.lorvonex.banlance.bean;

import java.util.ArrayList;

public class ShopListBean {

    /**
     * code : 0
     * msg : 成功
     * result : {"maxPage":1,"list":[{"state":1,"joinCount":0,"headImg":"1","name":"名称","shopNum":"编号","userId":1,"remainMoney":1000}],"pageNum":1,"pageSize":10,"totalNum":1}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result {
        /**
         * maxPage : 1
         * list : [{"state":1,"joinCount":0,"headImg":"1","name":"名称","shopNum":"编号","userId":1,"remainMoney":1000}]
         * pageNum : 1
         * pageSize : 10
         * totalNum : 1
         */

        public int maxPage;
        /**
         * In the sample, one item with pageSize 10 comes back with maxPage 1.
         */
        public int pageNum;
        public int pageSize;
        public int totalNum;
        public ArrayList<List> list;

    }

    public class List {
        /**
         * 1待审核 2已退货 999审核中
         */
        public int state;
        public int joinCount;
        public String headImg;
        public String name;
        public String shopNum;
        public int userId;
        /**
         * A double, so the sample's whole number 1000 fits, and so do fractional amounts.
         */
        public double remainMoney;
    }
}
