package com.midanor.ermalu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.midanor.ermalu.R;
import com.midanor.ermalu.data.BrandItemBean;
import com.midanor.ermalu.ui.activity.AllBrandActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BrandsAdapterTest extends AdapterTestBase {

    private BrandsAdapter adapter;

    @Before
    public void setUp() {
        adapter = new BrandsAdapter(activity);
        // sections of 2, 0 and 3 brands: headers at 0, 3 and 4
        adapter.setDatas(json("[{name:'食品品牌',child:[{id:'1',photo:'b1'},{id:'2',photo:'b2'}]},{name:'空',child:[]},"
                + "{name:'美妆品牌',child:[{id:'4',photo:'b4'},{id:'5',photo:'b5'},{id:'6',photo:'b6'}]}]",
                new TypeToken<List<BrandItemBean>>(){}.getType()));
    }

    @Test
    public void eachSectionIsOneHeaderRowThenItsBrands() {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        assertEquals(List.of(0, 1, 1, 0, 0, 1, 1, 1), types);
        assertEquals(1, adapter.getSectionByPosition(3));
        assertEquals(2, adapter.getSectionByPosition(7));
    }

    @Test
    public void brandRowOpensTheBrandOfItsSection() {
        int[][] positionAndId = {{1, 1}, {2, 2}, {5, 4}, {7, 6}};
        for (int[] p : positionAndId) {
            bind(adapter, p[0]).itemView.findViewById(R.id.brand_drawee_view).performClick();
            assertTrue(startedUrl().endsWith("control=pinpaiContent&id=" + p[1]));
        }
    }

    @Test
    public void onlyTheFirstHeaderLinksToAllBrands() {
        BrandsAdapter.HeaderViewHolder h = (BrandsAdapter.HeaderViewHolder) bind(adapter, 0);
        assertEquals("食品品牌", text(h.itemView, R.id.tv_title));
        assertEquals(View.VISIBLE, shown(h.itemView, R.id.tv_brand_all));
        h.itemView.findViewById(R.id.tv_brand_all).performClick();
        assertEquals(AllBrandActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        adapter.bindViewHolder(h, 4);
        assertEquals("美妆品牌", text(h.itemView, R.id.tv_title));
        assertEquals(View.GONE, shown(h.itemView, R.id.tv_brand_all));
    }
}
