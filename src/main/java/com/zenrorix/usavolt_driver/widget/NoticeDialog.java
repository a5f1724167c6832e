/*
 * A title-less, non-cancelable notice dialog showing a title, a message, a close button and a
 * checkbox. showNotice fills the texts, stores a dismiss listener and shows the window; the close
 * button dismisses and then calls that listener itself. show, hide and dismiss swallow any
 * exception raised by Dialog.
 */
package com.zenrorix.usavolt_driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenrorix.usavolt_driver.R;

public class NoticeDialog extends Dialog {
	// 외부 리소스 및 클래스 연동을 위한 레퍼런스들
	private Context mContext;
	private View mView;
	private TextView mTxtTitle;
	private TextView mTxtMessage;
	private View mBtnClose;
	private CheckBox mChkBox;

	/**
	 * Called only from the close button; it is not registered with Dialog, so other dismissals do
	 * not reach it.
	 */
	private DialogInterface.OnDismissListener mListener;

	public NoticeDialog(Context context) {
		this(context, R.style.CustomDialogTheme);
	}

	public NoticeDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initLayout();
	}

	private void initLayout() {
		// 인플레이트된 레이아웃을 읽어옴.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back key and outside touches cannot close it, so the close button is the only path that
		// reaches mListener.
		setCancelable(false);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.notice_dialog, null);
		mTxtTitle = (TextView) mView.findViewById(R.id.txt_title);
		mTxtMessage = (TextView) mView.findViewById(R.id.txt_message);
		mBtnClose   = mView.findViewById(R.id.btn_close);
		mChkBox = (CheckBox) mView.findViewById(R.id.check_today);
		mBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				if(mListener != null)
					mListener.onDismiss(NoticeDialog.this);
			}
		});
		
		setContentView(mView);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		//팝업창이 열려 있을 때, 키보드가 뷰의 포커스 영역을 가리지 않도록 하기 위함.
		WindowManager.LayoutParams layoutParams = window.getAttributes(); 
		// Resizes the window when the keyboard appears so the focused view stays visible.
		layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

		window.setAttributes(layoutParams);  
	}

	public void showNotice(String title, String message, DialogInterface.OnDismissListener inputListener) {
        mTxtTitle.setText(title);
		mTxtMessage .setText(message);
		mListener=inputListener;
		show();
	}
	
	@Override
	public void show() {
		// Any exception from showing, for example when the window can no longer be attached, is
		// dropped silently.
		try {
			super.show();
		} catch(Exception e) {
			
		}
	}
	
	@Override
	public void hide() {
		try {
			super.hide();
		} catch(Exception e) {
			
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch(Exception e) {
			
		}
	}
}
