/*
 * Tests of ProductListActivity paging against the shop server. The first load fills 13 adapter
 * positions, with the footer at position 12. Scrolling to the end fetches page 2, up to 16
 * positions, and shows the end-of-list footer. The price tab flips the sort on each selection, a
 * failed page turns the footer into a retry button, and a sort chosen during a load shows only the
 * new sort. The ermalu.api property picks the server, and restoreApi resets it after every test.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.midanor.ermalu.ui.activity.ProductListActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;

public class ProductListTest extends ShopTestBase {

    private ProductListActivity activity;
    private RecyclerView list;

    @After
    public void restoreApi() {
        // Runs after each test, so the property names this class's server again even after
        // failedNextPageRetriesFromTheFooter points it at a closed port.
        System.setProperty("ermalu.api", "http://127.0.0.1:" + server.port());
    }

    /** Opens the list as a page's productList does: the page's params and the title 商品列表. */
    private void open(String... keyword) {
        HashMap<String, String> params = new HashMap<>();
        // Each keyword overwrites the same key, so only the last one counts; with no keyword the
        // params map stays empty.
        for (String k : keyword) {
            params.put("keyword", k);
        }
        Intent intent = new Intent().putExtra("title", "商品列表").putExtra("params", (Serializable) params);
        activity = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rv_product_list);
    }

    private String text(int position, int id) {
        // Scrolling binds a holder at that position; the 50 ms idle lets layout run before the
        // view is read.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return shown(position, id);
    }

    /** The text at a position as laid out now, or "" where that position holds no such view. */
    private String shown(int position, int id) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        TextView view = h == null ? null : h.itemView.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** Scrolls to the end, then reads the footer at the last position as it stands after a page may have arrived. */
    private String footer() {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The item count is read again after idling, since a page that arrived meanwhile moves the
        // footer to a new last position.
        return shown(list.getAdapter().getItemCount() - 1, R.id.product_load_more);
    }

    @Test
    public void pagesLoadOnScrollUntilTheEnd() {
        open();
        assertEquals("商品列表", ((TextView) activity.findViewById(R.id.middle_title)).getText().toString());
        // 13 positions: page 1 plus the footer at position 12.
        idleUntil(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("补水面膜", text(0, R.id.product_name));
        // 16 positions once page 2 is in; the page label then reads 2/2, so no third page is
        // expected.
        idleUntil(() -> "别拉了，到底啦~".equals(footer()) && list.getAdapter().getItemCount() == 16);
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.product_page)).getText().toString());
    }

    @Test
    public void priceTabTogglesBetweenHighAndLowFirst() {
        open();
        idleUntil(() -> list.getAdapter().getItemCount() == 13);
        TabLayout.Tab price = ((TabLayout) activity.findViewById(R.id.sort_tab_layout)).getTabAt(2);
        // Selecting the same tab three times alternates the order, so the first name goes one,
        // other, one.
        String[] firsts = {"西湖龙井茶", "芒果干", "西湖龙井茶"};
        for (String first : firsts) {
            price.select();
            idleUntil(() -> first.equals(text(0, R.id.product_name)));
        }
    }

    @Test
    public void failedNextPageRetriesFromTheFooter() throws Exception {
        open();
        idleUntil(() -> list.getAdapter().getItemCount() == 13);
        // Binding port 0 and then closing the socket leaves a port nothing listens on, so the next
        // page request fails.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("ermalu.api", "http://127.0.0.1:" + s.getLocalPort());
        }
        idleUntil(() -> "加载失败，点击重试".equals(footer()));
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        restoreApi();
        // Position 12 is the footer; tapping it retries the failed page against the restored
        // server.
        list.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.product_load_more).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 16);
    }

    @Test
    public void sortChosenWhileAPageLoadsShowsOnlyTheNewSort() {
        open();
        idleUntil(() -> list.getAdapter().getItemCount() == 13);
        // The server holds both answers until the sales tab is chosen: the popular list's page 1 is then stale.
        synchronized (server) {
            // Both the scroll to the footer and the tab change happen while the lock is held, so
            // the old sort's next-page request is still pending when the new sort is chosen.
            list.scrollToPosition(12);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ((TabLayout) activity.findViewById(R.id.sort_tab_layout)).getTabAt(1).select();
        }
        // Each look goes from the top to the end, so the list scrolls and asks for the next page.
        idleUntil(() -> "补水面膜".equals(text(0, R.id.product_name)) && "别拉了，到底啦~".equals(footer())
                && list.getAdapter().getItemCount() == 16);
        // With 16 positions, position 12 holds a product, no longer the footer.
        assertEquals("西湖龙井茶", text(12, R.id.product_name));
    }

    @Test
    public void noMatchShowsTheEmptyState() {
        // A keyword the server matches to nothing: the empty-state retry button shows and the list
        // is hidden.
        open("没有这种商品");
        View empty = activity.findViewById(R.id.btn_empty_retry);
        idleUntil(empty::isShown);
        assertEquals(View.GONE, list.getVisibility());
    }
}
