/*
 * Collects bank account details as the last signup step and sends the driver to the signup API.
 * The driver arrives as JSON in the "driver" intent extra and is parsed once in onResume. Text
 * watchers and the spinner listener tick one checkbox per field, and the next button submits only
 * when all three are ticked. The do-later button submits without name or account number. On
 * success the returned driver is stored in CurrentInfos and preferences and Signup4Activity starts
 * for a result; an OK result from it finishes this screen with OK too.
 */
package com.zenrorix.usavolt_driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.adapter.BankAdapter;
import com.zenrorix.usavolt_driver.common.Bank;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Account 정보 입력
 */
public class AccountActivity extends SignupBaseActivity implements View.OnFocusChangeListener {

	private static final String LOG_TAG = "AccountActivity";

	private ScrollView mSvAccount;

	private CheckBox mChkName;
	private CheckBox mChkBank;
	private CheckBox mChkAccountNum;

	private EditText mEtName;
	private EditText mEtAccountNum;
	private Spinner mSpiBank;
	/**
	 * This stays null until onResume parses the intent extra. Both submit paths do nothing while
	 * it is null.
	 */
	private Driver mDriver = null;
	/**
	 * Holds the code of the last bank chosen in the spinner. Choosing the first entry unticks the
	 * bank box but leaves this value as it was.
	 */
	private String tmpBankCode;
	private Button mBtnDoLater; // button for doing it later. 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account);

		init();
		setTitleText(R.string.titleAccountActivity);

		String okay = getString(R.string.okay);
		String space = getString(R.string.space);
		String step = getString(R.string.threeOfThree);
		// The label is built by joining three strings, in the form okay, then space, then step.
		getNextButton().setText(okay + space + step);
	}

	public void init() {
		mSvAccount = (ScrollView) findViewById(R.id.svAccount);
		mEtName = (EditText) findViewById(R.id.etName);
		mEtAccountNum = (EditText) findViewById(R.id.etAccountNum);
		mEtAccountNum.setInputType(InputType.TYPE_CLASS_NUMBER); // numeric only
		mEtAccountNum.setFilters(CommonUtils.getNumbericFilter(-1));
		mEtName.setOnFocusChangeListener(this);
		mEtAccountNum.setOnFocusChangeListener(this);

		// check box
		mChkName = (CheckBox) findViewById(R.id.chkName);
		mChkBank = (CheckBox) findViewById(R.id.chkBank);
		mChkAccountNum = (CheckBox) findViewById(R.id.chkAccountNum);

		mSpiBank = (Spinner) findViewById(R.id.spiBank);
		
		mBtnDoLater = (Button) findViewById(R.id.btnDoLater);
		mBtnDoLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Do later skips the checkboxes: name and account number are cleared, the bank
				// code is left as is, and signup is sent right away. If no driver came with the
				// intent, the tap does nothing.
				if (mDriver == null) {
					return;
				}
				mDriver.setBankAccountName(null);
				mDriver.setBankAccount(null);
				requestSignupApi(mDriver);
			}
		});

		String[] bankNameArray = getResources().getStringArray(
				R.array.bank_name_array);
		final String[] bankCodes = getResources().getStringArray(
				R.array.bank_code_array);
		// the selected bank code is kept in OnItemSelectedListener

		ArrayList<Bank> bank = new ArrayList<Bank>();
		// Names and codes are paired by index, so bank_code_array needs at least as many entries
		// as bank_name_array.
		for (int i = 0; i < bankNameArray.length; i++) {
			bank.add(new Bank(bankNameArray[i], bankCodes[i]));
		}
		// init runs from onCreate, before onResume loads the driver, so the adapter receives a
		// null driver here.
		BankAdapter bankAdapter = new BankAdapter(this,
				android.R.layout.simple_dropdown_item_1line, bank, mDriver);
		mSpiBank.setAdapter(bankAdapter);

		mEtName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Two or more characters tick the name box. For example "Al" ticks it and "A"
				// clears it.
				if (mEtName.getText().toString().length() >= 2
						&& mChkName != null) {
					mChkName.setChecked(true);
				} else {
					mChkName.setChecked(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mEtAccountNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The account number needs at least six digits. "123456" ticks the box and "12345"
				// clears it.
				if (mEtAccountNum.getText().toString().length() >= 6
						&& mChkAccountNum != null) {
					mChkAccountNum.setChecked(true);
				} else {
					mChkAccountNum.setChecked(false);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mSpiBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 counts as no choice. Picking position 3, for example, ticks the box
				// and stores bankCodes[3].
				if (position != 0 && mChkBank != null) {
					mChkBank.setChecked(true);
					tmpBankCode = bankCodes[position];
				} else {
					mChkBank.setChecked(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// load driver data from intent
		Bundle extras = getIntent().getExtras();
		// The extra is parsed only while mDriver is null, so later resumes keep the same object
		// and any bank fields already set on it.
		if (mDriver == null) {
			if (extras != null && extras.containsKey("driver")) {
				String json = extras.getString("driver");
				mDriver = JacksonUtils.toObject(json, Driver.class);
			}
			if (mDriver != null) {
				if (mDriver.getName() != null) {
					if (mEtName != null) {
						mEtName.setText(mDriver.getName());
						// Moves the cursor to the end of the prefilled name.
						mEtName.setSelection(mDriver.getName().length());
					}
				}
			}
		}
	}

	@Override
	protected int getHeaderStringResourceId() {
		return 0;
	}

	@Override
	protected void doStartNextActivity() {
		// If the driver or any of these views is missing, the tap does nothing.
		if (mDriver != null && mChkName != null && mChkBank != null
				&& mChkAccountNum != null && mEtName != null && mEtAccountNum != null) {
			if (mChkName.isChecked() && mChkBank.isChecked()
					&& mChkAccountNum.isChecked()) {
				mDriver.setBankAccountName(mEtName.getText().toString());
				mDriver.setBankCode(tmpBankCode);
				mDriver.setBankAccount(mEtAccountNum.getText().toString());

				requestSignupApi(mDriver);

			} else {
				// show the user which item is not checked
				String property = null;
				if (mChkName.isChecked() == false) {
					property = getString(R.string.personalDataName);
				} else if (mChkName.isChecked() == false) {
					property = getString(R.string.personalDataName);
				} else if (mChkBank.isChecked() == false) {
					property = getString(R.string.bank);
				} else if (mChkAccountNum.isChecked() == false) {
					property = getString(R.string.accountNumber);
				}
				if (property != null) {
					// Builds the toast text from the name of the first unticked item, a space
					// string, and the alert text.
					String msg = property + getString(R.string.space)
							+ getString(R.string.alertCheckItem);
					ToastUtil.show(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				}

			}
		}

	}

	@Override
	protected SetupViewHolder getLeftStepResourceHolder() {
		return null;
	}

	@Override
	protected SetupViewHolder getRightStepResourceHolder() {
		return null;
	}

	// After tap on edit area, scroll to it.
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The cast needs each edit field's parent to be a LinearLayout. The y position is read
		// when focus changes and is used later by the delayed scroll.
		final int currentY = ((LinearLayout) v.getParent()).getTop();

		if (hasFocus) {
			// The scroll is posted to the view and runs about 100 ms later on the UI thread.
			mSvAccount.postDelayed(new Runnable() {
				public void run() {
					mSvAccount.smoothScrollTo(0, currentY);
				}
			}, 100);

		}
	}

	// SignUp -> save driver and login state -> next step
	private void requestSignupApi(final Driver driver) {
		if (driver == null) {
			return;
		}

		try {
			String url = Common.Api.SIGNUP_DRIVER;

			// set registration ID
			driver.setRegId(CurrentInfos.getInstance().getRedId());

			JSONObject jsonObject = new JSONObject(driver.toJsonString());

			// The login flag is cleared before sending. It becomes true again only on a successful
			// response, so a rejected or failed request leaves it false.
			PreferenceUtil.instance(getApplicationContext()).setIsLogin(false);

			CustomJsonObjectRequest signupDriverReq = new CustomJsonObjectRequest(
					url, jsonObject,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							LogUtils.i(LOG_TAG, "Response: " + response.toString());

							// A missing "success" key reads as false and is handled as a
							// rejection.
							boolean success = response.optBoolean("success");
							String json = response.optString("driver");

							if (success) {
								Driver signedDriver = JacksonUtils.toObject(json, Driver.class);
								// The password from the driver that was submitted is copied onto
								// the returned driver before it is stored.
								signedDriver.setPass(driver.getPass());
								CurrentInfos.getInstance().setDriver(signedDriver);
								CurrentInfos.getInstance().setCheckedSafetyDelviery(
										true);

								// Only the transport flag that matches the returned type is set.
								// Any other value sets none.
								switch (signedDriver.getTransType()) {
								case Common.TransType.BIKE:
									CurrentInfos.getInstance().setBikeChecked(true);
									break;
								case Common.TransType.LABO:
									CurrentInfos.getInstance().setLaboChecked(true);
									break;
								case Common.TransType.DAMAS:
									CurrentInfos.getInstance().setDamasChecked(true);
									break;
								case Common.TransType.PUBLIC:
									CurrentInfos.getInstance()
											.setPublicChecked(true);
									break;
								default:
									break;
								}

								PreferenceUtil.instance(getApplicationContext())
										.putDriver(signedDriver.toJsonString());
								PreferenceUtil.instance(getApplicationContext())
										.setIsLogin(true);

								moveActivity(signedDriver);
							} else {
								// When the response has no "reason", the already-registered-phone
								// message is shown instead.
								String reason = response.optString("reason",
										getString(R.string.alert_already_phone));
								ToastUtil.show(AccountActivity.this, reason,
										Toast.LENGTH_SHORT);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A network or server error only logs and shows a toast. The screen
							// stays open and the login flag stays false.
							VolleyLog.e("Error: ", error.getMessage());
							ToastUtil.show(AccountActivity.this,
									R.string.error_server_connect, Toast.LENGTH_SHORT);
						}
					});

			// Adding request to request queue
			GlobalData.getInstance().addToRequestQueue(signupDriverReq);
		} catch (Exception e) {
			// Any exception while building the JSON or the request is printed, and no request is
			// queued.
			e.printStackTrace();
		}
	}

	private void moveActivity(Driver driver) {
		Intent nextIntent = new Intent(this, Signup4Activity.class);
		nextIntent.putExtra("driver", driver.toJsonString());
		// The result comes back through onActivityResult under the ACTIVITY_SIGNUP4 code.
		startActivityForResult(nextIntent, Common.ActCode.ACTIVITY_SIGNUP4);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from Signup4Activity closes this screen. Any other result leaves the
		// user here.
		if (requestCode == Common.ActCode.ACTIVITY_SIGNUP4) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}

	}

	/**
	 * Key used for the bank code in the saved instance state.
	 */
	private String BANK_CODE = "bankCode";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the driver's bank code is saved, and only when a driver has been loaded.
		if (mDriver != null) {
			outState.putString(BANK_CODE, mDriver.getBankCode());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (mDriver != null) {
			// The restored code is applied only if this instance already holds a driver object.
			mDriver.setBankCode(savedInstanceState.getString(BANK_CODE));
		}
	}
}
