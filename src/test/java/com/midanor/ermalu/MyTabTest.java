/*
 * Robolectric tests of the fifth tab (index 4), checked once logged out and once logged in. Logged
 * out, the order and brand entries open a LoginDialog instead of a page, while the settings entry
 * still opens AppSettingsActivity. Logged in, the name and counters come from the shop server that
 * ShopTestBase starts, and an order entry opens a web page. login and the name preference are
 * written before open(4), so they are in place when the tab is built.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.midanor.ermalu.ui.activity.AppSettingsActivity;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.dialog.LoginDialog;
import com.midanor.ermalu.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyTabTest extends TabTestBase {

    @Test
    public void loggedOutEntriesAskForLogin() {
        open(4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_register_layout).getVisibility());
        // Logged out, the counters show placeholders: an empty label and a zero count.
        assertEquals("", text(R.id.waiting_payed_label));
        assertEquals("0", text(R.id.collected_goods));
        for (int id : new int[]{R.id.my_order_layout, R.id.waiting_received_layout, R.id.focused_brand_layout}) {
            // The dialog is captured before each tap so each pass proves its own tap opened a new
            // dialog, rather than a LoginDialog left over from an earlier pass passing the
            // instanceof check.
            Dialog before = ShadowDialog.getLatestDialog();
            // click here yields no Intent; the effect is the dialog change checked next.
            assertNull(click(id));
            assertNotSame(before, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        }
        click(R.id.road_beans_layout);
        assertEquals("功能即将上线", ShadowToast.getTextOfLatestToast());
        assertEquals(AppSettingsActivity.class.getName(), click(R.id.eroad_settings).getComponent().getClassName());
    }

    @Test
    public void loggedInShowsNameCountersAndPages() throws Exception {
        login("13800138000", "123456", "1001");
        PrefUtils.setPref("name", "小马");
        open(4);
        // Counters arrive by a request answered on another thread, so the test idles until the
        // collected-goods count reaches 5 before reading the other fields.
        idleUntil(() -> "5".equals(text(R.id.collected_goods)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_info_layout).getVisibility());
        assertEquals("小马", text(R.id.user_name));
        // The fields are joined in a fixed order; the empty slot between 1 and 2 is the
        // waiting-delivered label, which shows no text for this user.
        assertEquals("1,,2,1,2", String.join(",", text(R.id.waiting_payed_label), text(R.id.waiting_delivered_label),
                text(R.id.waiting_received_label), text(R.id.waiting_commented_label), text(R.id.focused_brand)));
        Intent page = click(R.id.waiting_received_layout);
        assertEquals(CommonWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The waiting-received entry maps to status 2 in the page URL passed as the url extra.
        assertEquals("https://m.eshop.example/?control=my_order&status=2", page.getStringExtra("url"));
    }
}
