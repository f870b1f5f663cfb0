/*
 * Drives the dialog that the login dialog opens from the My tab for signing up or resetting a
 * password, under Robolectric against the inherited server. openFrom must run first, because it
 * opens that dialog and stores it in the dialog field that requestCode, commit and codeFlow all
 * act on. codeFlow follows one number from a code request, through a refused code and an accepted
 * code, to logging in with the new password. The last test covers the checks the dialog makes
 * before it accepts a request or a commit.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.midanor.ermalu.ui.dialog.SignUpDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends TabTestBase {

    /**
     * Set only by openFrom, so every other helper fails on null if called before it.
     */
    private Dialog dialog;

    /** Opens the login dialog from the My tab, then its register or forgot-password link. */
    private void openFrom(int link, String commitText) {
        // Tab index 4 is the My tab, where loginDialog finds the register button.
        open(4);
        Dialog login = loginDialog();
        tap(login, link);
        // The login dialog must be gone so that getLatestDialog returns the dialog the link just
        // opened.
        assertFalse(login.isShowing());
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SignUpDialog);
        // The shared dialog's commit text shows which mode it opened in, one for sign-up and one
        // for reset.
        assertEquals(commitText, ((TextView) dialog.findViewById(R.id.btn_commit)).getText().toString());
    }

    private void requestCode(String tel) {
        type(dialog, R.id.et_phone_num, tel);
        tap(dialog, R.id.btn_get_sms);
    }

    private void commit(String code, String password, String confirm) {
        type(dialog, R.id.et_sms_code, code);
        type(dialog, R.id.et_password, password);
        type(dialog, R.id.et_password_confirm, confirm);
        tap(dialog, R.id.btn_commit);
    }

    /** Requests a code, is refused a wrong one, commits the right one, then logs in with the new password. */
    private void codeFlow(String tel, String password, String name) {
        requestCode(tel);
        TextView button = dialog.findViewById(R.id.btn_get_sms);
        // While a code request is pending, the button stays disabled and shows a countdown that
        // ends with the expected suffix.
        assertFalse(button.isEnabled());
        assertTrue(button.getText().toString().endsWith("秒后重新获取"));
        idleUntil(() -> "已发送验证码".equals(ShadowToast.getTextOfLatestToast()));
        // "1" is expected to be refused, and the dialog must stay open so the user can retry.
        commit("1", password, password);
        idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // server.lastCode(tel) supplies the code issued for this number, so this commit succeeds
        // and closes the dialog.
        commit(server.lastCode(tel), password, password);
        idleUntil(() -> !dialog.isShowing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The sign-up dialog has closed, so the login dialog is reopened from the My tab.
        logIn(loginDialog(), tel, password);
        idleUntil(() -> name.equals(text(R.id.user_name)));
    }

    @Test
    public void signUpThenLogIn() {
        openFrom(R.id.login_register_btn, "注 册");
        codeFlow("13700137000", "pass1234", "用户7000");
    }

    @Test
    public void resetPasswordThenLogIn() {
        openFrom(R.id.login_forgot_password, "重置密码");
        codeFlow("13900139000", "newpass99", "小路");
    }

    @Test
    public void badPhoneShortPasswordAndTakenNumberAreRefused() {
        openFrom(R.id.login_register_btn, "注 册");
        // A ten-digit number is refused at once, and the button stays enabled because no request
        // started.
        requestCode("1380013800");
        assertEquals("手机号不合法", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.btn_get_sms).isEnabled());
        type(dialog, R.id.et_phone_num, "13800138000");
        // The eleven-digit number is valid, but the five-character password is refused before the
        // code is checked.
        commit("123456", "12345", "12345");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        // Now the request goes out, and the test waits for the refusal of a number that is already
        // registered.
        tap(dialog, R.id.btn_get_sms);
        idleUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }
}
