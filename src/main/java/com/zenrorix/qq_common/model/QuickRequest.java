/*
 * Holds a quick-delivery request and converts it to and from a JSON string with org.json. toJson
 * writes all thirteen fields under keys matching their names. The static toObject reads those same
 * keys back with opt lookups, so absent keys yield defaults rather than exceptions. The class
 * implements JsonObjectInterface instead of extending BaseModel as the other models here do.
 */
package com.zenrorix.qq_common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@Description: 퀵 요청 데이터 저장객체
 */

public class QuickRequest implements JsonObjectInterface<QuickRequest> {

	private int userNo;
	private double latDepart;
	private double lonDepart;
	private String titleDepart;
	private double latDest;
	private double lonDest;
	private String titleDest;
	private boolean premium;
	private String type;
	private String payMethod;
	private String phone;
	private boolean credit;
	/**
	 * This is a String here, whereas Quick keeps itemType as an int.
	 */
	private String itemType;

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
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
	public String getTitleDepart() {
		return titleDepart;
	}
	public void setTitleDepart(String titleDepart) {
		this.titleDepart = titleDepart;
	}
	public String getTitleDest() {
		return titleDest;
	}
	public void setTitleDest(String titleDest) {
		this.titleDest = titleDest;
	}
	public int getUserNo() {
		return userNo;
	}
	public void setUserNo(int userNo) {
		this.userNo = userNo;
	}
	public double getLatDepart() {
		return latDepart;
	}
	public void setLatDepart(double latDepart) {
		this.latDepart = latDepart;
	}
	public double getLonDepart() {
		return lonDepart;
	}
	public void setLonDepart(double lonDepart) {
		this.lonDepart = lonDepart;
	}
	public double getLatDest() {
		return latDest;
	}
	public void setLatDest(double latDest) {
		this.latDest = latDest;
	}
	public double getLonDest() {
		return lonDest;
	}
	public void setLonDest(double lonDest) {
		this.lonDest = lonDest;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPayMethod() {
		return payMethod;
	}
	public void setPayMethod(String payMethod) {
		this.payMethod = payMethod;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * Builds a fresh JSONObject on each call. A null String field such as phone is left out rather
	 * than written as null. If a put throws JSONException, as org.json does for a NaN or infinite
	 * double, the stack trace is printed and the empty string is returned.
	 */
	@Override
	public String toJson() {
		String json = "";

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userNo", userNo);
			jsonObject.put("latDepart", latDepart);
			jsonObject.put("lonDepart", lonDepart);
			jsonObject.put("titleDepart", titleDepart);
			jsonObject.put("latDest", latDest);
			jsonObject.put("lonDest", lonDest);
			jsonObject.put("titleDest", titleDest);

			jsonObject.put("type", type);
			jsonObject.put("payMethod", payMethod);
			jsonObject.put("phone", phone);
			jsonObject.put("credit", credit);
			jsonObject.put("premium", premium);
			jsonObject.put("itemType", itemType);

			json = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Only the JSONObject constructor can throw here, since the opt getters do not; malformed JSON
	 * therefore prints a stack trace and returns a request with every field at its Java default.
	 */
	public static QuickRequest toObject (String json) {
		QuickRequest request = new QuickRequest();
		try {
			JSONObject jsonObject = new JSONObject(json);
			request.setUserNo(jsonObject.optInt("userNo"));
			// optDouble yields NaN for a missing or non-numeric key, while optInt gives 0 and
			// optBoolean gives false, so an absent coordinate reads back as NaN, not 0.0.
			request.setLatDepart(jsonObject.optDouble("latDepart"));
			request.setLonDepart(jsonObject.optDouble("lonDepart"));
			// optString returns an empty String for a missing key, so a title that was null when
			// toJson ran comes back as an empty String rather than null.
			request.setTitleDepart(jsonObject.optString("titleDepart"));
			request.setLatDest(jsonObject.optDouble("latDest"));
			request.setLonDest(jsonObject.optDouble("lonDest"));
			request.setTitleDest(jsonObject.optString("titleDest"));

			request.setType(jsonObject.optString("type"));
			request.setPayMethod(jsonObject.optString("payMethod"));
			request.setPhone(jsonObject.optString("phone"));
			request.setCredit(jsonObject.optBoolean("credit"));
			request.setPremium(jsonObject.optBoolean("premium"));
			request.setItemType(jsonObject.optString("itemType"));
			
		} catch ( JSONException e) {
			e.printStackTrace();
		}
		return request;
	}

}
