/*
 * Tests two countdowns: the timer row of HomePromotionAdapter, driven by Robolectric's paused main
 * looper, and the flash-sale tab of ShoppingLimitAdapter, driven by explicit updateTimeRemaining
 * calls. A last test checks that ShoppingActivity cancels its adapter's Timer when it is
 * destroyed. limit holds the latest adapter, so that stopTimer, run after each test and at the
 * start of tab(), cancels its tmr before it is replaced.
 */
package com.midanor.ermalu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midanor.ermalu.R;
import com.midanor.ermalu.ui.activity.ShoppingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.TimerTask;

public class CountdownTest extends AdapterTestBase {

    private ShoppingLimitAdapter limit;
    /**
     * Counts calls to the countdown-end listener.
     */
    private int refreshes;

    @After
    public void stopTimer() {
        if (limit != null && limit.tmr != null) {
            limit.tmr.cancel();
        }
    }

    @Test
    public void endTimeStringIsPaddedAndHoursDoNotWrap() {
        HomePromotionAdapter.TimerBean bean = json("{endtime:90061}", HomePromotionAdapter.TimerBean.class);
        // 90061 s is 25 h, 1 min and 1 s, so hours go past 24 rather than wrapping, and each field
        // is padded to two digits.
        assertEquals("25:01:01", bean.getEndTimeString());
    }

    @Test
    public void timerRowShowsTheTimeThenTicksOncePerSecondAndStopsAtZero() {
        HomePromotionAdapter adapter = new HomePromotionAdapter(activity, rv);
        adapter.setPromotionBeanList(new ArrayList<>());
        adapter.setTimerBean(json("{endtime:3,next:'下一场 14:00',photo:'p'}", HomePromotionAdapter.TimerBean.class));
        RecyclerView.ViewHolder h = bind(adapter, 0);
        // Binding the same holder a second time must still tick once per second, not twice.
        adapter.bindViewHolder(h, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Each loop shows one value and then runs the looper one second ahead, so the text counts
        // 3, 2, 1, 0.
        for (String shown : new String[]{"00:00:03", "00:00:02", "00:00:01", "00:00:00"}) {
            assertEquals(shown, text(h.itemView, R.id.promotion_timer_time));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("下一场 14:00", text(h.itemView, R.id.promotion_timer_next));
        assertEquals(0, adapter.getTimerBean().getEndtime());
        // Once at zero the ticking has stopped, so a new endtime of 100 stays unchanged through
        // three more seconds.
        adapter.getTimerBean().setEndtime(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(100, adapter.getTimerBean().getEndtime());
    }

    @Test
    public void flashSaleTabShowsDigitsAndHidesAnEndedSlot() {
        ShoppingLimitAdapter.TabHolder h = tab("距本场结束", 3725);
        // 3725 s is 1 h, 2 min and 5 s, shown as one digit per view.
        assertEquals("01:02:05", digits(h));
        assertEquals(View.VISIBLE, h.count_down_layout.getVisibility());
        assertEquals(View.VISIBLE, h.v_divider.getVisibility());
        // Both -1 and 0 count as ended, and the countdown is INVISIBLE, which keeps its space, not
        // GONE.
        for (int time : new int[]{-1, 0}) {
            assertEquals(View.INVISIBLE, tab("本场已结束", time).count_down_layout.getVisibility());
        }
    }

    @Test
    public void flashSaleTickKeepsTheRemainderAndAsksForRefreshAtZero() {
        ShoppingLimitAdapter.TabHolder h = tab("距本场开始", 3725);
        limit.setOnTimeCountDownEndListener(() -> refreshes++);
        // updateTimeRemaining takes the current time, so passing expirationTime - 61 leaves 61 s,
        // that is 00:01:01.
        h.updateTimeRemaining(h.expirationTime - 61);
        assertEquals("00:01:01", digits(h));
        // A fresh holder bound at the same position is expected to show the same remainder, not
        // the starting 3725.
        ShoppingLimitAdapter.TabHolder again = (ShoppingLimitAdapter.TabHolder) bind(limit, 1);
        assertEquals("00:01:01", digits(again));
        // Passing expirationTime leaves zero, which calls the listener once, and the next bind
        // hides the countdown.
        again.updateTimeRemaining(again.expirationTime);
        assertEquals(1, refreshes);
        assertEquals(View.INVISIBLE, ((ShoppingLimitAdapter.TabHolder) bind(limit, 1)).count_down_layout.getVisibility());
    }

    @Test
    public void flashSaleTickPastZeroAsksForRefreshOnce() {
        ShoppingLimitAdapter.TabHolder h = tab("距本场结束", 2);
        limit.setOnTimeCountDownEndListener(() -> refreshes++);
        // Two updates past zero must still request a refresh only once.
        h.updateTimeRemaining(h.expirationTime + 1);
        h.updateTimeRemaining(h.expirationTime + 2);
        assertEquals(1, refreshes);
    }

    @Test
    public void flashSaleScreenCancelsItsTimerWhenClosed() {
        // Points the API setting at port 0 on the local host for this screen only. The finally
        // block clears it so later tests are unaffected.
        System.setProperty("ermalu.api", "http://127.0.0.1:0");
        try {
            ActivityController<ShoppingActivity> screen = Robolectric.buildActivity(ShoppingActivity.class).setup();
            limit = (ShoppingLimitAdapter) ((RecyclerView) screen.get().findViewById(R.id.rv_shopping_limit)).getAdapter();
            assertNotNull(limit.tmr);
            screen.destroy();
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so this proves that destroy cancelled tmr.
            assertThrows(IllegalStateException.class, () -> limit.tmr.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0));
        } finally {
            System.clearProperty("ermalu.api");
        }
    }

    /**
     * Cancels the previous adapter's timer before replacing limit, then binds the tab holder,
     * which sits at position 1.
     */
    private ShoppingLimitAdapter.TabHolder tab(String name, int time) {
        stopTimer();
        limit = new ShoppingLimitAdapter(activity, rv);
        limit.setListBeenList(new ArrayList<>());
        limit.setStatus(name, time, 1, 10);
        return (ShoppingLimitAdapter.TabHolder) bind(limit, 1);
    }

    /**
     * Joins the six digit views into HH:MM:SS.
     */
    private static String digits(ShoppingLimitAdapter.TabHolder h) {
        return "" + h.tv_hour_left.getText() + h.tv_hour_right.getText() + ":" + h.tv_minute_left.getText()
                + h.tv_minute_right.getText() + ":" + h.tv_second_left.getText() + h.tv_second_right.getText();
    }
}
