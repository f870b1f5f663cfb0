/*
 * Tests two list adapters by reading the view type at each position and by binding rows and
 * tapping them. The promotion test checks that a timer row pushes each promotion down one place.
 * The flash-sale test drives its last row through the loading, error and end states, and the
 * retries field counts calls of the retry callback.
 */
package com.midanor.ermalu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.home.PromotionBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ListFooterRulesTest extends AdapterTestBase {

    /**
     * The retry callback set in the flash-sale test increments this, and footer expects it to
     * reach 1 after a single tap while the error text shows; JUnit 4 makes a new instance per
     * test, so it starts at 0.
     */
    private int retries;

    @Test
    public void timerRowShiftsThePromotionsByOne() {
        HomePromotionAdapter a = promotions();
        a.setTimerBean(json("{endtime:60}", HomePromotionAdapter.TimerBean.class));
        // Two promotions plus the timer give four rows: type 0 first, the two promotion rows of
        // type 1 next and type 2 last, so the first promotion sits at position 1.
        assertEquals(List.of(0, 1, 1, 2), types(a));
        // Position 1 must bind the first promotion, id 4, so its click has to open the URL ending
        // in id=4; without the shift it would bind the second one.
        bind(a, 1).itemView.findViewById(R.id.promotion_item_drawee_view).performClick();
        assertTrue(startedUrl().endsWith("control=homeContent2&id=4"));
    }

    @Test
    public void flashSaleListIsAdTabProductsThenFooter() {
        ShoppingLimitAdapter a = new ShoppingLimitAdapter(activity, rv);
        a.setListBeenList(new ArrayList<>());
        // An empty product list still gives three rows, 0, -1 and then 2, so the footer is the
        // last position, which is where footer looks for it.
        assertEquals(List.of(0, -1, 2), types(a));
        a.setOnLoadErrRetry(() -> retries++);
        // The adapter's own setters are passed as callbacks, so footer can flip the error and
        // has-more flags without knowing the adapter's class.
        footer(a, a::setLoadErr, a::setHasMore);
    }

    private HomePromotionAdapter promotions() {
        HomePromotionAdapter a = new HomePromotionAdapter(activity, rv);
        a.setPromotionBeanList(json("[{id:'4',photo:'a4',iconType:'product',photoList:[]},"
                + "{id:'5',photo:'a5',iconType:'product',photoList:[]}]", new TypeToken<List<PromotionBean.ChildBean>>(){}.getType()));
        return a;
    }

    private static List<Integer> types(RecyclerView.Adapter<?> a) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < a.getItemCount(); i++) {
            types.add(a.getItemViewType(i));
        }
        return types;
    }

    /** Spinner while more may load, a retry text that retries on a tap after an error, the end text at the end. */
    private void footer(RecyclerView.Adapter<?> a, Consumer<Boolean> loadErr, Consumer<Boolean> hasMore) {
        // The footer is taken to be the last row; this first bind yields the holder that rebind
        // reuses, so the same views are checked after each change of state.
        int last = a.getItemCount() - 1;
        RecyclerView.ViewHolder h = bind(a, last);
        View more = h.itemView.findViewById(R.id.product_load_more);
        more.performClick();
        assertEquals(View.VISIBLE, shown(h.itemView, R.id.loading_view));
        // Setting the flag alone changes nothing on screen; the holder has to be bound again to
        // show the error state.
        loadErr.accept(true);
        rebind(a, h, last);
        assertEquals("加载失败，点击重试", text(h.itemView, R.id.product_load_more));
        assertEquals(View.INVISIBLE, shown(h.itemView, R.id.loading_view));
        // A tap on the same view, now showing the retry text, must call the retry callback exactly
        // once.
        more.performClick();
        assertEquals(1, retries);
        // With no more pages, the next bind must replace the retry text with the end text.
        hasMore.accept(false);
        rebind(a, h, last);
        assertEquals("别拉了，到底啦~", text(h.itemView, R.id.product_load_more));
    }

    /**
     * The raw Adapter parameter lets bindViewHolder take a holder of any type, and that raw call
     * is what needs the unchecked suppression.
     */
    @SuppressWarnings("unchecked")
    private static void rebind(RecyclerView.Adapter a, RecyclerView.ViewHolder h, int position) {
        a.bindViewHolder(h, position);
    }
}
