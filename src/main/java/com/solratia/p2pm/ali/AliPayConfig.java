package com.solratia.p2pm.ali;

import android.app.Activity;

/**
 * 支付宝参数配置
 */
public class AliPayConfig {

	public Activity activity;// 支付页面activity

	public String seller;// 支付方

	public String orderNumber;// 订单编号

	public String orderInfo;// 订单信息

	/**
	 * Goes into total_fee through double string concatenation, e.g. 12.5.
	 */
	public double money;// 金额

	public String callback;// 回调地址

}
