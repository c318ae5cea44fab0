/*
 * Holds the province list as an ArrayList of Result entries, each a string id and a name, with no
 * code, msg or paging fields around it.
 */
package com.lorvonex.banlance.bean;

import java.util.ArrayList;

public class ProvinceBean {

    /**
     * result : [{"id":"1","name":"北京"},{"id":"2","name":"天津"},{"id":"3","name":"河北"},{"id":"4","name":"山西"},{"id":"5","name":"辽宁"},{"id":"6","name":"吉林"},{"id":"7","name":"黑龙江"},{"id":"8","name":"上海"},{"id":"9","name":"江苏"},{"id":"10","name":"浙江"},{"id":"11","name":"安徽"},{"id":"12","name":"福建"},{"id":"13","name":"江西"},{"id":"14","name":"山东"},{"id":"15","name":"河南"},{"id":"16","name":"湖北"},{"id":"17","name":"湖南"},{"id":"18","name":"广东"},{"id":"19","name":"广西"},{"id":"20","name":"海南"},{"id":"21","name":"重庆"},{"id":"22","name":"四川"},{"id":"23","name":"贵州"},{"id":"24","name":"云南"},{"id":"25","name":"西藏"},{"id":"26","name":"陕西"},{"id":"27","name":"甘肃"},{"id":"28","name":"青海"},{"id":"29","name":"宁夏"},{"id":"30","name":"新疆"},{"id":"31","name":"台湾"},{"id":"32","name":"香港"},{"id":"33","name":"澳门"},{"id":"34","name":"南海诸岛"}]
     */

    public ArrayList<Result> result;

    /**
     * Unlike the city entry, Result does not override toString, so rendering it as text shows the
     * default Object form of class name and hash code, not the name.
     */
    public class Result {
        /**
         * id : 1
         * name : 北京
         */

        public String id;
        public String name;
    }
}
