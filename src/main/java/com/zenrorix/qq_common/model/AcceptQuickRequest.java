/*
 * Request body that pairs a Quick with a driver number and a free-text message. It has plain
 * accessors and is serialized through BaseModel's JSON helpers.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class AcceptQuickRequest extends BaseModel {
	private Quick quick;
	private int driverNo;
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getDriverNo() {
		return driverNo;
	}

	public void setDriverNo(int driverNo) {
		this.driverNo = driverNo;
	}

	public Quick getQuick() {
		return quick;
	}

	public void setQuick(Quick quick) {
		this.quick = quick;
	}

}
