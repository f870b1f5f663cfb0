package com.midanor.ermalu.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.midanor.ermalu.R;
import com.midanor.ermalu.data.ShareBean;
import com.midanor.ermalu.utils.PrefUtils;
import com.midanor.ermalu.utils.ShareHelper;

/**
 * Description：分享弹窗
 */

public class ShareDialog extends Dialog {
    @BindView(R.id.share_login_layout)
    LinearLayout share_login_layout;
    @BindView(R.id.coupon_price)
    TextView coupon_price;
    @BindView(R.id.coupon_layout)
    LinearLayout coupon_layout;
    @BindView(R.id.share_title)
    TextView share_title;

    private ShareHelper helper;

    /**
     * bean.getYongjin() must be a numeric string: Float.parseFloat throws on null or non-numeric
     * text. "2.5" reveals the coupon block and swaps the title. "0" or a negative value leaves
     * both as the layout defines them.
     */
    public ShareDialog(Context context, ShareBean bean) {
        super(context, R.style.ShareDialogStyle);
        setContentView(R.layout.dialog_share_layout);

        Window window = getWindow();
        WindowManager.LayoutParams l = window.getAttributes();
        l.dimAmount = 0.3f;
        l.width = WindowManager.LayoutParams.MATCH_PARENT;
        l.height = WindowManager.LayoutParams.WRAP_CONTENT;
        l.gravity = Gravity.BOTTOM;
        window.setAttributes(l);
        ButterKnife.bind(this);

        helper = new ShareHelper(context, bean.getTitle(), bean.getDigest(), bean.getImg(), bean.getUrl());

        if (Float.parseFloat(bean.getYongjin()) > 0) {
            coupon_price.setText(bean.getYongjin());
            coupon_layout.setVisibility(View.VISIBLE);
            share_title.setText("分享可获得");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The login prompt appears only when no token is stored. This check runs on every show, so
        // a dialog kept and shown again follows a login in between.
        share_login_layout.setVisibility(TextUtils.isEmpty(PrefUtils.getToken()) ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.share_with_weibo, R.id.share_with_wechat,
            R.id.share_with_moments, R.id.share_with_qq,
            R.id.share_dialog_dismiss, R.id.share_login_layout})
    public void onShare(View view) {
        // Every bound click ends in dismiss(). That includes the login prompt and the close
        // button, which falls through to default.
        switch (view.getId()) {
            case R.id.share_with_weibo: // 微博分享
                helper.shareWeibo();
                break;
            case R.id.share_with_wechat: //微信分享
                helper.shareWechat();
                break;
            case R.id.share_with_moments: //朋友圈分享
                helper.shareMoments();
                break;
            case R.id.share_with_qq: //QQ分享
                helper.shareQQ();
                break;
            case R.id.share_login_layout:
                LoginDialog loginDialog = new LoginDialog(getContext());
                loginDialog.show();
                break;
            default:
                break;
        }
        dismiss();
    }
}
