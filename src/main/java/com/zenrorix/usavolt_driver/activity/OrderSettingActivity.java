package com.zenrorix.usavolt_driver.activity;

import android.content.Intent;
import android.os.Bundle;

import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.fragment.BaseTabFragment;
import com.zenrorix.usavolt_driver.fragment.OrderDistanceAndPriceSettingFragment;
import com.zenrorix.usavolt_driver.fragment.OrderLocalSettingFragment;

/**
 * Order filter settings: tab 0 departure areas, 1 destination areas, 2 distance, auto accept
 * distance and price. The "index" extra picks the tab, also when the screen is reused.
 */
public class OrderSettingActivity extends BaseTabActivity {

	private OrderLocalSettingFragment mDepartFragment;
	private OrderLocalSettingFragment mDestFragment;
	private OrderDistanceAndPriceSettingFragment mDistanceFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTab(R.string.depart);
		addTab(R.string.dest);
		addTab(R.string.tab_distance_and_price);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The launchers use SINGLE_TOP, so a second launch arrives here instead of onPostCreate.
		// A launch without "index" (the reset button) shows tab 0.
		if (intent != null) {
			setSelection(intent.getIntExtra("index", 0));
		}
	}

	@Override
	public BaseTabFragment getFragment(int index) {
		// Fragments are created on first request and then reused. Every index above 1 maps to the
		// distance and price tab.
		if (index == 0) {
			if (mDepartFragment == null) {
				mDepartFragment = OrderLocalSettingFragment.getInstance(true);
			}
			return mDepartFragment;
		} else if (index == 1) {
			if (mDestFragment == null) {
				mDestFragment = OrderLocalSettingFragment.getInstance(false);
			}
			return mDestFragment;
		}
		if (mDistanceFragment == null) {
			mDistanceFragment = OrderDistanceAndPriceSettingFragment.getInstance();
		}
		return mDistanceFragment;
	}

	@Override
	public void onChangedTab(int tabIndex) {
	}

	@Override
	protected int getHeaderStringResourceId() {
		return R.string.titleOrderSettingActivity;
	}

	@Override
	protected void onClickBottomButton() {
	}
}
