/*
 * Shows a dialog with a message and three tappable views (a close area, a leave-work button and an
 * exit-app button), all routed through one onClick. Callers pass an OK listener and a cancel
 * listener to showGetOffDialog, which stores them and shows the dialog. The leave-work button
 * later fires the OK listener, and the exit-app button fires the cancel listener. When the dialog
 * is created, its message is filled with the current driver's name from CurrentInfos.
 */
package com.zenrorix.usavolt_driver.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.widget.CustomDialog;

import org.apache.commons.lang3.StringUtils;

public class GetOffDialog extends CustomDialog implements View.OnClickListener {

	private Context mContext;
	private View mView;

	private TextView mTvWorkOutMsg1;
	private LinearLayout mLayoutClose;
	private Button mBtnLeaveWork;
	private Button mBtnExitApp;

	/**
	 * Both listeners stay null until showGetOffDialog sets them, so the two buttons that call them
	 * expect the dialog to have been opened through that method rather than a plain show().
	 */
	private DialogInterface.OnClickListener mCancelListener = null;
	private DialogInterface.OnClickListener mOkListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();

        Driver currentDriver = CurrentInfos.getInstance().getDriver();
		// Without a driver, or with an empty name, the message view keeps the layout's default
		// text.
		if (currentDriver != null && StringUtils.isNotEmpty(currentDriver.getName())) {
			String work_out_msg = mContext.getString(R.string.work_out_msg);
            String driverWorkOutMsg = String.format(work_out_msg, currentDriver.getName());
            mTvWorkOutMsg1.setText(driverWorkOutMsg);
        }
    }

	public GetOffDialog(Context context) {
		this(context, R.style.CustomDialogTheme);
	}

	public GetOffDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
		initLayout();
	}

	public void initLayout() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.getoff_dialog_layout, null);

		mTvWorkOutMsg1 = (TextView) mView.findViewById(R.id.tvWorkOutMsg1);
		mLayoutClose = (LinearLayout) mView.findViewById(R.id.layoutClose);
		mBtnLeaveWork = (Button) mView.findViewById(R.id.btnLeaveWork);
		mBtnExitApp = (Button) mView.findViewById(R.id.btnExitApp);

		mLayoutClose.setOnClickListener(this);
		mBtnLeaveWork.setOnClickListener(this);
		mBtnExitApp.setOnClickListener(this);

		setContentView(mView);

		// Passes View.GONE to the base dialog's setButtonsVisible, so clicks are handled through
		// the three views wired above.
		setButtonsVisible(View.GONE);
	}

	public void showGetOffDialog(DialogInterface.OnClickListener okBtnListener, DialogInterface.OnClickListener cancelBtnListener) {
		mOkListener = okBtnListener;
		mCancelListener = cancelBtnListener;

		setCancelable(true);
		super.show();
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
			case R.id.layoutClose:
				super.dismiss();
				break;
			case R.id.btnLeaveWork:
				// Passes 1 as the which argument and leaves the dialog open, so whether it closes
				// is up to the OK listener.
				mOkListener.onClick(this, 1);
				break;
			case R.id.btnExitApp:
				// Dismisses before notifying, so the cancel listener runs with the dialog already
				// closed.
				super.dismiss();
				mCancelListener.onClick(this, 1);
				break;
		}
	}

}
