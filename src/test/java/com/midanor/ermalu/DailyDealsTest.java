/*
 * Checks the daily-deals promotion page reached from the home feed: session headers with
 * countdowns, product rows, reloads when a session ends or the view is recreated, error retry, and
 * the reminder that needs a login. The @Before step taps the fourth icon in the feed's icon row
 * and keeps the intent it starts. Each test therefore opens PromotionActivity with the extras the
 * app itself sends. open, row and header share the page, list and adapter fields. row and header
 * build a fresh view for a position through the adapter and join its texts with spaces, so a test
 * can match a whole row as one string.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.midanor.ermalu.adapter.DailyDiscountListAdapter;
import com.midanor.ermalu.ui.activity.MainActivity;
import com.midanor.ermalu.ui.activity.PromotionActivity;
import com.midanor.ermalu.ui.dialog.LoginDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalTime;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DailyDealsTest extends ShopTestBase {

    private Intent daily;
    private PromotionActivity page;
    private StickyListHeadersListView list;
    private DailyDiscountListAdapter adapter;

    /** Taps 每日惠 in the home feed, then opens the page it asks for. */
    @Before
    public void tapDailyDeals() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = main.findViewById(R.id.rv_home_pager);
        idleUntil(() -> texts(feed).contains("每日惠"));
        ViewGroup icons = feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_like_icon);
        assertEquals("[每日惠]", texts(icons.getChildAt(3)).toString());
        icons.getChildAt(3).performClick();
        daily = shadowOf(main).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), daily.getComponent().getClassName());
        open();
    }

    private void open() {
        page = Robolectric.buildActivity(PromotionActivity.class, daily).setup().get();
        list = page.findViewById(R.id.lv_promotion);
        idleUntil(() -> list.getAdapter() != null);
        adapter = (DailyDiscountListAdapter) list.getAdapter();
    }

    private String row(int position) {
        return String.join(" ", texts(adapter.getView(position, null, list)));
    }

    private String header(int position) {
        return String.join(" ", texts(adapter.getHeaderView(position, null, list)));
    }

    @Test
    public void sessionsWithHeadersAndProducts() {
        assertEquals(View.VISIBLE, list.getVisibility());
        // The eight positions span more than one session: position 0 sits under a running header
        // and position 7 under one still counting down to its start.
        assertEquals(8, adapter.getCount());
        assertTrue(header(0), header(0).matches("\\d\\d:00场进行中 结束倒计时  \\d\\d : \\d\\d : \\d\\d"));
        assertTrue(header(7), header(7).matches("\\d\\d:00场倒数中 开始倒计时  \\d\\d : \\d\\d : \\d\\d"));
        // Rows of the running session end with a sold share or sold-out label and a buy button.
        // Upcoming rows show how many people wait, followed by a remind button.
        assertTrue(row(0), row(0).matches(".+ ￥\\d+\\.\\d\\d ￥\\d+\\.\\d\\d 已抢(光|\\d+%) 马上抢>"));
        assertTrue(row(7), row(7).matches(".+ ￥\\d+\\.\\d\\d ￥\\d+\\.\\d\\d \\d+人准备抢 提醒我"));
    }

    @Test
    public void sessionEndLoadsTheListAgain() {
        // The shift is 10*3600-2 = 35998 seconds less the seconds already passed today, so a
        // server clock moved by it reads 09:59:58. The 00:00 session then has two seconds left,
        // and its end must bring a new adapter whose first header is the 10:00 session.
        server.shift(10 * 3600 - 2 - LocalTime.now().toSecondOfDay());
        open();
        assertTrue(header(0), header(0).startsWith("00:00场进行中"));
        idleUntil(() -> list.getAdapter() != adapter);
        adapter = (DailyDiscountListAdapter) list.getAdapter();
        assertEquals(8, adapter.getCount());
        assertTrue(header(0), header(0).startsWith("10:00场进行中"));
    }

    @Test
    public void aRecreatedViewLoadsTheListAgain() {
        FragmentManager fm = page.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        // Detaching and then attaching destroys and rebuilds the fragment's view. The list must
        // therefore be found again in the new view, and it must be filled anew.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        list = fragment.getView().findViewById(R.id.lv_promotion);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
    }

    @Test
    public void failedLoadShowsTheErrorStateAndRetries() {
        String api = System.getProperty("ermalu.api");
        System.setProperty("ermalu.api", "http://127.0.0.1:0");
        View retry;
        try {
            // The try/finally puts the address back even if the retry button never shows, so later
            // tests still reach the server.
            retry = Robolectric.buildActivity(PromotionActivity.class, daily).setup().get()
                    .findViewById(R.id.btn_error_retry);
            idleUntil(retry::isShown);
        } finally {
            System.setProperty("ermalu.api", api);
        }
        retry.performClick();
        // The retry must refill the list in this new activity, which is found through the button's
        // root view because page still holds the activity from @Before.
        StickyListHeadersListView lv = retry.getRootView().findViewById(R.id.lv_promotion);
        idleUntil(() -> lv.isShown() && lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
    }

    @Test
    public void reminderNeedsLoginThenIsSet() throws Exception {
        // getPositionForSection(1) gives the first row of the second session. That row is an
        // upcoming one whose button sets a reminder.
        int position = adapter.getPositionForSection(1);
        String before = row(position);
        adapter.getView(position, null, list).findViewById(R.id.tv_zhuangtai).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // The first tap while logged out only opens the login dialog. After login, the same tap
        // sets the reminder.
        login("13900139000", "abc12345", "1002");
        adapter.getView(position, null, list).findViewById(R.id.tv_zhuangtai).performClick();
        idleUntil(() -> "设置提醒成功！".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the waiting count from the row text taken before the taps. If that text holds
        // 25人准备抢, the refreshed row must end with 26人准备抢 and the reminded label.
        int num = Integer.parseInt(before.replaceAll(".* (\\d+)人准备抢.*", "$1"));
        assertTrue(row(position), row(position).endsWith(" " + (num + 1) + "人准备抢 已提醒"));
    }
}
