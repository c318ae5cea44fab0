package com.lorvonex.banlance.bean;

public class MyAccountBean {


    /**
     * code : 0
     * msg : 成功
     * result : {"winNum":"中奖几份","nickName":"昵称","amount":"143.9","headImg":"???","winAmount":"中奖几份","joinNum":"参与几份","phone":"txt","userId":1,"note":"备注"}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result {
        /**
         * winNum : 中奖几份
         * nickName : 昵称
         * amount : 143.9
         * headImg : ???
         * winAmount : 中奖几份
         * joinNum : 参与几份
         * phone : txt
         * userId : 1
         * note : 备注
         */

        public int winNum;
        public String nickName;
        /**
         * amount is text such as "143.9", so parse it before doing arithmetic.
         */
        public String amount;
        public String headImg;
        public String winAmount;
        public String joinNum;
        public String phone;
        public int userId;
        public String note;
    }
}
