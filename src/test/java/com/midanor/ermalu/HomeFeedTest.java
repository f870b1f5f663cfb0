/*
 * Tests the home tab of MainActivity: the category tabs and the rows of the featured feed, where
 * tapping each kind of row leads, and error and retry for both the tab list and a single
 * HomePagerFragment page. Tests that cut the connection call closeApi. restoreApi points
 * ermalu.api back at the shared server after each test, and also mid-test before a retry. openHome
 * waits for three tabs and six feed rows. row scrolls a position into view before reading its
 * holder.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.midanor.ermalu.ui.activity.MainActivity;
import com.midanor.ermalu.ui.fragment.HomePagerFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class HomeFeedTest extends ShopTestBase {

    private FragmentActivity activity;
    private RecyclerView feed;

    @After
    public void restoreApi() {
        System.setProperty("ermalu.api", "http://127.0.0.1:" + server.port());
    }

    /**
     * Points the API at a port that was free a moment ago and is closed when the try ends, so
     * connections to it are refused.
     */
    private static void closeApi() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("ermalu.api", "http://127.0.0.1:" + s.getLocalPort());
        }
    }

    private void openHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.home_tab_layout);
        idleUntil(() -> tabs.getTabCount() == 3);
        assertEquals(Arrays.asList("精选", "美食", "美妆"), texts(tabs));
        feed = activity.findViewById(R.id.rv_home_pager);
        idleUntil(() -> feed.getAdapter().getItemCount() == 6);
    }

    /**
     * Scrolls first and idles the main looper for 50 ms, so the list lays out and binds the holder
     * at that position before it is read.
     */
    private View row(int position) {
        feed.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent clicked(View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void feedShowsTheServersTabsAndRows() {
        openHome();
        // Position i must have view type types[i]. Rows 2 and 3 share type 2 even though one shows
        // a product and the other a brand.
        int[] types = {0, 1, 2, 2, 3, 4};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], feed.getAdapter().getItemViewType(i));
        }
        assertEquals(Arrays.asList("零食", "茶饮", "护肤", "每日惠"), texts(row(1)));
        assertTrue(texts(row(2)).containsAll(Arrays.asList("坚果礼盒", "￥89.00", "新品")));
        assertTrue(texts(row(3)).containsAll(Arrays.asList("山茶坊", "食品品牌")));
        assertTrue(texts(row(4)).containsAll(Arrays.asList("今日精选", "西湖龙井茶", "￥168.00", "128条评论")));
    }

    @Test
    public void actionsOpenTheirPages() {
        openHome();
        ConvenientBanner banner = row(0).findViewById(R.id.convenientBanner);
        assertEquals("http://m.shop.example/?control=homeContent2&id=1",
                clicked(banner.getViewPager().getChildAt(0)).getStringExtra("url"));
        // Tapping the first icon opens a product list with a fixed title and a params map holding
        // a pid.
        Intent list = clicked(((ViewGroup) row(1).findViewById(R.id.rv_like_icon)).getChildAt(0));
        assertEquals("商品列表", list.getStringExtra("title"));
        assertEquals(Collections.singletonMap("pid", "11"), list.getSerializableExtra("params"));
        assertEquals("https://m.shop.example/?control=pinglun&id=4",
                clicked(row(4).findViewById(R.id.product_item_comment)).getStringExtra("url"));
        assertEquals("http://m.shop.example/?control=pweb&id=3",
                clicked(row(5).findViewById(R.id.dom_sdv_right)).getStringExtra("url"));
        assertEquals("com.midanor.ermalu.ui.activity.SearchActivity",
                clicked(activity.findViewById(R.id.home_search_bar)).getComponent().getClassName());
    }

    @Test
    public void tabsRetryAfterAnError() throws Exception {
        closeApi();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The search bar's parent is searched for the retry button and the tab layout, so both
        // lookups stay inside that view's subtree.
        View home = (View) activity.findViewById(R.id.home_search_bar).getParent();
        View retry = home.findViewById(R.id.btn_error_retry);
        idleUntil(retry::isShown);
        restoreApi();
        retry.performClick();
        idleUntil(() -> ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabCount() == 3);
    }

    private View pageError() {
        // Hosts a HomePagerFragment made with the argument 2 in a bare FragmentActivity, outside
        // MainActivity. It returns the page's retry button once the error state shows.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, HomePagerFragment.newInstance("2")).commitNow();
        View retry = activity.findViewById(R.id.btn_error_retry);
        idleUntil(retry::isShown);
        return retry;
    }

    @Test
    public void pageShowsTheErrorWhenTheServerRefuses() throws Exception {
        HttpServer refusing = answering("{\"returns\":0,\"message\":\"参数错误\"}");
        try {
            pageError();
        } finally {
            refusing.stop(0);
        }
    }

    @Test
    public void pageRetryAfterAnError() throws Exception {
        closeApi();
        View retry = pageError();
        restoreApi();
        retry.performClick();
        feed = activity.findViewById(R.id.rv_home_pager);
        // After the retry this page is expected to hold three rows, not the six of the featured
        // feed.
        idleUntil(() -> feed.getAdapter().getItemCount() == 3);
    }
}
