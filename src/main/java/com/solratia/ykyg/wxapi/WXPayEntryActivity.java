/*
 * Receives WeChat payment callbacks. The launch intent and any redelivered one go to
 * J.wxapi.handleIntent with this activity as the handler, which routes requests to WXPayUtil.onReq
 * and responses to WXPayUtil.onResp.
 */
package com.solratia.ykyg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solratia.p2pm.util.J;
import com.solratia.p2pm.wxapi.WXPayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
        // getIntent returns the new intent here only because setIntent ran first; swapping these
        // lines would hand the old intent over again.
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
