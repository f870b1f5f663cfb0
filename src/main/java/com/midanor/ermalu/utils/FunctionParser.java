/*
 * Turns a native click action, an object with key and value, into an activity launch. The key
 * picks the target screen and the value supplies its extras: a page address, a product id, list
 * query parameters or a tab index. Unknown keys start nothing. The caller must pass a context that
 * can start activities and catch JSONException for missing fields.
 */
package com.midanor.ermalu.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.activity.MainActivity;
import com.midanor.ermalu.ui.activity.ProductListActivity;
import com.midanor.ermalu.ui.activity.PromotionActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 原生点击动作 {"key": 名称, "value": {...}}，与网页调用 CommonWebViewActivity 的动作一致
 */
public class FunctionParser {

    /**
     * @param newTask 为 true 时在新任务中打开页面
     */
    public static void parseJson(Context context, JSONObject action, boolean newTask) throws JSONException {
        // A missing key or a value that is not an object throws JSONException to the caller before
        // anything starts.
        String key = action.getString("key");
        JSONObject value = action.getJSONObject("value");
        Intent intent;
        if ("url".equals(key)) {
            intent = new Intent(context, CommonWebViewActivity.class);
            // The page address is passed through unchanged; product below builds one from its id.
            intent.putExtra("url", value.getString("url"));
        } else if ("product".equals(key)) {
            intent = new Intent(context, CommonWebViewActivity.class);
            intent.putExtra("url", "https://m.shop.example/?control=product&id=" + value.getString("id"));
        } else if ("productList".equals(key)) {
            // Every field of value becomes a string entry in a HashMap, which is Serializable and
            // can travel as an extra.
            Map<String, String> params = new Gson().fromJson(value.toString(), new TypeToken<HashMap<String, String>>() {
            }.getType());
            intent = new Intent(context, ProductListActivity.class);
            intent.putExtra("params", (Serializable) params);
            intent.putExtra("title", "商品列表");
        } else if ("tabIndex".equals(key)) {
            intent = new Intent(context, MainActivity.class);
            // MainActivity receives the tab position to show as the index extra.
            intent.putExtra("index", value.getInt("index"));
        } else if ("meirihui".equals(key)) {
            intent = new Intent(context, PromotionActivity.class);
        } else {
            // Unknown keys are ignored silently.
            return;
        }
        if (newTask) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK, which callers request here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
