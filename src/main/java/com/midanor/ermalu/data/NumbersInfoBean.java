/*
 * Gson target for the numArray object of the getNum request: six int counts, status_0 to status_3,
 * shoucang_product and shoucang_pinpai. Any field absent from the JSON reads as 0.
 */
package com.midanor.ermalu.data;

/**
 * numArray of action=other&control=getNum&type=order,shoucang.
 */
public class NumbersInfoBean {

    private int status_0;
    private int status_1;
    private int status_2;
    private int status_3;
    private int shoucang_product;
    private int shoucang_pinpai;

    public int getStatus_0() {
        return status_0;
    }

    public int getStatus_1() {
        return status_1;
    }

    public int getStatus_2() {
        return status_2;
    }

    public int getStatus_3() {
        return status_3;
    }

    public int getShoucang_product() {
        return shoucang_product;
    }

    public int getShoucang_pinpai() {
        return shoucang_pinpai;
    }
}
