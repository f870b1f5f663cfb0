/*
 * A bottom-anchored login sheet with four actions: phone and password login, opening the sign-up
 * dialog in forgot-password or register mode, and WeChat authorization. Password login posts to
 * the login endpoint and stores the returned token. It then posts a loginReturn() callback on the
 * app bus and fetches the profile with the token, saving it through PrefUtils.saveConfig before
 * closing. From construction the dialog also listens to the default preferences, and a "user_id"
 * write there triggers push alias and tag registration. wxApi and loadingDialog are created only
 * in onCreate, so clicks and logins rely on the dialog having been shown first.
 */
package com.midanor.ermalu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midanor.ermalu.R;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.events.WebViewCallbackEvent;
import com.midanor.ermalu.ui.view.ClearEditText;
import com.midanor.ermalu.utils.FormValidation;
import com.midanor.ermalu.utils.PrefUtils;
import com.midanor.ermalu.utils.Util;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆弹窗
 */

public class LoginDialog extends Dialog implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Filled by the view binder. attemptLogin reads it as the phone number.
     */
    @BindView(R.id.login_tel)
    ClearEditText etTel;
    @BindView(R.id.login_password)
    ClearEditText etPasswd;

    /**
     * Created in onCreate. Password login shows it only for the duration of the request, while the
     * WeChat path shows it and leaves the preference listener to dismiss it.
     */
    private LoadingDialog loadingDialog;
    private IWXAPI wxApi;

    public LoginDialog(Context context) {
        super(context, R.style.ShareDialogStyle);
        setContentView(R.layout.dialog_login);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.3f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // Binding must follow setContentView so the required views exist to be found.
        ButterKnife.bind(this);

        // Registered in the constructor, so the listener is active even if the dialog is never
        // shown. It removes itself only after handling "user_id".
        PrefUtils.getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID");
        // 将应用的appId注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        // Built once per dialog and reused by both login paths.
        loadingDialog = new LoadingDialog(getContext());
    }

    @OnClick({R.id.login_button, R.id.login_forgot_password, R.id.login_register_btn, R.id.login_wechat})
    public void onViewClick(View v) {
        // Forgot-password and register each open a SignUpDialog in the matching mode and close
        // this one, so only one sheet is visible.
        switch (v.getId()) {
            case R.id.login_button:// 登录
                attemptLogin();
                break;
            case R.id.login_forgot_password: // 忘记密码
                new SignUpDialog(getContext(), SignUpDialog.TYPE_FORGET).show();
                dismiss();
                break;
            case R.id.login_register_btn:
                new SignUpDialog(getContext(), SignUpDialog.TYPE_SIGNUP).show();
                dismiss();
                break;
            case R.id.login_wechat:
                // If the WeChat app is missing, or its supported API level is below the SDK
                // minimum, a toast explains why and the dialog stays open unchanged.
                if (!wxApi.isWXAppInstalled()) {
                    Util.showToastCenter(getContext(), "请先安装微信应用");
                    return;
                }
                if (wxApi.getWXAppSupportAPI() < Build.MIN_SDK_INT) {
                    Util.showToastCenter(getContext(), "请先更新微信应用");
                    return;
                }

                // The reply to this request is not handled in this dialog. The loading dialog
                // therefore stays up while this one closes.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechatlogin";
                wxApi.sendReq(req);
                loadingDialog.show();
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Reads both fields at call time. Nothing is sent unless both pass validation.
     */
    public void attemptLogin() {
        String tel = etTel.getText().toString();
        String passwd = etPasswd.getText().toString();

        // The phone is checked first, so only the first failing field is reported. For example, an
        // invalid phone with an empty password shows only the phone message.
        if (!FormValidation.isMobile(tel)) {
            Util.showToast(getContext(), "请输入手机号码");
        } else if (!FormValidation.isPassword(passwd)) {
            Util.showToast(getContext(), "请输入6至16位密码");
        } else {
            loadingDialog.show();

            // The action and control query values select the login operation; the credentials
            // travel in the POST body, not the URL.
            String url = "https://api.shop.example/?action=user";
            url += "&control=login";
            final Map<String, String> params = new HashMap<>();
            params.put("tel", tel);
            params.put("password", passwd);

            // Volley form-encodes the map returned by getParams as the POST body.
            StringRequest req = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // A "returns" value of 1 means success, and any other value shows
                                // the server's "message". A response without these keys throws
                                // JSONException, which is only logged.
                                if (obj.getInt("returns") == 1) {
                                    Util.showToast(getContext(), "登录成功");
                                    String token = obj.getString("token");
                                    PrefUtils.setPref("token", token);
                                    // The token is stored before the bus event and the profile
                                    // request, so anything reacting to loginReturn() can already
                                    // read it.
                                    AppApplication.bus.post(new WebViewCallbackEvent("loginReturn()"));
                                    getUserInfo(token);
                                } else {
                                    Util.showToast(getContext(), obj.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } finally {
                                // Runs on success, refusal and parse failure alike, so the spinner
                                // always closes. This dialog itself stays open until getUserInfo
                                // succeeds.
                                loadingDialog.dismiss();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only hides the spinner. The user sees no message and can
                    // try again.
                    loadingDialog.dismiss();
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

    /**
     * Only when returns is 1 and the info object is saved does this dialog close. A server refusal
     * shows its message and a network error says so; parse errors leave the dialog open without
     * telling the user.
     */
    public void getUserInfo(String token) {
        String url = "https://api.shop.example/?action=user";
        url += "&control=info";
        final Map<String, String> params = new HashMap<>();
        // Only the token is sent. The server identifies the user from it.
        params.put("token", token);

        StringRequest req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("returns") == 1) {
                                // The profile is saved before dismiss, so a failed save skips the
                                // dismiss.
                                saveUserInfo(obj);
                                dismiss();
                            } else {
                                Util.showToast(getContext(), obj.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Util.showToast(getContext(), "网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        AppApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Stores the whole "info" object as one JSON string. A response without "info" throws here,
     * before the caller can dismiss.
     */
    private void saveUserInfo(JSONObject obj) throws JSONException {
        JSONObject info = obj.getJSONObject("info");
        PrefUtils.saveConfig(info.toString());
    }

    /**
     * Runs for every change in the registered preferences. It acts only on the default preferences
     * and only on the first "user_id" write, then stops listening. The push alias is the user id,
     * and the tag prefixes it: user id 42 gives the tag "malu_42". The push result is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences.equals(PrefUtils.getDefaultPreferences()) && "user_id".equals(key)) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            // Closes the spinner that the WeChat path left showing.
            loadingDialog.dismiss();
            Set<String> tagSets = new HashSet<>();
            tagSets.add("malu_" + PrefUtils.getPref("user_id"));
            JPushInterface.setAliasAndTags(getContext(),
                    PrefUtils.getPref("user_id"),
                    tagSets,
                    new TagAliasCallback() {
                        @Override
                        public void gotResult(int i, String s, Set<String> set) {
                        }
                    });
        }
    }
}
