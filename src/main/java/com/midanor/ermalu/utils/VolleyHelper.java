/*
 * Sends a form-encoded POST through the app's Volley queue and reports the result to one listener.
 * A body that parses as JSON goes to onResponse. Network errors and unparsable bodies both go to
 * onErrorResponse, so callers handle failure in one place. The listener must be set before the
 * response arrives.
 */
package com.midanor.ermalu.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midanor.ermalu.app.AppApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 表单 POST 请求，结果按 JSON 交给监听器（监听器在结果返回时读取，可在 doPost 之后设置）
 */
public class VolleyHelper {

    private OnCompleteListener listener;

    public void doPost(String url, final Map<String, String> params) {
        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                        } catch (JSONException e) {
                            // A body that is not JSON is reported as a ParseError wrapping the
                            // JSONException, never as a response.
                            listener.onErrorResponse(new ParseError(e));
                            return;
                        }
                        listener.onResponse(jsonObject);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onErrorResponse(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        AppApplication.getInstance().addToRequestQueue(req);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        // Replaces the earlier listener; the latest one set when the response arrives receives it.
        this.listener = listener;
    }

    public interface OnCompleteListener {
        void onResponse(JSONObject jsonObject);

        void onErrorResponse(VolleyError error);
    }
}
