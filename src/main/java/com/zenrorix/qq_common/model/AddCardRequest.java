/*
 * Carries a user number and an info string. Jackson reaches the package-private fields through
 * their public accessors.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class AddCardRequest extends BaseModel {
	String info;
	int userNo;

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getUserNo() {
		return userNo;
	}

	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}

}
