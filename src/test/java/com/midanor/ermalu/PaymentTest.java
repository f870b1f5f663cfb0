/*
 * Tests of the payment path from a web page's gotoPay call through WXPayEntryActivity and back to
 * the page as a javascript: URL. ORDER fills payType from %s, so one order serves both alipay and
 * weChat. On the alipay path WXPayEntryActivity is started with a pay_status extra. Its onResp
 * turns a WeChat response into a page call, and lastUrl is read after each step to see which page
 * function ran.
 */
package com.midanor.ermalu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.midanor.ermalu.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends WebPageBase {

    /**
     * Only payType varies, filled in by String.format; payConfig carries the fields of both
     * payment kinds in one object.
     */
    private static final String ORDER = "{\"payData\":{\"payType\":\"%s\",\"payConfig\":{\"orderID\":\"88\",\"title\":\"订单88\","
            + "\"price\":\"9.9\",\"notify_url\":\"http://m.shop.example/notify\",\"appid\":\"wx1\",\"timestamp\":1700000000,"
            + "\"noncestr\":\"n\",\"package\":\"Sign=WXPay\",\"prepayid\":\"p1\",\"partnerid\":\"m1\",\"paySign\":\"s\"}}}";

    @Test
    public void alipayCancelReachesThePage() {
        page(webView, "gotoPay", String.format(ORDER, "alipay"));
        Intent[] result = new Intent[1];
        // The one-element array lets the lambda keep the Intent it took from next(), so the test
        // reads the same Intent that ended the wait.
        idleUntil(() -> (result[0] = next()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), result[0].getComponent().getClassName());
        // -1 is the status this path sends for a cancelled payment, matching the payCancel call
        // checked below; the default 0 would mean the extra was missing.
        assertEquals(-1, result[0].getIntExtra("pay_status", 0));
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, result[0]).setup().get().isFinishing());
        assertEquals("javascript:payCancel()", lastUrl());
    }

    @Test
    public void weChatNotInstalled() {
        page(webView, "gotoPay", String.format(ORDER, "weChat"));
        idleUntil(() -> "请先安装微信应用".equals(ShadowToast.getTextOfLatestToast()));
        // With WeChat missing, only a toast appears and no activity is started.
        assertNull(next());
    }

    @Test
    public void weChatAnswerCallsThePage() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // A SendAuth response is not a payment answer: the page gets viewWillAppear and the
        // activity stays open.
        entry.onResp(new SendAuth.Resp());
        assertEquals("javascript:viewWillAppear()", lastUrl());
        assertFalse(entry.isFinishing());
        PayResp answer = new PayResp();
        // A fresh PayResp has errCode 0, which leads to paySuccess and finishes the activity;
        // ERR_USER_CANCEL on the same object then leads to payCancel.
        entry.onResp(answer);
        assertEquals("javascript:paySuccess()", lastUrl());
        assertTrue(entry.isFinishing());
        answer.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(answer);
        assertEquals("javascript:payCancel()", lastUrl());
    }
}
