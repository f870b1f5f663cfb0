/*
 * Exercises the category tab of MainActivity, at tab index 2, under Robolectric: the category
 * list, what its tags open, the brand sub-tab and the error and retry path. open builds the
 * activity, selects the tab and keeps the list. It must run before click, which reads the next
 * started activity from that same activity's shadow. The failure test points the ermalu.api system
 * property at an unreachable address, then restores it before retrying.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.midanor.ermalu.ui.activity.AllBrandActivity;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.activity.MainActivity;
import com.midanor.ermalu.ui.activity.ProductListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class CategoryBrandTest extends ShopTestBase {

    private MainActivity activity;
    private RecyclerView categories;

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        categories = activity.findViewById(R.id.rv_category);
    }

    /**
     * Taps the view and asserts that the next activity started by the current activity is of the
     * given class. It returns that intent so callers can check its extras.
     */
    private Intent click(View view, Class<?> opened) {
        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(opened.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void categoryTagBrandAndAllBrands() {
        open();
        idleUntil(() -> categories.getChildCount() == 3);
        ViewGroup tags = categories.getChildAt(1).findViewById(R.id.flowlayout);
        assertEquals("[护肤, 彩妆]", texts(tags).toString());
        // Tapping the first tag opens the product list, with the tag's own text as title and a
        // params map holding its pid.
        Intent list = click(tags.getChildAt(0), ProductListActivity.class);
        assertEquals("护肤", list.getStringExtra("title"));
        assertEquals(Map.of("pid", "21"), list.getSerializableExtra("params"));

        ((TabLayout) activity.findViewById(R.id.category_tab_layout)).getTabAt(1).select();
        RecyclerView brands = activity.findViewById(R.id.rv_brand_list);
        // More than five children are needed because child 5 is the brand image tapped below.
        // Child 0 is a section header carrying the all-brands link, and child 4 is the next
        // section header.
        idleUntil(() -> brands.getChildCount() > 5);
        assertEquals("[食品品牌, 全部品牌 >]", texts(brands.getChildAt(0)).toString());
        assertEquals("[美妆品牌]", texts(brands.getChildAt(4)).toString());
        Intent brand = click(brands.getChildAt(5).findViewById(R.id.brand_drawee_view), CommonWebViewActivity.class);
        assertEquals("https://m.shop.example/?control=pinpaiContent&id=4", brand.getStringExtra("url"));
        click(brands.getChildAt(0).findViewById(R.id.tv_brand_all), AllBrandActivity.class);
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoads() {
        String api = System.getProperty("ermalu.api");
        // Nothing can be reached at port 0, so the first load fails and the retry button inside
        // the category loading layout becomes visible.
        System.setProperty("ermalu.api", "http://127.0.0.1:0");
        open();
        View retry = activity.findViewById(R.id.category_loading_layout).findViewById(R.id.btn_error_retry);
        idleUntil(() -> retry.isShown());
        // The address is put back before the tap, so the retry reaches the test server and the
        // list ends with the same three children as in the other test.
        System.setProperty("ermalu.api", api);
        retry.performClick();
        idleUntil(() -> categories.isShown() && categories.getChildCount() == 3);
    }
}
