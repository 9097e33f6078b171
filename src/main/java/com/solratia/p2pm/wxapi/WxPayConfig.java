/*
 * Plain holder of public fields describing one WeChat payment order.
 */
package com.solratia.p2pm.wxapi;

import android.app.Activity;

public class WxPayConfig{
	public String out_trade_no;
	public Activity activity;
	public double money;
	public String orderNumber;
	public String callback;
	public String orderInfo;
}
