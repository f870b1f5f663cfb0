/*
 * Gson target for one page of a flash-sale slot. The top-level fields give a count, the slot's
 * status and its remaining seconds. list holds the products on the page, each with its slot price
 * and a pro object for the product details.
 */
package com.midanor.ermalu.data.shoppinglimit;

import java.util.List;

/**
 * Answer of action=product&control=xianshigou: one page of a flash-sale slot.
 */
public class LimitProductBean {

    private int num;
    /**
     * Seconds left in the slot.
     */
    private int statusTime;
    private String statusName;
    private int status;
    private List<ListBean> list;

    public int getNum() {
        return num;
    }

    public int getStatusTime() {
        return statusTime;
    }

    public String getStatusName() {
        return statusName;
    }

    public int getStatus() {
        return status;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One product in the slot. price is held here while price_sc sits in pro, so showing both
     * takes two levels.
     */
    public static class ListBean {

        private String pid;
        private String price;
        private String num;
        private String is_buy;
        /**
         * pro is null when the JSON lacks it, so getPro() needs a check before its fields are
         * read.
         */
        private ProBean pro;

        public String getPid() {
            return pid;
        }

        public String getPrice() {
            return price;
        }

        public String getNum() {
            return num;
        }

        public String getIs_buy() {
            return is_buy;
        }

        public ProBean getPro() {
            return pro;
        }

        public static class ProBean {

            private String photo;
            private String name;
            private String price_sc;

            public String getPhoto() {
                return photo;
            }

            public String getName() {
                return name;
            }

            public String getPrice_sc() {
                return price_sc;
            }
        }
    }
}
