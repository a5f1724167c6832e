/*
 * Fare settings: a base amount, a premium amount, a per-kilometre rate, and begin and end
 * date-times kept as strings.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class Fare extends BaseModel {

	private int fareNo;
	private int base;
	private int premium;
	private int perKm;
	/**
	 * Begin and end are plain strings, so the DateTime serializer does not apply and their format
	 * is whatever the sender supplies.
	 */
	private String beginDtm;
	private String endDtm;
	/**
	 * Underscored names pass through unchanged: getPrice_info_text and getCorp_total give the JSON
	 * properties price_info_text and corp_total.
	 */
	private int price_info_text;
	private int corp_total;

	public int getFareNo() {
		return fareNo;
	}

	public void setFareNo(int fareNo) {
		this.fareNo = fareNo;
	}

	public int getBase() {
		return base;
	}

	public void setBase(int base) {
		this.base = base;
	}

	public int getPremium() {
		return premium;
	}

	public void setPremium(int premium) {
		this.premium = premium;
	}

	public int getPerKm() {
		return perKm;
	}

	public void setPerKm(int perKm) {
		this.perKm = perKm;
	}

	public String getBeginDtm() {
		return beginDtm;
	}

	public void setBeginDtm(String beginDtm) {
		this.beginDtm = beginDtm;
	}

	public String getEndDtm() {
		return endDtm;
	}

	public void setEndDtm(String endDtm) {
		this.endDtm = endDtm;
	}

	public int getPrice_info_text() {
		return price_info_text;
	}

	public void setPrice_info_text(int price_info_text) {
		this.price_info_text = price_info_text;
	}

	public int getCorp_total() {
		return corp_total;
	}

	public void setCorp_total(int corp_total) {
		this.corp_total = corp_total;
	}
}
