/*
 * A selectable text box that colors its label and background from a checked or unchecked palette.
 * It behaves like a radio option: a click can only turn it on, and turning it off takes
 * setChecked(false) from code. Every real state change goes through reverseCheckState, which
 * redraws and then informs the registered OnCheckStateChangedListener. Because of this, changes
 * made from code notify the listener just as clicks do.
 */
package com.zenrorix.usavolt_driver.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorix.usavolt_driver.R;

public class TransComboBox extends LinearLayout implements View.OnClickListener {
    private Context mContext = null;

    private View mView;
    private TextView mTextView = null;
    private boolean mIsChecked = false;

    public interface setOnCheckStateChangedListener {
        void onChecked(TransComboBox combobox, boolean isChecked);
    }

    public interface OnCheckStateChangedListener {
        void onChecked(TransComboBox combobox, boolean isChecked);
    }

    /**
     * Optional; while null, state changes are not reported.
     */
    private OnCheckStateChangedListener mCheckedListener = null;

    public TransComboBox(Context context) {
        this(context, null);
    }

    public TransComboBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public TransComboBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        initLayout();
        // Applies the unchecked colors right after inflation, so the starting look matches
        // mIsChecked being false.
        updateCheckState();

        setOnClickListener(this);
    }

    public void setOnCheckStateChangedListener(OnCheckStateChangedListener listener) {
        mCheckedListener = listener;
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.trans_combo_box_layout, null);
        mTextView = (TextView) mView.findViewById(R.id.txtTrans);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mView, params);
    }

    private void updateCheckState() {

        int textColorRes = mIsChecked ? R.color.agreement_text_color_checked : R.color.agreement_text_color_unchecked;
        int bgColorRes = mIsChecked ? R.color.agreement_bg_color_checked : R.color.agreement_bg_color_unchecked;

        mTextView.setTextColor(ContextCompat.getColor(mContext, textColorRes));
        // The background takes the color resource as a drawable resource, while the text color is
        // resolved to an int first.
        mView.setBackgroundResource(bgColorRes);
    }

    private void reverseCheckState() {
        mIsChecked = !mIsChecked;
        updateCheckState();
        // Fires for clicks and for setChecked alike, after the colors already show the new state.
        if (mCheckedListener != null) mCheckedListener.onChecked(this, mIsChecked);
    }

    public void setChecked(boolean checked) {
        // The same value means no redraw and no callback; a different value is always exactly one
        // flip.
        if (mIsChecked != checked) reverseCheckState();
    }

    public boolean getIsChecked() {
        return mIsChecked;
    }

    public void setText(int resId) {
        mTextView.setText(resId);
    }

    @Override
    public void onClick(View v) {
        // Clicking a box that is already checked does nothing, so code that groups several boxes
        // must uncheck the others itself.
        if (!mIsChecked) reverseCheckState();
    }
}
