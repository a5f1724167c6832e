/*
 * Holds one int fare cash amount for JSON transfer through BaseModel.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class DayCalculateInfo extends BaseModel {
	int fareCash;

	public int getFareCash() {
		return fareCash;
	}

	public void setFareCash(int fareCash) {
		this.fareCash = fareCash;
	}

}
