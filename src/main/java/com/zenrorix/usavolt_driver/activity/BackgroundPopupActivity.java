/*
 * Pops up a two-button alert over the lock screen about an order, which arrives as "quick" JSON
 * plus a title and message. checkBundle parses these from launch extras, new intents and saved
 * state into shared fields. onStart closes the popup if no order was parsed, and onResume copies
 * the title and message into the text views. OK clears the canceled-order notification and opens
 * the delivery screen that matches the driver's transport type; Cancel just closes.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;

import org.apache.commons.lang3.StringUtils;

public class BackgroundPopupActivity extends BaseActivity {
	private TextView mTxtTitle, mTxtMsg;
	private Button mBtnOk, mBtnCancel;
	private Quick mQuick;
	private String title, message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// These flags wake the screen, show the window above the keyguard and keep the screen on
		// while the popup is open.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				);
		
		setContentView(R.layout.activity_cancel_order_popup);

		Bundle savedBundle = savedInstanceState == null ? (getIntent() == null ? null : getIntent().getExtras()) : savedInstanceState.getBundle("saved_bundle");
		checkBundle(savedBundle);
		
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mTxtMsg = (TextView) findViewById(R.id.txt_message);
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no current driver the click returns without closing the popup. PUBLIC
				// drivers go to CloudDeliveryActivity and all others to DeliveryActivity; NEW_TASK
				// with CLEAR_TOP removes activities above an existing instance of the target.
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(Common.Notification.NOTICE_CANCELED_ID);
				
				Driver driver = CurrentInfos.getInstance().getDriver();
				if(driver == null) return;
				
				Intent intent;
				if(driver.getTransType() == Common.TransType.PUBLIC){
					intent = new Intent(BackgroundPopupActivity.this, CloudDeliveryActivity.class);
				}else{
					intent = new Intent(BackgroundPopupActivity.this, DeliveryActivity.class);
				}
				intent.putExtra("quick", mQuick.toJsonString());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * A repeated delivery to a running popup replaces the fields, and the onResume that follows
	 * shows the new title and message.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		if (intent != null) {
			checkBundle(intent.getExtras());
		}
	}
	
	/**
	 * Runs after onCreate, so a launch whose "quick" extra is missing, empty or unparsable closes
	 * at once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(mQuick == null) {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		mTxtTitle.setText(title);
		mTxtMsg.setText(message);
	}

	/**
	 * A blank or unparsable quick leaves mQuick as it was. Title and message are always
	 * overwritten and become null when their keys are absent.
	 */
	private void checkBundle(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		String quickJson = bundle.getString("quick");
		if (StringUtils.isNotEmpty(quickJson)) {
			try {
				mQuick = JacksonUtils.toObject(quickJson, Quick.class);
			} catch (Exception e) {
			}
		}
		title = bundle.getString("title");
		message = bundle.getString("message");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Nothing is saved without an order, so a recreated popup then finds no quick and finishes
		// in onStart.
		if (mQuick != null) {
			Bundle bundle = new Bundle();
			bundle.putString("quick", mQuick.toJsonString());
			bundle.putString("title", title);
			bundle.putString("message", message);
			outState.putBundle("saved_bundle", bundle);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// onCreate already parsed this same saved bundle, so parsing it again yields the same
		// values.
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			Bundle savedBundle = savedInstanceState.getBundle("saved_bundle");
			checkBundle(savedBundle);
		}
	}
}
