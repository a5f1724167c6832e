/*
 * Holds a user number, a quick number and a cancel message, with plain accessors. quickNo is a
 * long while userNo is an int, so only quickNo can hold values beyond int range.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class CancelQuickOder extends BaseModel {

	int userNo;
	long quickNo;
	String cancelMsg;

	public String getCancelMsg() {
		return cancelMsg;
	}

	public void setCancelMsg(String cancelMsg) {
		this.cancelMsg = cancelMsg;
	}

	public int getUserNo() {
		return userNo;
	}

	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}

	public long getQuickNo() {
		return quickNo;
	}

	public void setQuickNo(long quickNo) {
		this.quickNo = quickNo;
	}
}
