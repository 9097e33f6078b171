package com.solratia.p2pm.misc;

/**
 * 可修改的整数引用
 */
public class RefInteger {

	private int value;

	public RefInteger(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
