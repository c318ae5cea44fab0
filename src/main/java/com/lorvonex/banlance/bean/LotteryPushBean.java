/*
 * Wraps a response whose Result carries five on/off flags, one field for each key from
 * lottery1Open to lottery5Open. The sample sends each flag as a quoted "0" or "1", while the
 * fields are int.
 */
package com.lorvonex.banlance.bean;

public class LotteryPushBean {

    /**
     * code : 0
     * msg :
     * result : {"lottery1Open":"0","lottery2Open":"1","lottery3Open":"1","lottery4Open":"0","lottery5Open":"1"}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result {
        /**
         * lottery1Open : 0
         * lottery2Open : 1
         * lottery3Open : 1
         * lottery4Open : 0
         * lottery5Open : 1
         */

        public int lottery1Open;
        public int lottery2Open;
        public int lottery3Open;
        public int lottery4Open;
        public int lottery5Open;
    }
}
