/*
 * Item sizes with int codes from 10 to 40 in steps of 10.
 */
package com.zenrorix.qq_common.model;

public enum ItemType {
	LETTER(10), SMALL(20), MEDIUM(30), LARGE(40);

	private int code;

	private ItemType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
