/*
 * Result of a group lookup: the group's name and member users, plus the base result's status.
 */
package com.solratia.p2pm.bean;

import com.solratia.p2pm.jdo.User;

import java.util.List;

/**
 * 群（车队）信息查询结果
 */
public class QunInfo extends WegoResult {

	private String name;

	private List<User> users;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<User> getUsers() {
		return users;
	}

	@Override
	public String toString() {
		// Prints only the member count, with 0 for a null list, so the log line stays short.
		return "QunInfo[name=" + name + ", users=" + (users == null ? 0 : users.size()) + ", ok=" + isOK() + "]";
	}
}
