/*
 * Covers the promotion tab, index 1 of MainActivity: a countdown row that leads to the flash sale,
 * paged product loading with a footer that reports the end or a failure, retry, and the countdown
 * when the fragment's view is recreated. openTab selects the tab and waits for the first 12 items
 * before any test runs. footer scrolls to the last item, idles the looper for 50 ms and joins that
 * item's texts. It returns an empty string while the holder is unbound, so a footer check just
 * keeps waiting.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.midanor.ermalu.adapter.HomePromotionAdapter;
import com.midanor.ermalu.ui.activity.MainActivity;
import com.midanor.ermalu.ui.activity.ShoppingActivity;
import com.midanor.ermalu.ui.fragment.HomePromotionFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomePromotionTest extends ShopTestBase {

    private MainActivity activity;
    private RecyclerView rv;

    @Before
    public void openTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        rv = activity.findViewById(R.id.rv_brand);
        idleUntil(() -> rv.getAdapter().getItemCount() == 12);
    }

    private String footer() {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1);
        return h == null ? "" : String.join("", texts(h.itemView));
    }

    @Test
    public void timerRowFirstPageLoadMoreAndFlashSale() {
        String timer = String.join(" ", texts(rv.findViewHolderForAdapterPosition(0).itemView));
        assertTrue(timer, timer.matches("\\d\\d:\\d\\d:\\d\\d 下一场 .*\\d\\d:00"));
        assertEquals("[新品, 坚果礼盒, ￥89.00, ￥128.00]", texts(rv.findViewHolderForAdapterPosition(1).itemView).subList(0, 4).toString());
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ShoppingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Counts items inserted after the first page. The final check needs exactly two, which
        // takes the list from 12 to 14 items with the end-of-list footer showing.
        int[] inserted = {0};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        // Scrolling to item 11, the last of the first 12, is what the test uses to start loading
        // the next page.
        rv.scrollToPosition(11);
        idleUntil(() -> "别拉了，到底啦~".equals(footer()) && rv.getAdapter().getItemCount() == 14 && inserted[0] == 2);
    }

    @Test
    public void unreadablePageOffersRetry() throws Exception {
        String api = System.getProperty("ermalu.api");
        // The reply has returns 1 but no data, so the next page cannot be read and the footer must
        // switch to its failure text.
        HttpServer lacking = answering("{\"returns\":1}");
        try {
            rv.scrollToPosition(11);
            idleUntil(() -> "加载失败，点击重试".equals(footer()));
        } finally {
            System.setProperty("ermalu.api", api);
            lacking.stop(0);
        }
    }

    @Test
    public void failedFirstPageOffersRetry() {
        String api = System.getProperty("ermalu.api");
        System.setProperty("ermalu.api", "http://127.0.0.1:0");
        try {
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((TabLayout) again.findViewById(R.id.tabs)).getTabAt(1).select();
            rv = again.findViewById(R.id.rv_brand);
            idleUntil(() -> "加载失败，点击重试".equals(footer()));
        } finally {
            System.setProperty("ermalu.api", api);
        }
    }

    @Test
    public void aRecreatedViewEndsTheOldCountdownAndLoadsAgain() {
        HomePromotionAdapter old = (HomePromotionAdapter) rv.getAdapter();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment tab = null;
        // Keeps the last HomePromotionFragment found among the manager's fragments.
        for (Fragment f : fm.getFragments()) {
            tab = f instanceof HomePromotionFragment ? f : tab;
        }
        fm.beginTransaction().detach(tab).commitNow();
        // Records the old adapter's endtime, then idles three seconds while the fragment is
        // detached. An unchanged value shows the old countdown stopped once its view was
        // destroyed.
        int left = old.getTimerBean().getEndtime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(left, old.getTimerBean().getEndtime());
        fm.beginTransaction().attach(tab).commitNow();
        rv = tab.getView().findViewById(R.id.rv_brand);
        // The reattached view gets a new list, which must load the first 12 items again.
        idleUntil(() -> rv.getAdapter().getItemCount() == 12);
    }

    @Test
    public void failedLoadMoreOffersRetry() {
        String api = System.getProperty("ermalu.api");
        // The load-more request fails against port 0. A network-error toast appears first, and the
        // footer later offers retry.
        System.setProperty("ermalu.api", "http://127.0.0.1:0");
        rv.scrollToPosition(11);
        idleUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("ermalu.api", api);
        idleUntil(() -> "加载失败，点击重试".equals(footer()));
        // Position 11 holds the footer here, and its load-more view retries with the address
        // restored. The list then ends at 14 items.
        rv.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.product_load_more).performClick();
        idleUntil(() -> "别拉了，到底啦~".equals(footer()) && rv.getAdapter().getItemCount() == 14);
    }
}
