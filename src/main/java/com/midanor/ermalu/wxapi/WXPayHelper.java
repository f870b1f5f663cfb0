/*
 * Starts a WeChat payment. It checks that the app is installed, registers the app id, and sends a
 * PayReq whose fields are copied from the server-supplied WXPayConfig. When the app is missing, it
 * posts a toast to the main thread and sends nothing.
 */
package com.midanor.ermalu.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.midanor.ermalu.utils.Util;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付：用 WXPayConfig 发起支付，结果由 WXPayEntryActivity 接收
 */
public class WXPayHelper {

    private Context context;

    public WXPayHelper(Context context) {
        this.context = context;
    }

    public void doPay(WXPayConfig config) {
        // The same app id is used to create the API, register it and fill the request.
        IWXAPI api = WXAPIFactory.createWXAPI(context, config.getAppId());
        if (!api.isWXAppInstalled()) {
            // doPay runs on the web page's bridge thread; the toast needs the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Util.showToastCenter(context, "请先安装微信应用");
                }
            });
            return;
        }
        // Registration happens only after the install check passes.
        api.registerApp(config.getAppId());
        PayReq req = new PayReq();
        req.appId = config.getAppId();
        req.partnerId = config.getPartnerId();
        req.prepayId = config.getPrepay_id();
        req.packageValue = config.getPack();
        req.nonceStr = config.getNonceStr();
        // PayReq holds the timestamp as text, so it is converted here.
        req.timeStamp = String.valueOf(config.getTimeStamp());
        req.sign = config.getPaySign();
        api.sendReq(req);
    }
}
