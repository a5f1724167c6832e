/*
 * Pairs a list of DongData with an int version; setDongList keeps the caller's list reference
 * itself, not a copy.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

import java.util.List;

public class OrderLocalInfo extends BaseModel {

	List<DongData> mDongList;
	int version;

	public List<DongData> getDongList() {
		return mDongList;
	}

	public void setDongList(List<DongData> mDongList) {
		this.mDongList = mDongList;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
