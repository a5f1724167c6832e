/*
 * Draws a check icon beside an agreement label and flips a boolean when the control is tapped.
 * Taps and setChecked both go through reverseCheckState. It flips the flag, swaps the icon and
 * then notifies the listener, so the icon already matches getIsChecked when the callback runs.
 */
package com.zenrorix.usavolt_driver.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorix.usavolt_driver.R;

/**
 * 약관 동의 체크 박스 커스텀 컨트롤 클래스
 */
public class AgreementComboBox extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private View mView;
    private ImageView mIconView = null;
    private TextView mTextView =null;
    /**
     * Starts false, and the constructor draws the matching off icon.
     */
    private boolean mIsChecked=false;
    private OnCheckStateChangedListener mCheckedListener=null;

    public interface OnCheckStateChangedListener {
        public void onChecked(AgreementComboBox comboBox, boolean isChecked);
    }

    /**
     * Sets the check-change listener. A second call replaces the first.
     */
    public void setOnCheckStateChangedListener(OnCheckStateChangedListener ocl) {
        mCheckedListener = ocl;
    }

    public AgreementComboBox(Context context) {
        this(context, null);
    }

    public AgreementComboBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, passing null attributes and style 0.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public AgreementComboBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The layout must be inflated first, because the icon update that follows writes to
        // mIconView.
        initLayout();

        //Display icon on or off
        updateCheckState();

        //클릭 시 체크 상태를 반전
        setOnClickListener(this);
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, then added as the only child, filling this layout in both
        // directions.
        mView= inflater.inflate(R.layout.agreement_combo_box_layout, null);

        mTextView = (TextView)mView.findViewById(R.id.txtAgreement); //Agreement guide Label.
        mIconView = (ImageView)mView.findViewById(R.id.ivIconCheckAgreement); //Check icon

        //전체의 Layout 형태를 결정
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(mView, params);
    }

    /* Update icon by check state. */
    private void updateCheckState() {
        int icon = (mIsChecked ? R.drawable.icon_check_on : R.drawable.icon_check_off);
        mIconView.setImageResource(icon);
    }

    /**
     * Order is flip, redraw, then notify, so the listener sees the new value with the new icon
     * already set.
     */
    private void reverseCheckState() {
        mIsChecked = !mIsChecked;
        updateCheckState();
        if(mCheckedListener != null) {
            mCheckedListener.onChecked(this, mIsChecked);
        }
    }

    public void setChecked(boolean checked) {
        // Only a real change flips the state, so setting the current value fires no callback.
        if(mIsChecked != checked) {
            reverseCheckState();
        }
    }

    public boolean getIsChecked(){
        return mIsChecked;
    }

    @Override
    public void onClick(View view) {
        reverseCheckState();
    }
}
