/*
 * Binds flash-sale product rows built from three items with different stock and sales, under a
 * running slot and under coming slots. It checks the action label, the cue text, the progress bar
 * and the page a tap opens.
 */
package com.midanor.ermalu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.shoppinglimit.LimitProductBean;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class ShoppingLimitAdapterTest extends AdapterTestBase {

    /**
     * Each item gets the same nested product, so the rows differ only in price, num and is_buy.
     */
    private static final String PRO = ",pro:{photo:'p',name:'坚果礼盒',price_sc:'128.00'}},";
    private ShoppingLimitAdapter adapter;

    @Before
    public void setUp() {
        adapter = new ShoppingLimitAdapter(activity, rv);
        // Rows 2, 3 and 4 hold pid 1, 2 and 3 in that order, because rows 0 and 1 come before the
        // products; the binds below rely on this.
        adapter.setListBeenList(json("[{pid:'1',price:'59.00',num:'50',is_buy:'10'" + PRO
                + "{pid:'2',price:'25.00',num:'30',is_buy:'30'" + PRO + "{pid:'3',price:'9.90',num:'100',is_buy:'0'" + PRO + "]",
                new TypeToken<List<LimitProductBean.ListBean>>(){}.getType()));
    }

    @Test
    public void runningSlotShowsTheShareLeftOrSendsSoldOutToFullPrice() {
        adapter.setStatus("距本场结束", 600, 1, 10);
        // Position 3 is pid 2, whose is_buy 30 equals its num 30, so it is sold out: the cue
        // points to the full price, the bar is hidden and a tap opens the product page for pid 2.
        ShoppingLimitAdapter.LimitProductViewHolder h = (ShoppingLimitAdapter.LimitProductViewHolder) bind(adapter, 3);
        assertEquals("去看看", h.limit_product_action.getText().toString());
        assertEquals("原价仍有优惠哦！", h.at_time_cue.getText().toString());
        assertEquals(View.GONE, h.limit_product_progress_layout.getVisibility());
        h.limit_product_action.performClick();
        assertTrue(startedUrl().endsWith("control=product&id=2"));
        // Rebinding the same holder also checks that the sold-out cue and the hidden bar are reset
        // rather than carried over.
        adapter.bindViewHolder(h, 2);
        assertEquals("马上抢", h.limit_product_action.getText().toString());
        // pid 1 has num 50 and is_buy 10, so 40 are left: the bar shows 40 / 50 = 80 percent and
        // the text names the 40.
        assertEquals(80, h.limit_product_progress_bar.getProgress());
        assertEquals("仅剩40件", h.limit_product_progress_text.getText().toString());
        assertEquals("", h.at_time_cue.getText().toString());
        assertEquals(View.VISIBLE, h.limit_product_progress_layout.getVisibility());
        adapter.bindViewHolder(h, 4);
        // pid 3 has sold none of 100, so the bar is full and the text gives the limit instead of
        // the count left.
        assertEquals(100, h.limit_product_progress_bar.getProgress());
        assertEquals("限量100件", h.limit_product_progress_text.getText().toString());
    }

    @Test
    public void comingSlotsOfferTheReminderAtTheHourOrTomorrow() {
        // With status 2 and hour 10, the cue for pid 1 names 10 o'clock and its limit of 50.
        adapter.setStatus("距本场开始", 600, 2, 10);
        View row = bind(adapter, 2).itemView;
        assertEquals("开抢提醒", text(row, R.id.limit_product_action));
        assertEquals("10点开抢 限量50件", text(row, R.id.at_time_cue));
        assertEquals(View.GONE, shown(row, R.id.limit_product_progress_layout));
        // Status 3 with hour -1 must switch the same pid 1 row to tomorrow, so the row is bound
        // again after setStatus.
        adapter.setStatus("距本场开始", 600, 3, -1);
        assertEquals("明日开抢 限量50件", text(bind(adapter, 2).itemView, R.id.at_time_cue));
    }
}
