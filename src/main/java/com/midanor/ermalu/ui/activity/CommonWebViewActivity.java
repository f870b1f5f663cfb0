/*
 * Shows a web page in a ptsWebView and acts as the native end of a bridge: the page sends maps
 * holding funName and data, and ptsWebViewAction turns each into navigation, toasts, title and
 * nav-bar changes, photo picking, image saving, sharing or payment. Page loads share one pattern:
 * check connectivity, show loadingDialog and load, or send message 404 to wvHandler to show the
 * error layout; onPageFinished and the loadHide command undo it. Native code calls back into the
 * page by loading javascript: URLs on resume, on bus events and on nav-bar clicks.
 * Storage-permission flows store their pending work (albumIntent, saveImageUrl) before asking, and
 * onRequestPermissionsResult resumes it.
 */
package com.midanor.ermalu.ui.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midanor.ermalu.R;
import com.midanor.ermalu.alipay.AliPayHandler;
import com.midanor.ermalu.alipay.AliPayUtils;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.data.AliPayConfig;
import com.midanor.ermalu.data.ShareBean;
import com.midanor.ermalu.events.UploadPhotoEvent;
import com.midanor.ermalu.events.WebViewCallbackEvent;
import com.midanor.ermalu.photopicker.AlbumActivity;
import com.midanor.ermalu.ui.dialog.LoadingDialog;
import com.midanor.ermalu.ui.dialog.LoginDialog;
import com.midanor.ermalu.ui.dialog.ShareDialog;
import com.midanor.ermalu.ui.view.LoadingLayout;
import com.midanor.ermalu.utils.Util;
import com.midanor.ermalu.wxapi.WXPayConfig;
import com.midanor.ermalu.wxapi.WXPayEntryActivity;
import com.midanor.ermalu.wxapi.WXPayHelper;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brilavik.ptsWebView;

/**
 * Registers itself as the ptsWebView delegate and as a bus subscriber, so both the page and other
 * app components can drive this screen.
 */
public class CommonWebViewActivity extends BaseActivity implements ptsWebView.ptsWebViewDelegate {

    private ptsWebView webView;
    private FrameLayout right_layout;
    private ImageView right_image, right_image2;
    private LoadingLayout loadingLayout;
    private String url;
    private LoadingDialog loadingDialog;
    private TextView right_text, right_yongjin;
    private LinearLayout right_yongjin_layout;

    /**
     * Built by the photoSelect command before the permission check, so openAlbum can launch it
     * either at once or later from onRequestPermissionsResult.
     */
    private Intent albumIntent;

    /**
     * The two request codes tell onRequestPermissionsResult which flow to resume after a grant: 1
     * opens the album, 0 saves the pending image.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_SAVE_IMAGE = 0;
    /**
     * Holds the image URL across the permission dialog; it is set only on the path where the
     * permission is still missing.
     */
    private String saveImageUrl;
    ImageLoader imageLoader;

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity; any
     * code path can send 404 here to switch the loading layout to its error view. Other message
     * codes are ignored.
     */
    private Handler wvHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 404) {
                loadingLayout.showError();
            }
        }
    };
    /**
     * The string "0" keeps the yongjin label hidden. setNavBarRight overwrites it only when its
     * data has a yongjin key, and share copies the current value into the ShareBean.
     */
    private String yongjinValue = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web_view);
        webView = (ptsWebView) findViewById(R.id.pts_webview);
        right_layout = (FrameLayout) findViewById(R.id.right_layout);
        right_text = (TextView) findViewById(R.id.right_title);
        right_image = (ImageView) findViewById(R.id.right_image);
        right_image2 = (ImageView) findViewById(R.id.right_image2);
        right_yongjin = (TextView) findViewById(R.id.right_title2);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        right_yongjin_layout = (LinearLayout) findViewById(R.id.right_yongjin_layout);
        //初始化参数
        url = getIntent().getStringExtra("url");


        loadingDialog = new LoadingDialog(this);
        // When offline, no load is started at all and the error layout is shown instead of the
        // dialog.
        if (Util.isConnected()) {
            //显示加载动画
            loadingDialog.show();
            webView.loadUrl(url);
        } else {
            //不显示加载动画
            wvHandler.sendEmptyMessage(404);
        }

        webView.delegate = this;
        imageLoader = AppApplication.getInstance().getImageLoader();
        // Lets the @Subscribe methods below receive events; onDestroy unregisters to end this.
        AppApplication.bus.register(this);
        //重新加载按钮
        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isConnected()) {
                    loadingLayout.showLoading();
                    webView.loadUrl(url);
                } else {
                    wvHandler.sendEmptyMessage(404);
                }


            }
        });


        webView.setMyHttpListener(new ptsWebView.MyHttpListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // tel: links go to the dialer without loading anything; every other link is loaded
                // in this same view with the loading dialog, or shows the error layout when
                // offline.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else {
                    if (Util.isConnected()) {
                        loadingDialog.show();
                        webView.loadUrl(url);
                    } else {
                        //不显示加载动画
                        wvHandler.sendEmptyMessage(404);
                    }
                }

                // Every branch returns true, whether it dialed, loaded the URL itself or showed
                // the error.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                loadingLayout.showContent();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            }
        });
    }


    @Override
    public void ptsWebViewAction(Map<String, String> map) {
        Log.e("MAP", map.toString());
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            String funName = map.get("funName");
            if (entry.getKey().equals("funName")) {

                switch (funName) {
                    case "qianggou":

                        showToast("qianggou");
                        break;
                    case "Login":
                        // Dialog creation is posted to the WebView's queue so it runs on the UI
                        // thread, like the title and nav-bar updates below.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                LoginDialog loginDialog = new LoginDialog(CommonWebViewActivity.this);
                                loginDialog.show();
                            }
                        });
                        break;
                    case "back":
                        finish();
                        break;
                    case "loadHide":
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        break;
                    case "home":
                        // Opens the first tab of MainActivity; tabIndex below does the same with a
                        // page-chosen index.
                        Intent homeIntent = new Intent(CommonWebViewActivity.this, MainActivity.class);
                        homeIntent.putExtra("index", 0);
                        startActivity(homeIntent);
                        break;
                }
            }

            if (entry.getKey().equals("data")) {
                // Any exception from a data command, such as a missing key or invalid JSON, is
                // printed and the command is dropped without telling the page.
                try {
                    JSONObject json = new JSONObject(entry.getValue());
                    // Literal-first equals keeps this null-tolerant: if data arrives with no
                    // funName, no branch matches.
                    if ("alert".equals(funName)) {
                        showToast(json.getString("msg"));
                    }
                    else if ("tabIndex".equals(funName)) {
                        int index = json.getInt("index");
                        Intent intent = new Intent(CommonWebViewActivity.this, MainActivity.class);
                        intent.putExtra("index", index);
                        startActivity(intent);
                    }
                    else if ("url".equals(funName)) {

                        String url = json.getString("url");
                        Intent intent = new Intent(CommonWebViewActivity.this, CommonWebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    else if ("product".equals(funName)) {

                        String id = json.getString("id");
                        // Appends the page-given id to a fixed product address and opens it in a
                        // new instance of this activity.
                        String url = "https://m.shop.example/?control=product&id=" + id;
                        Intent intent = new Intent(CommonWebViewActivity.this, CommonWebViewActivity.class);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    else if ("productList".equals(funName)) {

                        Gson g = new Gson();
                        // Gson turns the whole data object into a string map; its declared type is
                        // HashMap, which is Serializable, so the cast for the intent extra holds.
                        Map<String, String> params = g.fromJson(json.toString(), new TypeToken<HashMap<String, String>>() {
                        }.getType());
                        Intent intent = new Intent(CommonWebViewActivity.this, ProductListActivity.class);
                        intent.putExtra("params", (Serializable) params);
                        intent.putExtra("title", "商品列表");
                        startActivity(intent);
                    }
                    else if ("showScrollImage".equals(funName)) {

                        Intent intent = new Intent(CommonWebViewActivity.this, PhotoBrowseActivity.class);
                        int index = json.getInt("index");
                        JSONArray arr = json.getJSONArray("photos");
                        // Copies the JSON array into a String[] by calling toString on each
                        // element, since the intent extra needs a plain array.
                        String[] imgUrls = new String[arr.length()];
                        for (int i = 0; i < arr.length(); i++) {
                            imgUrls[i] = arr.get(i).toString();
                        }
                        intent.putExtra("index", index);
                        intent.putExtra("imgUrls", imgUrls);
                        startActivity(intent);
                    }
                    else if ("setTitle".equals(funName) || "title".equals(funName)) {
                        // setTitle and title are two names for the same command.
                        final String title = json.getString("title");
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                setTitle(title);
                            }
                        });
                    }
                    else if ("photoSelect".equals(funName)) {

                        // The requested crop size travels to AlbumActivity; requestPermitions
                        // either opens it now or waits for the storage grant.
                        int width = json.getInt("width");
                        int height = json.getInt("height");

                        albumIntent = new Intent(CommonWebViewActivity.this, AlbumActivity.class);
                        albumIntent.putExtra("width", width);
                        albumIntent.putExtra("height", height);
                        requestPermitions();

                    }
                    else if ("setNavBarRight".equals(funName)) {

                        final String title = json.getString("title");
                        final String iconUrl = json.getString("icon");
                        // yongjin is optional; when it is absent the earlier value stays, e.g. a
                        // first call with "5" and a later call without the key still show 5.
                        if (json.has("yongjin")) {
                            yongjinValue = json.getString("yongjin");
                        }
                        final String fun = json.getString("fun");

                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                right_text.setText(title);
                                right_text.setVisibility(View.VISIBLE);
                            }
                        });
                        // With an empty icon URL neither the icon nor the yongjin label is
                        // touched; the title text above is still shown.
                        if (!TextUtils.isEmpty(iconUrl)) {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any value other than the exact string "0" shows the label.
                                    if (!yongjinValue.equals("0")) {
                                        right_yongjin.setText(" 赚￥" + yongjinValue);
                                        right_yongjin_layout.setVisibility(View.VISIBLE);
                                    }
                                    // Volley's ImageLoader may first call onResponse immediately
                                    // with a null bitmap when the image is not cached, then again
                                    // once loaded, so only non-null bitmaps are applied to both
                                    // image views.
                                    imageLoader.get(iconUrl, new ImageLoader.ImageListener() {
                                        @Override
                                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                            if (response.getBitmap() != null) {
                                                right_image.setImageBitmap(response.getBitmap());
                                                right_image2.setImageBitmap(response.getBitmap());
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    });
                                }
                            });
                        }
                        // Each setNavBarRight replaces the click listener; a click runs the
                        // page-supplied fun text as JavaScript in the current page.
                        right_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.loadUrl("javascript:" + fun);
                            }
                        });
                    }
                    else if ("gotoPay".equals(funName)) {

                        // JSONExceptions from missing payData fields propagate to the surrounding
                        // catch.
                        gotoPay(json);
                    }
                    else if ("share".equals(funName)) {

                        // A separate try so share failures show a toast to the user instead of
                        // only being printed.
                        try {
                            Gson g = new Gson();
                            ShareBean shareBean = g.fromJson(json.toString(), ShareBean.class);
                            // Carries the yongjin value from the latest setNavBarRight into the
                            // share content.
                            shareBean.setYongjin(yongjinValue);
                            new ShareDialog(this, shareBean).show();
                        } catch (Exception e) {
                            Util.showToast(this, "获取分享内容失败，刷新重试吧");
                        }
                    }
                    else if ("saveImage".equals(funName)) {

                        // The permission is checked when the user confirms, not when the dialog
                        // opens.
                        final String imgUrl = json.getString("url");
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("提示");
                        builder.setMessage("保存图片到相册？");
                        builder.setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 权限检测
                                if (ContextCompat.checkSelfPermission(CommonWebViewActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    // Kept for onRequestPermissionsResult, which has no other way
                                    // to know which image was chosen.
                                    saveImageUrl = imgUrl;
                                    ActivityCompat.requestPermissions(CommonWebViewActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            MY_PERMISSIONS_REQUEST_SAVE_IMAGE);
                                } else {
                                    saveImage(imgUrl);
                                }
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                    else if ("loadShow".equals(funName)) {
                        // Shows the dialog only if it is not already visible, so repeated loadShow
                        // calls are harmless.
                        if (!loadingDialog.isShowing()) loadingDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Creates the target folder under external storage if needed, then hands the download to the
     * system DownloadManager and returns; the transfer runs in the system service. Wi-Fi and
     * mobile data are allowed but roaming is not, and every image goes to the same file name in
     * that folder.
     */
    private void saveImage(String imgUrl) {
        File direct = new File(Environment.getExternalStorageDirectory() + "/ermalu");

        if (!direct.exists()) {
            direct.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(imgUrl);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("2马路")
                .setDescription("正在下载图片")
                .setDestinationUri(Uri.fromFile(new File(direct, "fileName.jpg")));

        mgr.enqueue(request);
    }

    /**
     * payData.payType picks the provider: "alipay" maps payConfig into AliPayConfig with Gson,
     * "weChat" copies each payConfig field into a WXPayConfig by hand. Any other payType does
     * nothing. Missing keys throw JSONException to the caller.
     */
    private void gotoPay(JSONObject o) throws JSONException {
        JSONObject payDataObj = o.getJSONObject("payData");
        String payType = payDataObj.getString("payType");
        Gson g = new Gson();
        if (payType.equals("alipay")) {
            AliPayConfig aliPayConfig = g.fromJson(payDataObj.getJSONObject("payConfig").toString(), AliPayConfig.class);
            AliPayUtils aliPayUtils = new AliPayUtils(this, new AliPayHandler() {
                @Override
                protected void onSuccess() {
                    // Alipay outcomes reuse WXPayEntryActivity as the result screen, with
                    // pay_status 1 for success and -1 for failure; overridePendingTransition(0, 0)
                    // suppresses the transition animation.
                    Intent intent = new Intent(CommonWebViewActivity.this, WXPayEntryActivity.class);
                    intent.putExtra("pay_status", 1);//success
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }

                @Override
                protected void onChecking() {
                    Util.showToast(CommonWebViewActivity.this, "支付确认中");
                }

                @Override
                protected void onFail() {
                    Intent intent = new Intent(CommonWebViewActivity.this, WXPayEntryActivity.class);
                    intent.putExtra("pay_status", -1);//fail
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
            // Order id and price are turned into strings by concatenation with "".
            aliPayUtils.pay(aliPayConfig.getOrderID() + "", aliPayConfig.getTitle(), null, aliPayConfig.getPrice() + "", aliPayConfig.getNotify_url());
        } else if (payType.equals("weChat")) {
            final WXPayHelper wxPayHelper = new WXPayHelper(this);
            JSONObject payConfig = payDataObj.getJSONObject("payConfig");
            WXPayConfig wxPayConfig = new WXPayConfig();
            wxPayConfig.setAppId(payConfig.getString("appid"));
            wxPayConfig.setTimeStamp(payConfig.getInt("timestamp"));
            wxPayConfig.setNonceStr(payConfig.getString("noncestr"));
            wxPayConfig.setPack(payConfig.getString("package"));
            wxPayConfig.setPrepay_id(payConfig.getString("prepayid"));
            wxPayConfig.setPartnerId(payConfig.getString("partnerid"));
            wxPayConfig.setPaySign(payConfig.getString("paySign"));


            wxPayHelper.doPay(wxPayConfig);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so the page's
        // viewWillAppear is called each time the screen becomes visible.
        super.onResume();
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:viewWillAppear()");
            }
        });
    }

    /**
     * 头像上传成功后，回调H5的方法
     */
    @Subscribe
    public void uploadBase64(final UploadPhotoEvent event) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // base64Image is spliced into the call text as-is, so it must already be a valid
                // JavaScript expression, for example a quoted string.
                webView.loadUrl("javascript:updateUserPhotoPost(" + event.base64Image + ")");
            }
        });
    }

    @Subscribe
    public void onWebViewCallbackEvent(final WebViewCallbackEvent event) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The event's callback text is run directly as JavaScript in the current page.
                webView.loadUrl("javascript:" + event.getCallback());

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so a destroyed activity stops receiving bus
        // events.
        AppApplication.bus.unregister(this);
    }

    /**
     * If storage write is already granted the album opens at once; otherwise the request uses code
     * 1 and onRequestPermissionsResult opens it after a grant.
     */
    private void requestPermitions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE);
        } else {
            openAlbum();
        }
    }


    private void openAlbum() {
        // Relies on albumIntent having been set by the photoSelect command beforehand.
        startActivity(albumIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length checks. A
        // denied album request shows a toast, while a denied save request does nothing; unknown
        // codes go to the superclass.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    Toast.makeText(CommonWebViewActivity.this, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            case MY_PERMISSIONS_REQUEST_SAVE_IMAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveImage(saveImageUrl);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
    }
}
