/*
 * Checks MainActivity's five bottom tabs, the update prompt, the cart badge, tab switching by
 * intent extra and leaving on a second back press. Each test gets a fresh activity from a
 * controller that is built before it and destroyed after it, so no activity state carries over
 * between tests.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.events.CartNumChangeEvent;
import com.midanor.ermalu.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainActivityTest extends ShopTestBase {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    @Test
    public void showsFiveTabsAndOffersTheNewerVersion() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(Arrays.asList("首页", "促销", "分类", "购物车", "我的"), texts(tabs));
        // The update dialog appears only after waiting. Its positive button must start a view
        // intent for the APK address.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("检测到新版本"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://m.shop.example/app/latest.apk", view.getDataString());
    }

    @Test
    public void cartBadgeFollowsTheServerAfterLogin() throws Exception {
        TextView badge = activity.findViewById(R.id.cart_counter);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // The badge stays invisible before login, and after login it shows the server's cart count
        // of 3.
        login("13800138000", "123456", "1001");
        idleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
        // A count of 120 shows as 99+, and a count of zero hides the badge.
        AppApplication.bus.post(new CartNumChangeEvent(120));
        assertEquals("99+", badge.getText().toString());
        AppApplication.bus.post(new CartNumChangeEvent(0));
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void indexExtraSwitchesTheTab() {
        ViewPager pager = activity.findViewById(R.id.fragment_container);
        // newIntent delivers the index extra to the running activity. A later intent without that
        // extra leaves the pager on page 3.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("index", 3));
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        controller.newIntent(new Intent(activity, MainActivity.class));
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void backTwiceLeaves() {
        // The first back press only warns with a toast, and the second one finishes the activity.
        activity.onBackPressed();
        assertEquals("再点一次，离开2马路", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
