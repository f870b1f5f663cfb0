/*
 * Shows a bottom-anchored form dialog used both to register and to reset a password, with the mode
 * chosen by the type passed to the constructor. The constructor sets the layout and window
 * attributes and binds the views, then onCreate relabels the commit button and password hints for
 * that mode. The SMS button validates the phone number, starts a 60-second countdown and posts a
 * code request. The commit button validates the phone number and passwords and posts the form to a
 * mode-specific endpoint. Both requests go through the application's shared request queue and
 * report results as toasts.
 */
package com.midanor.ermalu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.midanor.ermalu.R;
import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.ui.view.ClearEditText;
import com.midanor.ermalu.utils.FormValidation;
import com.midanor.ermalu.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册 找回密码 弹出框 因为功能相识
 **/

public class SignUpDialog extends Dialog {
    /**
     * Mode values passed to the constructor; any other value keeps the layout's default texts,
     * sends no type field with the SMS request and leaves the commit URL null.
     */
    public static final int TYPE_SIGNUP = 1;
    public static final int TYPE_FORGET = 2;

    private int type;//标识弹出框样式
    @BindView(R.id.et_phone_num)
    ClearEditText etPhoneNum;
    @BindView(R.id.et_sms_code)
    ClearEditText etSmsCode;
    @BindView(R.id.et_password)
    ClearEditText etPassword;
    @BindView(R.id.et_password_confirm)
    ClearEditText etPasswordConfirm;
    @BindView(R.id.btn_get_sms)
    Button btn_get_sms;
    @BindView(R.id.btn_commit)
    TextView btn_commit;

    /**
     * Counts down 60 s in 1 s steps while the SMS button is disabled; with 42000 ms left, the
     * label shows 42. onFinish restores the enabled state, label and background that getSmsCode
     * changed.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {
        //倒计时
        @Override
        public void onTick(long millisUntilFinished) {
            btn_get_sms.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }

        @Override
        public void onFinish() {
            btn_get_sms.setEnabled(true);
            btn_get_sms.setText("获取验证码");
            btn_get_sms.setBackgroundResource(R.drawable.click_login_bt_bg);
        }
    };

    public SignUpDialog(Context context, int type) {
        // The dialog spans the screen width, wraps its content height, sits at the bottom and dims
        // what lies behind it to 0.3.
        super(context, R.style.ShareDialogStyle);
        setContentView(R.layout.dialog_sign_up);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.3f;//背景透明度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;//填充屏幕宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//包裹内容
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // Binding fills the @BindView fields, which onCreate and the click handlers read.
        ButterKnife.bind(this);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (type == TYPE_FORGET) {
            btn_commit.setText("重置密码");
            etPassword.setHint("输入新密码");
            etPasswordConfirm.setHint("确认新密码");
        } else if (type == TYPE_SIGNUP) {
            btn_commit.setText("注 册");
            etPassword.setHint("输入密码");
            etPasswordConfirm.setHint("确认密码");
        }
    }

    @OnClick({R.id.btn_get_sms, R.id.btn_commit})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_sms:
                getSmsCode();
                break;
            case R.id.btn_commit:
                attemptRegist();
                break;
        }
    }

    /**
     * If FormValidation rejects the number, only a toast is shown. Otherwise the button is
     * disabled and the countdown started before the request is queued, so the button stays locked
     * while the request is pending and until the minute runs out.
     */
    public void getSmsCode() {
        //验证手机号合法性
        if (FormValidation.isMobile(etPhoneNum.getText().toString())) {
            //按钮设置为不可用
            btn_get_sms.setEnabled(false);
            btn_get_sms.setBackgroundResource(R.drawable.round_corner_gray);
            //开始倒计时
            timer.start();
            //发送网络请求
            Map<String, String> map = new HashMap<>();
            map.put("tel", etPhoneNum.getText().toString());
            // The type value sent is "add" in sign-up mode and "forget" in reset mode.
            if (type == TYPE_SIGNUP) {
                map.put("type", "add");
            } else if (type == TYPE_FORGET) {
                map.put("type", "forget");
            }
            String url = "https://api.carshop.example/?action=user&control=sms";

            StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject res = new JSONObject(response);
                        // A returns value of 1 counts as sent; any other value shows the
                        // response's message field. A body that isn't JSON or lacks these keys is
                        // only printed, and the countdown keeps running.
                        if (res.getInt("returns") == 1) {
                            Util.showToast(getContext(), "已发送验证码");
                        } else {
                            Util.showToast(getContext(), res.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    //验证码未发送,结束倒计时
                    timer.cancel();
                    // cancel stops further ticks, and calling onFinish directly re-enables the
                    // button at once, so the user can ask again without waiting out the minute.
                    timer.onFinish();
                    Util.showToast(getContext(), "网络错误");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley builds the POST form body from getParams, so tel and type go out as
                    // form fields.
                    return map;
                }
            };
            AppApplication.getInstance().addToRequestQueue(req);
        } else {
            //手机号格式不合法
            Toast.makeText(getContext(), "手机号不合法", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when both strings have at least 6 characters and are equal. Input that is
     * too short shows a toast. A mismatch returns false with no message, so "abcdef" against
     * "abcdeg" fails without any message.
     */
    public boolean isPasswordCorrect(String password, String password_confirm) {
        if (password.length() >= 6 && password_confirm.length() >= 6) {
            //两次密码相同,密码合法
            if (password.equals(password_confirm)) {
                return true;
            }
        } else {
            Util.showToast(getContext(), "密码不能少于6位");
        }
        return false;
    }

    /**
     * Stops without a request if the phone number or passwords fail validation, or if the SMS code
     * is empty. Otherwise it posts tel, password and code to the endpoint for the current mode.
     */
    public void attemptRegist() {
        final String phoneNum = etPhoneNum.getText().toString();
        final String smsCode = etSmsCode.getText().toString();
        final String password = etPassword.getText().toString();
        final String password_confirm = etPasswordConfirm.getText().toString();
        //验证手机号码和密码合法性
        if (!FormValidation.isMobile(phoneNum) || !isPasswordCorrect(password, password_confirm)) {
            return;
        }
        //验证验证码非空
        if (!TextUtils.isEmpty(smsCode)) {
            Map<String, String> map = new HashMap<>();
            map.put("tel", phoneNum);
            map.put("password", password);
            map.put("code", smsCode);
            String url = null;
            // The endpoint is chosen by mode: operating for sign-up, forgetPassword for a reset.
            if (type == TYPE_SIGNUP) {
                url = "https://api.carshop.example/?action=user&control=operating";
            } else if (type == TYPE_FORGET) {
                url = "https://api.carshop.example/?action=user&control=forgetPassword";
            }
            StringRequest req = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject res = new JSONObject(response);
                        if (res.getInt("returns") == 1) {
                            Util.showToast(getContext(), "操作成功");
                            // The dialog closes only on a returns value of 1; otherwise it stays
                            // open with the fields filled in, so the user can correct them.
                            dismiss();
                        } else {
                            Util.showToast(getContext(), res.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Util.showToast(getContext(), "网络错误");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return map;
                }
            };
            AppApplication.getInstance().addToRequestQueue(req);
        }
    }
    @Override
    protected void onStop() {
        // Cancelling here keeps later ticks from changing the button once the dialog has stopped.
        timer.cancel();
        super.onStop();
    }
}
