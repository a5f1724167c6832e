package com.zenrorix.usavolt_driver.activity;

import android.os.Bundle;

import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.fragment.BaseTabFragment;
import com.zenrorix.usavolt_driver.fragment.DriverInfoFragment;
import com.zenrorix.usavolt_driver.fragment.MyDeliveryListFragment;

/**
 * "My info" screen: tab 0 the driver's details, 1 the driver's delivery history.
 */
public class DriverInfoActivity extends BaseTabActivity {

	private DriverInfoFragment mDriverInfoFragment;
	private MyDeliveryListFragment mMyDeliveryListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab(R.string.titleDriverInfoActivity);
		addTab(R.string.tab_my_delivery_list);
	}

	@Override
	public BaseTabFragment getFragment(int index) {
		// Fragments are created on first request and then reused. Every index above 0 maps to the
		// delivery history.
		if (index == 0) {
			if (mDriverInfoFragment == null) {
				mDriverInfoFragment = DriverInfoFragment.getInstance();
			}
			return mDriverInfoFragment;
		}
		if (mMyDeliveryListFragment == null) {
			mMyDeliveryListFragment = new MyDeliveryListFragment();
		}
		return mMyDeliveryListFragment;
	}

	@Override
	public void onChangedTab(int tabIndex) {
	}

	@Override
	protected int getHeaderStringResourceId() {
		return R.string.titleDriverInfoActivity;
	}

	@Override
	protected void onClickBottomButton() {
	}
}
