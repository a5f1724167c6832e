package com.zenrorix.usavolt_driver.activity;

import android.os.Bundle;

import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.fragment.BaseTabFragment;
import com.zenrorix.usavolt_driver.fragment.CalculateOneDayFragment;
import com.zenrorix.usavolt_driver.fragment.DepositAndWithdrawFragment;
import com.zenrorix.usavolt_driver.fragment.DepositWithdrawLogFragment;

/**
 * Settlement screen: tab 0 the day's settlement, 1 deposit and withdraw, 2 the deposit and
 * withdraw history.
 */
public class DriverCalculateActivity extends BaseTabActivity {

	private CalculateOneDayFragment mOneDayFragment;
	private DepositAndWithdrawFragment mDepositAndWithdrawFragment;
	private DepositWithdrawLogFragment mLogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab(R.string.tab_calculate_one_day);
		addTab(R.string.tab_deposit_and_withdraw);
		addTab(R.string.tab_deposit_withdraw_log);
	}

	@Override
	public BaseTabFragment getFragment(int index) {
		// Fragments are created on first request and then reused. Every index above 1 maps to the
		// history tab.
		if (index == 0) {
			if (mOneDayFragment == null) {
				mOneDayFragment = new CalculateOneDayFragment();
			}
			return mOneDayFragment;
		} else if (index == 1) {
			if (mDepositAndWithdrawFragment == null) {
				mDepositAndWithdrawFragment = new DepositAndWithdrawFragment();
			}
			return mDepositAndWithdrawFragment;
		}
		if (mLogFragment == null) {
			mLogFragment = new DepositWithdrawLogFragment();
		}
		return mLogFragment;
	}

	@Override
	public void onChangedTab(int tabIndex) {
	}

	@Override
	protected int getHeaderStringResourceId() {
		return R.string.titleDriverCalculateActivity;
	}

	@Override
	protected void onClickBottomButton() {
	}
}
