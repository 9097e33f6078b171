/*
 * Records a voice message as read by its message id, with a time that defaults to the moment the
 * object is created.
 */
package com.solratia.p2pm.jdo;

/**
 * 已读的语音消息
 */
public class AudioReaded {

	private long id;  // 消息ID

	private long time = System.currentTimeMillis();  // 记录时间

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
