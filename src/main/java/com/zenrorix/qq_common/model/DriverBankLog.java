/*
 * One entry of a driver's money log: a sequence number, the driver number, free and paid amounts,
 * the resulting balance, a numeric reason with its text, and a creation string.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

public class DriverBankLog extends BaseModel {
	int seq;
	int driverNo;
	/**
	 * These amounts are ints, narrower than the long balances on Driver, so values above
	 * 2147483647 cannot be held.
	 */
	int freeMoney;
	int paidMoney;
	int driverBalance;
	/**
	 * reason and reasonStr are set separately, and nothing here keeps them in step.
	 */
	int reason;
	String created;
	String reasonStr;

	public String getReasonStr() {
		return reasonStr;
	}

	public void setReasonStr(String reasonStr) {
		this.reasonStr = reasonStr;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public int getReason() {
		return reason;
	}

	public void setReason(int reason) {
		this.reason = reason;
	}

	public int getPaidMoney() {
		return paidMoney;
	}

	public void setPaidMoney(int paidMoney) {
		this.paidMoney = paidMoney;
	}

	public int getFreeMoney() {
		return freeMoney;
	}

	public void setFreeMoney(int freeMoney) {
		this.freeMoney = freeMoney;
	}

	public int getDriverNo() {
		return driverNo;
	}

	public void setDriverNo(int driverNo) {
		this.driverNo = driverNo;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getDriverBalance() {
		return driverBalance;
	}

	public void setDriverBalance(int driverBalance) {
		this.driverBalance = driverBalance;
	}

}
