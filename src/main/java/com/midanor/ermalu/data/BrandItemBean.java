/*
 * Gson target for one brand group: name is its heading and child holds its brands, each with an id
 * and a photo.
 */
package com.midanor.ermalu.data;

import java.util.List;

/**
 * One brand section of action=product&control=pinpai.
 */
public class BrandItemBean {

    private String name;
    private List<ChildBean> child;

    public String getName() {
        return name;
    }

    public List<ChildBean> getChild() {
        return child;
    }

    public static class ChildBean {

        private String id;
        private String photo;

        public String getId() {
            return id;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
