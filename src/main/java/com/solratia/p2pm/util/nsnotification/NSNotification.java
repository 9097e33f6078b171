/*
 * Immutable pair of a name and its NSDictionary payload. postNotification builds one per post and
 * passes it to each matching observer method.
 */
package com.solratia.p2pm.util.nsnotification;

/**
 * 一条通知：名称和参数
 */
public class NSNotification {

	private final String name;

	private final NSDictionary userInfo;

	public NSNotification(String name, NSDictionary userInfo) {
		this.name = name;
		this.userInfo = userInfo;
	}

	public String name() {
		return name;
	}

	public NSDictionary userInfo() {
		return userInfo;
	}
}
