/*
 * Holds one home row of picture items that callers fill by hand rather than through Gson: they
 * build ChildBean objects, set their fields and pass the list to setChild.
 */
package com.midanor.ermalu.data.home;

import java.util.List;

/**
 * A "scrollBig" home row (and, as LikeIconBean, a "likeIcon" row), filled by hand from the JSON.
 */
public class BannerBean {

    private List<ChildBean> child;

    public List<ChildBean> getChild() {
        return child;
    }

    public void setChild(List<ChildBean> child) {
        this.child = child;
    }

    /**
     * One item of the row. id, action_key and action_val have setters but no getters, so from
     * outside only name, photo and actionClick can be read back.
     */
    public static class ChildBean {

        private String id;
        private String name;
        private String photo;
        private String action_key;
        private String action_val;
        /**
         * The JSON text of the item's "ActionClick" object.
         */
        private String actionClick;

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public void setAction_key(String action_key) {
            this.action_key = action_key;
        }

        public void setAction_val(String action_val) {
            this.action_val = action_val;
        }

        public String getActionClick() {
            return actionClick;
        }

        /**
         * Stores the JSON text unparsed, so anyone calling getActionClick must parse it
         * themselves.
         */
        public void setActionClick(String actionClick) {
            this.actionClick = actionClick;
        }
    }
}
