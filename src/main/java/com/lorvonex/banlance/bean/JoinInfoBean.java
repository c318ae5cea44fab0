/*
 * Describes the detail of one entry: a code and msg wrapper around a Result with counts, prices,
 * times, state flags, names and optional image, prediction and join fields. Fields missing from
 * the sample, such as canJoinOrNot, predictionImg and joinNum, stay at the Java default of 0 or
 * null unless filled.
 */
package com.lorvonex.banlance.bean;

public class JoinInfoBean {

    /**
     * code : 0
     * msg : 成功
     * result : {"partCount":54,"partPrice":20,"shopId":2,"totalPrice":1080,"lotteryTime":1529717613000,"winPrice":0,"state":1,"stopSellTime":1529717613000,"joinMyselfOrNot":0,"remainCount":1134,"lotteryDate":"2020-01-01","lotteryId":5,"lotteryName":"白象大骨面","lotteryImg":null,"partWinPrice":",
     * 				userBelongShop":0,"prediction":"预测内容" }
     */

    public int code;
    public String msg;
    public Result result;

    public class Result {
        /**
         * partCount : 54
         * partPrice : 20.0
         * shopId : 2
         * totalPrice : 1080.0
         * lotteryTime : 1529717613000
         * winPrice : 0.0
         * state : 1
         * stopSellTime : 1529717613000
         * joinMyselfOrNot : 0
         * remainCount : 1134
         * lotteryDate : 2020-01-01
         * lotteryId : 5
         * lotteryName : 白象大骨面
         * lotteryImg : null
         * partWinPrice : ,
         * userBelongShop : 0,
         * "prediction":"预测内容"
         */

        public int partCount;
        public double partPrice;
        public int shopId;
        /**
         * In the sample, totalPrice equals partCount times partPrice: 54 × 20 = 1080.
         */
        public double totalPrice;
        /**
         * Both time fields are long because the 13-digit sample values exceed the int maximum of
         * 2147483647.
         */
        public long lotteryTime;
        public double winPrice;
        public int state;
        public long stopSellTime;
        public int joinMyselfOrNot;
        /**
         * Unlike the int flags around it, userBelongShop is a String, so compare it with "1"
         * rather than 1.
         */
        public String userBelongShop;

        public int remainCount;
        public String lotteryDate;
        public int lotteryId;
        public String lotteryName;
        public String lotteryImg;
        public double partWinPrice;
        public String prediction;
        public int canJoinOrNot;
        public String predictionImg;
        public String joinNum;
        public int joinId;//非空
        public int predictionPermission;//非空
    }
}
