/*
 * Opens tab 4 and its login dialog through TabTestBase, then checks a correct login, input checks,
 * a wrong password and the WeChat button when WeChat is absent. A correct login stores a token and
 * user id 1001 in PrefUtils and shows the user name. A refused one leaves the token empty.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;

import com.midanor.ermalu.ui.dialog.LoginDialog;
import com.midanor.ermalu.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends TabTestBase {

    private Dialog dialog;

    @Before
    public void openDialog() {
        open(4);
        dialog = loginDialog();
    }

    @Test
    public void rightPasswordStoresTheUserAndShowsTheName() {
        assertTrue(dialog instanceof LoginDialog);
        logIn(dialog, "13800138000", "123456");
        idleUntil(() -> !dialog.isShowing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefUtils.getToken().isEmpty());
        assertEquals("1001", PrefUtils.getPref("user_id"));
        assertEquals("小马", text(R.id.user_name));
    }

    @Test
    public void badInputAndWrongPasswordAreRefused() {
        // The inputs fail in order: a 10-digit phone number, then a 5-character password, both
        // refused at once with a toast. Last comes a wrong password that only the server rejects,
        // which is why only that case waits.
        logIn(dialog, "2380013800", "123456");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        logIn(dialog, "13800138000", "12345");
        assertEquals("请输入6至16位密码", ShadowToast.getTextOfLatestToast());
        logIn(dialog, "13800138000", "654321");
        idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertEquals("", PrefUtils.getToken());
    }

    @Test
    public void weChatLoginNeedsWeChat() {
        tap(dialog, R.id.login_wechat);
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertTrue(dialog.isShowing());
    }
}
