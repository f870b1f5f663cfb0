/*
 * Hosts the app's five main sections as tabs over a non-swiping pager and keeps the cart tab's
 * badge in step with the server. The cart count is fetched on every resume and whenever the
 * "token" preference changes. The result is posted as a CartNumChangeEvent on the app's Otto bus,
 * and changeCartNum, subscribed on that same bus, formats the badge, so any other code posting
 * that event updates it too. onCreate also registers push alias and tags, checks for a newer app
 * version and stores this instance for getInstance. onDestroy undoes the bus and preference
 * registrations made in onCreate.
 */
package com.midanor.ermalu.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midanor.ermalu.R;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.events.CartNumChangeEvent;
import com.midanor.ermalu.ui.fragment.CartFragment;
import com.midanor.ermalu.ui.fragment.CategoryBrandFragment;
import com.midanor.ermalu.ui.fragment.HomeFragment;
import com.midanor.ermalu.ui.fragment.HomePromotionFragment;
import com.midanor.ermalu.ui.fragment.MyEroadFragment;
import com.midanor.ermalu.ui.view.NoScrollViewPager;
import com.midanor.ermalu.utils.PrefUtils;
import com.midanor.ermalu.utils.Util;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private NoScrollViewPager mViewPager;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private TabLayout tabLayout;
    private TextView tvCartCount;
    /**
     * Set near the end of onCreate, so it is null until a MainActivity has been created; it then
     * refers to the most recently created instance.
     */
    private static MainActivity mainActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabLayout = ((TabLayout) findViewById(R.id.tabs));
        mViewPager = (NoScrollViewPager) findViewById(R.id.fragment_container);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // With five pages, a limit of 4 keeps every page alive whichever tab is shown, so
        // switching tabs does not recreate fragments.
        mViewPager.setOffscreenPageLimit(4);
        tabLayout.setupWithViewPager(mViewPager);
        // Must follow setupWithViewPager, because the five tabs it customizes are created from the
        // adapter's pages and getTabAt would return null before that.
        setupTabView();
        // The first tab is selected and tinted by hand because the listener is attached afterwards
        // and is not called for a tab that is already selected.
        tabLayout.getTabAt(0).getCustomView().setSelected(true);
        ImageView tabIcon = (ImageView) tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tab_icon);
        tabIcon.setColorFilter(Color.parseColor("#FF0000"));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false switches pages without the scroll animation.
                mViewPager.setCurrentItem(tab.getPosition(), false);
                ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
                tabIcon.setColorFilter(Color.parseColor("#FF0000"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ImageView tabIcon = (ImageView) tab.getCustomView().findViewById(R.id.tab_icon);
                // A null filter removes the tint again.
                tabIcon.setColorFilter(null);

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        //token变化（登录）后刷新购物车数量
        PrefUtils.getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);

        // The tag is built from the stored user id, for example "malu_42" for id "42", and the
        // same id is passed as the alias.
        Set<String> tagSets = new HashSet<>();
        tagSets.add("malu_" + PrefUtils.getPref("user_id"));
        JPushInterface.setAliasAndTags(this, PrefUtils.getPref("user_id"), tagSets, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {

            }
        });

        //更新app版本
        attempUpdateApp();

        mainActivity = this;
        // Registration makes changeCartNum receive CartNumChangeEvent, including the one posted by
        // the count request started from onResume.
        AppApplication.bus.register(this);

    }

    //带index跳转时，重新设置当前viewpage
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry an "index" extra change the page; the value is a pager position
        // in the adapter's order.
        if (intent.hasExtra("index")) {
            int index = intent.getIntExtra("index", 0);
            setViewPagerCurrentItem(index);
        }
    }

    /**
     * Returns null before the first onCreate has run.
     */
    public static synchronized MainActivity getInstance() {
        return mainActivity;
    }

    /**
     * 初始化tabView
     */
    private void setupTabView() {
        tabLayout.getTabAt(0).setCustomView(R.layout.custom_tab_1);
        tabLayout.getTabAt(1).setCustomView(R.layout.custom_tab_2);
        tabLayout.getTabAt(2).setCustomView(R.layout.custom_tab_3);
        tabLayout.getTabAt(3).setCustomView(R.layout.custom_tab_4);
        tabLayout.getTabAt(4).setCustomView(R.layout.custom_tab_5);

        // The badge lives on tab 3 because that position holds CartFragment in the adapter.
        tvCartCount = (TextView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.cart_counter);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change to "token" in the default preferences triggers a recount; on logout the
        // empty token makes getCartCount hide the badge without a request.
        if (sharedPreferences.equals(PrefUtils.getDefaultPreferences())) {
            if (key.equals("token")) {
                getCartCount();
            }
        }
    }

    /**
     * ViewPager clamps the position into 0 to 4, so an out-of-range index shows the nearest page.
     */
    public void setViewPagerCurrentItem(int position) {
        mViewPager.setCurrentItem(position, false);
    }

    /**
     * A {@link FragmentStatePagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The page order must match custom_tab_1 to custom_tab_5 and the badge position in
         * setupTabView; any other position returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new HomePromotionFragment();
                    break;
                case 2:
                    fragment = new CategoryBrandFragment();
                    break;
                case 3:
                    fragment = new CartFragment();
                    break;
                case 4:
                    fragment = new MyEroadFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getItem and the tabs customized in setupTabView.
            return 5;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume makes changes made in other screens show up on return.
        getCartCount();
    }

    /**
     * 获取购物车图标角标
     */
    private void getCartCount() {
        String token = PrefUtils.getToken();
        // A null or empty token counts as logged out, so the badge is hidden and no request is
        // sent.
        if (TextUtils.isEmpty(token)) {
            tvCartCount.setVisibility(View.INVISIBLE);
        } else {
            final Map<String, String> params = new HashMap<>();
            params.put("token", token);
            String url = "https://api.shop.example/?action=other&control=getNum&type=shopChar";
            StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("ShopChar", response);
                    try {
                        JSONObject resp = new JSONObject(response);
                        // Only "returns" equal to 1 counts as success. For example,
                        // {"returns":1,"numArray":{"shopChar":3}} posts 3, and any other reply
                        // leaves the badge as it was.
                        if (resp.getInt("returns") == 1) {
                            int cartCount = resp.getJSONObject("numArray").getInt("shopChar");
                            // Posting to the bus instead of setting the view keeps changeCartNum
                            // the single place where the badge is formatted.
                            AppApplication.bus.post(new CartNumChangeEvent(cartCount));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return params;
                }
            };
            AppApplication.getInstance().addToRequestQueue(req);
        }

    }

    @Override
    protected void onDestroy() {
        // Both listeners are removed before the activity is torn down, so no events or preference
        // callbacks reach a destroyed screen.
        AppApplication.bus.unregister(this);
        PrefUtils.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * otto接收购物车数量变化事件 并改变ui
     */
    @Subscribe
    public void changeCartNum(CartNumChangeEvent event) {
        int cartCount = event.getCartNum();
        // For example, 0 hides the badge, 7 shows "7", and 150 shows "99+".
        if (cartCount == 0) {
            tvCartCount.setVisibility(View.INVISIBLE);
        } else if (cartCount > 99) {
            tvCartCount.setVisibility(View.VISIBLE);
            tvCartCount.setText("99+");
        } else {
            tvCartCount.setText(String.valueOf(cartCount));
            tvCartCount.setVisibility(View.VISIBLE);
        }
    }

    private void attempUpdateApp() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed versionCode is compared with the server's "android" field.
        final int currentVersionCode = packageInfo.versionCode;
        Log.d("VesionCode", "" + currentVersionCode);

        StringRequest request = new StringRequest("https://api.shop.example/?action=app&control=updateApp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resp = new JSONObject(response);
                    int newestVersionCode = resp.getInt("android");
                    final String updateUrl = resp.getString("updateUrl");
                    // A dialog appears only if the server's code is strictly higher and the update
                    // URL uses https. For example, installed 12 and server 13 shows it, while
                    // server 12 does nothing.
                    if (newestVersionCode > currentVersionCode && updateUrl.startsWith("https://")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("检测到新版本");
                        builder.setMessage("立即更新？");
                        builder.setNegativeButton("否", null)
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A VIEW intent opens the update URL in whatever app
                                        // handles it, such as a browser.
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.VIEW");
                                        Uri content_url = Uri.parse(updateUrl);
                                        intent.setData(content_url);
                                        startActivity(intent);
                                    }
                                });
                        builder.create().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
        // The error listener is null, so a failed version check stays silent.
        AppApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * This is 0 at start, so the first back press always shows the toast instead of closing.
     */
    private long lastBackPressTime;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms closes the screen. A press 1500 ms after the first
        // finishes, while one 2500 ms after shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Util.showToast(this, "再点一次，离开2马路");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
