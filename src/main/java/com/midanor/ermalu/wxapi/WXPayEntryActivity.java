/*
 * Receives WeChat Pay results from the WeChat SDK and turns them into page callbacks. onCreate and
 * onNewIntent pass the incoming intent to the SDK, which calls onResp; onResp, or a pay_status
 * extra read in onCreate, sends a status code to payHandler. The handler posts paySuccess() for 1
 * or payCancel() for -1 on the app event bus, then finishes the activity.
 */
package com.midanor.ermalu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.midanor.ermalu.app.AppApplication;
import com.midanor.ermalu.events.WebViewCallbackEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
    
    private IWXAPI api;
    private int pay_status=0;
    public static final int PAY_SUCCESS=1;
    public static final int PAY_FAIL=-1;
    
    /**
     * Created on the UI thread, so it runs its messages there; it finishes the activity for every
     * message, including codes other than 1 and -1.
     */
    private Handler payHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// 微信支付成功
				AppApplication.bus.post(new WebViewCallbackEvent("paySuccess()"));
			}
			if(msg.what==-1){
				// 微信支付失败
				AppApplication.bus.post(new WebViewCallbackEvent("payCancel()"));
			}
			finish();
		};
	};
	private void bindViews() {
		// A zero pay_status means no status was passed, so nothing is sent.
		if(pay_status!=0){
			payHandler.sendEmptyMessage(pay_status);
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID"); 
        api.handleIntent(getIntent(), this);
        if(getIntent()!=null){
        	pay_status=getIntent().getIntExtra("pay_status", 0);
        }
        bindViews();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new result.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 5: 微信支付回调
		if (resp.getType() == 5) {
			// Only ERR_OK counts as success; any other code, including user cancel, posts
			// payCancel().
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				payHandler.sendEmptyMessage(PAY_SUCCESS);
				break;
			default:
				payHandler.sendEmptyMessage(PAY_FAIL);
				break;
			}
		
		}
	}
}
