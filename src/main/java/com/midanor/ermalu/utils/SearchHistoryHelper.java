/*
 * Keeps search keywords as a JSON array string in the preferences; add moves a keyword to the
 * front instead of storing it twice.
 */
package com.midanor.ermalu.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史，保存在默认配置的 "search_keys" 中：最新的在前，不重复
 */
public class SearchHistoryHelper {

    private static final String KEY = "search_keys";

    public List<String> getHistoryKeys() {
        List<String> keys = new ArrayList<>();
        String saved = PrefUtils.getPref(KEY);
        // A missing history reads as "" and gives an empty list.
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    keys.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return keys;
    }

    public void add(String key) {
        List<String> keys = getHistoryKeys();
        // Drops the earlier copy before putting the keyword first: history ["a", "b"] and add("b")
        // give ["b", "a"].
        keys.remove(key);
        keys.add(0, key);
        PrefUtils.setPref(KEY, new JSONArray(keys).toString());
    }
}
