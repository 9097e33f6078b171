/*
 * Places a WeChat app payment and reports how it ended. pay posts the order to the backend on a
 * pooled thread, copies the prepay fields of the JSON answer into a PayReq and hands it to the
 * WeChat SDK. The result comes back later through onResp. Both pay's failure path and onResp go
 * through complete, which posts "weixinPayComplete" with a "code" of "1" or "-1" on the default
 * notification center.
 */
package com.solratia.p2pm.wxapi;

import com.lidroid.xutils.http.RequestParams;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.ThreadUtil;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

/**
 * 微信APP支付：向后台下单得到预支付参数，再调起微信支付
 */
public class WXPayUtil {

	/**
	 * Posts money, orderNumber, orderInfo to APP_WEIXIN_APP_PAY_ORDER off the UI thread; the JSON answer
	 * (appid, partnerid, prepayid, noncestr, timestamp, package, sign) becomes the PayReq. Any failure
	 * posts "weixinPayComplete" with code "-1"; otherwise the pay entry activity reports it.
	 */
	public static void pay(final WxPayConfig config) {
		ThreadUtil.cacheService.submit(new Runnable() {
			@Override
			public void run() {
				// sent starts false, so an exception before sendReq or a false return from it both
				// fall through to complete("-1"). When the SDK accepts the request, the outcome is
				// left to onResp.
				boolean sent = false;
				try {
					RequestParams params = new RequestParams();
					params.addBodyParameter("money", String.valueOf(config.money));
					params.addBodyParameter("orderNumber", config.orderNumber);
					params.addBodyParameter("orderInfo", config.orderInfo);
					String answer = J.post(Const.APP_WEIXIN_APP_PAY_ORDER, params);
					J.f("微信下单结果:" + answer);
					// A non-JSON answer or any missing key makes JSONObject throw. That lands in
					// the catch and so also ends in a "-1" completion.
					JSONObject json = new JSONObject(answer);
					PayReq req = new PayReq();
					req.appId = json.getString("appid");
					req.partnerId = json.getString("partnerid");
					req.prepayId = json.getString("prepayid");
					req.nonceStr = json.getString("noncestr");
					req.timeStamp = json.getString("timestamp");
					req.packageValue = json.getString("package");
					req.sign = json.getString("sign");
					req.extData = config.orderNumber;
					sent = J.wxapi.sendReq(req);
					J.f("调起微信支付：" + sent);
				} catch (Exception e) {
					J.e("微信支付下单异常：" + config.orderNumber);
					e.printStackTrace();
				}
				// Runs after the try/catch, so a thrown error and a refused send each post one
				// "-1" from here. Nothing is posted from pay when the request was handed over.
				if (!sent) {
					complete("-1");
				}
			}
		});
	}

	/**
	 * The null check lets a missing request be logged without a NullPointerException. Requests are
	 * only logged; no notification is posted.
	 */
	public static void onReq(BaseReq req) {
		J.e("微信支付请求：" + (req == null ? null : req.getType()));
	}

	/** errCode 0 paid -> "1"; cancel or failure -> "-1". */
	public static void onResp(BaseResp resp) {
		J.e("微信支付结果，errCode:" + resp.errCode + " errStr:" + resp.errStr);
		complete(resp.errCode == BaseResp.ErrCode.ERR_OK ? "1" : "-1");
	}

	/**
	 * The code is wrapped in an NSDictionary under "code" and posted with a null sender. Listeners
	 * receive the same shape whether the code comes from pay's failure path or from onResp.
	 */
	private static void complete(String code) {
		NSDictionary params = new NSDictionary();
		params.put("code", code);
		NSNotificationCenter.defaultCenter().postNotification("weixinPayComplete", null, params);
	}
}
