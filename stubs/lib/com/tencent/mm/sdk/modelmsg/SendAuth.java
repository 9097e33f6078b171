// Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg), written from the app's callers.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/** WeChat login (OAuth): the answer carries a code the backend trades for the user. */
public final class SendAuth {
	public static final int TYPE = 1;

	private SendAuth() {
	}

	/**
	 * This stub has no checkArgs(), so a missing scope is not refused, whereas the WeChat SDK's
	 * sendReq rejects a SendAuth.Req without a scope.
	 */
	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;
		public String url;
		public String lang;
		public String country;

		@Override
		public int getType() {
			return TYPE;
		}

		@Override
		public void toBundle(Bundle b) {
			super.toBundle(b);
			b.putString("_wxapi_sendauth_resp_token", code);
			b.putString("_wxapi_sendauth_resp_state", state);
			b.putString("_wxapi_sendauth_resp_url", url);
			b.putString("_wxapi_sendauth_resp_lang", lang);
			b.putString("_wxapi_sendauth_resp_country", country);
		}

		@Override
		public void fromBundle(Bundle b) {
			super.fromBundle(b);
			code = b.getString("_wxapi_sendauth_resp_token");
			state = b.getString("_wxapi_sendauth_resp_state");
			url = b.getString("_wxapi_sendauth_resp_url");
			lang = b.getString("_wxapi_sendauth_resp_lang");
			country = b.getString("_wxapi_sendauth_resp_country");
		}
	}
}
