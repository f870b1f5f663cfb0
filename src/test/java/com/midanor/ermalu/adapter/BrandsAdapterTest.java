/*
 * Checks how BrandsAdapter flattens brand sections into rows: each section gives a header row of
 * type 0 followed by one type-1 row per brand, so an empty section is a lone header. It also
 * checks the mapping from a row back to its section.
 */
package com.midanor.ermalu.adapter;

import static org.junit.Assert.assertEquals;

import com.google.gson.reflect.TypeToken;
import com.midanor.ermalu.data.BrandItemBean;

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
        // Section 0 fills rows 0 to 2, empty section 1 fills row 3 only, and section 2 fills rows
        // 4 to 7: eight rows in all.
        assertEquals(List.of(0, 1, 1, 0, 0, 1, 1, 1), types);
        // Row 3 is the empty section's header, and row 7 is the last brand of section 2.
        assertEquals(1, adapter.getSectionByPosition(3));
        assertEquals(2, adapter.getSectionByPosition(7));
    }
}
