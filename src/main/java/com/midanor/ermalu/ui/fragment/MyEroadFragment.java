/*
 * Builds the account page: it inflates a layout, binds its rows and buttons, and sends every tap
 * through one click handler. Depending on the row, that handler shows a login dialog, opens the
 * settings screen, or starts a web view activity with a page address in the "url" extra. Rows that
 * need a session first check for a stored token and show the login dialog when the token is empty.
 * On each resume the page chooses between the login prompt and the user header from preferences,
 * registers for preference changes, and posts the token to the server to fill the order and
 * favourite count labels. A later "photo" preference write redraws the header and fetches the
 * counts again.
 */
package com.midanor.ermalu.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.midanor.ermalu.R;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.data.NumbersInfoBean;
import com.midanor.ermalu.ui.activity.AppSettingsActivity;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.dialog.LoginDialog;
import com.midanor.ermalu.utils.PrefUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click listener for every bound view and the preference change listener, so
 * both callbacks work on the same view fields.
 */
public class MyEroadFragment extends Fragment implements View.OnClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private Button btnLogin;
    private ImageView btnSettings;
    private SimpleDraweeView avatar;
    /**
     * These two containers are shown one at a time: the login prompt when no token is stored, the
     * user header otherwise.
     */
    private LinearLayout login_register_layout, user_info_layout;
    private TextView user_name;
    /**
     * The four waiting_* labels are badges that setLable hides when their count is zero, while
     * collected_goods and focused_brand always show a number, including 0.
     */
    private TextView waiting_payed_label, waiting_delivered_label,
            waiting_received_label, waiting_commented_label, collected_goods, focused_brand;
    private RelativeLayout my_order_layout, my_customer_layout, my_coupon_layout, my_award_layout, waiting_payed_layout,
            waiting_delivered_layout, waiting_received_layout, waiting_commented_layout,
            road_beans_layout, collected_goods_layout, focused_brand_layout, address_manage_layout,
            malu_zuji_layout, recommend_layout, online_service_layout, about_eroad_layout;
    /**
     * One Intent is reused for every web view launch. Each use overwrites the target class and the
     * "url" extra, so a value from an earlier tap never reaches a later launch. It is created in
     * onCreateView, before any click can arrive.
     */
    private Intent intent;

    /**
     * Assigned in onResume and read again in onDestroy to unregister the listener.
     */
    private SharedPreferences sp;


    /**
     * Finds each view in the inflated layout and makes this fragment its click listener. It must
     * run before onResume, which sets the visibility of the layouts and the text of the labels
     * bound here.
     */
    private void initView(View view) {
        btnLogin = (Button) view.findViewById(R.id.login_register_btn);
        btnSettings = (ImageView) view.findViewById(R.id.eroad_settings);
        avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
        login_register_layout = (LinearLayout) view.findViewById(R.id.login_register_layout);
        user_info_layout = (LinearLayout) view.findViewById(R.id.user_info_layout);
        user_name = (TextView) view.findViewById(R.id.user_name);

        my_order_layout = (RelativeLayout) view.findViewById(R.id.my_order_layout);
        waiting_payed_layout = (RelativeLayout) view.findViewById(R.id.waiting_payed_layout);
        waiting_delivered_layout = (RelativeLayout) view.findViewById(R.id.waiting_delivered_layout);
        waiting_received_layout = (RelativeLayout) view.findViewById(R.id.waiting_received_layout);
        waiting_commented_layout = (RelativeLayout) view.findViewById(R.id.waiting_commented_layout);

        waiting_payed_label = (TextView) view.findViewById(R.id.waiting_payed_label);
        waiting_delivered_label = (TextView) view.findViewById(R.id.waiting_delivered_label);
        waiting_received_label = (TextView) view.findViewById(R.id.waiting_received_label);
        waiting_commented_label = (TextView) view.findViewById(R.id.waiting_commented_label);
        collected_goods = (TextView) view.findViewById(R.id.collected_goods);
        focused_brand = (TextView) view.findViewById(R.id.focused_brand);

        my_coupon_layout = (RelativeLayout) view.findViewById(R.id.my_coupon_layout);
        address_manage_layout = (RelativeLayout) view.findViewById(R.id.address_manage_layout);
        malu_zuji_layout = (RelativeLayout) view.findViewById(R.id.malu_zuji_layout);
        recommend_layout = (RelativeLayout) view.findViewById(R.id.recommend_layout);
        online_service_layout = (RelativeLayout) view.findViewById(R.id.online_service_layout);
        about_eroad_layout = (RelativeLayout) view.findViewById(R.id.about_eroad_layout);

        road_beans_layout = (RelativeLayout) view.findViewById(R.id.road_beans_layout);
        collected_goods_layout = (RelativeLayout) view.findViewById(R.id.collected_goods_layout);
        focused_brand_layout = (RelativeLayout) view.findViewById(R.id.focused_brand_layout);

        my_customer_layout = (RelativeLayout) view.findViewById(R.id.my_customer_layout);
        my_award_layout = (RelativeLayout) view.findViewById(R.id.my_award_layout);

        btnLogin.setOnClickListener(this);
        btnSettings.setOnClickListener(this);
        user_info_layout.setOnClickListener(this);
        my_coupon_layout.setOnClickListener(this);
        address_manage_layout.setOnClickListener(this);
        recommend_layout.setOnClickListener(this);
        malu_zuji_layout.setOnClickListener(this);
        online_service_layout.setOnClickListener(this);
        about_eroad_layout.setOnClickListener(this);

        my_order_layout.setOnClickListener(this);
        waiting_payed_layout.setOnClickListener(this);
        waiting_delivered_layout.setOnClickListener(this);
        waiting_received_layout.setOnClickListener(this);
        waiting_commented_layout.setOnClickListener(this);

        road_beans_layout.setOnClickListener(this);
        collected_goods_layout.setOnClickListener(this);
        focused_brand_layout.setOnClickListener(this);

        my_customer_layout.setOnClickListener(this);
        my_award_layout.setOnClickListener(this);

        // The name and avatar sit in the user header and open their own pages in onClick.
        user_name.setOnClickListener(this);
        avatar.setOnClickListener(this);
    }

    public MyEroadFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // manager.
        View view = inflater.inflate(R.layout.fragment_my_eroad, container, false);
        // Created before initView so the shared Intent exists by the time the first click can
        // arrive.
        intent = new Intent();
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Branches on the id of the tapped view. Only the ids listed below lead to any action.
        switch (v.getId()) {
            case R.id.login_register_btn:
                // The login button shows the dialog directly, with no token check.
                new LoginDialog(getContext()).show();
                break;

            // The avatar and user name open their pages without checking the token, because they
            // are only reachable from the header shown after login.
            case R.id.avatar:
                intent.setClass(getContext(), CommonWebViewActivity.class);
                intent.putExtra("url", "https://m.eshop.example/?control=erweima");
                startActivity(intent);
                break;

            case R.id.user_name:
                intent.setClass(getContext(), CommonWebViewActivity.class);
                intent.putExtra("url", "https://m.eshop.example/?control=setUser");
                startActivity(intent);
                break;

            case R.id.road_beans_layout:
                // This row shows a long toast and does not navigate.
                Toast.makeText(getContext(), "功能即将上线", Toast.LENGTH_LONG).show();
                break;

            case R.id.collected_goods_layout:
                // Token gate used by most rows below: a null or empty token from PrefUtils shows
                // the login dialog, and any other value opens the row's page in the web view.
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=shoucang&type=product");
                    startActivity(intent);
                }
                break;

            case R.id.focused_brand_layout:
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=shoucang&type=pinpai");
                    startActivity(intent);
                }
                break;

            case R.id.my_order_layout:
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=my_order");
                    startActivity(intent);
                }
                break;

            case R.id.my_customer_layout:
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=myMayou");
                    startActivity(intent);
                }
                break;

            case R.id.my_coupon_layout:
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=coupon");
                    startActivity(intent);
                }
                break;

            case R.id.my_award_layout:
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?action=parner&control=history");
                    startActivity(intent);
                }
                break;

            case R.id.address_manage_layout:
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=myAddress");
                    startActivity(intent);
                }
                break;

            case R.id.recommend_layout:
                // The recommend, online service and about rows open their pages with no token
                // check.
                intent.setClass(getContext(), CommonWebViewActivity.class);
                intent.putExtra("url", "https://m.eshop.example/?control=share");
                startActivity(intent);
                break;

            case R.id.malu_zuji_layout:
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=zuji");
                    startActivity(intent);
                }
                break;

            case R.id.online_service_layout:
                intent.setClass(getContext(), CommonWebViewActivity.class);
                intent.putExtra("url", "https://m.eshop.example/?control=pweb&id=11");
                startActivity(intent);
                break;

            case R.id.about_eroad_layout:
                intent.setClass(getContext(), CommonWebViewActivity.class);
                intent.putExtra("url", "https://m.eshop.example/?control=pweb&id=12");
                startActivity(intent);
                break;

//  ----------------------------------------------跳转至订单列表.

            case R.id.waiting_payed_layout:
                // The status values 0 to 3 pick the filter for the order list. The same four
                // indices come back from NumbersInfoBean as getStatus_0 to getStatus_3 and feed
                // the matching badges.
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=my_order&status=0");
                    startActivity(intent);
                }
                break;

            case R.id.waiting_delivered_layout:
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=my_order&status=1");
                    startActivity(intent);
                }
                break;

            case R.id.waiting_received_layout:
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=my_order&status=2");
                    startActivity(intent);
                }
                break;

            case R.id.waiting_commented_layout:
                if (TextUtils.isEmpty(PrefUtils.getToken())) {
                    new LoginDialog(getContext()).show();
                } else {
                    intent.setClass(getContext(), CommonWebViewActivity.class);
                    intent.putExtra("url", "https://m.eshop.example/?control=my_order&status=3");
                    startActivity(intent);
                }
                break;

            case R.id.eroad_settings:
                // Settings gets a new explicit Intent rather than the shared field, so no leftover
                // "url" extra is passed along.
                startActivity(new Intent(getContext(), AppSettingsActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on every resume but unregisters only in onDestroy, so the listener stays
        // active while the fragment is paused or stopped.
        sp = PrefUtils.getDefaultPreferences();
        sp.registerOnSharedPreferenceChangeListener(this);
        // This check reads the "token" key directly. An empty value shows the login prompt and
        // hides the header with INVISIBLE rather than GONE, so both containers keep their place in
        // the layout.
        if (TextUtils.isEmpty(sp.getString("token", ""))) {
            login_register_layout.setVisibility(View.VISIBLE);
            user_info_layout.setVisibility(View.INVISIBLE);
        } else {
            login_register_layout.setVisibility(View.INVISIBLE);
            user_info_layout.setVisibility(View.VISIBLE);
            // The avatar URI and the display name come from the "photo" and "name" preferences.
            Uri avatarUri = Uri.parse(PrefUtils.getPref("photo"));
            avatar.setImageURI(avatarUri);
            user_name.setText(PrefUtils.getPref("name"));
        }
        // Runs in both branches. Without a token it only resets the labels and sends no request.
        getNumbersInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onResume having assigned sp.
        sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change in the default preferences to the "photo" key redraws the page. A write to
        // "token" or "name" alone leaves the header as it is. The header is shown here without
        // checking the token.
        if (sharedPreferences.equals(PrefUtils.getDefaultPreferences())) {
            if (key.equals("photo")) {
                login_register_layout.setVisibility(View.INVISIBLE);
                user_info_layout.setVisibility(View.VISIBLE);
                Uri avatarUri = Uri.parse(PrefUtils.getPref("photo"));
                avatar.setImageURI(avatarUri);
                user_name.setText(PrefUtils.getPref("name"));
                // Fetches counts again so the badges match the newly shown user.
                getNumbersInfo();
            }
        }
    }

    /**
     * Fills the six count labels. With no token it zeroes them at once. With a token it posts the
     * token and applies the server's counts when the reply arrives.
     */
    private void getNumbersInfo() {
        // Declared final so the anonymous getParams below can capture it.
        final String token = PrefUtils.getToken();
        if (TextUtils.isEmpty(token)) {
            resetLables();
        } else {
            // The type parameter asks for order counts and favourite counts in one reply.
            String url = "https://api.eshop.example/?action=other&control=getNum&type=order,shoucang";
            StringRequest req =
                    new StringRequest(
                            Request.Method.POST,
                            url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONObject resp = new JSONObject(response);
                                        // Counts are applied only when "returns" is 1, and any
                                        // other value leaves the labels as they were. A missing or
                                        // non-numeric key throws a JSONException, which is caught
                                        // below.
                                        int status = resp.getInt("returns");

                                        if (1 == status) {
                                            JSONObject object = resp.getJSONObject("numArray");
                                            Gson gson = new Gson();
                                            // Gson copies the fields of the "numArray" object onto
                                            // the bean by name.
                                            NumbersInfoBean info = gson.fromJson(object.toString(), NumbersInfoBean.class);

                                            // For example, a status_0 of 2 shows "2" on the
                                            // waiting-payed badge, and a status_0 of 0 hides that
                                            // badge.
                                            setLable(waiting_payed_label, info.getStatus_0());
                                            setLable(waiting_delivered_label, info.getStatus_1());
                                            setLable(waiting_received_label, info.getStatus_2());
                                            setLable(waiting_commented_label, info.getStatus_3());
                                            // These two counters are set as plain text, so a zero
                                            // still shows as "0".
                                            collected_goods.setText(String.valueOf(info.getShoucang_product()));
                                            focused_brand.setText(String.valueOf(info.getShoucang_pinpai()));
                                        }
                                    } catch (JSONException e) {
                                        // A malformed reply is only logged, and the labels keep
                                        // their previous values.
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                }
                            }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("token", token);

                            return params;
                        }
                    };
            // The request joins the application-wide queue. By default Volley runs the listeners
            // above on the main thread, which lets them update the views directly.
            AppApplication.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * Logged-out state: the four badges are hidden because their count is 0, and both favourite
     * counters read "0".
     */
    private void resetLables() {
        setLable(waiting_payed_label, 0);
        setLable(waiting_delivered_label, 0);
        setLable(waiting_received_label, 0);
        setLable(waiting_commented_label, 0);
        collected_goods.setText(String.valueOf(0));
        focused_brand.setText(String.valueOf(0));
    }

    /**
     * A count of 0 hides the badge with GONE so it takes up no space. Any other value, negative
     * included, makes it visible and shows the number as text.
     */
    private void setLable(TextView lable, int count) {
        if (count == 0) {
            lable.setVisibility(View.GONE);
        } else {
            lable.setVisibility(View.VISIBLE);
            lable.setText(String.valueOf(count));
        }
    }

}
