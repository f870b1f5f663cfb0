/*
 * Tests the image rows of HomePagerAdapter (TYPE_DOM), sized from the screen width, and its
 * promotion rows, compared with HomePromotionAdapter while scrolling a real RecyclerView. Each
 * HomeBean names a row's index and type, and the index picks the matching entry of the dom or
 * promotion list.
 */
package com.midanor.ermalu.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.home.DomBean;
import com.midanor.ermalu.data.home.HomeBean;
import com.midanor.ermalu.data.home.PromotionBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * xhdpi fixes the density at 2, so every margin value doubles in pixels.
 */
@Config(qualifiers = "xhdpi")
public class HomePagerAdapterTest extends AdapterTestBase {

    private HomePagerAdapter adapter;
    private int width;

    @Before
    public void setUp() {
        adapter = new HomePagerAdapter(activity);
        // Three image rows use dom entries 0, 1 and 2: two images, one image, and none.
        adapter.setHomeBeanList(Arrays.asList(new HomeBean(0, HomePagerAdapter.TYPE_DOM), new HomeBean(1, HomePagerAdapter.TYPE_DOM), new HomeBean(2, HomePagerAdapter.TYPE_DOM)));
        adapter.setDomBeanList(json("[{list:[{photo:'d1',size:[375,200],margin:[1,2,3,4]},{photo:'d2',size:[375,150],"
                + "margin:[0,0,0,0]}]},{list:[{photo:'d3',size:[750,300],margin:[10,0,0,0]}]},{list:[]}]",
                new TypeToken<List<DomBean>>(){}.getType()));
        width = activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Test
    public void twoImagesShareTheWidthAndMarginsComeTopRightBottomLeft() {
        View row = bind(adapter, 0).itemView;
        LinearLayout.LayoutParams left = params(row, R.id.dom_sdv_left);
        // Each image takes half the width, and its height keeps the size ratio, here half width ×
        // 200 / 375 in integer arithmetic.
        assertEquals(Arrays.asList(width / 2, width / 2 * 200 / 375), Arrays.asList(left.width, left.height));
        // Margins [1,2,3,4] are top, right, bottom and left, so doubled they give left 8, top 2,
        // right 4 and bottom 6.
        assertEquals(Arrays.asList(8, 2, 4, 6), Arrays.asList(left.leftMargin, left.topMargin, left.rightMargin,
                left.bottomMargin));
        LinearLayout.LayoutParams right = params(row, R.id.dom_sdv_right);
        assertEquals(Arrays.asList(width / 2, width / 2 * 150 / 375), Arrays.asList(right.width, right.height));
        assertEquals(View.VISIBLE, shown(row, R.id.dom_sdv_right));
    }

    @Test
    public void oneImageTakesTheScreenWidthAndAnEmptyRowIsHidden() {
        HomePagerAdapter.DomViewHolder h = (HomePagerAdapter.DomViewHolder) bind(adapter, 0);
        // Rebinding the two-image holder to row 1 checks that a single image takes the full width
        // and that the right image is hidden again.
        adapter.bindViewHolder(h, 1);
        LinearLayout.LayoutParams only = params(h.itemView, R.id.dom_sdv_left);
        assertEquals(Arrays.asList(width, width * 300 / 750), Arrays.asList(only.width, only.height));
        assertEquals(View.GONE, shown(h.itemView, R.id.dom_sdv_right));
        assertEquals(View.VISIBLE, shown(h.itemView, R.id.dom_container));
        // Row 2's empty list hides the whole container.
        adapter.bindViewHolder(h, 2);
        assertEquals(View.GONE, shown(h.itemView, R.id.dom_container));
    }

    @Test
    public void iconRowsAfterAnEmptyProductRowKeepTheirStrip() {
        // Seven rows: one product row followed by six icon rows, all with empty photoList.
        String icon = ",{id:'2',photo:'p',iconType:'icon',photoList:[]}";
        List<PromotionBean.ChildBean> rows = json("[{id:'1',photo:'p',iconType:'product',photoList:[]}"
                + icon + icon + icon + icon + icon + icon + "]", new TypeToken<List<PromotionBean.ChildBean>>(){}.getType());
        HomePromotionAdapter promotions = new HomePromotionAdapter(activity, rv);
        promotions.setPromotionBeanList(rows);
        adapter.setPromotionBeanList(rows);
        List<HomeBean> home = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            home.add(new HomeBean(i, HomePagerAdapter.TYPE_PROMOTION));
        }
        adapter.setHomeBeanList(home);
        // Each adapter is set on rv in turn and scrolled 200 px at a time over 15 steps, so rows
        // get recycled after the product row.
        for (RecyclerView.Adapter<?> a : Arrays.asList(adapter, promotions)) {
            rv.setAdapter(a);
            // Runs the main looper 50 ms so the first layout happens before children are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            for (int step = 0; step < 15; step++, rv.scrollBy(0, 200)) {
                for (int c = 0; c < rv.getChildCount(); c++) {
                    View row = rv.getChildAt(c);
                    int i = rv.getChildAdapterPosition(row);
                    // Position 0 is the product row and is not checked.
                    if (i > 0 && i < rows.size()) {
                        // The message i + "" names the failing position.
                        assertEquals(i + "", Arrays.asList(View.VISIBLE, View.VISIBLE),
                                Arrays.asList(shown(row, R.id.rv_promotion_child_photo), shown(row, R.id.child_indicate)));
                    }
                }
            }
        }
    }

    private static LinearLayout.LayoutParams params(View row, int id) {
        return (LinearLayout.LayoutParams) row.findViewById(id).getLayoutParams();
    }
}
