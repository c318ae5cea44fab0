/*
 * Describes a paged list of participants: code and msg, then a Result with paging counters and
 * entries holding a count, head image, user id, winPrice, expend, name and time.
 */
package com.lorvonex.banlance.bean;

import java.util.ArrayList;

public class JoinPersonListBean {

    /**
     * code : 0
     * msg : 成功
     * result : {"maxPage":1,"list":[{"count":1,"headImg":"1","userId":1,"winPrice":10,"expend":2,"name":"这","time":1529561479000}],"pageNum":1,"pageSize":10,"totalNum":1}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result {
        /**
         * maxPage : 1
         * list : [{"count":1,"headImg":"1","userId":1,"winPrice":10,"expend":2,"name":"这","time":1529561479000}]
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

    public class List {
        /**
         * count : 1
         * headImg : 1
         * userId : 1
         * winPrice : 10
         * expend : 2
         * name : 这
         * time : 1529561479000
         */

        public int count;
        public String headImg;
        public int userId;
        /**
         * winPrice and expend are doubles, so whole sample values such as 10 and 2 fit, and so do
         * fractional amounts.
         */
        public double winPrice;
        public double expend;
        public String name;
        /**
         * time is a String here, not a long as in the other list beans.
         */
        public String time;
    }
}
