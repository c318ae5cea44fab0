/*
 * Describes a paged account-record response: code and msg, then a Result holding paging counters
 * and an ArrayList of entries, each with a time, an item name, a text form of the time and an
 * amount. Field names mirror the keys of the sample response.
 */
package com.lorvonex.banlance.bean;

import java.util.ArrayList;

public class AccountListBean {

    /**
     * code : 0
     * msg : 成功
     * result : {"maxPage":1,"list":[{"time":1533020734000,"itemName":"抽红包提成","timeStr":"2018-07-31 03:45:34","amount":2.26}],"pageNum":1,"pageSize":10,"totalNum":1}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result {
        /**
         * maxPage : 1
         * list : [{"time":1533020734000,"itemName":"抽红包提成","timeStr":"2018-07-31 03:45:34","amount":2.26}]
         * pageNum : 1
         * pageSize : 10
         * totalNum : 1
         */

        public int maxPage;
        public int pageNum;
        public int pageSize;
        public int totalNum;
        public ArrayList<List> list;

    }

    /**
     * Inside this class the name List means this entry type, not java.util.List, so importing the
     * latter here would clash.
     */
    public class List {
        /**
         * time : 1533020734000
         * itemName : 抽红包提成
         * timeStr : 2018-07-31 03:45:34
         * amount : 2.26
         */

        public long time;
        public String itemName;
        public String timeStr;
        public double amount;
    }
}
