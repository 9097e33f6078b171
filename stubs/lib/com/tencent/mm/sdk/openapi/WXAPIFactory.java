// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi); its IWXAPI plays the WeChat app locally.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** Test switch: true makes a PayReq answer paid (errCode 0); otherwise it answers user cancel (-2). */
	public static boolean payAnswersPaid = false;

	/** The code a login (SendAuth) answers with. */
	public static final String AUTH_CODE = "wxauthcode0001";

	/** The version the stand-in WeChat reports (the lowest that supports app pay). */
	public static final int SUPPORT_API = 570425345;

	private static final String KIND = "_wxapi_stub_kind";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * The stub ignores checkSignature, unlike the WeChat SDK.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(context, appId);
	}

	private static class StandInApi implements IWXAPI {
		private final Context context;
		private String appId;

		StandInApi(Context context, String appId) {
			Context app = context.getApplicationContext();
			this.context = app != null ? app : context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean isWXAppInstalled() {
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			BaseResp resp;
			String entry = "WXEntryActivity";
			if (req instanceof SendAuth.Req) {
				SendAuth.Resp r = new SendAuth.Resp();
				r.code = AUTH_CODE;
				r.state = ((SendAuth.Req) req).state;
				r.lang = "zh_CN";
				r.country = "CN";
				resp = r;
			} else if (req instanceof SendMessageToWX.Req) {
				if (((SendMessageToWX.Req) req).message == null) {
					return false;
				}
				resp = new SendMessageToWX.Resp();
			} else if (req instanceof PayReq) {
				PayResp r = new PayResp();
				r.prepayId = ((PayReq) req).prepayId;
				r.extData = ((PayReq) req).extData;
				r.errCode = payAnswersPaid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
				resp = r;
				entry = "WXPayEntryActivity";
			} else {
				return false;
			}
			resp.transaction = req.transaction;
			resp.openId = appId;
			Bundle b = new Bundle();
			resp.toBundle(b);
			b.putString(KIND, "resp");
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkg, pkg + ".wxapi." + entry));
			intent.putExtras(b);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			try {
				context.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				return false;
			}
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle b = intent == null ? null : intent.getExtras();
			if (b == null || handler == null || !b.containsKey(KIND)) {
				return false;
			}
			int type = b.getInt("_wxapi_command_type");
			BaseResp resp = type == SendAuth.TYPE ? new SendAuth.Resp()
					: type == SendMessageToWX.TYPE ? new SendMessageToWX.Resp()
					: type == PayReq.TYPE ? new PayResp() : null;
			if (resp == null) {
				return false;
			}
			resp.fromBundle(b);
			handler.onResp(resp);
			return true;
		}
	}
}
