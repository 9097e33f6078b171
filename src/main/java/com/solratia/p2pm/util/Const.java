package com.solratia.p2pm.util;

/**
 * 应用常量：服务器地址、支付和微信参数
 */
public class Const {

	public static final String APP_PORTAL_URL = "http://portal.example/wego/portal.html";

	public static final String APP_P2PM_QUN_INFO_URL = "http://www.p2pm.example/wego/qunInfo.html";

	public static final String APP_P2PM_USER_INFO_URL = "http://www.p2pm.example/wego/userInfo.html";

	public static final String APP_UPLOAD_TEMP_FILE_URL = "http://portal.example/wego/uploadTempFile.html";

	public static final String APP_ALI_APP_PAY_SIGN = "http://portal.example/wego/aliAppPaySign.html";

	public static final String APP_ALI_APP_PAY_CALLBACK = "http://portal.example/wego/aliAppPayCallback.html";

	public static final String APP_WEIXIN_APP_LOGIN_CALLBACK = "http://portal.example/wego/weixinAppLoginCallback.html";

	public static final String APP_WEIXIN_APP_PAY_ORDER = "http://portal.example/wego/weixinAppPayOrder.html";

	public static final String APP_WEIXIN_APP_ID = "wx00ykyg0000000000";

	// 对讲服务器
	public static final String TALK_HOST = System.getProperty("talk.host", "203.0.113.10");
	public static final int TALK_PORT = Integer.getInteger("talk.port", 8360);

	// 消息服务器
	public static final String MESSAGE_HOST = System.getProperty("message.host", "203.0.113.10");
	public static final int MESSAGE_PORT = Integer.getInteger("message.port", 8350);

	// 支付宝签约合作者身份ID和卖家账号（本应用只有一个卖家）
	private static final String ALI_PID = "2088000000000000";
	private static final String ALI_SELLER = "pay@portal.example";

	/**
	 * 门户地址（以 / 结尾）
	 */
	public static String getPortalUrl() {
		return "http://portal.example/wego/";
	}

	public static String getAliPID(String seller) {
		return ALI_PID;
	}

	public static String getAliSeller(String seller) {
		return ALI_SELLER;
	}

	/**
	 * 本应用有活动车队，需要定位
	 */
	public static boolean isGpsReqire() {
		return true;
	}

	public static boolean uploadLocation() {
		return true;
	}
}
