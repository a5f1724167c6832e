/*
 * Second signup step, where a name and password are added to the Driver received as JSON in the
 * "driver" extra. The base class's next button calls doStartNextActivity, which validates the
 * fields and passes the updated driver as JSON to Signup3Activity. When that step returns
 * RESULT_OK, this one also finishes with RESULT_OK, so success travels back down the signup chain.
 * Field spacing is scaled with convertScaledHeight in onCreate.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import org.apache.commons.lang3.StringUtils;

public class Signup2Activity extends SignupBaseActivity {

	private static final String LOG_TAG = Signup2Activity.class.getSimpleName();

	private EditText mEtSignup2Name;

	private EditText mEtSignup2Pass;

	private EditText mEtSignup2PassConfirm;

	private Button mBtnSignup2Region;

	private Driver mDriver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup2);

		mEtSignup2Name = (EditText) findViewById(R.id.etSignup2Name);
		LinearLayout.LayoutParams paramSignup2Name = (LinearLayout.LayoutParams) mEtSignup2Name.getLayoutParams();
		// The top margin is scaled from 30, and requestLayout applies the changed params.
		paramSignup2Name.topMargin = convertScaledHeight(30.0f);
		mEtSignup2Name.requestLayout();
		mEtSignup2Name.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key code is checked, so both the down and the up Enter events are
				// consumed. Enter hides the keyboard instead of reaching the field.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEtSignup2Name.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});

		mEtSignup2Pass = (EditText) findViewById(R.id.etSignup2Pass);
		LinearLayout.LayoutParams paramSignup2Pass = (LinearLayout.LayoutParams) mEtSignup2Pass.getLayoutParams();
		paramSignup2Pass.topMargin = convertScaledHeight(30.0f);
		mEtSignup2Pass.requestLayout();
		mEtSignup2Pass.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEtSignup2Pass.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});

		// Unlike the two fields above, the confirm field has no Enter handler.
		mEtSignup2PassConfirm = (EditText) findViewById(R.id.etSignup2Pass2);
		LinearLayout.LayoutParams paramSignup2PassConfirm = (LinearLayout.LayoutParams) mEtSignup2PassConfirm
				.getLayoutParams();
		paramSignup2PassConfirm.topMargin = convertScaledHeight(30.0f);
		mEtSignup2PassConfirm.requestLayout();

		mBtnSignup2Region = (Button) findViewById(R.id.btnSignup2Region);
		LinearLayout.LayoutParams paramSignup2Region = (LinearLayout.LayoutParams) mBtnSignup2Region.getLayoutParams();
		paramSignup2Region.height = convertScaledHeight(125.0f);
		mBtnSignup2Region.requestLayout();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("driver")) {
			String driverJson = bundle.getString("driver");
			// If the extra is missing, mDriver stays null and doStartNextActivity does nothing.
			mDriver = JacksonUtils.toObject(driverJson, Driver.class);
		}

		mBtnSignup2Region.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The region button only shows the onDeveloping toast; no region is stored on the
				// driver.
				ToastUtil.show(Signup2Activity.this, R.string.onDeveloping, Toast.LENGTH_SHORT);
			}
		});

		showSetpNavigationBar(true);
		showNextButton(true);
	}

	private void showAlertDialog(String message) {
		showOkDialog(R.string.title_alert_critical_item, message, null);
	}

	@Override
	protected void doStartNextActivity() {
		// With no driver, tapping next does nothing and shows no message.
		if (mDriver != null) {
			if (mEtSignup2Name.getText().toString().trim().length() == 0) {
				ToastUtil.show(this.getApplicationContext(), getString(R.string.alert_critical_name), Toast.LENGTH_SHORT);
				return;
			} else {
				String enteredPass = mEtSignup2Pass.getText().toString().trim();
				// The password needs at least 6 characters after trimming, as it is stored, and
				// both fields must match exactly.
				if (StringUtils.isEmpty(enteredPass) || enteredPass.length() < 6) {
	                ToastUtil.show(this.getApplicationContext(), getString(R.string.alert_enter_pass), Toast.LENGTH_SHORT);
	                return;
				} else if (StringUtils.isEmpty(mEtSignup2PassConfirm.getText().toString()) 
					|| mEtSignup2PassConfirm.length() < 6) {
					ToastUtil.show(this.getApplicationContext(), getString(R.string.alert_enter_pass2), Toast.LENGTH_SHORT);
                    return;
				} else if (!mEtSignup2Pass.getText().toString().equals(mEtSignup2PassConfirm.getText().toString())) {
				    ToastUtil.show(this.getApplicationContext(), getString(R.string.alert_miss_pass), Toast.LENGTH_SHORT);
				    return;
				} else {
					// The name is stored untrimmed, while the password is stored trimmed.
					String name = mEtSignup2Name.getText().toString();
					String pass = mEtSignup2Pass.getText().toString().trim();
					mDriver.setName(name);
					mDriver.setPass(pass);
					Intent intent = new Intent(this, Signup3Activity.class);
					intent.putExtra("driver", mDriver.toJsonString());
					startActivityForResult(intent, Common.ActCode.ACTIVITY_SIGNUP3);
				}				
			}
		}
	}
	
	@Override
	protected SetupViewHolder getLeftStepResourceHolder() {
		return new SignupBaseActivity.SetupViewHolder(R.drawable.one_on, R.string.input_information);
	}

	@Override
	protected SetupViewHolder getRightStepResourceHolder() {
		return new SignupBaseActivity.SetupViewHolder(R.drawable.two, R.string.step_two);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK closes this step; a cancelled Signup3Activity leaves the user here with
		// the fields still filled in.
		if (requestCode == Common.ActCode.ACTIVITY_SIGNUP3) {
			if (resultCode == RESULT_OK) {
				this.setResult(Activity.RESULT_OK);
				this.finish();
			}
		}
	}

	@Override
	protected int getHeaderStringResourceId() {
		return R.string.titleSignup2Activity;
	}

}
