// Stand-in for the WeChat SDK's PayResp (com.tencent.mm.sdk.modelpay), written from the app's callers.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** The outcome of a PayReq: errCode 0 paid, -2 cancelled, -1 failed. */
public class PayResp extends BaseResp {
	public String prepayId;
	public String extData;

	@Override
	public int getType() {
		return PayReq.TYPE;
	}

	@Override
	public void toBundle(Bundle b) {
		super.toBundle(b);
		b.putString("_wxapi_payresp_prepayid", prepayId);
		b.putString("_wxapi_payresp_extdata", extData);
	}

	@Override
	public void fromBundle(Bundle b) {
		super.fromBundle(b);
		prepayId = b.getString("_wxapi_payresp_prepayid");
		extData = b.getString("_wxapi_payresp_extdata");
	}
}
