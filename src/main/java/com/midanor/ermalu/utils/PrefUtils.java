/*
 * Reads and writes string settings in the app's private preferences file "ermalu" through the
 * application context, so callers need no Context. Every write uses commit, so it finishes before
 * the method returns.
 */
package com.midanor.ermalu.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.midanor.ermalu.app.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 默认配置文件 "ermalu"，与 BaseActivity、ptsWebView 写入的是同一个文件
 */
public class PrefUtils {

    public static SharedPreferences getDefaultPreferences() {
        return AppApplication.getContext().getSharedPreferences("ermalu", Context.MODE_PRIVATE);
    }

    public static String getPref(String key) {
        // A missing key reads as an empty string, so callers test with isEmpty instead of null.
        return getDefaultPreferences().getString(key, "");
    }

    public static void setPref(String key, String value) {
        // commit writes synchronously on the calling thread; its success result is not checked.
        getDefaultPreferences().edit().putString(key, value).commit();
    }

    public static String getToken() {
        return getPref("token");
    }

    /**
     * 退出登录时清空；逐个 remove（而非 clear()），监听者才收到各个键
     */
    public static void clearPref() {
        SharedPreferences.Editor editor = getDefaultPreferences().edit();
        // All removals go into one editor and are written by a single commit.
        for (String key : getDefaultPreferences().getAll().keySet()) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * JSON 对象的每个键都按字符串保存
     */
    public static void saveConfig(String json) {
        try {
            // Invalid JSON writes nothing and only prints the stack trace.
            JSONObject jo = new JSONObject(json);
            SharedPreferences.Editor editor = getDefaultPreferences().edit();
            Iterator<String> iterator = jo.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString turns non-string values into text, so a JSON value 1 is stored as "1".
                editor.putString(key, jo.getString(key));
            }
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
