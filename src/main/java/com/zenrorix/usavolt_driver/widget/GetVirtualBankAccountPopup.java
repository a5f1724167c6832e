/*
 * A form dialog built on CustomDialog that collects a bank choice, account number, depositor name,
 * paid amount and payment date, then hands them to an OnBankInfoListener once OK passes
 * validation. The constructor inflates the form and seeds the stored date with today.
 * showWithdrawDialog must run next: it loads the bank spinner from two parallel resource arrays,
 * prefills the name from the Driver and shows the window. Spinner selection writes bSelectedBank
 * and tmpBankCode, which onClick reads later. Focus and touch listeners swap yellow and gray
 * frames to mark the active field, and the date picker writes back into mYears/mMonth/mDay before
 * the label is rebuilt.
 */
package com.zenrorix.usavolt_driver.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.adapter.BankAdapter;
import com.zenrorix.usavolt_driver.common.Bank;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;

public class GetVirtualBankAccountPopup extends CustomDialog {
	
	/**
	 * Set in showWithdrawDialog to the name whose code equals the driver's saved bank code, or
	 * null when no code matches.
	 */
	private String bankName;
	/**
	 * Parallel to the bank name array, so a spinner position indexes straight into it; position 0
	 * is treated as "nothing chosen".
	 */
	private String[] bankCodes;

	private OnBankInfoListener mBankInfoListener;

	private View customView;
    private LinearLayout mLayoutEtAccountNum;
    private LinearLayout mLayoutEtAccountName;
    private LinearLayout mLayoutEtPaidMoney;
    private LinearLayout mLayoutPayDate;
    private LinearLayout mLayoutSpiBank;
	private EditText mEtAccountNum;
	private EditText mEtAccountName;
	private EditText mEtPaidMoney;
	private Spinner mSpiBank;
	private TextView mTxtPayDate;
	/**
	 * True only while the spinner sits on a position other than 0; OK is refused while it is
	 * false.
	 */
	private boolean bSelectedBank;
	/**
	 * Code at the last non-zero spinner position, passed to the listener on OK; it is not cleared
	 * when the user goes back to position 0, but bSelectedBank then blocks OK.
	 */
	private String tmpBankCode;
	// mMonth는 1~12 범위로 보관
	private int mYears, mMonth, mDay;

	/**
	 * "0000" pads the year to four digits and "00" pads month and day to two, e.g. month 3 becomes
	 * "03", so setDate yields the same yyyyMMdd shape as the initial label.
	 */
	private DecimalFormat yearDecimalFormat = new DecimalFormat("0000");
	private DecimalFormat dayDecimalFormat = new DecimalFormat("00");
	/**
	 * DatePicker reports a 0-based month, so 1 is added to keep mMonth in its 1–12 range before
	 * the label is refreshed.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
            mYears = years;
            mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			setDate();
		}
	};
	
	/**
	 * Stays null until showWithdrawDialog; until then spinner selections record no bank code.
	 */
	private Driver mDriver;

	/**
	 * The base constructor must run first because initLayout adds the form to mContainer from
	 * CustomDialog.
	 */
	public GetVirtualBankAccountPopup(Context context) {
		super(context);
		initLayout();
		mTxtTitle.setText(mContext.getString(R.string.depositTitle));
        mTxtTitle.setTextSize(20);
		mTitleIcon.setVisibility(View.GONE);
		mMsgLayout.setVisibility(View.GONE);
		mBtnOk.setText(R.string.progress);
		mBtnCancel.setText(R.string.cancel);
		GregorianCalendar gCalendar = new GregorianCalendar();
		gCalendar.setTimeInMillis(System.currentTimeMillis());
		mYears = gCalendar.get(GregorianCalendar.YEAR);
		// Calendar months are 0-based, so 1 is added to match the 1–12 range used by setDate and
		// the picker.
		mMonth = gCalendar.get(GregorianCalendar.MONTH) + 1;
		mDay = gCalendar.get(GregorianCalendar.DAY_OF_MONTH);
	}

	/**
	 * The listeners below refer to views assigned later in this method; that works because they
	 * fire only on user events after initLayout returns.
	 */
	public void initLayout() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customView = inflater.inflate(R.layout.custom_virtual_bank_dialog_layout, null);

		mLayoutEtAccountNum = (LinearLayout) customView.findViewById(R.id.layoutEtAccountNum);
		mLayoutEtAccountName = (LinearLayout) customView.findViewById(R.id.layoutEtAccountName);
		mLayoutEtPaidMoney = (LinearLayout) customView.findViewById(R.id.layoutEtPaidMoney);
		mLayoutPayDate = (LinearLayout) customView.findViewById(R.id.layoutTxtDate);
		mLayoutSpiBank = (LinearLayout) customView.findViewById(R.id.layoutSpiBank);

		mSpiBank = (Spinner) customView.findViewById(R.id.spiBank);
		mSpiBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Position 0 is the placeholder entry; any other position counts as a real bank.
				if(position != 0) {
					bSelectedBank = true;

					// Both are null before showWithdrawDialog, so a selection event fired while
					// the adapter is first set records no code.
					if (mDriver != null && bankCodes != null) {
						tmpBankCode = bankCodes[position];
					}
				}else{
					bSelectedBank = false;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Touching the spinner highlights its frame and makes the text fields and date label
		// non-focusable, so no field keeps focus while the dropdown is used; returning false lets
		// the spinner still handle the touch.
		mSpiBank.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mLayoutSpiBank.setBackgroundResource(R.drawable.popup_yellow_rect_bg);
				mLayoutEtAccountNum.setBackgroundResource(R.drawable.popup_gray_rect_bg);
				mLayoutEtAccountName.setBackgroundResource(R.drawable.popup_gray_rect_bg);
				mLayoutEtPaidMoney.setBackgroundResource(R.drawable.popup_gray_rect_bg);
				mLayoutPayDate.setBackgroundResource(R.drawable.popup_gray_rect_bg);
				mEtAccountNum.setFocusable(false);
				mEtAccountName.setFocusable(false);
				mEtPaidMoney.setFocusable(false);
				mTxtPayDate.setFocusable(false);
				mEtAccountNum.setFocusableInTouchMode(false);
				mEtAccountName.setFocusableInTouchMode(false);
				mEtPaidMoney.setFocusableInTouchMode(false);
				mTxtPayDate.setFocusableInTouchMode(false);
				return false;
			}
		});

		mEtAccountNum = (EditText) customView.findViewById(R.id.etAccountNum);
        mEtAccountNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
				// Only the view gaining focus repaints the frames; losing focus changes nothing.
				if(!hasFocus)
					return;
				mLayoutSpiBank.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountNum.setBackgroundResource(R.drawable.popup_yellow_rect_bg);
                mLayoutEtAccountName.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtPaidMoney.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutPayDate.setBackgroundResource(R.drawable.popup_gray_rect_bg);
            }
        });
		// Restores touch focusability to the three edit fields that a spinner touch removed;
		// returning false keeps normal text editing.
		mEtAccountNum.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEtAccountNum.setFocusableInTouchMode(true);
				mEtAccountName.setFocusableInTouchMode(true);
				mEtPaidMoney.setFocusableInTouchMode(true);
				return false;
			}
		});

		mEtAccountName = (EditText) customView.findViewById(R.id.etAccountName);
        mEtAccountName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
					return;
				mLayoutSpiBank.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountNum.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountName.setBackgroundResource(R.drawable.popup_yellow_rect_bg);
                mLayoutEtPaidMoney.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutPayDate.setBackgroundResource(R.drawable.popup_gray_rect_bg);
            }
        });
		mEtAccountName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEtAccountNum.setFocusableInTouchMode(true);
				mEtAccountName.setFocusableInTouchMode(true);
				mEtPaidMoney.setFocusableInTouchMode(true);
				return false;
			}
		});

		mEtPaidMoney = (EditText) customView.findViewById(R.id.etPaidMoney);
        mEtPaidMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
					return;
				mLayoutSpiBank.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountNum.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountName.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtPaidMoney.setBackgroundResource(R.drawable.popup_yellow_rect_bg);
                mLayoutPayDate.setBackgroundResource(R.drawable.popup_gray_rect_bg);
            }
        });
		mEtPaidMoney.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEtAccountNum.setFocusableInTouchMode(true);
				mEtAccountName.setFocusableInTouchMode(true);
				mEtPaidMoney.setFocusableInTouchMode(true);
				return false;
			}
		});

        mTxtPayDate = (TextView) customView.findViewById(R.id.txtPayDate);
        mTxtPayDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
					return;
				mLayoutSpiBank.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountNum.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtAccountName.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutEtPaidMoney.setBackgroundResource(R.drawable.popup_gray_rect_bg);
                mLayoutPayDate.setBackgroundResource(R.drawable.popup_yellow_rect_bg);
            }
        });
		mTxtPayDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The date label itself is not made focusable again here, so after a spinner touch
				// its frame is no longer highlighted through focus.
				mEtAccountNum.setFocusableInTouchMode(true);
				mEtAccountName.setFocusableInTouchMode(true);
				mEtPaidMoney.setFocusableInTouchMode(true);
				return false;
			}
		});
        // Opens a picker seeded from the stored date, converting the 1-based mMonth back to the
        // picker's 0-based month.
        mTxtPayDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // DatePickerDialog는 0부터 시작하는 월을 사용
                DatePickerDialog datePickerDialog =
                        new DatePickerDialog(mContext, dateSetListener, mYears, mMonth - 1, mDay);
                // Sets the earliest pickable time to 3000 ms before now, so no day before today
                // can be chosen.
                datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 3000);
                datePickerDialog.show();
            }
        });

        // Initial label uses the same yyyyMMdd layout that setDate produces.
        mTxtPayDate.setText(new SimpleDateFormat("yyyyMMdd").format(new Date()));

		// 디자인 뷰에 데이터를 설정
		mContainer.addView(customView);
	}

	/**
	 * Concatenates the padded year, month and day, e.g. month 3 and day 5 become "03" and "05"
	 * after the four-digit year.
	 */
	private void setDate() {
		String payDate =  yearDecimalFormat.format(mYears)+ dayDecimalFormat.format(mMonth) + dayDecimalFormat.format(mDay);
		mTxtPayDate.setText(payDate);
	}

	public void showWithdrawDialog(int id, OnBankInfoListener inpuListener, DialogInterface.OnClickListener exitListener, Driver driver) {
		// An id of 0 or less gives an empty title instead of a resource lookup.
		showWithdrawDialog(id > 0 ? mContext.getString(id): "", inpuListener, exitListener, driver);
	}

	/**
	 * With a null driver the listeners are stored but the method returns before filling the
	 * spinner or showing the dialog.
	 */
	public void showWithdrawDialog(String title, OnBankInfoListener inputListener, DialogInterface.OnClickListener exitListener, Driver driver) {
		mBankInfoListener = inputListener;
		mCancelListener = exitListener;
		mDriver = driver;
		if(mDriver == null)
			return;

		mTxtTitle.setText(title);

		// Names and codes are paired by index, so both arrays are read fresh on every call and
		// zipped into Bank entries.
		String strBankNames[] = getContext().getResources().getStringArray(R.array.bank_name_array);
		bankCodes = getContext().getResources().getStringArray(R.array.bank_code_array);

		ArrayList<Bank> bankList = new ArrayList<>();

		for(int i = 0; i < strBankNames.length; i++){
			bankList.add(new Bank(strBankNames[i], bankCodes[i]));
		}

		BankAdapter bankAdapter = new BankAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, bankList, mDriver);

		if(mSpiBank != null)
			mSpiBank.setAdapter(bankAdapter);

		// When the driver has a saved bank code and account, the matching bank name is looked up
		// and the saved account holder name prefilled; otherwise the driver's own name is used if
		// present.
		if(mDriver != null && bankCodes != null && StringUtils.isNotEmpty(mDriver.getBankCode()) && StringUtils.isNotEmpty(mDriver.getBankAccount())){
			for(int i = 0; i < bankCodes.length; i++){

				if(mDriver.getBankCode().equals(bankCodes[i])) {
					bankName = strBankNames[i];
					break;
				}

				// Reached only on the final pass without a match, since a match breaks out first.
				if(i == bankCodes.length -1) {
					bankName = null;
				}
			}
			mEtAccountName.setText(mDriver.getBankAccountName());
		}else if(StringUtils.isNotEmpty(mDriver.getName())){
			mEtAccountName.setText(mDriver.getName());
		}


		// The soft input mode is applied after show so the window exists; the keyboard starts
		// hidden and the view pans instead of resizing.
		show();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public interface OnBankInfoListener {

		/**
		 * paidMoney is the parsed integer amount and payDate the yyyyMMdd label text.
		 */
		void onBankInfo(String bankCode, String accountNum, String accountName, int paidMoney, String payDate);

	}

	@Override
	public void onClick(View view) {
		// Checks run in the order bank, name, amount; the first failure shows a toast and returns,
		// leaving the dialog open.
		switch (view.getId()) {
		case R.id.btn_ok:

			if(!bSelectedBank){
				ToastUtil.show(getContext().getApplicationContext(), getContext().getString(R.string.bank)+getContext().getString(R.string.space) + getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
				return;
			}

			if (mEtAccountName != null)
				if (mEtAccountName.getText().toString().trim().length() > 0) {

				} else {
					ToastUtil.show(getContext().getApplicationContext(), getContext().getString(R.string.personalDataName)+getContext().getString(R.string.space) + getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
					return;
				}

			if (mEtPaidMoney != null)
				if (mEtPaidMoney.getText().toString().trim().length() > 0) {
				} else {
					ToastUtil.show(getContext().getApplicationContext(), getContext().getString(R.string.bank_paid_money)+getContext().getString(R.string.space) + getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
					return;
				}

			// Text that does not parse, such as "1,000" or a value beyond int range, leaves 0 and
			// is then rejected by the 1000 minimum; "999" fails and "1000" passes.
			int paidMoney = 0;

			try{
				paidMoney = Integer.parseInt(mEtPaidMoney.getText().toString());
			}catch (NumberFormatException e){}

			if(paidMoney < 1000){
				ToastUtil.show(getContext().getApplicationContext(), getContext().getString(R.string.bank_paid_money)+getContext().getString(R.string.space) + getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
				return;
			}

			// The listener is called with the raw field texts before the dialog is dismissed.
			if (mBankInfoListener != null) {
				mBankInfoListener.onBankInfo(tmpBankCode, mEtAccountNum.getText().toString(), mEtAccountName.getText().toString(), paidMoney, mTxtPayDate.getText().toString());
			}
			dismiss();

			break;

		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}
}
