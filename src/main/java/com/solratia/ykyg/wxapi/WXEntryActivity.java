/*
 * Receives WeChat callbacks. Each intent goes to J.wxapi.handleIntent with this activity as the
 * handler, whether it arrives at creation or is redelivered to a running instance, so requests
 * reach WXUtil.onReq and responses reach WXUtil.onResp.
 */
package com.solratia.ykyg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solratia.p2pm.util.J;
import com.solratia.p2pm.wxapi.WXUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		J.e("微信"+getClass().getPackage()+".WXEntryActivity监听启动");
		J.wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		J.e("微信"+getClass().getPackage()+".WXEntryActivity onNewIntent");
		super.onNewIntent(intent);
		// Stores the redelivered intent so later getIntent calls return it instead of the launch
		// intent.
		setIntent(intent);
		J.wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		WXUtil.onReq(baseReq);
	}

	@Override
	public void onResp(BaseResp baseResp) {
		WXUtil.onResp(baseResp);
		// The screen closes once a response is handled, while requests leave it open.
		finish();
	}
}
