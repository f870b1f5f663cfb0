/*
 * Gson target for the flash-sale navigation answer: gg is a banner picture, actionTime the list of
 * time slots, and share the data a share of the page uses. gg's actionClick is transient, so Gson
 * skips it and the caller copies the JSON text in with setActionClick.
 */
package com.midanor.ermalu.data.shoppinglimit;

import java.util.List;

/**
 * Answer of action=product&control=xianshigouNav.
 */
public class LimitNavBean {

    private GgBean gg;
    private List<ActionTimeBean> actionTime;
    private ShareBean share;

    public GgBean getGg() {
        return gg;
    }

    public List<ActionTimeBean> getActionTime() {
        return actionTime;
    }

    public ShareBean getShare() {
        return share;
    }

    public static class GgBean {

        private String photo;
        /**
         * The JSON text of gg's "ActionClick" object, copied by hand; transient so Gson leaves
         * it alone.
         */
        private transient String actionClick;

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getActionClick() {
            return actionClick;
        }

        public void setActionClick(String actionClick) {
            this.actionClick = actionClick;
        }
    }

    /**
     * time and status are kept as strings while at is read as an int, so a missing at reads as 0.
     */
    public static class ActionTimeBean {

        private String time;
        private String status;
        /**
         * The slot's hour.
         */
        private int at;

        public String getTime() {
            return time;
        }

        public String getStatus() {
            return status;
        }

        public int getAt() {
            return at;
        }
    }

    /**
     * Separate from the data package's ShareBean: this one has no yongjin field and is built by
     * Gson rather than by a constructor.
     */
    public static class ShareBean {

        private String title;
        private String digest;
        private String url;
        private String img;

        public String getTitle() {
            return title;
        }

        public String getDigest() {
            return digest;
        }

        public String getUrl() {
            return url;
        }

        public String getImg() {
            return img;
        }
    }
}
