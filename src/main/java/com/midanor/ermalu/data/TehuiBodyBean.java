/*
 * Gson target for one product in a session's productList, with every field kept as a string.
 */
package com.midanor.ermalu.data;

/**
 * One product of a daily-deal session's productList.
 */
public class TehuiBodyBean {

    private String id;
    private String name;
    private String photo;
    private String price;
    private String price_sc;
    private String inventory;
    private String buy_num;
    private String num;
    private String is_tixing;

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

    public String getInventory() {
        return inventory;
    }

    public String getBuy_num() {
        return buy_num;
    }

    public String getNum() {
        return num;
    }

    /**
     * num and is_tixing are the only fields with setters, so they are the only values that can
     * change on a bean after Gson has built it.
     */
    public void setNum(String num) {
        this.num = num;
    }

    public String getIs_tixing() {
        return is_tixing;
    }

    public void setIs_tixing(String is_tixing) {
        this.is_tixing = is_tixing;
    }
}
