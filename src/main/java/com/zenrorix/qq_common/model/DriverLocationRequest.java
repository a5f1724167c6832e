/*
 * Request body that holds a Quick and a message. It has the same shape as CancelDeliveryRequest,
 * with the JSON properties quick and msg.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class DriverLocationRequest extends BaseModel {
	private Quick quick;
	private String msg;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Quick getQuick() {
		return quick;
	}

	public void setQuick(Quick quick) {
		this.quick = quick;
	}
}
