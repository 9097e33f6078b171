/*
 * Lets J.wxapi.handleIntent parse each intent WeChat delivers, both at creation and when an
 * existing instance is reused, into onReq or onResp calls on this activity.
 */
package com.solratia.sy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solratia.p2pm.util.J;
import com.solratia.p2pm.wxapi.WXPayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Callback for payments under com.solratia.sy, delegating to the shared p2pm WXPayUtil.
 */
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
		// The setIntent call just before makes getIntent return this new intent instead of the one
		// the activity was created with.
		J.wxapi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		WXPayUtil.onReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		WXPayUtil.onResp(resp);
		// The activity finishes only after a response; requests leave it open.
		finish();
	}
}
