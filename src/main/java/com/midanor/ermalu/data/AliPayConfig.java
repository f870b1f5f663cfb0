package com.midanor.ermalu.data;

/**
 * payConfig of a web page's gotoPay call with payType alipay.
 */
public class AliPayConfig {

    private String orderID;
    private String title;
    private String price;
    private String notify_url;

    public String getOrderID() {
        return orderID;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getNotify_url() {
        return notify_url;
    }
}
