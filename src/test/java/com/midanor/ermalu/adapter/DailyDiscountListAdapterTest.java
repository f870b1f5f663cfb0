/*
 * Tests DailyDiscountListAdapter, a sectioned list adapter: each header is a sale session from
 * headers, and mSectionIndex gives the first product position of each session. Rows show sold
 * share or reminder state depending on their session, and taps open product pages tagged with the
 * session id. The adapter keeps its own timer counting every session's actionTime down and calling
 * the setOnTimeToZero listener, so each test stops it afterwards. Tests that read header clocks
 * stop it first and drive the header's own ticking through the main looper.
 */
package com.midanor.ermalu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.TehuiBodyBean;
import com.midanor.ermalu.data.TehuiHeaderBean;
import com.midanor.ermalu.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DailyDiscountListAdapterTest extends AdapterTestBase {

    /**
     * Shared prefix of every product; each product closes it with its own id, stock and counts.
     */
    private static final String BODY = "{name:'牛肉干',photo:'p',price:'29.90',price_sc:'59.00',";
    private DailyDiscountListAdapter adapter;
    private List<TehuiHeaderBean> headers;
    private ListView list;

    @Before
    public void setUp() {
        // a running session of 2 products, an empty one, then two upcoming ones; the last ends in 1 s
        headers = json("[{id:'1',actionType:2,actionTime:3725,startTime:'10:00'},{id:'2',actionType:1,actionTime:7200,"
                + "startTime:'14:00'},{id:'3',actionType:1,actionTime:9000,startTime:'20:00'},"
                + "{id:'4',actionType:1,actionTime:1,startTime:'22:00'}]", new TypeToken<List<TehuiHeaderBean>>(){}.getType());
        List<TehuiBodyBean> bodies = json("[" + BODY + "id:'2',inventory:'70',buy_num:'30',num:'3'}," + BODY
                + "id:'8',inventory:'0',buy_num:'30',num:'0'}," + BODY + "id:'5',inventory:'10',buy_num:'0',num:'4',"
                + "is_tixing:'1'}," + BODY + "id:'6',inventory:'10',buy_num:'0',num:'0',is_tixing:'0'}]",
                new TypeToken<List<TehuiBodyBean>>(){}.getType());
        adapter = new DailyDiscountListAdapter(activity, 4);
        // Session starts 0, 2, 2, 3: session 0 holds products 0 and 1, session 1 none, session 2
        // product 2, and session 3 product 3.
        adapter.setmSectionIndex(new int[]{0, 2, 2, 3});
        adapter.setmBodies(bodies);
        // The tests rely on setting the headers to start the adapter's timer.
        adapter.setmHeaders(headers);
        list = new ListView(activity);
    }

    @After
    public void tearDown() {
        adapter.stopTimer();
    }

    @Test
    public void productsFindTheirSessionAndSectionsAreClamped() {
        // Product 2 maps to session 2, not to the empty session 1 that shares its start.
        assertEquals(0, adapter.getSectionForPosition(1));
        assertEquals(2, adapter.getSectionForPosition(2));
        assertEquals(3, adapter.getHeaderId(3));
        // Section 7 lies past the end and clamps to the last session's start, 3. Section -1 clamps
        // to 0, and an adapter with zero sessions also gives 0.
        assertEquals(3, adapter.getPositionForSection(7));
        assertEquals(0, adapter.getPositionForSection(-1));
        assertEquals(0, new DailyDiscountListAdapter(activity, 0).getPositionForSection(2));
    }

    @Test
    public void runningSessionRowsShowShareSoldOrSoldOut() {
        View row = adapter.getView(0, null, list);
        // With inventory 70 and buy_num 30 the row shows 30% sold and a bar 21 dp wide.
        assertEquals("已抢30%", text(row, R.id.tv_yiqiang));
        assertEquals(Util.dp2px(activity, 21), row.findViewById(R.id.v_progress).getLayoutParams().width);
        // Passing the first row as convertView checks that a reused row is fully rebound, here to
        // the sold-out product 8. Its tap url carries yid=1, the id of session 0.
        row = adapter.getView(1, row, list);
        assertEquals("已抢光", text(row, R.id.tv_yiqiang));
        assertEquals("马上抢>", text(row, R.id.tv_zhuangtai));
        row.findViewById(R.id.tv_zhuangtai).performClick();
        assertTrue(startedUrl().endsWith("control=product&id=8&yid=1"));
    }

    @Test
    public void upcomingSessionRowsOfferTheReminder() {
        // Product 2 belongs to upcoming session 2, so it shows how many people are waiting, shows
        // its is_tixing state, and hides the progress bar.
        View row = adapter.getView(2, adapter.getView(0, null, list), list);
        assertEquals("4人准备抢", text(row, R.id.tv_yiqiang));
        assertEquals("已提醒", text(row, R.id.tv_zhuangtai));
        assertEquals(View.INVISIBLE, shown(row, R.id.v_progress));
        // Product 3 has is_tixing '0', so it offers the reminder, and its url carries session 3's
        // id, 4.
        row = adapter.getView(3, row, list);
        assertEquals("提醒我", text(row, R.id.tv_zhuangtai));
        row.findViewById(R.id.promotion_product_name).performClick();
        assertTrue(startedUrl().endsWith("id=6&yid=4"));
    }

    @Test
    public void headerCountsDownTheSessionTime() {
        // With the adapter timer stopped, the header still reads its session's actionTime each
        // second on the main looper, so setting 59 shows 00:00:59 a second later.
        adapter.stopTimer();
        headers.get(0).setActionTime(3725);
        // The header at product position 1 is session 0's, the running session.
        View header = adapter.getHeaderView(1, null, list);
        assertEquals("结束倒计时 ", text(header, R.id.tab3_discount_text2));
        assertEquals("10:00场进行中", text(header, R.id.tab3_dis_time0));
        assertEquals("01:02:05", clock(header));
        headers.get(0).setActionTime(59);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:00:59", clock(header));
        // Position 3's header is session 3's, which is upcoming and shows its start time.
        assertEquals("22:00场倒数中", text(adapter.getHeaderView(3, null, list), R.id.tab3_dis_time0));
    }

    @Test
    public void timerCountsSessionsDownAndAsksForRefreshAtOneSecond() throws Exception {
        // The test thread blocks on the latch without running the main looper, so the adapter
        // timer must count on another thread. Session 3 starts at 1 s and triggers the listener
        // within the 10-second limit.
        CountDownLatch refreshed = new CountDownLatch(1);
        adapter.setOnTimeToZero(refreshed::countDown);
        assertTrue(refreshed.await(10, TimeUnit.SECONDS));
        assertTrue(headers.get(2).getActionTime() < 9000);
        assertEquals(0, headers.get(3).getActionTime());
    }

    @Test
    public void aDroppedHeaderStopsFollowingTheClock() {
        adapter.stopTimer();
        View header = adapter.getHeaderView(1, null, list);
        // rv's parent is the content frame that setContentView filled, so adding the header there
        // attaches it to the window.
        ViewGroup content = (ViewGroup) rv.getParent();
        content.addView(header);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Once the header is detached, later ticks and a new actionTime must leave its clock
        // frozen.
        content.removeView(header);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = clock(header);
        headers.get(0).setActionTime(59);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, clock(header));
    }

    @Test
    public void sessionsSetAgainAfterAStopTickOnceASecond() throws Exception {
        List<Long> ticks = new CopyOnWriteArrayList<>();
        CountDownLatch two = new CountDownLatch(2);
        // The listener sets session 3 back to 1 so it reaches zero again and the listener fires a
        // second time.
        adapter.setOnTimeToZero(() -> {
            ticks.add(System.nanoTime());
            headers.get(3).setActionTime(1);
            two.countDown();
        });
        adapter.stopTimer();
        // Setting the headers twice after stopTimer must leave one timer running. The two calls
        // must then be more than 500 ms apart.
        adapter.setmHeaders(headers);
        adapter.setmHeaders(headers);
        assertTrue(two.await(10, TimeUnit.SECONDS));
        assertTrue(ticks.get(1) - ticks.get(0) > TimeUnit.MILLISECONDS.toNanos(500));
    }

    /**
     * Joins the header's hour, minute and second views into HH:MM:SS.
     */
    private static String clock(View header) {
        return text(header, R.id.tv_hour) + ":" + text(header, R.id.tv_minute) + ":" + text(header, R.id.tv_second);
    }
}
