/*
 * Bus event holding one JavaScript snippet to run in a page, fixed at construction and read with
 * getCallback.
 */
package com.midanor.ermalu.events;

/**
 * 回调网页的 JavaScript 方法，如 "loginReturn()"
 */
public class WebViewCallbackEvent {

    private String callback;

    public WebViewCallbackEvent(String callback) {
        this.callback = callback;
    }

    public String getCallback() {
        return callback;
    }
}
