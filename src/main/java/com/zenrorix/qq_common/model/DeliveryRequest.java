/*
 * Request body with a Quick, a message and two flags. The boolean getters use the is prefix, which
 * Jackson reads as the properties premium and credit.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class DeliveryRequest extends BaseModel {

	/**
	 * Declared explicitly, so the Java serialization id does not depend on a computed value.
	 */
	private static final long serialVersionUID = 7825651604238660250L;

	private Quick quick;
    private boolean premium;
	private boolean credit;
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


	public boolean isCredit() {
		return credit;
	}

	public void setCredit(boolean credit) {
		this.credit = credit;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}
}
