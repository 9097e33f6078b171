/*
 * Plain data holder for one chat message with no logic of its own. It holds the type, content and
 * media paths, the ids of sender, receiver and shown user, the kind of chat, delivery status and
 * the owning account. Callers interpret the numeric codes noted beside type, flag, sender and
 * status.
 */
package com.solratia.p2pm.jdo;

import java.util.Date;

/**
 * 聊天消息（本地数据库保存，字段名即JSON字段名）
 */
public class Message {

	private long id;  // 服务端消息ID，主键

	private String uuid;

	/**
	 * A boxed Integer, so it is null when unset. Compare it with equals or check for null before
	 * unboxing.
	 */
	private Integer type;  // 1 文本, 2 图片, 3 语音, 5 位置

	private String content;

	private String thumbnail;  // 小图/语音地址或本地路径

	private String original;  // 大图地址或本地路径

	private long fromId;

	private long toId;

	private long userId;  // 显示头像的用户

	private long qunId;

	private String fromName;

	/**
	 * Boxed like type, unlike sender and status, which are 0 when unset. 0 is the pending-upload
	 * code for status but is not one of the sender codes.
	 */
	private Integer flag;  // 1 单聊, 2 群聊/车队, 3 客服

	private int sender;  // 1 我发出的, 2 对方的

	private int status;  // 0 待上传, 1 上传中, 2 成功, 3 失败

	/**
	 * The getter and setter pass the same Date reference along without copying it, so changing the
	 * returned Date changes the message.
	 */
	private Date createTime;

	private int audioTimeSecond;

	private boolean notification;  // 是否系统通知

	private long owner;  // 本机登录用户

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public long getFromId() {
		return fromId;
	}

	public void setFromId(long fromId) {
		this.fromId = fromId;
	}

	public long getToId() {
		return toId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setQunId(long qunId) {
		this.qunId = qunId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public int getSender() {
		return sender;
	}

	public void setSender(int sender) {
		this.sender = sender;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getAudioTimeSecond() {
		return audioTimeSecond;
	}

	public void setAudioTimeSecond(int audioTimeSecond) {
		this.audioTimeSecond = audioTimeSecond;
	}

	public boolean isNotification() {
		return notification;
	}

	public void setNotification(boolean notification) {
		this.notification = notification;
	}

	public void setOwner(long owner) {
		this.owner = owner;
	}
}
