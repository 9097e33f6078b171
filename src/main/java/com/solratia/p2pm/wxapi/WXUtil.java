/*
 * Turns WeChat SDK callbacks for login and sharing into notifications on the default
 * NSNotificationCenter, and makes the PNG bytes a share thumbnail needs. onResp tells the two
 * kinds of response apart by their class. A successful SendAuth.Resp is repackaged as JSON text,
 * and a SendMessageToWX.Resp becomes a success or failure notice. Any other response is only
 * logged.
 */
package com.solratia.p2pm.wxapi;

import android.graphics.Bitmap;

import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * 微信登录、分享的回调处理
 */
public class WXUtil {

	public static void onReq(BaseReq req) {
		J.e("微信请求：" + (req == null ? null : req.getType()));
	}

	/**
	 * Login: posts "weixinLoginSuccess" with "param" = {"code","state",...} as JSON text (nothing
	 * when the user denied). Share: "weixinShareSuccess" or "weixinShareFailed".
	 */
	public static void onResp(BaseResp resp) {
		J.e("微信回调，errCode:" + resp.errCode + " errStr:" + resp.errStr);
		NSNotificationCenter nc = NSNotificationCenter.defaultCenter();
		if (resp instanceof SendAuth.Resp) {
			// A denied or failed login returns right after logging. Listeners waiting for
			// weixinLoginSuccess therefore hear nothing in that case.
			if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
				J.e("微信登录失败：" + resp.errCode);
				return;
			}
			SendAuth.Resp auth = (SendAuth.Resp) resp;
			JSONObject json = new JSONObject();
			// With org.json, putting a null value leaves the key out. A response with, say, no
			// lang yields JSON without a "lang" entry rather than a null field.
			try {
				json.put("code", auth.code);
				json.put("state", auth.state);
				json.put("lang", auth.lang);
				json.put("country", auth.country);
			} catch (Exception e) {
				e.printStackTrace();
			}
			NSDictionary params = new NSDictionary();
			params.put("param", json.toString());
			J.e("微信登录成功：" + json);
			nc.postNotification("weixinLoginSuccess", null, params);
		} else if (resp instanceof SendMessageToWX.Resp) {
			// A share response carries no data the app passes on, so the notification is posted
			// with its name only.
			nc.postNotification(resp.errCode == BaseResp.ErrCode.ERR_OK ? "weixinShareSuccess" : "weixinShareFailed");
		}
	}

	/** Bitmap to PNG bytes (the share thumbnail); recycles the bitmap when asked. */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality 100 has no effect on lossless PNG. Compressing before the optional recycle
		// matters, because a recycled bitmap can no longer be drawn from.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
