/*
 * Bus event carrying a cart count as an int, fixed at construction and read with getCartNum.
 */
package com.midanor.ermalu.events;

/**
 * 购物车数量变化
 */
public class CartNumChangeEvent {

    private int cartNum;

    public CartNumChangeEvent(int cartNum) {
        this.cartNum = cartNum;
    }

    public int getCartNum() {
        return cartNum;
    }
}
