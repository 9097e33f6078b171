/*
 * A cached user with id, name, icon and a position, where latitude and longitude are kept as
 * strings and not as numbers.
 */
package com.solratia.p2pm.jdo;

/**
 * 用户（本地数据库缓存）
 */
public class User {

	private long id;

	private String name;

	private String icon;

	private String latitude;

	private String longitude;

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

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Leaves out the coordinates so the log line stays short.
	 */
	public String toSimpleString() {
		return "User[id=" + id + ", name=" + name + ", icon=" + icon + "]";
	}
}
