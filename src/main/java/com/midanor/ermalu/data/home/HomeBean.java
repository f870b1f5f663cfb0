package com.midanor.ermalu.data.home;

/**
 * One row of the home list: type is the section code (0 banner, 1 likeIcon, 2 promotion child,
 * 3 product, 4 dom) and index the position in that section's list.
 */
public class HomeBean {

    private int index;
    private int type;

    public HomeBean(int index, int type) {
        this.index = index;
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public int getType() {
        return type;
    }
}
