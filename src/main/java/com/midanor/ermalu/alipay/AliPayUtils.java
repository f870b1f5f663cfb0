/*
 * Starts an Alipay payment and reports the outcome. pay builds a quoted key=value order string and
 * runs PayTask.pay on a new thread. The parsed resultStatus goes as msg.obj to the AliPayHandler
 * given at construction, which handles it on the main thread.
 */
package com.midanor.ermalu.alipay;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：拼订单串，在子线程调用 PayTask.pay，把 resultStatus 交给 AliPayHandler
 */
public class AliPayUtils {

    private Activity activity;
    private AliPayHandler handler;

    public AliPayUtils(Activity activity, AliPayHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void pay(String orderId, String title, String body, String price, String notifyUrl) {
        final String orderInfo = "out_trade_no=\"" + orderId + "\""
                + "&subject=\"" + title + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + notifyUrl + "\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                Message msg = handler.obtainMessage();
                msg.obj = getResultStatus(result);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 结果形如 resultStatus={6001};memo={...};result={}
     */
    private static String getResultStatus(String result) {
        // Example: "resultStatus={6001};memo={...};result={}" splits on ';', the first part
        // matches, and the text between the prefix and that part's last '}' gives "6001". When no
        // part matches, the result is "", which AliPayHandler treats as a failure.
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={")) {
                return part.substring("resultStatus={".length(), part.lastIndexOf("}"));
            }
        }
        return "";
    }
}
