// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), written from the app's callers.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	/** Reads a response out of an intent WeChat started; false when it holds none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
