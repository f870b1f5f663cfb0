/*
 * Runs a search screen with two rows of keyword labels: history keywords from SearchHistoryHelper,
 * and hot keywords fetched once over the network. Tapping a label or pressing the keyboard's
 * search action records the keyword in history. Either one then opens ProductListActivity with a
 * "title" extra and a "params" map holding "keyword". History is rebuilt on every onResume and
 * whenever the "search_keys" preference changes, so the listener registered in onCreate must be
 * unregistered in onDestroy.
 */
package com.midanor.ermalu.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midanor.ermalu.R;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.ui.view.ClearEditText;
import com.midanor.ermalu.ui.view.FlowLayout;
import com.midanor.ermalu.utils.PrefUtils;
import com.midanor.ermalu.utils.SearchHistoryHelper;
import com.midanor.ermalu.utils.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements OnEditorActionListener, OnSharedPreferenceChangeListener {

    private ClearEditText etSearch;
    private FlowLayout historyLayout;
    private FlowLayout hotLayout;
    private TextView search_no_history;
    /**
     * Records each searched keyword and supplies the list that getHistoryKeys draws; it is created
     * in onCreate before any label can be clicked.
     */
    SearchHistoryHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        etSearch = (ClearEditText) findViewById(R.id.et_search);
        etSearch.requestFocus();
        etSearch.setOnEditorActionListener(this);
        historyLayout = (FlowLayout) findViewById(R.id.history_layout);
        hotLayout = (FlowLayout) findViewById(R.id.hot_layout);
        search_no_history = (TextView) findViewById(R.id.search_no_history);
        helper = new SearchHistoryHelper();
        // Hot labels are only ever appended and never cleared, so this single call in onCreate is
        // what keeps them from repeating.
        getHotKeys();
        PrefUtils.getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        getHistoryKeys();
    }

    @Override
    protected void onDestroy() {
        PrefUtils.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Rebuilds the history row from scratch, so repeated calls from onResume and the preference
     * listener don't stack duplicates. Each label is 30dp high, with 10dp margins left, top and
     * right and none below. With an empty list no child is added and the "no history" text is
     * shown; with three keys, three labels appear and that text is hidden.
     */
    private void getHistoryKeys() {
        List<String> keys = helper.getHistoryKeys();
        System.out.println(keys.toString());
        historyLayout.removeAllViews();
        for (String key : keys) {
            int labelHeight = Util.dp2px(this, 30);
            MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, labelHeight);
            lp.setMargins(Util.dp2px(this, 10), Util.dp2px(this, 10), Util.dp2px(this, 10), 0);
            historyLayout.addView(genTextLabel(key), lp);
        }
        if(historyLayout.getChildCount()==0){
            search_no_history.setVisibility(View.VISIBLE);
        }else {
            search_no_history.setVisibility(View.GONE);
        }
    }

    private void getHotKeys() {
        Map<String, String> params = new HashMap<>();
        StringRequest req = new StringRequest("http://api.shopapp.example/hot.txt",
                new Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The split takes a regular expression, so the bar is escaped; a body of
                        // "a|b|c" gives three labels in server order, laid out with the same sizes
                        // as the history labels.
                        try {
                            // The response text arrives decoded as ISO-8859-1; re-decode it with the default charset
                            String[] hotKeys = new String(response.getBytes("ISO-8859-1")).split("\\|");
                            for (String key : hotKeys) {
                                int labelHeight = Util.dp2px(SearchActivity.this, 30);
                                MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, labelHeight);
                                lp.setMargins(Util.dp2px(SearchActivity.this, 10), Util.dp2px(SearchActivity.this, 10), Util.dp2px(SearchActivity.this, 10), 0);
                                hotLayout.addView(genTextLabel(key), lp);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
        AppApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Builds one single-line, 14sp label with 10dp side padding and a rounded border. Every label,
     * history or hot, shares onKeyWordClick, so both rows start the same search.
     */
    private TextView genTextLabel(String label) {
        TextView tv = new TextView(this);
        tv.setBackgroundResource(R.drawable.round_corner_black_border);
        tv.setPadding(Util.dp2px(this, 10), 0, Util.dp2px(this, 10), 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setText(label);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setLines(1);
        tv.setOnClickListener(onKeyWordClick);
        return tv;
    }

    /**
     * Reads the keyword back from the clicked label's text. Clearing and then appending leaves the
     * cursor after the keyword in the search box. The HashMap is cast to Serializable so that
     * putExtra's Serializable overload is chosen.
     */
    private OnClickListener onKeyWordClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String key = ((TextView) v).getText().toString();
            helper.add(key);
            etSearch.setText("");
            etSearch.append(key);
            Intent intent = new Intent(SearchActivity.this, ProductListActivity.class);
            intent.putExtra("title", key);
            Map<String, String> params = new HashMap<String, String>();
            params.put("keyword", key);
            intent.putExtra("params", (Serializable)params);
            startActivity(intent);
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String key = v.getText().toString();
            if (TextUtils.isEmpty(key)) {
                Util.showToast(this, "请输入关键字");
            } else {
                helper.add(key);
                Intent intent = new Intent(SearchActivity.this, ProductListActivity.class);
                intent.putExtra("title", key);
                Map<String, String> params = new HashMap<String, String>();
                params.put("keyword", key);
                intent.putExtra("params", (Serializable)params);
                startActivity(intent);
                return true;
            }

        }
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the "search_keys" key triggers a rebuild; other preference changes are ignored.
        if(key.equals("search_keys")){
            historyLayout.removeAllViews();
            getHistoryKeys();
        }
    }


}
