/*
 * String-keyed map used as the userInfo payload of an NSNotification.
 */
package com.solratia.p2pm.util.nsnotification;

import java.util.HashMap;

/**
 * 通知附带的参数
 */
public class NSDictionary extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;
}
