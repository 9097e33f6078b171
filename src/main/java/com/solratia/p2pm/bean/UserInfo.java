/*
 * Result of a user lookup, with id, name and icon on top of the base result's status.
 */
package com.solratia.p2pm.bean;

/**
 * 用户信息查询结果
 */
public class UserInfo extends WegoResult {

	private long id;

	private String name;

	private String icon;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String toSimpleString() {
		// Adds isOK(), so one log line shows both the user and whether the lookup succeeded.
		return "UserInfo[id=" + id + ", name=" + name + ", icon=" + icon + ", ok=" + isOK() + "]";
	}
}
