/*
 * Tests of SearchActivity. History comes from the search_keys preference as a JSON array, and hot
 * words load from the server into hot_layout. Tapping a hot word or typing one opens
 * ProductListActivity, with the word as both the title and the only keyword param. A chosen word
 * is added to the front of history, and an empty query is refused with a toast.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.midanor.ermalu.ui.activity.ProductListActivity;
import com.midanor.ermalu.ui.activity.SearchActivity;
import com.midanor.ermalu.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

public class SearchTest extends ShopTestBase {

    private SearchActivity activity;

    private void open() {
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    /**
     * Checks the next started Intent: ProductListActivity, the keyword as title, and a params map
     * holding only that keyword.
     */
    private void assertOpensListFor(String keyword) {
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(keyword, list.getStringExtra("title"));
        assertEquals(Collections.singletonMap("keyword", keyword), list.getSerializableExtra("params"));
    }

    @Test
    public void hotWordShowsAndOpensTheListThenJoinsHistory() {
        // Seeds one saved keyword before the activity starts, so history shows it and the
        // no-history hint is hidden.
        PrefUtils.setPref("search_keys", "[\"面膜\"]");
        open();
        View history = activity.findViewById(R.id.history_layout);
        assertEquals(Collections.singletonList("面膜"), texts(history));
        assertEquals(View.GONE, activity.findViewById(R.id.search_no_history).getVisibility());
        ViewGroup hot = activity.findViewById(R.id.hot_layout);
        // Hot words arrive by a request answered on another thread, so the test waits for all five
        // children.
        idleUntil(() -> hot.getChildCount() == 5);
        assertEquals(Arrays.asList("茶", "面膜", "坚果", "保温杯", "大米"), texts(hot));
        hot.getChildAt(2).performClick();
        assertOpensListFor("坚果");
        // The picked word is placed ahead of the older entry in the history view.
        assertEquals(Arrays.asList("坚果", "面膜"), texts(history));
    }

    @Test
    public void typedKeywordSearchesAndEmptyIsRefused() {
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_no_history).getVisibility());
        EditText input = activity.findViewById(R.id.et_search);
        // Firing the search action with an empty field gives a toast and starts nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        input.setText("茶");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertOpensListFor("茶");
    }
}
