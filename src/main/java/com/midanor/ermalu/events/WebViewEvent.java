/*
 * Bus event wrapping the parameter map of a page call in a public field, stored as passed.
 */
package com.midanor.ermalu.events;

import java.util.Map;

/**
 * 网页调用的动作（funName、data），在没有代理的 ptsWebView 中发出
 */
public class WebViewEvent {

    public Map<String, String> params;

    public WebViewEvent(Map<String, String> params) {
        this.params = params;
    }
}
