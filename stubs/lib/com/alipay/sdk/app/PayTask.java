// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app); plays the Alipay app locally.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Test switch: true makes pay() answer paid (9000); otherwise it answers user cancel (6001). */
	public static boolean payAnswersPaid = false;

	public PayTask(Activity activity) {
	}

	/** Blocks like the real one (call it off the UI thread) and answers resultStatus={..};memo={..};result={..}. */
	public String pay(String payInfo, boolean isShowPayLoading) {
		if (payAnswersPaid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
