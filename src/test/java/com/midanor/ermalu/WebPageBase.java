/*
 * Opens CommonWebViewActivity before each test with a cart page url in its url extra, and destroys
 * it after, exposing the activity and its ptsWebView to subclasses. next and lastUrl let a test
 * read what a page action produced.
 */
package com.midanor.ermalu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.midanor.ermalu.ui.activity.CommonWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import brilavik.ptsWebView;

/** Opens CommonWebViewActivity with its url extra, as the app's callers do. */
public abstract class WebPageBase extends ShopTestBase {

    private ActivityController<CommonWebViewActivity> controller;
    protected CommonWebViewActivity activity;
    protected ptsWebView webView;

    @Before
    public void open() {
        // setup() takes the activity through create, start and resume, so the web view exists when
        // it is looked up.
        controller = Robolectric.buildActivity(CommonWebViewActivity.class,
                new Intent().putExtra("url", "http://m.shop.example/?control=cart")).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.pts_webview);
    }

    @After
    public void close() {
        controller.destroy();
    }

    /**
     * Each call consumes one started Intent, and returns null once none remain.
     */
    protected Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected String lastUrl() {
        // Runs the tasks posted to the paused main looper, so loads posted by the bridge are
        // recorded before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }
}
