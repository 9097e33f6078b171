// Stand-in for the WeChat SDK's PayReq (com.tencent.mm.sdk.modelpay), written from the app's callers.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Pay a prepaid order (the fields come from the merchant's backend). */
public class PayReq extends BaseReq {
	public static final int TYPE = 5;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public void toBundle(Bundle b) {
		super.toBundle(b);
		b.putString("_wxapi_payreq_appid", appId);
		b.putString("_wxapi_payreq_partnerid", partnerId);
		b.putString("_wxapi_payreq_prepayid", prepayId);
		b.putString("_wxapi_payreq_noncestr", nonceStr);
		b.putString("_wxapi_payreq_timestamp", timeStamp);
		b.putString("_wxapi_payreq_packagevalue", packageValue);
		b.putString("_wxapi_payreq_sign", sign);
		b.putString("_wxapi_payreq_extdata", extData);
	}

	@Override
	public void fromBundle(Bundle b) {
		super.fromBundle(b);
		appId = b.getString("_wxapi_payreq_appid");
		partnerId = b.getString("_wxapi_payreq_partnerid");
		prepayId = b.getString("_wxapi_payreq_prepayid");
		nonceStr = b.getString("_wxapi_payreq_noncestr");
		timeStamp = b.getString("_wxapi_payreq_timestamp");
		packageValue = b.getString("_wxapi_payreq_packagevalue");
		sign = b.getString("_wxapi_payreq_sign");
		extData = b.getString("_wxapi_payreq_extdata");
	}
}
