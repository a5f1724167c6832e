/*
 * Lays out a horizontal strip of equal-width tab buttons, with a one-pixel divider between each
 * pair. Each button's tag holds its tab position, and mCurrentPosition marks the selected tab;
 * updateTabLayout checks the button whose tag matches it. A click first asks the listener through
 * onPreTabChange, which can veto the change, then updates the buttons and reports onTabSelected.
 * setSelection changes the selection without notifying the listener.
 */
package com.zenrorix.usavolt_driver.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrorix.usavolt_driver.R;

public class CustomTabLayout extends RelativeLayout implements View.OnClickListener {

	/**
	 * -1 means no tab is selected; the constructor's updateTabLayout call runs before any tab
	 * exists and changes nothing.
	 */
	private int mCurrentPosition = -1;
	private int mTabCount = 0;
	private LinearLayout mContainer;
	private OnTabSelectedListener mListener;
	Context mContext;

	public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initLayout();
		updateTabLayout();
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mListener = listener;
	}

	public interface OnTabSelectedListener {
		void onTabSelected(int position);
		boolean onPreTabChange(int position);
	}

	public CustomTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomTabLayout(Context context) {
		this(context, null);
	}

	private void initLayout() {

		mContainer = new LinearLayout(mContext);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mContainer, lp);
	}

	/**
	 * setSelection passes false, so changes made in code do not fire onTabSelected.
	 */
	private void changeTabLayout(boolean isEvent) {
		updateTabLayout();

		if (isEvent) {

			if (mListener != null) {
				mListener.onTabSelected(mCurrentPosition);
			}
		}
	}

	private void updateTabLayout() {

		// Dividers are plain Views and are skipped. Child index differs from tab position: child 2
		// is tab 1.
		for (int i = 0, count = mContainer.getChildCount(); i < count; i++) {
			View view = mContainer.getChildAt(i);
			if (view instanceof TabButton) {
				TabButton btn = (TabButton) view;
				int tag = (Integer) btn.getTag();
				btn.setChecked(mCurrentPosition == tag);
			}
		}
	}

	/**
	 * A position with no matching tag leaves every tab unchecked.
	 */
	public void setSelection(final int position) {

		if (mCurrentPosition != position) {
			mCurrentPosition = position;
			changeTabLayout(false);
		}
	}


	public void addTab(int resId) {

			addTab(resId ,20);
	}

	public void addTab(int resId ,int textSizeDp) {
		int textSizePx = dpToPixel(textSizeDp);

		TabButton tabbtn = new TabButton(mContext , textSizePx);
		tabbtn.setText(resId);
		// Tags count tabs only, so they run 0, 1, 2 and so on regardless of dividers.
		tabbtn.setTag(mTabCount);

		tabbtn.setOnClickListener(this);

		// A divider is added before every tab except the first. Its width is 1 pixel, while its
		// margins are 1dp.
		if (mContainer.getChildCount() > 0) {
			View empty = new View(mContext);
			empty.setBackgroundColor(ContextCompat.getColor(mContext, R.color.wait_tab_enable));

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT);
			lp.topMargin = dpToPixel(1);
			lp.bottomMargin = dpToPixel(1);
			mContainer.addView(empty, lp);
		}

		// Zero width with weight 1 gives every tab an equal share of the width.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		mContainer.addView(tabbtn, lp);
		mTabCount++;

	}

	@Override
	public void onClick(View v) {
		int tag = (Integer) v.getTag();

		boolean cancelTabChange = false;

		// Clicking the already selected tab does nothing; onPreTabChange returning true cancels
		// the change.
		if (mCurrentPosition != tag) {
			if (mListener != null) {
				cancelTabChange = mListener.onPreTabChange(tag);
			}

			if(!cancelTabChange) {
				mCurrentPosition = tag;
				changeTabLayout(true);
			}
		}
	}

	public int dpToPixel(int dp) {

		// The result is truncated: 1dp at density 1.5 gives 1.5, stored as 1px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp ,mContext.getResources().getDisplayMetrics());

	}
}
