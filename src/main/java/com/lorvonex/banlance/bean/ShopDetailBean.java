/*
 * Describes one shop's detail: code and msg, then a Serializable Result. The Result holds the
 * owner id, member count, name, intro, images, phone, license, shop number, a phone-visibility
 * flag and a list of head image strings.
 */
package com.lorvonex.banlance.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopDetailBean implements Serializable {

    /**
     * code : 0
     * msg : 成功
     * result : {"userId":1,"userCount":6,"name":"店铺名,也是用户名","intro":"店铺简介","shopNum":"1122323"}
     */

    public int code;
    public String msg;
    public Result result;

    public class Result implements Serializable {
        /**
         * userId : 1
         * userCount : 6
         * name : 店铺名,也是用户名
         * intro : 店铺简介
         * shopNum : 1122323
         */

        public int userId;
        public int userCount;
        public String name;
        public String intro;
        public String headImg;
        public String shopImg;
        public String tel;
        public String license;
        public String shopNum;
        /**
         * 0前端判断， 1不是。 0有需要转账时提示用户：联系上述人员。
         */
        public int telPublic;
        /**
         * ArrayList is itself Serializable, so Result stays serializable while this list holds
         * Strings.
         */
        public ArrayList<String> headImgList;
    }
}
