/*
 * Hosts the cart page in a ptsWebView inside a pull-to-refresh layout with a loading and error
 * overlay. The page loads on creation, on pull-down and on retry. Each load checks connectivity
 * first and routes the offline case through wvHandler to show the error state. Scripts call back
 * into ptsWebViewAction with a map carrying funName and an optional data JSON string. The fragment
 * turns these into native actions: switching tabs, opening the login or sign-up dialog, opening
 * pages, showing toasts, updating the cart count and setting the top-right button. In the other
 * direction, the fragment runs viewWillAppear when the page becomes visible and loginReturn when
 * the stored token changes.
 */
package com.midanor.ermalu.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.midanor.ermalu.R;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.events.CartNumChangeEvent;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.activity.MainActivity;
import com.midanor.ermalu.ui.dialog.LoginDialog;
import com.midanor.ermalu.ui.dialog.SignUpDialog;
import com.midanor.ermalu.ui.view.LoadingLayout;
import com.midanor.ermalu.utils.PrefUtils;
import com.midanor.ermalu.utils.Util;

import java.util.Map;

import org.json.JSONObject;

import brilavik.ptsWebView;

/**
 * 购物车页 Fragment
 */
public class CartFragment extends Fragment implements ptsWebView.ptsWebViewDelegate, SharedPreferences.OnSharedPreferenceChangeListener, SwipeRefreshLayout.OnRefreshListener {

    private TextView editCart;
    /**
     * Cart page address, loaded at creation and again by pull-to-refresh and the retry button.
     */
    private String url = "https://m.carshop.example/?control=gouwuche";
    private ptsWebView mWebView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadingLayout loadingLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // setWebView runs before loadingLayout and swipeRefreshLayout are assigned, yet its
        // offline branch sends a 404 message whose handler uses both. This works because the
        // Handler delivers the message later on the main thread, after this method has returned
        // and both fields are set.
        setWebView(view);
        loadingLayout = view.findViewById(R.id.loading_layout);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        //设置进度转圈颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(this);
        // The listener registered here is removed again in onDestroy.
        PrefUtils.getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is set here, after onCreateView has assigned mWebView and the layouts it
        // touches.
        mWebView.setMyHttpListener(new ptsWebView.MyHttpListener() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The refresh spinner stops 200 ms after the page finishes loading, while the
                // overlay switches to the content immediately.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // 停止刷新
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 200);
                loadingLayout.showContent();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            }
        });

        //重新加载网络,loadingLayout监听点击事件
        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An offline tap reuses the 404 message path, so the error overlay stays up and
                // any refresh spinner stops.
                if (Util.isConnected()) {
                    loadingLayout.showLoading();
                    mWebView.loadUrl(url);
                } else {
                    wvHandler.sendEmptyMessage(404);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The null check covers calls that arrive before onCreateView, when there is no WebView
        // yet; posting queues the script call on the WebView's thread.
        if (isVisibleToUser && mWebView != null) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:viewWillAppear()");
                }
            });
            Log.e("---setUserVisibleHint-", "getfocuse");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs the same viewWillAppear call, so when both hooks fire, the page receives
        // it twice.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:viewWillAppear()");
            }
        });
    }

    @Override
    public void onDestroy() {
        AppApplication.bus.unregister(this);
        PrefUtils.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    private void setWebView(View view) {
        mWebView = view.findViewById(R.id.webview);
        mWebView.delegate = this;
        if (Util.isConnected()) {
            mWebView.loadUrl(url);
        } else {
            wvHandler.sendEmptyMessage(404);
        }
        editCart = view.findViewById(R.id.edit_cart);
    }

    /**
     * html可调用的js方法
     *
     * @param map
     */
    @Override
    public void ptsWebViewAction(Map<String, String> map) {
        Log.e("CART", map.toString());
        // Each entry is visited, but funName is read from the whole map every time, so the data
        // entry is handled with the right function name whatever the iteration order. The funName
        // entry drives actions that need no data, and the data entry's JSON drives the rest; for
        // example {funName=product, data={"id":"7"}} opens the product page for id 7.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            //拿到 "funName" 的 value
            String funName = map.get("funName");
            if (entry.getKey().equals("funName")) {
                switch (funName) {
                    case "home":
                        // Each dialog and tab action is posted to the WebView, so it runs later on
                        // the main thread's queue rather than inside this callback.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                //回到首页
                                MainActivity.getInstance().setViewPagerCurrentItem(0);
                            }
                        });
                        break;
                    case "Login":
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                //登陆
                                new LoginDialog(getContext()).show();
                            }
                        });
                        break;
                    case "zhuce":
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                //注册
                                new SignUpDialog(getContext(), SignUpDialog.TYPE_SIGNUP).show();
                            }
                        });
                    default:
                        break;
                }

            }
            if (entry.getKey().equals("data")) {
                try {
                    // A parse failure or a missing key is caught below and only printed, which
                    // skips the rest of that branch.
                    JSONObject json = new JSONObject(entry.getValue());
                    if ("alert".equals(funName)) {
                        String msg = json.getString("msg");
                        Util.showToast(getContext(), msg);
                    } else if ("url".equals(funName)) {
                        String url = json.getString("url");
                        Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else if ("product".equals(funName)) {
                        //产品详情
                        String id = json.getString("id");
                        // The product page URL is built from the id, so id 7 yields a URL ending
                        // in &id=7.
                        String url = "https://m.carshop.example/?control=product&id=" + id;
                        Intent intent = new Intent(getContext(), CommonWebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else if ("updateShopCharNum".equals(funName)) {
                        final int cartCount = json.getInt("num");

                        // The new count goes out on the app-wide bus as a CartNumChangeEvent for
                        // any subscriber.
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                //更新购物车数量
                                AppApplication.bus.post(new CartNumChangeEvent(cartCount));
                            }
                        });
                    } else if ("setNavBarRight".equals(funName)) {
                        final String title = json.getString("title");
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                editCart.setText(title);
                            }
                        });

                        final String fun = json.getString("fun");
                        // A tap runs the function text the page supplied as JavaScript, so fun
                        // "edit()" makes a tap execute javascript:edit(). Each setNavBarRight call
                        // replaces the previous handler.
                        editCart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mWebView.loadUrl("javascript:" + fun);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles only message 404, which is sent whenever a load is skipped for lack of a connection.
     * It stops any running spinner and shows the error overlay.
     */
    private Handler wvHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 404) {
                //"网络帮忙检查一下吧！"
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                loadingLayout.showError();
            }
        }
    };

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a change to the token key in the default preferences calls loginReturn, so the page
        // hears about each change to the stored token.
        if (sharedPreferences.equals(PrefUtils.getDefaultPreferences()) && key.equals("token")) {
            Log.e("---oenceChanged-", "getfocuse");
            //賬號 已更改
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:loginReturn()");
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        if (Util.isConnected()) {
            mWebView.loadUrl(url);
        } else {
            wvHandler.sendEmptyMessage(404);
        }
    }

    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    @Override
    public void onStart() {
        super.onStart();
        // Pull-to-refresh is enabled only while the WebView is scrolled to the very top, so a
        // swipe down inside a scrolled page scrolls the page instead of triggering a refresh.
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                if (mWebView.getScrollY() == 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }
            }
        };
        swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    public void onStop() {
        // The listener added in onStart is removed here, so each start and stop pair leaves no
        // extra listener behind.
        swipeRefreshLayout.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        super.onStop();
    }

}
