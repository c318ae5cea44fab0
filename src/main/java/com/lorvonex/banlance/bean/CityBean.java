/*
 * Holds a list of cities, each with string ids for itself, its province and its city code plus a
 * display name. In the sample, id is province followed by city, so 25 and 31 give 2531, and 25 and
 * 6 give 256.
 */
package com.lorvonex.banlance.bean;

import java.util.ArrayList;

public class CityBean {

    /**
     * result : [{"id":"2531","province":"25","name":"杭州","city":"31"},{"id":"2532","province":"25","name":"湖州","city":"32"},{"id":"2533","province":"25","name":"嘉兴","city":"33"},{"id":"2534","province":"25","name":"绍兴","city":"34"},{"id":"2535","province":"25","name":"金华","city":"35"},{"id":"2536","province":"25","name":"衢州","city":"36"},{"id":"2537","province":"25","name":"舟山","city":"37"},{"id":"2538","province":"25","name":"台州","city":"38"},{"id":"2539","province":"25","name":"丽水","city":"39"},{"id":"256","province":"25","name":"宁波","city":"6"},{"id":"257","province":"25","name":"温州","city":"7"}]
     */

    public ArrayList<Result> result;

    public class Result {
        /**
         * id : 2531
         * province : 25
         * name : 杭州
         * city : 31
         */

        public String id;
        public String province;
        public String name;
        public String city;
        /**
         * Returns only the name, so anything that renders a Result through toString shows the city
         * name.
         */
        @Override
        public String toString() { return name; }
    }
}
