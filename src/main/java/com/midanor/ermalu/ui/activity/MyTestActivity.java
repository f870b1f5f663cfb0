package com.midanor.ermalu.ui.activity;

import android.os.Bundle;

/**
 * 测试页：本地页面 html/index.html（ptsWebView 把相对地址指到它的根目录）
 */
public class MyTestActivity extends CommonWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // CommonWebViewActivity reads the url extra in its onCreate.
        getIntent().putExtra("url", "html/index.html");
        super.onCreate(savedInstanceState);
    }
}
