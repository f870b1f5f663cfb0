/*
 * Tests of the share dialog, shown either by a page's share call or by the flash-sale screen's
 * share icon. ShareDialog offers login when logged out and shows the commission set by
 * setNavBarRight when logged in. Missing share apps are reported with a toast. open builds a
 * CommonWebViewActivity on a product page and keeps its controller, so stop can destroy that
 * activity after each test.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.activity.ShoppingActivity;
import com.midanor.ermalu.ui.dialog.LoginDialog;
import com.midanor.ermalu.ui.dialog.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brilavik.ptsWebView;

public class ShareTest extends ShopTestBase {

    /**
     * The wildcard type lets this field hold either a CommonWebViewActivity or a ShoppingActivity,
     * and stop destroys whichever is there.
     */
    private ActivityController<?> controller;
    private ptsWebView web;

    private void open() {
        controller = Robolectric.buildActivity(CommonWebViewActivity.class, new Intent()
                .putExtra("url", "http://m.shop.example/?control=product&id=1")).setup();
        web = controller.get().findViewById(R.id.pts_webview);
    }

    @After
    public void stop() {
        controller.destroy();
    }

    /**
     * Sends a share call with an empty image, idles so the dialog can show, and returns the latest
     * dialog, which may be an older one if nothing new appeared.
     */
    private Dialog share() {
        page(web, "share", "{\"title\":\"坚果礼盒\",\"digest\":\"好吃\",\"img\":\"\","
                + "\"url\":\"http://m.shop.example/?control=product&id=1\"}");
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // Hidden views read as "", so a hidden price and an empty price look the same.
        return view.isShown() ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void loggedOutShareOffersLogin() {
        open();
        Dialog dialog = share();
        assertTrue(dialog instanceof ShareDialog);
        assertEquals("分享到", shown(dialog, R.id.share_title));
        assertEquals("", shown(dialog, R.id.coupon_price));
        // Tapping the login row closes the share dialog and opens a LoginDialog in its place.
        TabTestBase.tap(dialog, R.id.share_login_layout);
        assertFalse(dialog.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    @Test
    public void flashSaleShareDropsTheLoginPromptOnceLoggedIn() {
        controller = Robolectric.buildActivity(ShoppingActivity.class).setup();
        View shareIcon = controller.get().findViewById(R.id.right_image);
        // The tabs appear once the sale data arrives, so the icon is clicked only after at least
        // one tab exists.
        idleUntil(() -> ((TabLayout) controller.get().findViewById(R.id.limit_tab_layout)).getTabCount() > 0);
        shareIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // texts lists only visible, non-empty TextViews, so the login row's text appears while
        // logged out and the list is empty once logged in.
        assertEquals("[登录后分享]", texts(dialog.findViewById(R.id.share_login_layout)).toString());
        TabTestBase.tap(dialog, R.id.share_login_layout);
        Dialog login = ShadowDialog.getLatestDialog();
        TabTestBase.logIn(login, "13800138000", "123456");
        idleUntil(() -> !login.isShowing());
        shareIcon.performClick();
        // The second click shows the same dialog object again rather than building a new one.
        assertTrue(dialog.isShowing());
        assertEquals("[]", texts(dialog.findViewById(R.id.share_login_layout)).toString());
    }

    @Test
    public void commissionFromTheNavBarIsShown() throws Exception {
        login("13800138000", "123456", "1001");
        open();
        // A commission written in words rather than digits: the share that follows fails with a
        // toast instead of a dialog.
        page(web, "setNavBarRight", "{\"title\":\"分享\",\"icon\":\"\",\"fun\":\"share()\",\"yongjin\":\"两元\"}");
        share();
        assertEquals("获取分享内容失败，刷新重试吧", ShadowToast.getTextOfLatestToast());
        // A numeric commission makes the dialog show the earn title and the amount, and hides the
        // login row.
        page(web, "setNavBarRight", "{\"title\":\"分享\",\"icon\":\"\",\"fun\":\"share()\",\"yongjin\":\"2.5\"}");
        Dialog dialog = share();
        assertEquals("分享可获得", shown(dialog, R.id.share_title));
        assertEquals("2.5", shown(dialog, R.id.coupon_price));
        assertEquals(View.GONE, dialog.findViewById(R.id.share_login_layout).getVisibility());
    }

    @Test
    public void eachTargetSaysItIsNotInstalled() {
        open();
        int[] targets = {R.id.share_with_wechat, R.id.share_with_weibo};
        String[] toasts = {"请先安装微信应用", "请先安装微博"};
        for (int i = 0; i < targets.length; i++) {
            // Reset so each pass reads only its own toast.
            ShadowToast.reset();
            Dialog dialog = share();
            TabTestBase.tap(dialog, targets[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
            // A missing app gives a toast, closes the dialog and starts no activity.
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }
}
