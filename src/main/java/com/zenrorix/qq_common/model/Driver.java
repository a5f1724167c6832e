/*
 * Driver profile and account record, mapped to JSON through its accessors and copied field by
 * field in clone. Besides identity and contact data, it holds bank details, two money balances
 * stored as longs, image paths, daily and lifetime completion and cancel counts, and several
 * flags.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class Driver extends BaseModel {
	private int driverNo;
	private String pass;
	private String name;
	private String phone;
	private String pic;
	private String bankCode;
	private String bankAccount;
	private String email;
	private String created;
	/**
	 * These balances are longs, while DriverBankLog keeps its amounts as ints.
	 */
	private long freeMoney;
	private long paidMoney;
	private String idcardPic;
	private String idcardPicAbsolute;
	private String registrationImgUrl;
	private String bankAccountName;
	private boolean ios;
	private boolean accept;
	private int transType;
	private boolean addOrderWorking;
	private String displayNo;
	private String residentRegistrationImgUrl;
	/**
	 * The field name is capitalized, but JSON still uses residentRegistrationAbsolute, because
	 * Jackson takes the property name from the getter.
	 */
	private String ResidentRegistrationAbsolute;
	private String driverRegistPicAbsolute;
	private String carNum;
	private int todayCompleteCnt = 0;
	private int todayCancelCnt = 0;
	private long cancelCnt;
	private long completeCnt;
	private String insuranceInfo;
	private boolean owncar;
	private String regId;

	/**
	 * Builds a new Driver through the setters instead of calling Object.clone, so no Cloneable is
	 * needed and no CloneNotSupportedException can arise. Every copied field is a primitive or a
	 * String, so the copy shares no mutable state. ios is set to false rather than copied.
	 * addOrderWorking, driverRegistPicAbsolute, cancelCnt and regId are not set, so they keep
	 * their defaults of false, null, 0 and null.
	 */
	@Override
	public Driver clone() {

		Driver driver = new Driver();
		driver.setDriverNo(this.driverNo);
		// phone is read through its getter and the other fields are read directly; here both give
		// the same value.
		driver.setPhone(this.getPhone());
		driver.setPass(this.pass);

		driver.setName(this.name);
		driver.setPic(this.pic);
		driver.setBankCode(this.bankCode);
		driver.setBankAccount(this.bankAccount);
		driver.setFreeMoney(this.freeMoney);
		driver.setPaidMoney(this.paidMoney);
		driver.setIos(false);
		driver.setEmail(this.email);
		driver.setCreated(this.created);
		driver.setIdcardPic(this.idcardPic);
		driver.setAccept(this.accept);
		driver.setTransType(this.transType);
		driver.setIdcardPicAbsolute(this.idcardPicAbsolute);
		driver.setRegistrationImgUrl(this.registrationImgUrl);
		driver.setResidentRegistrationImgUrl(this.residentRegistrationImgUrl);
		driver.setResidentRegistrationAbsolute(this.ResidentRegistrationAbsolute);
		driver.setBankAccountName(this.bankAccountName);
		driver.setCarNum(this.carNum);
		driver.setInsuranceInfo(this.insuranceInfo);
		driver.setCompleteCnt(this.completeCnt);
		driver.setTodayCompleteCnt(this.todayCompleteCnt);
		driver.setTodayCancelCnt(this.todayCancelCnt);
		driver.setOwncar(this.owncar);
		driver.setDisplayNo(this.displayNo);
		return driver;
	}

	public int getDriverNo() {
		return driverNo;
	}

	public void setDriverNo(int driverNo) {
		this.driverNo = driverNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public long getFreeMoney() {
		return freeMoney;
	}

	public void setFreeMoney(long freeMoney) {
		this.freeMoney = freeMoney;
	}

	public long getPaidMoney() {
		return paidMoney;
	}

	public void setPaidMoney(long paidMoney) {
		this.paidMoney = paidMoney;
	}

	/**
	 * clone always sets this to false in the copy, whatever the source holds.
	 */
	public boolean isIos() {
		return ios;
	}

	public void setIos(boolean ios) {
		this.ios = ios;
	}

	public String getIdcardPic() {
		return idcardPic;
	}

	public void setIdcardPic(String idcardPic) {
		this.idcardPic = idcardPic;
	}

	public boolean isAccept() {
		return accept;
	}

	public void setAccept(boolean accept) {
		this.accept = accept;
	}

	public int getTransType() {
		return transType;
	}

	public void setTransType(int transType) {
		this.transType = transType;
	}

	public String getRegistrationImgUrl() {
		return registrationImgUrl;
	}

	public void setRegistrationImgUrl(String registrationImgUrl) {
		this.registrationImgUrl = registrationImgUrl;
	}

	public String getIdcardPicAbsolute() {
		return idcardPicAbsolute;
	}

	public void setIdcardPicAbsolute(String idcardPicAbsolute) {
		this.idcardPicAbsolute = idcardPicAbsolute;
	}

	/**
	 * clone leaves this null in the copy.
	 */
	public String getDriverRegistPicAbsolute() {
		return driverRegistPicAbsolute;
	}

	public void setDriverRegistPicAbsolute(String driverRegistPicAbsolute) {
		this.driverRegistPicAbsolute = driverRegistPicAbsolute;
	}

	public String getCarNum() {
		return carNum;
	}

	public void setCarNum(String carNum) {
		this.carNum = carNum;
	}

	public String getInsuranceInfo() {
		return insuranceInfo;
	}

	public void setInsuranceInfo(String insuranceInfo) {
		this.insuranceInfo = insuranceInfo;
	}

	public String getResidentRegistrationImgUrl() {
		return residentRegistrationImgUrl;
	}

	public void setResidentRegistrationImgUrl(String residentRegistrationImgUrl) {
		this.residentRegistrationImgUrl = residentRegistrationImgUrl;
	}

	public String getResidentRegistrationAbsolute() {
		return ResidentRegistrationAbsolute;
	}

	public void setResidentRegistrationAbsolute(
			String residentRegistrationAbsolute) {
		// No this. is needed here, because the field starts with a capital R and so differs from
		// the parameter name.
		ResidentRegistrationAbsolute = residentRegistrationAbsolute;
	}

	public String getBankAccountName() {
		return bankAccountName;
	}

	public void setBankAccountName(String bankAccountName) {
		this.bankAccountName = bankAccountName;
	}

	/**
	 * clone does not carry this over, so a cloned Driver reports false here.
	 */
	public boolean isAddOrderWorking() {
		return addOrderWorking;
	}

	public void setAddOrderWorking(boolean addOrderWorking) {
		this.addOrderWorking = addOrderWorking;
	}

	/**
	 * Clones keep 0 here, while completeCnt is copied.
	 */
	public long getCancelCnt() {
		return cancelCnt;
	}

	public void setCancelCnt(long cancelCnt) {
		this.cancelCnt = cancelCnt;
	}

	public long getCompleteCnt() {
		return completeCnt;
	}

	public void setCompleteCnt(long completeCnt) {
		this.completeCnt = completeCnt;
	}

	public int getTodayCompleteCnt() {
		return todayCompleteCnt;
	}

	public void setTodayCompleteCnt(int todayCompleteCnt) {
		this.todayCompleteCnt = todayCompleteCnt;
	}

	public int getTodayCancelCnt() {
		return todayCancelCnt;
	}

	public void setTodayCancelCnt(int todayCancelCnt) {
		this.todayCancelCnt = todayCancelCnt;
	}

	public String getDisplayNo() {
		return displayNo;
	}

	public void setDisplayNo(String displayNo) {
		this.displayNo = displayNo;
	}

	public boolean isOwncar() {
		return owncar;
	}

	public void setOwncar(boolean owncar) {
		this.owncar = owncar;
	}

	/**
	 * clone leaves regId null in the copy.
	 */
	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

}
