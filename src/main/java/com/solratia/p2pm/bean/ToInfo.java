/*
 * The current chat peer: its id, the kind of chat in flag, a display name, and lastMessageId for
 * loading older messages page by page.
 */
package com.solratia.p2pm.bean;

/**
 * 当前聊天对象：用户、群或客服
 */
public class ToInfo {

	private Long id;

	private Integer flag; // 1 单聊, 2 群聊, 3 客服

	private String name;

	private Long lastMessageId = 0L; // 0 表示最新, -1 表示已全部加载

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getLastMessageId() {
		return lastMessageId;
	}

	public void setLastMessageId(Long lastMessageId) {
		this.lastMessageId = lastMessageId;
	}

	public boolean isQun() {
		// flag is checked for null first because unboxing null would throw; only 2 counts as a
		// group.
		return flag != null && flag == 2;
	}
}
