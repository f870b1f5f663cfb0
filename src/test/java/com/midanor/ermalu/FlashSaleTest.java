/*
 * Exercises the flash-sale screen in ShoppingActivity: six time-slot tabs, the product list of the
 * selected slot, sharing, reminders for tomorrow's slot and a failed tab load. open builds the
 * activity and keeps the tab layout and list. Its wait also protects the helpers, since row reads
 * a view holder that exists only once the list is filled. Tests that break the connection save the
 * ermalu.api value first and put it back afterwards, so later requests reach the test server.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midanor.ermalu.ui.activity.ShoppingActivity;
import com.midanor.ermalu.ui.dialog.LoadingDialog;
import com.midanor.ermalu.ui.dialog.LoginDialog;
import com.midanor.ermalu.ui.dialog.ShareDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.LocalTime;
import java.util.List;

public class FlashSaleTest extends ShopTestBase {

    private ShoppingActivity activity;
    private TabLayout tabs;
    private RecyclerView rv;

    private void open() {
        activity = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        tabs = activity.findViewById(R.id.limit_tab_layout);
        rv = activity.findViewById(R.id.rv_shopping_limit);
        // The selected slot's products have arrived: a tab chosen before then could be overwritten by them.
        idleUntil(() -> tabs.getTabCount() == 6 && rv.getAdapter().getItemCount() > 3);
    }

    /**
     * Texts of the row at a position. The tests treat row 1 as the countdown line and row 2 as the
     * first product.
     */
    private List<String> row(int position) {
        return texts(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * A tab's custom view holds the slot time and its state, which join into a string such as
     * 00:00 明日开抢.
     */
    private String tab(int i) {
        return String.join(" ", texts(tabs.getTabAt(i).getCustomView()));
    }

    @Test
    public void runningSlotAndShare() {
        open();
        assertTrue(tab(0).matches("00:00 (已开抢|进行中)"));
        assertEquals("00:00 明日开抢", tab(5));
        int running = tabs.getSelectedTabPosition();
        assertTrue(tab(running).endsWith("进行中") && tabs.getTabAt(running).getCustomView().isSelected());
        // When slot 0 is the running one the list must hold 13 items, otherwise 6. In both cases
        // row 1 must count down to the end of the slot.
        idleUntil(() -> rv.getAdapter().getItemCount() == (running == 0 ? 13 : 6) && row(1).get(0).equals("距本场结束"));
        assertTrue(row(2).toString(), row(2).toString().matches(".*(马上抢|去看看)]"));
        activity.findViewById(R.id.right_image).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noSlotRunningShowsTheFirst() {
        // The shift equals minus the seconds passed today, minus another 60. At 15:00:00 that is
        // -54060 seconds, which puts the server clock one minute before midnight. No slot has
        // started yet, so the first tab is selected as upcoming.
        server.shift(-LocalTime.now().toSecondOfDay() - 60);
        open();
        assertEquals("00:00 即将开始", tab(0));
        idleUntil(() -> rv.getAdapter().getItemCount() == 13 && row(1).get(0).equals("距本场开始"));
        assertEquals("坚果礼盒", row(2).get(0));
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void tomorrowReminderNeedsLogin() throws Exception {
        open();
        tabs.getTabAt(5).select();
        idleUntil(() -> row(1).get(0).equals("距本场开始") && rv.getAdapter().getItemCount() > 3);
        // Rows for tomorrow's slot carry a reminder button instead of a buy button.
        assertEquals("[坚果礼盒, ￥, 59.00, ￥128.00, 明日开抢 限量50件, 开抢提醒]", row(2).toString());
        View remind = rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.limit_product_action);
        remind.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        login("13800138000", "123456", "1001");
        remind.performClick();
        idleUntil(() -> "设置成功!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedTabLoadClosesTheLoadingDialogAndRetries() throws Exception {
        open();
        String api = System.getProperty("ermalu.api");
        // Binding port 0 takes a free port, and closing the socket when the try ends leaves
        // nothing listening there. Requests to that address are therefore refused.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("ermalu.api", "http://127.0.0.1:" + s.getLocalPort());
        }
        try {
            tabs.getTabAt(5).select();
            // Selecting the tab shows a loading dialog straight away, and the failed load must
            // dismiss it.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof LoadingDialog && loading.isShowing());
            idleUntil(() -> !loading.isShowing());
        } finally {
            System.setProperty("ermalu.api", api);
        }
        // The last item is the load-more footer. Tapping it once the address is restored reloads
        // the slot, so row 1 then counts down to the start of tomorrow's slot.
        int footer = rv.getAdapter().getItemCount() - 1;
        rv.scrollToPosition(footer);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(footer) != null);
        rv.findViewHolderForAdapterPosition(footer).itemView.findViewById(R.id.product_load_more).performClick();
        rv.scrollToPosition(0);
        idleUntil(() -> rv.findViewHolderForAdapterPosition(1) != null && row(1).get(0).equals("距本场开始"));
    }

    @Test
    public void shareWithoutNavData() {
        String api = System.getProperty("ermalu.api");
        // With the unreachable address the navigation data never loads. The share button then has
        // nothing to share and shows a toast instead of the share dialog.
        System.setProperty("ermalu.api", "http://127.0.0.1:0");
        activity = Robolectric.buildActivity(ShoppingActivity.class).setup().get();
        activity.findViewById(R.id.right_image).performClick();
        assertEquals("没有需要分享的数据", ShadowToast.getTextOfLatestToast());
        System.setProperty("ermalu.api", api);
    }
}
