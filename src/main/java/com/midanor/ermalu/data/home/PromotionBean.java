/*
 * Gson target for an "Activity" home row, nested three levels deep. The row's child list holds
 * items, each with a photo, an iconType and a photoList of products. Each product may carry an
 * ActionClick whose value holds a url.
 */
package com.midanor.ermalu.data.home;

import java.util.List;

/**
 * An "Activity" home row; its children are also the items of action=activity&control=list.
 */
public class PromotionBean {

    private List<ChildBean> child;

    public List<ChildBean> getChild() {
        return child;
    }

    public static class ChildBean {

        private String id;
        private String photo;
        /**
         * "product" or "icon".
         */
        private String iconType;
        /**
         * Gson leaves this null when the key is absent, so iterating it needs a null check.
         */
        private List<PhotoListBean> photoList;

        public String getId() {
            return id;
        }

        public String getPhoto() {
            return photo;
        }

        public String getIconType() {
            return iconType;
        }

        public List<PhotoListBean> getPhotoList() {
            return photoList;
        }

        public static class PhotoListBean {

            private String id;
            private String name;
            private String photo;
            private String price;
            private String price_sc;
            /**
             * inventory is an int here while price and price_sc stay strings; an absent inventory
             * reads as 0.
             */
            private int inventory;
            private String biaoqian;
            private String digest;
            /**
             * The capitalised field name matches the JSON key "ActionClick", since Gson maps
             * fields by name; renaming the field would leave it null.
             */
            private ActionClickBean ActionClick;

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

            public int getInventory() {
                return inventory;
            }

            public String getBiaoqian() {
                return biaoqian;
            }

            public String getDigest() {
                return digest;
            }

            /**
             * Reaching the url takes getActionClick().getValue().getUrl(), and each step is null
             * when that level is missing from the JSON.
             */
            public ActionClickBean getActionClick() {
                return ActionClick;
            }

            public static class ActionClickBean {

                private ValueBean value;

                public ValueBean getValue() {
                    return value;
                }

                public static class ValueBean {

                    private String url;

                    public String getUrl() {
                        return url;
                    }
                }
            }
        }
    }
}
