/*
 * Lets the user pick one of five truck sizes with radio buttons and reports the choice through a
 * listener when OK is pressed. showTruckTypeDialog stores the listener, checks the button for the
 * given type and hides the cancel button before showing. mType holds the current choice.
 * updateLayout sets it from the caller's type, the radio listener overwrites it whenever a button
 * becomes checked, and onClick reads it on OK.
 */
package com.zenrorix.usavolt_driver.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zenrorix.qq_common.common.Common;
import com.zenrorix.usavolt_driver.R;

public class ChooseTruckTypeDialog extends CustomDialog{
    private RadioButton mRadio1T, mRadio1_4T,mRadio2_5T, mRadio3_5T,mRadio5T;
    private View mContentView;
    // Truck type: 5 = 1T, 6 = 1.4T, 7 = 2.5T, 8 = 3.5T, 9 = 5T
    private int mType;
    private OnTypeSelectedListener mListener;

    public ChooseTruckTypeDialog(Context context){
        // The one-argument form uses the CustomDialogTheme style.
        this(context, R.style.CustomDialogTheme);
    }

    public ChooseTruckTypeDialog(Context context, int theme){
        super(context, theme);
        initContent();
    }

    private void initContent(){
        LayoutInflater inflater= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView= inflater.inflate(R.layout.dialog_choose_truck_type, null);

        mRadio1T= (RadioButton)mContentView.findViewById(R.id.radio_truck_1t);
        mRadio1_4T= (RadioButton)mContentView.findViewById(R.id.radio_truck_1_4t);
        mRadio2_5T= (RadioButton)mContentView.findViewById(R.id.radio_truck_2_5t);
        mRadio3_5T= (RadioButton)mContentView.findViewById(R.id.radio_truck_3_5t);
        mRadio5T= (RadioButton)mContentView.findViewById(R.id.radio_truck_5t);

        mRadio1T.setOnCheckedChangeListener(onCheckedChangeListener);
        mRadio1_4T.setOnCheckedChangeListener(onCheckedChangeListener);
        mRadio2_5T.setOnCheckedChangeListener(onCheckedChangeListener);
        mRadio3_5T.setOnCheckedChangeListener(onCheckedChangeListener);
        mRadio5T.setOnCheckedChangeListener(onCheckedChangeListener);

        setView(mContentView);
    }

    /**
     * Must be called for the dialog to appear. Cancel is hidden, so OK is the only button this
     * class handles.
     */
    public void showTruckTypeDialog(int type, OnTypeSelectedListener listener){
        mListener= listener;
        updateLayout(type);
        mBtnCancel.setVisibility(View.GONE);
        mTxtTitle.setText(R.string.choose_truck_type);
        show();
    }

    private void updateLayout(int type) {
        // Set directly because setChecked(true) on a button that is already checked raises no
        // change callback.
        mType = type;
        switch (type) {
            case Common.TransType.TRUCK_1_4T:
                mRadio1_4T.setChecked(true);
                break;

            case Common.TransType.TRUCK_2_5T:
                mRadio2_5T.setChecked(true);
                break;

            case Common.TransType.TRUCK_3_5T:
                mRadio3_5T.setChecked(true);
                break;

            case Common.TransType.TRUCK_5T:
                mRadio5T.setChecked(true);
                break;

            // Any unmatched type, including TRUCK_1T itself, falls back to 1T and checks that
            // button.
            default:
                // Default Truck Type: 1T
                mType = Common.TransType.TRUCK_1T;
                mRadio1T.setChecked(true);
                break;
        }
    }

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener= new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked callbacks are ignored, so a button losing its check does not overwrite
            // mType.
            if(isChecked){
                switch (buttonView.getId()){
                    case R.id.radio_truck_1_4t:
                        mType= Common.TransType.TRUCK_1_4T;
                        break;

                    case R.id.radio_truck_2_5t:
                        mType= Common.TransType.TRUCK_2_5T;
                        break;

                    case R.id.radio_truck_3_5t:
                        mType= Common.TransType.TRUCK_3_5T;
                        break;

                    case R.id.radio_truck_5t:
                        mType= Common.TransType.TRUCK_5T;
                        break;

                    // Any other id, including radio_truck_1t, maps to 1T.
                    default:
                        // 1T
                        mType= Common.TransType.TRUCK_1T;
                        break;
                }
            }
        }
    };

    public interface OnTypeSelectedListener{
        void onSelected(int type);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                // Dismisses first and then reports mType; with a null listener the dialog still
                // closes.
                dismiss();
                if(mListener!= null)
                    mListener.onSelected(mType);
                break;

            // Other views, including the hidden cancel button, get no action here.
            default:
                break;

        }
    }
}
