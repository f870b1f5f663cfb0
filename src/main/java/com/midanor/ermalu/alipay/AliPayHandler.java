package com.midanor.ermalu.alipay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 支付宝支付结果：msg.obj 是 resultStatus，9000 成功，8000 确认中，其他失败
 */
public abstract class AliPayHandler extends Handler {

    public AliPayHandler() {
        // Created on the web page's bridge thread, which has no looper; results go to the UI thread.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        String resultStatus = (String) msg.obj;
        if ("9000".equals(resultStatus)) {
            onSuccess();
        } else if ("8000".equals(resultStatus)) {
            onChecking();
        } else {
            onFail();
        }
    }

    protected abstract void onSuccess();

    protected abstract void onChecking();

    protected abstract void onFail();
}
