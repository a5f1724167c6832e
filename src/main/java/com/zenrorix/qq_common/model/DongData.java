/*
 * Record for one dong that holds its si and gu names and three check flags, mapped to JSON through
 * its accessors.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

import org.codehaus.jackson.annotate.JsonProperty;

public class DongData extends BaseModel {
	String siName;
	String guName;
	String dongName;
	/**
	 * The field is spelled fristChecked, but the getter isFirstChecked gives the JSON property
	 * firstChecked.
	 */
	boolean fristChecked;
	boolean secondChecked;
	boolean thirdChecked;

	public String getDongName() {
		return dongName;
	}

	public void setDongName(String dongName) {
		this.dongName = dongName;
	}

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

	public boolean isFirstChecked() {
		return fristChecked;
	}

	/**
	 * Without this annotation Jackson would take the key fristChecked from the setter name, so the
	 * flag would be written and read under different keys.
	 */
	@JsonProperty("firstChecked")
	public void setFristChecked(boolean fristChecked) {
		this.fristChecked = fristChecked;
	}

	public boolean isSecondChecked() {
		return secondChecked;
	}

	public void setSecondChecked(boolean secondChecked) {
		this.secondChecked = secondChecked;
	}

	public boolean isThirdChecked() {
		return thirdChecked;
	}

	public void setThirdChecked(boolean thirdChecked) {
		this.thirdChecked = thirdChecked;
	}

}
