/*
 * Pairs a message that is being sent with its tick, a public, mutable send time.
 */
package com.solratia.p2pm.bean;

import com.solratia.p2pm.jdo.Message;

/**
 * 发送中的消息及其发送时间
 */
public class SendingMessage {

	public long tick;

	private Message message;

	public SendingMessage(long tick, Message message) {
		this.tick = tick;
		this.message = message;
	}

	public Message getMessage() {
		return message;
	}
}
