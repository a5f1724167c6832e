/*
 * Holds one day's settlement figures as int fields on a BaseModel, each with a getter and a
 * setter. Fare amounts and fare counts are split into cash and card pairs. getTotalCount and
 * getTotalAmount are the only methods that derive a value, and they do it by summing those pairs
 * through the getters.
 */
package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

/**
 *@Description: 일정산 데이터
 */

public class OneDayDeposit extends BaseModel {
	/**
	 * fareCash and fareCard are amounts, and fareCashCount and fareCardCount are the matching
	 * counts; only these four fields feed the totals below.
	 */
	private int fareCash;
	private int fareCashCount;
	private int fareCard;
	private int fareCardCount;

	/**
	 * The remaining income, fee, bank and balance fields are stored as given; no method here
	 * combines them or checks them against each other.
	 */
	private int todayIncome;
	private int yesterdayMoney;

	private int creditIncome;
	private int bonus;
	private int totalVat;

	private int cancelFee;
	private int bankDeposit;
	private int bankWithdraw;
	private int totalBalance;

	private int etcFee;
	private int cardIncome;
	
	public int getFareCashCount() {
		return fareCashCount;
	}
	public void setFareCashCount(int fareCashCount) {
		this.fareCashCount = fareCashCount;
	}
	public int getFareCash() {
		return fareCash;
	}
	public void setFareCash(int fareCash) {
		this.fareCash = fareCash;
	}
	public int getFareCardCount() {
		return fareCardCount;
	}
	public void setFareCardCount(int fareCardCount) {
		this.fareCardCount = fareCardCount;
	}
	public int getFareCard() {
		return fareCard;
	}
	public void setFareCard(int fareCard) {
		this.fareCard = fareCard;
	}
	
	/**
	 * Adds the cash and card counts, e.g. 3 cash plus 5 card gives 8; int addition wraps without
	 * error if the sum passes Integer.MAX_VALUE.
	 */
	public int getTotalCount () {
		return getFareCashCount() + getFareCardCount();
	}
	
	/**
	 * Adds fareCash and fareCard, e.g. 12000 + 8000 = 20000; cardIncome, creditIncome and the
	 * other income fields are not part of this sum.
	 */
	public int getTotalAmount () {
		return getFareCash() + getFareCard();
	}
	public int getTodayIncome() {
		return todayIncome;
	}
	public void setTodayIncome(int todayIncome) {
		this.todayIncome = todayIncome;
	}
	public int getYesterdayMoney() {
		return yesterdayMoney;
	}
	public void setYesterdayMoney(int yesterdayMoney) {
		this.yesterdayMoney = yesterdayMoney;
	}
	public int getCreditIncome() {
		return creditIncome;
	}
	public void setCreditIncome(int creditIncome) {
		this.creditIncome = creditIncome;
	}
	public int getBonus() {
		return bonus;
	}
	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
	public int getTotalVat() {
		return totalVat;
	}
	public void setTotalVat(int totalVat) {
		this.totalVat = totalVat;
	}
	public int getCancelFee() {
		return cancelFee;
	}
	public void setCancelFee(int cancelFee) {
		this.cancelFee = cancelFee;
	}
	public int getBankDeposit() {
		return bankDeposit;
	}
	public void setBankDeposit(int bankDeposit) {
		this.bankDeposit = bankDeposit;
	}
	public int getBankWithdraw() {
		return bankWithdraw;
	}
	public void setBankWithdraw(int bankWithdraw) {
		this.bankWithdraw = bankWithdraw;
	}
	public int getTotalBalance() {
		return totalBalance;
	}
	public void setTotalBalance(int totalBalance) {
		this.totalBalance = totalBalance;
	}
	public int getEtcFee() {
		return etcFee;
	}
	public void setEtcFee(int etcFee) {
		this.etcFee = etcFee;
	}
	public int getCardIncome() {
		return cardIncome;
	}
	public void setCardIncome(int cardIncome) {
		this.cardIncome = cardIncome;
	}
	
	

}
