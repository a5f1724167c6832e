/*
 * Shows the add-bank-account layout inside the signup screen frame. Its next action does nothing,
 * it returns 0 as the header id, and it gives no step holders on either side.
 */
package com.zenrorix.usavolt_driver.activity;

import android.os.Bundle;

import com.zenrorix.usavolt_driver.R;

public class AddBankAccountActivity extends SignupBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_account);
	}
	
	@Override
	protected int getHeaderStringResourceId() {
		return 0;
	}

	@Override
	protected void doStartNextActivity() {

	}

	@Override
	protected SetupViewHolder getLeftStepResourceHolder() {
		return null;
	}

	@Override
	protected SetupViewHolder getRightStepResourceHolder() {
		return null;
	}

}
