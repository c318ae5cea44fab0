/*
 * Wraps a response whose Result holds a date string and a long time, since the sample value
 * exceeds int range.
 */
package com.lorvonex.banlance.bean;

public class LotteryBean {

    /**
     * code : 0
     * msg : 成功
     * result : {"lotteryDate":"2018-08-05","time":1533478884000}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result {
        /**
         * lotteryDate : 2018-08-05
         * time : 1533478884000
         */

        public String lotteryDate;
        public long time;
    }
}
