/*
 * Shows one date as yyyy-MM-dd text beside a search control, lets the user pick a new date in a
 * spinner-style DatePickerDialog capped at the present moment, and reports the held date to one
 * registered listener when a date is picked and when search is tapped. The year, month and day
 * fields are the shared state: the constructor and setTime fill them from a timestamp, the dialog
 * callback overwrites them, and setDate() renders them into the text field. Each click disables
 * the tapped view for one second through a Handler message that re-enables it.
 */
package com.zenrorix.usavolt_driver.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorix.usavolt_driver.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateFilterView extends LinearLayout implements
View.OnClickListener{
	private Context mContext;
	private TextView mTxtDateField;
	private View mBtnSearch;
	
	// month is kept 1-based
	private int mYears;
	private int mMonth;
	private int mDay;
	/**
	 * Zero-pads the year to four digits, so 987 shows as 0987; the two-digit format below serves
	 * both month and day, so 3 shows as 03.
	 */
	private DecimalFormat yearDecimalFormat = new DecimalFormat("0000");
	private DecimalFormat dayDecimalFormat = new DecimalFormat("00");
	
	/**
	 * This listener is passed a 1-based month and a null DatePicker, unlike the dialog's own
	 * callback, which gets a 0-based month.
	 */
	DatePickerDialog.OnDateSetListener mDateChangedListener;
	/**
	 * Message 0 carries the view blocked in onClick and restores its clickability; other message
	 * codes are ignored.
	 */
	Handler mClickBlockHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (msg.obj != null) {
					((View) msg.obj).setClickable(true);
				}
			}
		}
	};
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYears = year;
			// The picker's month is 0-based, so its 0 is stored as 1.
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			setDate();
			if (mDateChangedListener != null) {
				mDateChangedListener.onDateSet(null, mYears, mMonth, mDay);
			}
		}
	};
	

	public DateFilterView(Context context) {
		this(context, null);
	}

	public DateFilterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DateFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initLayout();
		GregorianCalendar curCalendar = new GregorianCalendar();
		curCalendar.setTimeInMillis(System.currentTimeMillis());
		mYears = curCalendar.get(Calendar.YEAR);
		mMonth = curCalendar.get(Calendar.MONTH) + 1;
		mDay = curCalendar.get(Calendar.DAY_OF_MONTH);
		setDate();
	}
	
	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
		mDateChangedListener = listener;
	}
	
	private void initLayout() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		inflater.inflate(R.layout.layout_date_filter, this);
		mTxtDateField = (TextView) findViewById(R.id.txt_date_field);
		mTxtDateField.setOnClickListener(this);
		mBtnSearch = findViewById(R.id.txt_search);
		mBtnSearch.setOnClickListener(this);
	}
	
	private void setDate() {
		StringBuilder dateTxt = new StringBuilder();
		// yyyy-MM-dd
		dateTxt.append(yearDecimalFormat.format(mYears));
		dateTxt.append("-");
		dateTxt.append(dayDecimalFormat.format(mMonth));
		dateTxt.append("-");
		dateTxt.append(dayDecimalFormat.format(mDay));
		mTxtDateField.setText(dateTxt.toString());
	}

	public void setTime(long currentTimeMillis) {
		GregorianCalendar curCalendar = new GregorianCalendar();
		curCalendar.setTimeInMillis(currentTimeMillis);
		mYears = curCalendar.get(Calendar.YEAR);
		mMonth = curCalendar.get(Calendar.MONTH) + 1;
		mDay = curCalendar.get(Calendar.DAY_OF_MONTH);
		setDate();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores views left unclickable when their pending re-enable messages were dropped at
		// detach.
		if (mTxtDateField != null) {
			mTxtDateField.setClickable(true);
		}
		if (mBtnSearch != null) {
			mBtnSearch.setClickable(true);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops pending re-enable messages so the Handler stops holding the views after detach.
		mClickBlockHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onClick(View v) {
		// Blocks repeat taps; the message queued below re-enables this view after 1000 ms.
		v.setClickable(false);
		mClickBlockHandler.sendMessageDelayed(
				mClickBlockHandler.obtainMessage(0, v), 1000L);
		int viewId = v.getId();
		switch (viewId) {
		case R.id.txt_date_field:
	        // Converts the stored 1-based month back to the dialog's 0-based month.
	        DatePickerDialog startDateDialog = new DatePickerDialog(mContext, dateSetListener, mYears, mMonth - 1, mDay);
			DatePicker datePicker = startDateDialog.getDatePicker();
			// Dates after the current moment cannot be picked.
			datePicker.setMaxDate(new Date().getTime());
			datePicker.setCalendarViewShown(false);
			datePicker.setSpinnersShown(true);
			startDateDialog.show();
			break;
		case R.id.txt_search:
			if (mDateChangedListener != null) {
				mDateChangedListener.onDateSet(null, mYears, mMonth, mDay);
			}
			break;
		}
	}
	
	public String getCurrentDate() {
		return mTxtDateField.getText().toString();
	}

	/**
	 * Only replaces the shown text; the year, month and day fields keep their values, so a later
	 * search still reports them while getCurrentDate returns this text.
	 */
	public void setDate(String filterDate) {
		mTxtDateField.setText(filterDate);
		
	}
}
