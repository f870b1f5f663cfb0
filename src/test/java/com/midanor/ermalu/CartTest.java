/*
 * Robolectric tests of the cart tab, a web view page. The page's bridge calls should update native
 * views or start screens, and the native controls should call back into the page. Each test except
 * one opens the cart through the base class and drives it with page, which invokes a bridge method
 * by name with a JSON argument. idleUntil waits for effects posted to the UI thread, and shadows
 * stand in for network state and started activities.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.activity.MainActivity;
import com.midanor.ermalu.ui.dialog.LoginDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import brilavik.ptsWebView;

public class CartTest extends TabTestBase {

    private ptsWebView web;

    /**
     * Opens tab 3 through the base class and keeps its web view for bridge calls and loaded-URL
     * checks.
     */
    private void openCart() {
        open(3);
        web = activity.findViewById(R.id.webview);
    }

    @Test
    public void offlineCartRetriesIntoTheCartPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored before retrying.
        NetworkInfo online = cm.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(cm);
        network.setActiveNetworkInfo(null);
        openCart();
        // The retry button sits in the cart page's container two levels above the web view.
        View cart = (View) web.getParent().getParent();
        View retry = cart.findViewById(R.id.btn_error_retry);
        assertTrue(retry.isShown());
        network.setActiveNetworkInfo(online);
        // With the network back, retry should load the cart address and hide the error state.
        retry.performClick();
        assertEquals("https://m.carshop.example/?control=gouwuche", shadowOf(web).getLastLoadedUrl());
        assertFalse(retry.isShown());
    }

    @Test
    public void cartChosenBeforeTheFirstLayout() {
        // Builds the activity step by step so the index 3 intent arrives before resume and the
        // first layout, and the pager must still land on item 3.
        controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null);
        controller.newIntent(new Intent().putExtra("index", 3)).resume().visible();
        activity = controller.get();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.fragment_container)).getCurrentItem());
    }

    @Test
    public void pageSetsTheBadge() {
        openCart();
        TextView badge = activity.findViewById(R.id.cart_counter);
        page(web, "updateShopCharNum", "{\"num\":7}");
        // Bridge calls reach the views through the UI thread, so the test waits for the badge text
        // instead of checking at once.
        idleUntil(() -> "7".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void pageOpensLoginAndWebPages() {
        openCart();
        page(web, "Login", "{}");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // Each row holds the action key, its JSON value and the address the started page must
        // receive.
        String[][] calls = {{"url", "{\"url\":\"http://m.shop.example/?control=coupon\"}", "http://m.shop.example/?control=coupon"},
                {"product", "{\"id\":\"5\"}", "https://m.carshop.example/?control=product&id=5"}};
        for (String[] call : calls) {
            page(web, call[0], call[1]);
            // getNextStartedActivity removes the intent it returns, so each iteration sees the
            // launch caused by its own call.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(CommonWebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(call[2], next.getStringExtra("url"));
        }
    }

    @Test
    public void navBarRightButtonCallsThePage() {
        openCart();
        // The page sets the right-hand button's title and a script; clicking it should load that
        // script as a javascript: URL.
        page(web, "setNavBarRight", "{\"title\":\"编辑\",\"fun\":\"editCart()\"}");
        TextView edit = activity.findViewById(R.id.edit_cart);
        idleUntil(() -> "编辑".equals(edit.getText().toString()));
        edit.performClick();
        assertEquals("javascript:editCart()", shadowOf(web).getLastLoadedUrl());
    }
}
