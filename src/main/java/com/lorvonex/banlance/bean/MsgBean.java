/*
 * Describes a paged message list: code and msg, then a Result with paging counters and entries.
 * Each entry carries ids, a name, a type, content, a delivery time in two forms, a read state and
 * a join id.
 */
package com.lorvonex.banlance.bean;

import java.util.ArrayList;

public class MsgBean {

    /**
     * code : 0
     * msg : 成功
     * result : {"maxPage":1,"list":[{"id":2,"shopId":2,"messageName":"系统通知","type":"系统通知","content":"通知","deliveryTime":1529499670000,"readState":0,"joinId":0,deliveryTimeStr":"时间格式,"},{"id":3,"shopId":2,"messageName":"系统通知","type":"系统通知","content":"安徽白象方便面至于那份奖励已经过在1分钟前发放！快去查收吧","deliveryTime":1529499591000,"readState":1,"joinId":0,deliveryTimeStr":"时间格式,"}],"pageNum":1,"pageSize":10,"totalNum":2}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result {
        /**
         * maxPage : 1
         * list : [{"id":2,"shopId":2,"messageName":"系统通知","type":"系统通知","content":"通知","deliveryTime":1529499670000,"readState":0,"joinId":0,"deliveryTimeStr":"时间格式"},{"id":3,"shopId":2,"messageName":"系统通知","type":"系统通知","content":"安徽白象方便面至于那份奖励已经发放！快去查收吧","deliveryTime":1529499591000,"readState":1,"joinId":0,"deliveryTimeStr":"时间格式"}]
         * pageNum : 1
         * pageSize : 10
         * totalNum : 2
         */

        public int maxPage;
        public int pageNum;
        public int pageSize;
        public int totalNum;
        /**
         * Within this class, List names the entry type below, not java.util.List.
         */
        public ArrayList<List> list;

    }

    public class List {
        /**
         * id : 2
         * shopId : 2
         * messageName : 系统通知
         * type : 系统通知
         * content : 通知
         * deliveryTime : 1529499670000
         * readState : 0
         * joinId : 0
         * deliveryTimeStr : 时间格式
         */

        public int id;
        public int shopId;
        public String messageName;
        public String type;
        public String content;
        /**
         * Stored as long since the 13-digit sample values exceed int range; deliveryTimeStr
         * carries the text meant for display.
         */
        public long deliveryTime;
        /**
         * The sample has one message with 0 here and one with 1.
         */
        public int readState;
        /**
         * Both sample entries carry 0 for joinId.
         */
        public int joinId;
        public String deliveryTimeStr;
    }
}
