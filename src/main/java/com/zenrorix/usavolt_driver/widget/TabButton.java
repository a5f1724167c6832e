/*
 * A tab-style toggle: a LinearLayout holding one centered AutoResizeTextView whose text and
 * background colors switch between two palettes by checked state. Every constructor stores the
 * context and then calls initLayout, which builds the text view and applies the unchecked colors
 * through updateLayout. After that, setChecked reruns updateLayout only when the state actually
 * changes.
 */
package com.zenrorix.usavolt_driver.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.zenrorix.usavolt_driver.R;

public class TabButton extends LinearLayout {
    private boolean mIsChecked = false;
    private AutoResizeTextView mTxtView = null;
    private Context mContext = null;

    /**
     * Label size in pixels. It stays 0 for the XML constructors, which makes initLayout fall back
     * to 17 px.
     */
    private int defaultTextSize = 0;

    public TabButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Lets code pick the starting label size; the value is applied as raw pixels, not sp.
     */
    public TabButton(Context context, int defaultTextSize) {
        super(context, null, 0);

        mContext = context;
        this.defaultTextSize = defaultTextSize;

        initLayout();
    }

    public TabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        initLayout();
    }

    private void initLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTxtView = new AutoResizeTextView(mContext);
        mTxtView.setGravity(Gravity.CENTER);
        mTxtView.setTextColor(ContextCompat.getColor(mContext, R.color.text_enable_color));
        mTxtView.setPadding(DpToPixel(mContext, 3), 0, DpToPixel(mContext, 3), 0);
        // Zero or negative sizes fall back to 17 px: new TabButton(ctx, 0) gets 17 px and new
        // TabButton(ctx, 24) gets 24 px.
        mTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize > 0 ? defaultTextSize : 17f);
        addView(mTxtView, params);

        // Overrides the text color set above with the unchecked palette, so the first look matches
        // mIsChecked being false.
        updateLayout();
    }

    private void updateLayout() {
        if (mIsChecked) {
            mTxtView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            setBackgroundColor(ContextCompat.getColor(mContext, R.color.wait_tab_enable));
        } else {
            mTxtView.setTextColor(ContextCompat.getColor(mContext, R.color.wait_tab_enable));
            setBackgroundColor(ContextCompat.getColor(mContext, R.color.wait_tab_disable));
        }
    }

    public void setChecked(boolean checked) {
        // An equal state returns early, so the colors are not reloaded for nothing.
        if (mIsChecked == checked) return;

        mIsChecked = checked;
        updateLayout();
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setText(int resId) {
        mTxtView.setText(resId);
    }

    public void setText(String text) {
        mTxtView.setText(text);
    }

    public void setTextSize(int size_unit, int size) {
        mTxtView.setTextSize(size_unit, size);
        mTxtView.resetTextSize();
    }

    /**
     * Scales dp by screen density and truncates; at density 2.75, 3 dp gives 8.25, so the side
     * padding is 8 px.
     */
    private int DpToPixel(Context ctx, int dp) {
        Resources r = ctx.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
