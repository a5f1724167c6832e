/*
 * Action-bar screen with an empty bottom-button handler and a header resource id of 0.
 */
package com.zenrorix.usavolt_driver.activity;

public class SettingsActivity extends BaseActionBarActivity {

	@Override
	protected void onClickBottomButton() {
	}

	@Override
	protected int getHeaderStringResourceId() {
		return 0;
	}
}
