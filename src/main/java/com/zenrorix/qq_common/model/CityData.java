/*
 * Groups a list of DongData under si and gu names. The list is stored and returned as given, so
 * callers share it, and it stays null until it is set.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

import java.util.List;

public class CityData extends BaseModel {
	String siName;
	String guName;
	List<DongData> dongDataList;

	public String getGuName() {
		return guName;
	}

	public void setGuName(String guName) {
		this.guName = guName;
	}

	public String getSiName() {
		return siName;
	}

	public void setSiName(String siName) {
		this.siName = siName;
	}

	public List<DongData> getDongDataList() {
		return dongDataList;
	}

	public void setDongDataList(List<DongData> dongDataList) {
		this.dongDataList = dongDataList;
	}

}
