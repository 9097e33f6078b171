/*
 * Receives WeChat's payment callback intents on creation and on reuse, and lets
 * J.wxapi.handleIntent turn them into onReq or onResp calls, which are forwarded to WXPayUtil. The
 * activity finishes after a response. onNewIntent calls setIntent first so that getIntent returns
 * the new intent.
 */
package com.solratia.p2pm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solratia.p2pm.util.J;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends  Activity implements IWXAPIEventHandler {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		J.e("微信"+getClass().getPackage()+".WXPayEntryActivity监听启动");
		J.wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		J.wxapi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		WXPayUtil.onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		WXPayUtil.onResp(resp);
		
		finish();
	}
}
