/*
 * Shares a titled link. WeChat chat and timeline go through the WeChat SDK as a web page message
 * with title, description and link. The other two targets send a plain text intent to one named
 * app package. Each path first checks that the target app can take the share and otherwise shows a
 * centred toast.
 */
package com.midanor.ermalu.utils;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 分享到微信、朋友圈、微博和 QQ
 */
public class ShareHelper {

    private Context context;
    private String title;
    private String digest;
    private String url;

    /**
     * Only title, digest and url are kept for sharing.
     */
    public ShareHelper(Context context, String title, String digest, String img, String url) {
        this.context = context;
        this.title = title;
        this.digest = digest;
        this.url = url;
    }

    public void shareWechat() {
        // Session sends to a chat and Timeline to the timeline; the message is otherwise the same.
        shareToWechat(SendMessageToWX.Req.WXSceneSession);
    }

    public void shareMoments() {
        shareToWechat(SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareWeibo() {
        shareText("com.sina.weibo", "请先安装微博");
    }

    public void shareQQ() {
        shareText("com.tencent.mobileqq", "请先安装QQ");
    }

    private void shareToWechat(int scene) {
        // A new API object is created and registered on each share, so nothing is kept between
        // calls.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Without the app installed nothing is sent and a toast asks the user to install it.
        if (!wxApi.isWXAppInstalled()) {
            Util.showToastCenter(context, "请先安装微信应用");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = digest;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    private void shareText(String packageName, String notInstalled) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Text shares carry only the title and link separated by a space; the digest is not sent.
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        intent.setPackage(packageName);
        // setPackage limits the intent to one app; no matching activity means it is missing, so a
        // toast replaces the launch.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Util.showToastCenter(context, notInstalled);
            return;
        }
        context.startActivity(intent);
    }
}
