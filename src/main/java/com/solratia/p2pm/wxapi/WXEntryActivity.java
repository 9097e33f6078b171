/*
 * Receives the intents WeChat sends back to the app, in onCreate and again in onNewIntent when the
 * activity is reused. J.wxapi.handleIntent parses them into onReq or onResp calls, and both are
 * forwarded to WXUtil. The activity finishes itself after a response.
 */
package com.solratia.p2pm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solratia.p2pm.util.J;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		J.f("微信"+getClass().getPackage()+".WXEntryActivity监听启动");
		J.wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		J.e("微信"+getClass().getPackage()+".WXEntryActivity onNewIntent");
		super.onNewIntent(intent);
		setIntent(intent);
		J.wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		WXUtil.onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		WXUtil.onResp(resp);
		finish();
	}
}
