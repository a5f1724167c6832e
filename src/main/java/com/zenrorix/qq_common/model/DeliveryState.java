/*
 * Delivery stages with int codes that rise by 10, from SCAN at 50 to DELIVERY_DONE at 80.
 */
package com.zenrorix.qq_common.model;

public enum DeliveryState {

	SCAN(50), SCAN_DONE(60), DELIVERY_START(70), DELIVERY_DONE(80);

	private int code;

	private DeliveryState(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
