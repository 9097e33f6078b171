// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase), written from the app's callers.
package com.tencent.mm.sdk.modelbase;

/** A request sent to WeChat. */
public abstract class BaseReq {
	public String transaction;
	public String openId;

	public abstract int getType();
}
