package com.midanor.ermalu.ui.activity;

import android.os.Bundle;

/**
 * 全部品牌：商城的品牌网页
 */
public class AllBrandActivity extends CommonWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CommonWebViewActivity reads the url extra in its onCreate.
        getIntent().putExtra("url", "https://m.shop.example/?control=pinpai");
        super.onCreate(savedInstanceState);
    }
}
