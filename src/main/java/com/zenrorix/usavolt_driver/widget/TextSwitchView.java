/*
 * An on/off switch built from an inflated layout that shows either an "on" or an "off" sub-layout
 * and marks the state through the enabled flag of a checkbox view. A click on this view flips
 * mIsChecked, refreshes the visuals through updateChecked and then notifies an optional
 * CompoundButton listener. setChecked changes the state and visuals without notifying. Sizes and
 * margins come from the top activity's scaled conversion when ActivityHolder returns one, and from
 * fixed dp values otherwise.
 */
package com.zenrorix.usavolt_driver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.activity.BaseActivity;
import com.zenrorix.usavolt_driver.common.ActivityHolder;

public class TextSwitchView extends LinearLayout implements View.OnClickListener{
    private Context mContext;

    private View mLayoutOff;
    private View mLayoutOn;
    private View mChkBox;
    private boolean mIsChecked = false;

    /**
     * Told only about clicks, and its button argument is always null because there is no
     * CompoundButton to pass.
     */
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener;

    public TextSwitchView(Context context) {
        this(context, null);
    }

    public TextSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        initLayout();

        updateChecked();
    }

    private void initLayout() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, so its size comes from the params chosen below when it is
        // added to this view.
        View layout = inflater.inflate(R.layout.layout_text_switch, null);
        mChkBox = layout.findViewById(R.id.checkBox);

        setOnClickListener(this);

        mLayoutOff = layout.findViewById(R.id.layout_off);
        mLayoutOn = layout.findViewById(R.id.layout_on);

        LayoutParams params;
        BaseActivity activity = ActivityHolder.getTopActivity();

        // The casts assume layout_on and layout_off sit directly inside a LinearLayout in the XML.
        // Each branch sets the margins, then calls requestLayout so they take effect.
        if (activity != null) {
            ((LayoutParams) mLayoutOn.getLayoutParams()).rightMargin = activity.convertScaledWidth(40f);
            mLayoutOn.requestLayout();
            ((LayoutParams) mLayoutOff.getLayoutParams()).leftMargin = activity.convertScaledWidth(40f);
            mLayoutOff.requestLayout();

            params = new LayoutParams(activity.convertScaledWidth(134f), activity.convertScaledHeight(56f));
        } else {
            ((LayoutParams) mLayoutOn.getLayoutParams()).rightMargin = dpToPixel(20);
            mLayoutOn.requestLayout();
            ((LayoutParams) mLayoutOff.getLayoutParams()).leftMargin = dpToPixel(20);
            mLayoutOff.requestLayout();

            // Fallback box of 67 x 26 dp; at density 1.5 that is 100.5 x 39, truncated to 100 x 39
            // px.
            params = new LayoutParams(dpToPixel(67), dpToPixel(26));
        }
        addView(layout, params);

        updateChecked();
    }

    private void updateChecked() {
    	Log.d("hyuny", "updateChecked : " + mIsChecked);

        // The checkbox's enabled flag mirrors the state, and exactly one label is visible: checked
        // shows the on layout, unchecked shows the off layout.
        mChkBox.setEnabled(mIsChecked);
        mLayoutOff.setVisibility(mIsChecked ? View.GONE : View.VISIBLE);
        mLayoutOn.setVisibility(mIsChecked ? View.VISIBLE : View.GONE);
    }

    public void setChecked(boolean checked) {
        // No listener call here, so a state set from code is not echoed back to the listener.
        mIsChecked = checked;
    	Log.d("hyuny", "setChecked : " + mIsChecked);
    	
        updateChecked();
    }

    public boolean isChecked() {
    	Log.d("hyuny", "isChecked : " + mIsChecked);
        return mIsChecked;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mCheckedChangeListener = listener;
    }

    private int dpToPixel(int dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, mContext.getResources().getDisplayMetrics());
    }

    @Override
    public void onClick(View v) {
        // Flip, then redraw, then notify, so the listener sees the new value and the matching
        // visuals.
        mIsChecked = !mIsChecked;
    	Log.d("hyuny", "onClick : " + mIsChecked);

        updateChecked();
        if (mCheckedChangeListener != null) {
            mCheckedChangeListener.onCheckedChanged(null, mIsChecked);
        }
    }
}
