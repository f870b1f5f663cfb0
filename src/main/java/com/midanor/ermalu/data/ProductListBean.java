/*
 * Gson target for one product of the product list endpoint: its id, name, photo and two price
 * strings.
 */
package com.midanor.ermalu.data;

/**
 * One product of action=product&control=list.
 */
public class ProductListBean {

    private String id;
    private String name;
    private String photo;
    private String price;
    private String price_sc;
    /**
     * The is_ flags are ints, so an absent flag reads as 0; inventory, unlike them, is kept as a
     * string.
     */
    private int is_new;
    private int is_tejia;
    private int is_hot;
    private String inventory;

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

    public int getIs_new() {
        return is_new;
    }

    public int getIs_tejia() {
        return is_tejia;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public String getInventory() {
        return inventory;
    }
}
