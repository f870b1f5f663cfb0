/*
 * Gson target for one category from the category endpoint's list array: its id, name and photo,
 * with child holding its subcategories.
 */
package com.midanor.ermalu.data;

import java.util.List;

/**
 * One category of action=product&control=category.
 */
public class CategoriesBean {

    private String id;
    private String name;
    private String photo;
    private List<ChildBean> child;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public List<ChildBean> getChild() {
        return child;
    }

    public static class ChildBean {

        private String id;
        private String name;
        /**
         * Read as an int, so a missing field leaves 0.
         */
        private int is_tuijian;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getIs_tuijian() {
            return is_tuijian;
        }
    }
}
