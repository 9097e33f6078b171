// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), written from the app's callers.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

/** A request sent to (or received from) WeChat. */
public abstract class BaseReq {
	public String transaction;
	public String openId;

	public abstract int getType();

	public void toBundle(Bundle b) {
		b.putInt("_wxapi_command_type", getType());
		b.putString("_wxapi_basereq_transaction", transaction);
		b.putString("_wxapi_basereq_openid", openId);
	}

	public void fromBundle(Bundle b) {
		transaction = b.getString("_wxapi_basereq_transaction");
		openId = b.getString("_wxapi_basereq_openid");
	}
}
