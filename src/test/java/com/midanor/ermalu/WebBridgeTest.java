/*
 * Calls actions on the web page bridge of the cart page that WebPageBase opens, each one given as
 * a function name plus a JSON argument through page(). Each test then checks what the action
 * produced: a started Activity read through next(), changed views, a shown dialog, a script loaded
 * back into the WebView read through lastUrl(), or a preference or file that was written. lastUrl
 * runs the main looper first, so effects that the bridge posts have landed before the views or the
 * URL are read.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.midanor.ermalu.ui.activity.AllBrandActivity;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.activity.MainActivity;
import com.midanor.ermalu.ui.activity.ProductListActivity;
import com.midanor.ermalu.ui.dialog.LoginDialog;
import com.midanor.ermalu.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class WebBridgeTest extends WebPageBase {

    /**
     * Fails unless the action started an Activity of exactly the given class, and returns that
     * Intent so the caller can check its extras.
     */
    private Intent opened(String fun, String json, Class<?> screen) {
        page(webView, fun, json);
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pageActionsOpenTheirScreens() {
        // An http url passes to the web screen unchanged.
        assertEquals("http://m.shop.example/?control=order", opened("url",
                "{\"url\":\"http://m.shop.example/?control=order\"}", CommonWebViewActivity.class).getStringExtra("url"));
        // A bare product id becomes a product page url on https with that id.
        assertEquals("https://m.shop.example/?control=product&id=7",
                opened("product", "{\"id\":\"7\"}", CommonWebViewActivity.class).getStringExtra("url"));
        Intent list = opened("productList", "{\"keyword\":\"鞋\"}", ProductListActivity.class);
        assertEquals("鞋", ((Map<?, ?>) list.getSerializableExtra("params")).get("keyword"));
        // tabIndex carries its index to MainActivity, and without an index (the next call) nothing
        // starts at all.
        assertEquals(3, opened("tabIndex", "{\"index\":3}", MainActivity.class).getIntExtra("index", 0));
        page(webView, "tabIndex", "{}");
        assertNull(next());
    }

    @Test
    public void winOpenFromAllBrandsOpensTheUrl() {
        // AllBrandActivity hosts its own bridge, and its win_open must also open the url in
        // CommonWebViewActivity.
        ActivityController<AllBrandActivity> brands = Robolectric.buildActivity(AllBrandActivity.class).setup();
        page(brands.get().findViewById(R.id.pts_webview), "win_open", "{\"url\":\"http://m.shop.example/?control=help\"}");
        Intent intent = shadowOf(brands.get()).getNextStartedActivity();
        // The Intent is read before destroy, and destroy comes before the asserts so the screen is
        // torn down even if an assert fails.
        brands.destroy();
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://m.shop.example/?control=help", intent.getStringExtra("url"));
    }

    @Test
    public void titleAndRightButton() {
        page(webView, "setTitle", "{\"title\":\"我的订单\"}");
        // With an empty icon, only the plain right title shows. A tap on the right button loads
        // fun as a javascript: URL.
        page(webView, "setNavBarRight", "{\"title\":\"分享\",\"icon\":\"\",\"fun\":\"share()\"}");
        activity.findViewById(R.id.right_layout).performClick();
        assertEquals("javascript:share()", lastUrl());
        assertEquals("我的订单", text(R.id.middle_title));
        assertEquals("分享", text(R.id.right_title));
        assertEquals(View.GONE, activity.findViewById(R.id.right_yongjin_layout).getVisibility());
        // Adding an icon and yongjin switches to the second title with the amount and shows that
        // layout. lastUrl() is called only to run the looper so the update is applied.
        page(webView, "setNavBarRight",
                "{\"title\":\"分享\",\"icon\":\"http://img.example/s.png\",\"yongjin\":\"5\",\"fun\":\"share()\"}");
        lastUrl();
        assertEquals(" 赚￥5", text(R.id.right_title2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.right_yongjin_layout).getVisibility());
    }

    @Test
    public void alertLoginLoadingAndBack() {
        // The loading dialog is already showing straight after the page opens.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        page(webView, "loadHide", "{}");
        assertFalse(loading.isShowing());
        page(webView, "loadShow", "{}");
        // After loadShow, the test checks that the window is attached rather than calling
        // isShowing.
        assertTrue(loading.getWindow().getDecorView().isAttachedToWindow());
        page(webView, "alert", "{\"msg\":\"已加入购物车\"}");
        idleUntil(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        page(webView, "Login", "{}");
        // Runs the looper so that the dialog posted by Login is shown.
        lastUrl();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        page(webView, "back", "{}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cookieInfoRoundTripAndWinClose() throws Exception {
        // Invalid JSON comes first, and the later calls are expected to still store and return the
        // valid data.
        page(webView, "setCookieInfo", "not json");
        page(webView, "setCookieInfo", "{\"city\":\"上海\"}");
        page(webView, "getCookieInfo", "");
        String js = lastUrl();
        assertTrue(js.startsWith("javascript:ptsInfoData="));
        // 23 is the length of "javascript:ptsInfoData=" (11 + 12), so the rest is the JSON that
        // was stored.
        assertEquals("上海", new JSONObject(js.substring(23)).getString("city"));
        assertEquals("上海", PrefUtils.getPref("city"));
        page(webView, "win_close", "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkToAnotherSiteGetsNoBridge() {
        String title = text(R.id.middle_title);
        // After a link to another host has been handled, setTitle from the page must no longer
        // reach the title bar.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.com/");
        page(webView, "setTitle", "{\"title\":\"外站\"}");
        assertEquals(title, text(R.id.middle_title));
    }

    @Test
    public void linkToAnotherLocalPageKeepsItsUrl() {
        // A file URL under the app's html folder in external storage is loaded exactly as given.
        String local = "file://" + new File(Environment.getExternalStorageDirectory(), "ermalu/.nomedia/html/index.html");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, local);
        assertEquals(local, lastUrl());
    }

    @Test
    public void imageCacheStaysInsideItsRoot() throws Exception {
        byte[] png = {1, 2, 3};
        File ext = Environment.getExternalStorageDirectory();
        for (String path : new String[]{"img/a.png", "../../b.png"}) {
            page(webView, "bcImageCache", new JSONObject().put("path", path)
                    .put("baseData", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP)).toString());
        }
        // The first path is written under ermalu/.nomedia, decoded from the base64 data URL.
        assertArrayEquals(png, Files.readAllBytes(new File(ext, "ermalu/.nomedia/img/a.png").toPath()));
        assertFalse(new File(ext, "b.png").exists());
    }
}
