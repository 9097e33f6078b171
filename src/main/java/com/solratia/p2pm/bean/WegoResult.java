/*
 * Holds the outcome of a business operation: a success flag, an error message that starts as a
 * generic unknown-error text, and a zid number that defaults to 0.
 */
package com.solratia.p2pm.bean;

/**
 * 
 *         带错误消息的业务操作返回
 */
public class WegoResult {

	private boolean isOK = false;

	private String errorMsg = "未知错误";
	
	public Long zid = 0L;
	
	public Long getZid() {
		return zid;
	}

	public void setZid(Long zid) {
		this.zid = zid;
	}

	public boolean isOK() {
		return isOK;
	}

	/**
	 * Setting true clears the message to empty. Setting false leaves the earlier message in place.
	 */
	public void setOK(boolean isOK) {
		this.isOK = isOK;
		if(isOK){
			this.errorMsg = "";
		}
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
