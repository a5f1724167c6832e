/*
 * A base fragment for tabs that gives subclasses shared helpers: the application context, dp
 * conversion, the CurrentInfos singleton, a single progress dialog and a set of CustomDialog
 * shortcuts. Each dialog helper checks getActivity() first and does nothing when the fragment has
 * no activity. The OK/cancel, OK and input helpers cast the activity to BaseActivity, so the
 * hosting activity must be one. Dialogs are built on the activity rather than on getContext(),
 * which here returns the application context.
 */
package com.zenrorix.usavolt_driver.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.activity.BaseActivity;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.widget.CustomDialog;

import org.apache.commons.lang3.StringUtils;

public class BaseTabFragment extends Fragment {
	/**
	 * At most one progress dialog is tracked. showProgressDialog creates it, and
	 * hideProgressDialog dismisses it and clears the field.
	 */
	ProgressDialog mProgressDialog;

	// Getter
	@Override
	public Context getContext() {
		return ActivityHolder.getApplicationContext();
	}

	public int dpToPixel(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		// On a screen with density 2.0, 7 dp gives 14 px; the cast truncates any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
	}

	public CurrentInfos getCurrentInfos() {
		return CurrentInfos.getInstance();
	}

	public void showProgressDialog(String message) {
		String dialogMessage;
		// A null or empty message is replaced with the default request text. This variant always
		// makes the dialog cancelable.
		if (StringUtils.isEmpty(message)) {
			dialogMessage = getContext().getString(R.string.default_request_msg);
		} else {
			dialogMessage = message;
        }
        showProgressDialog(dialogMessage, true);
    }

	public void showProgressDialog(String message, boolean cancelable) {
		if (getActivity() == null) {
			return;
		}

		// While a dialog is showing, further calls are ignored, so the new message and cancelable
		// flag are not applied.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			return;
		}

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// The field is cleared so that the next show creates a fresh dialog.
			mProgressDialog = null;
		}
	}

	public void showOkCancelDialog(int titleId, String message, OnClickListener okListener, OnClickListener cancelListener) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			CustomDialog dialog = new CustomDialog(activity);
			dialog.showOkCancelDialog(titleId, message, okListener, cancelListener);
		}
	}

	public void showOkCancelDialog(String title, String message, OnClickListener okListener, OnClickListener cancelListener) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			CustomDialog dialog = new CustomDialog(activity);
			dialog.showOkCancelDialog(title, message, okListener, cancelListener);
		}
	}

	public void showOkCancelDialog(int titleId, int messageId, OnClickListener okListener, OnClickListener cancelListener) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			CustomDialog dialog = new CustomDialog(activity);
			dialog.showOkCancelDialog(titleId, messageId, okListener, cancelListener);
		}
	}

	public void showOkDialog(int titleId, int messageId, OnClickListener okListener) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			CustomDialog dialog = new CustomDialog(activity);
			dialog.showOkDialog(titleId, messageId, okListener);
		}
	}

	public void showOkDialog(String title, String message, OnClickListener okListener) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			CustomDialog dialog = new CustomDialog(activity);
			dialog.showOkDialog(title, message, okListener);
		}
	}

	public void showOkDialog(int messageId) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			CustomDialog dialog = new CustomDialog(activity);
			dialog.showOkDialog(R.string.noti, messageId, null);
		}
	}

	public void showOkDialog(String message, boolean cancelable) {
		BaseActivity baseActivity = (BaseActivity) getActivity();
		if (baseActivity != null) {
			CustomDialog dialog = new CustomDialog(baseActivity);
			dialog.setCancelable(cancelable);
			// Shows the message with an empty title and no listener, with the dialog's buttons set
			// to GONE.
			dialog.setButtonsVisible(View.GONE);
			dialog.showOkDialog("", message, null);
		}
	}

	public void showInputTextDialog(int titleId, int messageId, String defaultText, int inputType, int maxLength, CustomDialog.OnTextChangedListener textChangedListener) {
		if ((BaseActivity) getActivity() != null) {
			String title = "";
			// Resource ids of 0 or less become empty strings, so callers can pass 0 to leave out a
			// title or message.
			if (titleId > 0) {
				title = getString(titleId);
			}
			String message = "";
			if (messageId > 0) {
				message = getString(messageId);
			}
			showInputTextDialog(title, message, defaultText, inputType, maxLength, textChangedListener);
		}
	}

	public void showInputTextDialog(String title, String message, String defaultText, int inputType, int maxLength, CustomDialog.OnTextChangedListener textChangedListener) {
		BaseActivity activity = (BaseActivity) getActivity();
		if (activity != null) {
			CustomDialog dialog = new CustomDialog(activity);
			dialog.showInputTextDialog(title, message, defaultText, inputType, maxLength, textChangedListener);
		}
	}

	public boolean onBackPressed() {
		// fragment에서 back버튼 눌릴 경우 처리는 없음
		// 아티비티로 전파
		return false;
	}
}
