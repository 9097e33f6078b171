/*
 * Runs a payment: builds a quoted key=value order string from the config, then on a pooled
 * background thread asks the server to sign it, hands the signed string to PayTask and maps the
 * returned status to a code. The finally block posts an aliPayComplete notification carrying that
 * code once per run, whether the payment succeeded, failed or threw.
 */
package com.solratia.p2pm.ali;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.solratia.p2pm.util.Const;
import com.solratia.p2pm.util.J;
import com.solratia.p2pm.util.ThreadUtil;
import com.solratia.p2pm.util.nsnotification.NSDictionary;
import com.solratia.p2pm.util.nsnotification.NSNotificationCenter;
import com.lidroid.xutils.http.RequestParams;

import java.net.URLEncoder;

public class AliPayUtil {

	/**
	 * Holds the config from the latest pay call; getOrderInfo and the worker read it from here
	 * rather than from the parameter.
	 */
	private static AliPayConfig config = null;

	public static final void pay(final AliPayConfig config) {
		AliPayUtil.config = config;
		final String orderInfo = getOrderInfo();
		J.f("获得订单参数:" + orderInfo);
		ThreadUtil.cacheService.submit(new Runnable() {
			@Override
			public void run() {
				// Stays -1 for pending, failed and cancelled payments and for any exception; only
				// status 9000 turns it into 1.
				String code = "-1";
				try {
					RequestParams params = new RequestParams();
					params.addBodyParameter("orderInfo", orderInfo);
					params.addBodyParameter("seller", AliPayUtil.config.seller);
					String sign = J.post(Const.APP_ALI_APP_PAY_SIGN, params);
					J.f("获得签名:" + sign);
					// The signature is URL-encoded before it goes inside quotes, giving
					// orderInfo&sign="<encoded>"&sign_type="RSA".
					sign = URLEncoder.encode(sign, "UTF-8");
					String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
							+ getSignType();
					J.f("payInfo:" + payInfo);

					PayTask alipay = new PayTask(AliPayUtil.config.activity);
					J.f("准备发起支付请求：" + AliPayUtil.config.activity);
					// PayTask.pay is a blocking call, which is why the whole exchange runs off the
					// calling thread.
					String result = alipay.pay(payInfo, true);
					J.f("支付结果:" + result);

					PayResult payResult = new PayResult(result);
					String resultInfo = payResult.getResult();
					J.f("resultInfo:" + resultInfo);
					String resultStatus = payResult.getResultStatus();
					J.f("resultStatus:" + resultStatus);

					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						J.e("支付成功：" + AliPayUtil.config.orderNumber);
						code = "1";
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							J.e("支付结果确认中：" + AliPayUtil.config.orderNumber);

						} else {
							// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
							J.e("支付失败：包括用户主动取消支付，或者系统返回的错误："
									+ AliPayUtil.config.orderNumber);
						}
					}
				} catch (Exception e) {
					J.e("支付宝支付异常：" + AliPayUtil.config.orderNumber);
					e.printStackTrace();
				} finally {
					NSDictionary params = new NSDictionary();
					params.put("code", code);
					NSNotificationCenter.defaultCenter().postNotification(
							"aliPayComplete", null, params);
				}
			}
		});
	}

	private static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Each value is wrapped in double quotes and joined with &. money is appended as a Java
	 * double, so 12.5 gives total_fee="12.5" and 10 gives total_fee="10.0"; subject and body both
	 * carry orderInfo.
	 */
	private static String getOrderInfo() {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + Const.getAliPID(config.seller)
				+ "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\""
				+ Const.getAliSeller(config.seller) + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + config.orderNumber + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + config.orderInfo + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + config.orderInfo + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + config.money + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + Const.APP_ALI_APP_PAY_CALLBACK
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间
		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;
	}

}
