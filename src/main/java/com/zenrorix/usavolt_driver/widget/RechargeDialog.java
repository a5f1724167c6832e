/*
 * A CustomDialog that asks the user to pick a bank from a spinner and, on OK, stores the chosen
 * code through PreferenceUtil, clears the stored account number, dismisses and calls the OK
 * listener with which = 1. showWithdrawDialog must run first to set the driver and fill the
 * spinner from the parallel name and code resource arrays; spinner selection fills tmpBankCode,
 * which onClick checks. In the inherited edit-text mode OK instead forwards the typed text to the
 * text-changed listener.
 */
package com.zenrorix.usavolt_driver.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.adapter.BankAdapter;
import com.zenrorix.usavolt_driver.common.Bank;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.utils.ToastUtil;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class RechargeDialog extends CustomDialog {

	private View customView;
	private Spinner mSpiBank;
	/**
	 * Holds the code of the last non-zero spinner position; returning to position 0 does not clear
	 * it.
	 */
	private String tmpBankCode;

	private Driver mDriver;
	private String[] bankCodes;

	public RechargeDialog(Context context) {
		super(context);
		initLayout();
		mTxtTitle.setText(mContext.getString(R.string.depositTitle));
		mMsgLayout.setVisibility(View.GONE);
        mBtnOk.setText(R.string.issue);
		mBtnCancel.setText(R.string.cancel);
	}

	public void initLayout() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		customView = inflater.inflate(R.layout.custom_recharge_dialog_layout, null);
		mSpiBank = (Spinner) customView.findViewById(R.id.spiBank);
		mSpiBank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the placeholder entry and leaves the code unchanged.
				if (position != 0) {
					if (mDriver != null && bankCodes != null) {
						tmpBankCode = bankCodes[position];
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 디자인 뷰에 데이터를 설정
		mContainer.addView(customView);
	}

	public void showWithdrawDialog(int id, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener exitListener, Driver driver) {
		showWithdrawDialog(id > 0 ? mContext.getString(id): "", onClickListener, exitListener, driver);
	}

	/**
	 * Unlike the virtual-account popup, a null driver still shows the dialog, but OK then does
	 * nothing.
	 */
	public void showWithdrawDialog(String title, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener exitListener, Driver driver) {
		mOkListener = onClickListener;
		mCancelListener = exitListener;
		mDriver = driver;
		String strBankNames[] = getContext().getResources().getStringArray(R.array.bank_name_array);
		bankCodes = getContext().getResources().getStringArray(R.array.bank_code_array);

		ArrayList<Bank> bankList = new ArrayList<>();

		for(int i = 0; i < strBankNames.length; i++){
			bankList.add(new Bank(strBankNames[i], bankCodes[i]));
		}

		BankAdapter bankAdapter = new BankAdapter(getContext(), android.R.layout.simple_dropdown_item_1line, bankList, mDriver);

		if(mSpiBank != null)
			mSpiBank.setAdapter(bankAdapter);

		show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			// Dismisses before notifying, so the listener runs with the dialog already closed.
			if (mEditTextMode) {
				dismiss();
				if(mTextChangedListener != null) {
					mTextChangedListener.onChange(this, mEtInputText.getText().toString());
				}
			} else {
				// Without an OK listener or driver the click falls through and the dialog stays
				// open.
				if(mOkListener != null && mDriver != null){

					// An empty or null code means no bank was chosen yet.
					if(!StringUtils.isNotEmpty(tmpBankCode)){
						ToastUtil.show(getContext().getApplicationContext(), getContext().getString(R.string.bank)+getContext().getString(R.string.space) + getContext().getString(R.string.alertCheckItem), Toast.LENGTH_SHORT);
						return;
					}

					PreferenceUtil.instance(getContext()).putVirtualBankCode(tmpBankCode);
					// The stored account number is cleared together with writing the new bank
					// code.
					PreferenceUtil.instance(getContext()).putVirtualAccountNum(null);
					dismiss();
					// The listener receives this dialog and which = 1.
					mOkListener.onClick(this, 1);
				}
			}
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
