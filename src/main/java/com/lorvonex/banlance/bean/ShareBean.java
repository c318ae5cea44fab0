/*
 * Wraps the data for one share: code and msg, then a Serializable Result with date, shop and
 * lottery names, image and code URLs, shop number and shop id.
 */
package com.lorvonex.banlance.bean;

import java.io.Serializable;

public class ShareBean implements Serializable {

    /**
     * code : 0
     * msg : 成功
     * result : {"lotteryDate":"2018-08-18","shopName":"名称","lotteryName":"名称","shopNum":"1122323","shopId":1}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result implements Serializable{
        /**
         * lotteryDate : 2018-08-18
         * shopName : 名称
         * lotteryName : 名称
         * shopNum : 1122323
         * shopId : 1
         */

        public String lotteryDate;
        public String shopName;
        public String lotteryName;
        /**
         * codeUrl and shopImgUrl are absent from the sample and stay null unless they are sent.
         */
        public String codeUrl;
        public String shopImgUrl;
        public String shopNum;
        public int shopId;
    }
}
