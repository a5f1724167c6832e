/*
 * Shows the screen that confirms a driver's signup. It greets the driver stored in CurrentInfos by
 * name and shows the service center number, which places a call when tapped. The start button
 * marks the driver as assigned and opens the main menu in a fresh task. The back key is ignored.
 */
package com.zenrorix.usavolt_driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.util.PhoneUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;

/**
 * Signup complete Activity
 */
public class AcceptedDriverActivity extends BaseActionBarActivity {
	private Button mBtnStart;
	private TextView mTvMsg1;
	private TextView mTvMsg2;
	private TextView mTvAddr;
	private TextView mTvCenterCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accepted_driver);

		// getName() is called on this object below without a null check, so a driver must already
		// be stored in CurrentInfos before this screen opens.
		Driver driver = CurrentInfos.getInstance().getDriver();

		mTvMsg1 = (TextView) findViewById(R.id.tvMsgAccepted);
		mTvMsg2 = (TextView) findViewById(R.id.tvMsgAcceptedMsg2);
		mTvAddr = (TextView) findViewById(R.id.tvQqAddr);
		mTvCenterCall = (TextView) findViewById(R.id.txt_service_center_call);
		mTvCenterCall.setText(String.format(getString(R.string.service_center_number),
				CurrentInfos.getInstance().getCenterCallNumber()));
		mTvCenterCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneUtils.sendCall(AcceptedDriverActivity.this, CurrentInfos.getInstance()
						.getCenterCallNumber(), true);
			}
		});
		mBtnStart = (Button) findViewById(R.id.btn_start);
		mBtnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CurrentInfos.getInstance().setAssignedDriver(true);

				Intent intent = new Intent(AcceptedDriverActivity.this,
						MainMenuActivity.class);
				// Clearing the task removes the earlier screens, so after this the main menu is
				// the only activity left in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();

			}
		});

		mTvMsg1.setText(String.format(getString(R.string.accepted_driver_msg1),
				driver.getName()));
		// The second message is parsed as HTML, so markup inside that string resource is rendered.
		mTvMsg2.setText(Html.fromHtml(getString(R.string.accepted_driver_msg2)));

		showBackButton(false);
	}

	@Override
	protected void onClickBottomButton() {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected int getHeaderStringResourceId() {
		return R.string.accepted_driver_title;
	}

}
