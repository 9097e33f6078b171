/*
 * Receives callbacks from the WeChat SDK. On creation and on reuse, the current intent goes to the
 * shared J.wxapi handler, which calls back onReq or onResp here. Both are forwarded to WXUtil, and
 * the activity closes after a response.
 */
package com.solratia.mallm.wxapi;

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
		J.e("微信"+this.getClass().getPackage()+".WXEntryActivity监听启动");
		J.wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		J.e("微信"+this.getClass().getPackage()+".WXEntryActivity onNewIntent");
		super.onNewIntent(intent);
		// The new intent is stored so that a later getIntent() returns it rather than the launch
		// intent.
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
		// Closing here ends the screen as soon as the response has been handed off.
		finish();
	}
}
