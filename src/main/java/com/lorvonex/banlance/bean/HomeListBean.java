package com.lorvonex.banlance.bean;

import java.util.ArrayList;

public class HomeListBean {

    /**
     * code : 0
     * msg : 成功
     * result : {"maxPage":1,"list":[{"lotteryId":1,"lotteryName":"黄鹤楼","partPrice":2,"partCount":5,"state":1,"shopId":1,"stopSellTime":1529562013000,"lotteryTime":1529562013000,"winPrice":10,"totalPrice":10,"remainCount":3,"lotteryDate":"2020-01-01","canJoinOrNot":1,"partWinPrice":2,"userWinPrice":2}],"pageNum":1,"pageSize":10,"totalNum":1}
     */

    public int code;
    public String msg;
    public Result result;


    /**
     * Paging sample: totalNum 1 at pageSize 10 gives maxPage 1, on pageNum 1.
     */
    public class Result {
        /**
         * maxPage : 1
         * list : [{"lotteryId":1,"lotteryName":"黄鹤楼","partPrice":2,"partCount":5,"state":1,"shopId":1,"stopSellTime":1529562013000,"lotteryTime":1529562013000,"winPrice":10,"totalPrice":10,"remainCount":3,"lotteryDate":"2020-01-01","canJoinOrNot":1,"partWinPrice":2,"userWinPrice":2}]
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
     * In this file List means this entry class, not java.util.List. The class is not static, so
     * each entry needs an enclosing HomeListBean.
     */
    public class List {
        /**
         * lotteryId : 1
         * lotteryName : 黄鹤楼
         * partPrice : 2.0
         * partCount : 5
         * state : 1
         * shopId : 1
         * stopSellTime : 1529562013000
         * lotteryTime : 1529562013000
         * winPrice : 10.0
         * totalPrice : 10.0
         * remainCount : 3
         * lotteryDate : 2020-01-01
         * canJoinOrNot : 1
         * partWinPrice : 2.0
         * userWinPrice : 2.0
         */

//抽签之前:Integer 活动是否允许参与 1是 0否
        public int canJoinOrNot;
        public int lotteryId;
        public String lotteryName;
        /**
         * In the sample, totalPrice is partPrice times partCount: 2 × 5 = 10.
         */
        public double partPrice;
        public int partCount;
//    状态 0待电脑摇签 1待公布 2已结束
        public int state;
        public int shopId;

        //停止售卖时间
        public long stopSellTime;
        /**
         * These are longs because sample values like 1529562013000 exceed the int range.
         */
        public long lotteryTime;
        public double winPrice;
        public double totalPrice;
        public int remainCount;
        public String lotteryDate;
//单份奖金
        public double partWinPrice;
//用户所得奖金
        public double userWinPrice;

//抽签后    参与Id(非空：参与 空：未参与)
        public int joinId;

    }
}
