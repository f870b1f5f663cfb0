/*
 * Gson target for a "product" home row: pinpai gives the brand's id and photo, and data the
 * product itself. Every field, prices included, is held as a string.
 */
package com.midanor.ermalu.data.home;

/**
 * A "product" home row: a brand and one of its products.
 */
public class ProductBean {

    private PinpaiBean pinpai;
    /**
     * Either nested object is null when its key is absent from the JSON, so callers check it
     * before reading from it.
     */
    private DataBean data;

    public PinpaiBean getPinpai() {
        return pinpai;
    }

    public DataBean getData() {
        return data;
    }

    public static class PinpaiBean {

        private String id;
        private String photo;

        public String getId() {
            return id;
        }

        public String getPhoto() {
            return photo;
        }
    }

    public static class DataBean {

        private String id;
        private String name;
        private String photo;
        /**
         * Prices stay strings, so formatting or comparing them needs a parse by the caller.
         */
        private String price;
        private String price_sc;
        private String pinglun;
        private String title;
        private String digest;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getPrice() {
            return price;
        }

        public String getPrice_sc() {
            return price_sc;
        }

        public String getPinglun() {
            return pinglun;
        }

        public String getTitle() {
            return title;
        }

        public String getDigest() {
            return digest;
        }
    }
}
