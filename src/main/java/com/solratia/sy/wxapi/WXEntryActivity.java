package com.solratia.sy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solratia.p2pm.util.J;
import com.solratia.p2pm.wxapi.WXUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Same handling as the p2pm WXEntryActivity, placed under com.solratia.sy so WeChat finds it for that
 * package. Responses go to the shared p2pm WXUtil.
 */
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

		// Closes the activity after each response so it never remains on screen.
		finish();
	}
}
