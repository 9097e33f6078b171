/*
 * Read-only holder for a prompt from the server, with its message and its confirm and cancel
 * actions; no setters exist, so only the deserializer fills it.
 */
package com.solratia.p2pm.bean;

/**
 * 服务端要求用户确认的事项
 */
public class WegoConfirm {

	private String msg;

	private String actionConfirm;

	private String actionCancel;

	public String getMsg() {
		return msg;
	}

	public String getActionConfirm() {
		return actionConfirm;
	}

	public String getActionCancel() {
		return actionCancel;
	}
}
