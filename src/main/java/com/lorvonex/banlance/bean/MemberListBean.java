/*
 * Describes a paged member list: code and msg, then a Result with paging counters and entries
 * carrying shop id, head image, nickname, owner flag, amount and user id.
 */
package com.lorvonex.banlance.bean;

import java.util.ArrayList;

public class MemberListBean {

    /**
     * code : 0
     * msg : 成功
     * result : {"maxPage":1,"list":[{"shopId":17,"isShopOwner":0,"amount":"20.00","userId":22}],"pageNum":1,"pageSize":10,"totalNum":1}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result {
        /**
         * maxPage : 1
         * list : [{"shopId":17,"isShopOwner":0,"amount":"20.00","userId":22}]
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
         * shopId : 17
         * isShopOwner : 0
         * amount : 20.00
         * userId : 22
         */

        public int shopId;
        /**
         * headImg and nickName are not in the sample and stay null unless the response provides
         * them.
         */
        public String headImg;
        public String nickName;
        /**
         * 是否是店主
         */
        public int isShopOwner;
        /**
         * amount is text, which keeps the sample's two decimals as in "20.00"; parse it before
         * doing arithmetic.
         */
        public String amount;
        public int userId;
    }
}
