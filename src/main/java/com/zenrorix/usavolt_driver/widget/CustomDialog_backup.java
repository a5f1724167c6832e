/*
 * Shows a themed, non-cancelable dialog from one inflated layout as an OK alert, an OK/Cancel
 * prompt, a text-input prompt, or a withdrawal confirmation that switches on the account and
 * amount sections of that layout. initLayout looks up every view once from the constructor. Each
 * show method sets visibility and text, stores its listener and calls show(). A click dismisses
 * the dialog, then calls the stored listener; in input mode mEditTextMode sends both buttons to
 * the text callback instead of the click listeners. Views are not reset between calls, so one
 * instance carries earlier changes forward.
 */
package com.zenrorix.usavolt_driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorix.usavolt_driver.R;

import org.apache.commons.lang3.StringUtils;

public class CustomDialog_backup extends Dialog implements View.OnClickListener {

	private Context mContext;
	private TextView mTxtTitle;
	private TextView mTxtMessage;
	private TextView mTvCurrentAccount,mTvWithDrawAmmount,mTvAmmountAfterWithDraw,mTvConfirmMsg,mTvCurrentAccountTitle;
	private EditText mEtInputText;
	private View mDivider;
	private View mTitleDivider;
	private Button mBtnCancel;
	private Button mBtnOk;
	private View mView;
	private View mTitleLayout;
	private OnTextChangedListener mTextChangedListener;
	/**
	 * Once set by showInputTextDialog, both buttons report through mTextChangedListener; nothing
	 * clears it.
	 */
	private boolean mEditTextMode = false;
	/**
	 * The pre-filled text, or an empty string when none was given; Cancel in input mode returns it
	 * as the unchanged result.
	 */
	private String mOrgMessage;
	private DialogInterface.OnClickListener mCancelListener;
	private DialogInterface.OnClickListener mOkListener;
	private LinearLayout mLayoutCurrentAccount,mLayoutWithDraw,mLayoutnewAccountTitle,mLayoutBank,
			mLayoutAccountNum,mLayoutAccountName,mLayoutMsg;

	public CustomDialog_backup(Context context) {
		this(context, R.style.CustomDialogTheme);
	}

	public CustomDialog_backup(Context context, int theme) {
		super(context ,theme);
		mContext = context;
		initLayout();
	}

	private void initLayout() {
		// Must come before setContentView, because window features cannot be requested once
		// content exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key is disabled, so only the two buttons close the dialog.
		setCancelable(false);

		LayoutInflater inflat = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflat.inflate(R.layout.custom_dialog_layout, null);

		mEtInputText = (EditText) mView.findViewById(R.id.et_message);
		mTitleLayout = mView.findViewById(R.id.title_layout);
		mTxtTitle = (TextView) mView.findViewById(R.id.txt_title);
		mTxtMessage = (TextView) mView.findViewById(R.id.txt_message);
		mDivider = mView.findViewById(R.id.divider);
		mTitleDivider = mView.findViewById(R.id.title_divider);

		mBtnCancel = (Button) mView.findViewById(R.id.btn_cancel);
		mBtnOk = (Button) mView.findViewById(R.id.btn_ok);

		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);

		// These views are used only by showWithdrawDialog's type 1 case.
		mTvCurrentAccount = (TextView) mView.findViewById(R.id.tvCurrentAccount);
		mTvWithDrawAmmount = (TextView) mView.findViewById(R.id.tvWithDrawAmmount);
		mTvAmmountAfterWithDraw = (TextView) mView.findViewById(R.id.tvAmmountAfterWithDraw);
		mTvConfirmMsg = (TextView) mView.findViewById(R.id.tvConfirmMsg);

		mLayoutCurrentAccount = (LinearLayout) mView.findViewById(R.id.layoutCurrentAccount);
		mLayoutWithDraw = (LinearLayout) mView.findViewById(R.id.layoutWithDraw);
		mLayoutnewAccountTitle = (LinearLayout) mView.findViewById(R.id.layoutNewAccountTitle);
		mLayoutBank = (LinearLayout) mView.findViewById(R.id.layoutBank);
		mLayoutAccountNum = (LinearLayout) mView.findViewById(R.id.layoutAccountNum);
		mLayoutAccountName = (LinearLayout) mView.findViewById(R.id.layoutAccountName);
		mLayoutMsg = (LinearLayout) mView.findViewById(R.id.layoutMsg);
		mTvCurrentAccountTitle =(TextView)mView.findViewById(R.id.tvCurrentAccountTitle);

		setContentView(mView);
	}

	/**
	 * Makes the window resize when the soft keyboard opens, so the input field and buttons move
	 * above it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
		window.setAttributes(wl);
	}

	public void setOkButtonText(int resId) {
		// Non-positive ids are skipped, keeping the layout's label.
		if (resId > 0) {
			mBtnOk.setText(resId);
		}
	}

	public void setCancelButtonText(int resId) {
		if (resId > 0) {
			mBtnCancel.setText(resId);
		}
	}

	/** ok 버튼만 있는 다이얼로그 호출 */
	public void showOkDialog(int titleId, int msgId, DialogInterface.OnClickListener listener) {
		// A titleId of zero or less gives a null title and hides the title row; msgId must be an
		// existing string.
		String title = null;
		if(titleId > 0) title = mContext.getString(titleId);
		String message = mContext.getString(msgId);

		showOkDialog(title, message, listener);
	}
	
	public void showOkDialog(String title, String message, DialogInterface.OnClickListener okListener) {
		mOkListener = okListener;
		// OK becomes the only button; nothing here shows Cancel again.
		mDivider.setVisibility(View.GONE);
		mBtnCancel.setVisibility(View.GONE);

		// An empty or null title collapses the title row, and later calls never restore it.
		if (StringUtils.isEmpty(title)) {
			mTitleLayout.setVisibility(View.GONE);
			mTitleDivider.setVisibility(View.GONE);
		} else {
			mTxtTitle.setText(title);
		}

		// The message is set as given, so a null message leaves the view empty.
		mTxtMessage.setText(message);
		show();
	}


	public void showOkCancelDialog(int titleId, int msgId, DialogInterface.OnClickListener okListener,
								   DialogInterface.OnClickListener cancelListener) {
		String title = null;
		if(titleId > 0) title = mContext.getString(titleId);
		String message = mContext.getString(msgId);

		showOkCancelDialog(title, message, okListener, cancelListener);
	}

	public void showOkCancelDialog(int titleId, String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// Only the title is resolved from resources; the message is used as passed.
		String title = null;
		if(titleId > 0) title = mContext.getString(titleId);

		showOkCancelDialog(title, message, okListener, cancelListener);
	}
	
	public void showOkCancelDialog(String title, String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		// Both listeners are kept until a click; a null listener means that button only dismisses.
		mOkListener = okListener;
		mCancelListener = cancelListener;
		if (StringUtils.isEmpty(title)) {
			mTitleLayout.setVisibility(View.GONE);
			mTitleDivider.setVisibility(View.GONE);
		} else {
			mTxtTitle.setText(title);
		}

		mTxtMessage.setText(message);
		show();

	}

	/** type 1: registered account confirmation */
	public void showWithdrawDialog(String title,int type){

		if (StringUtils.isEmpty(title)) {
			mTitleLayout.setVisibility(View.GONE);
			mTitleDivider.setVisibility(View.GONE);
		} else {
			mTxtTitle.setText(title);
		}
		// Type 1 makes a confirmation: it hides the title text view, divider and message area,
		// shows the confirmation text and the current-account and withdraw sections, sets the
		// account label to registAccount and relabels the buttons. Any other type only applies the
		// title over the layout's defaults.
		switch (type){
			case 1:
				mTxtTitle.setVisibility(View.GONE);
				mDivider.setVisibility(View.GONE);
				mLayoutMsg.setVisibility(View.GONE);
				mTvConfirmMsg.setVisibility(View.VISIBLE);

				mLayoutCurrentAccount.setVisibility(View.VISIBLE);
				mTvCurrentAccountTitle.setText(getContext().getString(R.string.registAccount));
				mLayoutWithDraw.setVisibility(View.VISIBLE);

				mBtnOk.setText(getContext().getString(R.string.progress));
				mBtnCancel.setText(getContext().getString(R.string.no));
				break;
			default:
				break;
		}
		show();

	}

	public void showInputTextDialog(String title, String str, String orgStr, int inputType, int maxLength, OnTextChangedListener listener) {
		mEditTextMode = true;
		mTextChangedListener = listener;
		mOrgMessage = orgStr;

		if (StringUtils.isEmpty(title)) {
			mTitleLayout.setVisibility(View.GONE);
			mTitleDivider.setVisibility(View.GONE);
		} else {
			mTxtTitle.setText(title);
		}

		// A positive maxLength replaces existing filters with one cap; 4 turns a typed "12345"
		// into "1234".
		if (maxLength > 0) {
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(maxLength);
			mEtInputText.setFilters(FilterArray);
		}

		// The prompt is hidden when empty, or made visible again in case an earlier call hid it.
		if(StringUtils.isEmpty(str)) {
			mTxtMessage.setVisibility(View.GONE);
		}else{
			mTxtMessage.setVisibility(View.VISIBLE);
			mTxtMessage.setText(str);
		}

		mEtInputText.setVisibility(View.VISIBLE);
		mEtInputText.setInputType(inputType);
		// An empty orgStr leaves the field as it is and stores an empty string for the Cancel
		// result.
		if (StringUtils.isNotEmpty(mOrgMessage)) {
			mEtInputText.setText(mOrgMessage);
		}
		else {
			mOrgMessage = "";
		}

		show();

		// Posted so the focus and keyboard request run once show() has attached the window.
		mEtInputText.post(new Runnable() {

			@Override
			public void run() {

				mEtInputText.requestFocusFromTouch();
				InputMethodManager lManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				lManager.showSoftInput(mEtInputText, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	/**
	 * Dismisses, then calls back. In input mode, pre-filled "abc" edited to "abcd" gives "abc" on
	 * Cancel and "abcd" on OK.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();

			if(mEditTextMode) {
				if(mTextChangedListener != null) {
					mTextChangedListener.onChange(CustomDialog_backup.this, mOrgMessage);
				}
			}else{
				if(mCancelListener != null) {
					// Cancel reports which as 0 and OK reports 1, so one listener used for both
					// can tell them apart.
					mCancelListener.onClick(CustomDialog_backup.this, 0);
				}
			}
			break;

		case R.id.btn_ok:
			dismiss();

			if(mEditTextMode) {
				if(mTextChangedListener != null) {
					mTextChangedListener.onChange(CustomDialog_backup.this, mEtInputText.getText().toString());
				}
			}else{
				if(mOkListener != null) {
					mOkListener.onClick(CustomDialog_backup.this, 1);
				}
			}
			break;
		}
	}

	/**
	 * Callback that carries the input-mode result together with the dialog.
	 */
	public interface OnTextChangedListener {
		public void onChange(final Dialog dialog, final String text);
	}
}
