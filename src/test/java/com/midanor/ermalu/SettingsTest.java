/*
 * Tests of AppSettingsActivity for a logged-in user. They cover: clearing cache only after
 * confirmation; logout, which clears the token, finishes settings and returns the my tab to its
 * logged-out view; the rating link and its fallback toast; the test buttons; and the URLs two web
 * screens load. open logs in before each test, so every activity built here starts with a token.
 * One test also checks that a toast shown from a bridge thread leaves no new thread running a
 * Looper.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.midanor.ermalu.ui.activity.AllBrandActivity;
import com.midanor.ermalu.ui.activity.AppSettingsActivity;
import com.midanor.ermalu.ui.activity.BaseActivity;
import com.midanor.ermalu.ui.activity.CommonWebViewActivity;
import com.midanor.ermalu.ui.activity.MainActivity;
import com.midanor.ermalu.ui.activity.MyTestActivity;
import com.midanor.ermalu.ui.dialog.LoadingDialog;
import com.midanor.ermalu.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

public class SettingsTest extends ShopTestBase {

    private AppSettingsActivity settings;

    @Before
    public void open() throws Exception {
        // Logs in before building settings, so logout has a token to clear.
        login("13800138000", "123456", "1001");
        settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
    }

    /**
     * Idles after the click so dialogs, toasts and started activities from it are in place before
     * asserting.
     */
    private void click(int id) {
        settings.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(MainActivity main, int id) {
        // Null-safe: a view missing from the current layout counts as not shown.
        View view = main.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private String loaded(Class<? extends CommonWebViewActivity> screen) {
        // Only create() runs, and that is enough for the screen to have loaded its URL into the
        // web view.
        return shadowOf(Robolectric.buildActivity(screen).create().get().<WebView>findViewById(R.id.pts_webview))
                .getLastLoadedUrl();
    }

    @Test
    public void clearCacheRemovesFiles() throws Exception {
        // One file in each place the clear should reach: an internal cache subfolder, the external
        // cache, and the app folder on external storage.
        File[] files = {new File(settings.getCacheDir(), "c/1.tmp"), new File(settings.getExternalCacheDir(), "2.tmp"),
                new File(Environment.getExternalStorageDirectory(), "ermalu/fileName.jpg")};
        for (File f : files) {
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        // Negative comes first: the check at the top of the second pass proves cancelling deleted
        // nothing, and only the positive button clears.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertTrue(files[0].exists());
            click(R.id.clear_cache);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (File f : files) {
            assertFalse(f.exists());
        }
    }

    @Test
    public void logoutFromTheMyTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(4).select();
        idleUntil(() -> shown(main.get(), R.id.user_info_layout));
        main.get().findViewById(R.id.eroad_settings).performClick();
        settings = Robolectric.buildActivity(AppSettingsActivity.class, shadowOf(main.get()).getNextStartedActivity())
                .setup().get();
        // Pausing main before logout and resuming after acts out a return from settings; the
        // logged-out view must then appear.
        main.pause();
        click(R.id.logout);
        assertEquals("", PrefUtils.getToken());
        assertTrue(settings.isFinishing());
        main.resume();
        idleUntil(() -> shown(main.get(), R.id.login_register_layout) && !shown(main.get(), R.id.user_info_layout));
        settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // A fresh settings screen after logout has its logout button INVISIBLE, which keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void rateUsOpensTheStore() {
        click(R.id.rating_us);
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the app's own package and carries FLAG_ACTIVITY_NEW_TASK.
        assertEquals("market://details?id=com.midanor.ermalu", store.getDataString());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void rateUsWithoutAStoreSaysSo() {
        // checkActivities(true) makes startActivity fail when nothing resolves the intent, so the
        // fallback toast shows.
        shadowOf(settings.getApplication()).checkActivities(true);
        click(R.id.rating_us);
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
    }

    /** A page's toast comes from a background thread, as the web page bridge calls it; no thread stays looping. */
    @Test
    public void toastFromAnotherThreadLeavesNoLoopingThread() throws Exception {
        // Snapshot of the live threads; any thread that appears afterwards with Looper.loop on its
        // stack fails the check.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Thread bridge = new Thread(() -> BaseActivity.showToast("已加入购物车"));
        bridge.start();
        bridge.join();
        // The condition is retried until both hold, so a looping thread that is ending on its own
        // is given time to exit.
        idleUntil(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast())
                && Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> !before.contains(e.getKey())
                        && Arrays.stream(e.getValue()).anyMatch(f -> f.toString().startsWith("android.os.Looper.loop("))));
    }

    @Test
    public void testButtons() {
        click(R.id.btn_test1);
        assertEquals(MyTestActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(R.id.btn_test2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.btn_test3);
        // The third test button shows the toast "3".
        assertEquals("3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allBrandsAndLocalTestPage() throws Exception {
        assertEquals("https://m.shop.example/?control=pinpai", loaded(AllBrandActivity.class));
        // The local test page sits under a hidden html folder on external storage and is loaded as
        // a file URL; its text is checked for the test-page marker.
        File page = new File(Environment.getExternalStorageDirectory(), "ermalu/.nomedia/html/index.html");
        assertEquals("file:///" + page.getPath(), loaded(MyTestActivity.class));
        assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("测试页面"));
    }
}
