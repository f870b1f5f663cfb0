package com.midanor.ermalu.data.home;

import java.util.List;

/**
 * A "dom" home row: one or two images.
 */
public class DomBean {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        /**
         * [w, h]
         */
        private List<Integer> size;
        /**
         * [top, right, bottom, left] in dp
         */
        private List<Integer> margin;
        private String photo;
        /**
         * The JSON text of the item's "ActionClick" object, copied by hand; transient so Gson
         * leaves it alone.
         */
        private transient String actionClick;

        public List<Integer> getSize() {
            return size;
        }

        public List<Integer> getMargin() {
            return margin;
        }

        public String getPhoto() {
            return photo;
        }

        public String getActionClick() {
            return actionClick;
        }

        public void setActionClick(String actionClick) {
            this.actionClick = actionClick;
        }
    }
}
