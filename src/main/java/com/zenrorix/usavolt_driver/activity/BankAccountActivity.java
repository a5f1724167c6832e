/*
 * Shows the current driver's balance and deposit bank details, read once in onCreate from the
 * CurrentInfos singleton. The balance is the driver's paid money followed by the R.string.won
 * text. With no driver, the balance and bank fields keep their layout text. The back button closes
 * the screen.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

public class BankAccountActivity extends Activity {
	private Button mBtnCharge;
	private ImageButton mBtnBack;
	private ListView mListView;
	private LinearLayout mLayoutBankAccountQuestion;
	private TextView mTvDepositBank, mTvDepositAccount, tvBalance;
	private Driver mDriver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_account);

		mDriver = CurrentInfos.getInstance().getDriver();
		
		mTvDepositBank = (TextView) findViewById(R.id.tvDepositBank);
		mTvDepositAccount = (TextView) findViewById(R.id.tvDepositAccount);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		tvBalance = (TextView) findViewById(R.id.txt_balance);
		// String concatenation: paid money 15000 renders as "15000" followed by the won string.
		if(mDriver != null) {
			tvBalance.setText(mDriver.getPaidMoney() + getString(R.string.won));
		}
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLayoutBankAccountQuestion = (LinearLayout) findViewById(R.id.layoutBankAccountQuestion);
		mLayoutBankAccountQuestion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.show(getApplicationContext(), getString(R.string.onDeveloping), Toast.LENGTH_SHORT);
			}
		});

		mBtnCharge = (Button) findViewById(R.id.btnCharge);
		mBtnCharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.show(getApplicationContext(), getString(R.string.onDeveloping), Toast.LENGTH_SHORT);
			}
		});
		mListView = (ListView) findViewById(R.id.lvBankAccount);
		// Bank code and account are set only when both are present, so the two fields are filled
		// together or left as they are in the layout.
		if(mDriver != null && mDriver.getBankCode() != null && mDriver.getBankAccount() != null) {
			mTvDepositBank.setText(mDriver.getBankCode());
			mTvDepositAccount.setText(mDriver.getBankAccount());
		}
	}
}
