/*
 * Shows a transport type name with a check image and carries its checked state purely through the
 * enabled flag of the text, the image and the inflated root. Everything starts disabled to match
 * mIsChecked being false, and setChecked updates all three views together.
 */
package com.zenrorix.usavolt_driver.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrorix.usavolt_driver.R;

public class WaitOderTransTypeView extends RelativeLayout {
    private Context mContext;

    private View mView;
    private TextView mTxtName;
    private ImageView mCheckBox;

    private boolean mIsChecked;

    public WaitOderTransTypeView(Context context) {
        this(context, null);
    }

    public WaitOderTransTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public WaitOderTransTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        initLyaout();
    }

    private void initLyaout() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mView = inflater.inflate(R.layout.wait_oder_trans_type_layout, null);
        mTxtName = (TextView) mView.findViewById(R.id.txt_trans_type);
        mTxtName.setEnabled(false);

        mCheckBox = (ImageView)mView.findViewById(R.id.img_check_box);
        mCheckBox.setEnabled(false);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mView, params);

        // The root is disabled too, so all three views agree with the default unchecked state that
        // the early return in setChecked relies on.
        mView.setEnabled(false);
    }

    public void setTransTypeName(int resourceId) {
        // Ids of zero or less are ignored, and the previous name stays.
        if (resourceId > 0) {
            mTxtName.setText(resourceId);
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        // Returning early on an equal value is correct only because initLyaout left the views
        // matching false.
        if (mIsChecked == checked) return;

        mIsChecked = checked;
        mTxtName.setEnabled(mIsChecked);
        mCheckBox.setEnabled(mIsChecked);
        mView.setEnabled(mIsChecked);
    }
}
