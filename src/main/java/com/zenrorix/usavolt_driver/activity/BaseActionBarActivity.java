/*
 * Frames subclass screens in a shared action bar layout, with the subclass layout placed in a
 * content container. The frame holds a header title, back, home, close and modify buttons, a
 * service-center call button, an order-popup switch and a bottom next button. onCreate installs
 * the frame and binds its views. After that, the overridden setContentView and findViewById work
 * only inside the container, so subclasses must call super.onCreate before setting their layout.
 * Subclasses supply the header string and handle the bottom button through the two abstract
 * methods, and the show* methods toggle each frame element.
 */
package com.zenrorix.usavolt_driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenrorix.qq_common.util.PhoneUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.widget.TextSwitchView;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseActionBarActivity extends BaseActivity {
    private ViewGroup mContentContainer;
    private TextView mTextHeader;
    private View mLeftMargin;
    private View mRightMargin;
    private Button mBtnNext;
    private TextSwitchView mOrderSwitch;
    private TextView mTxtCenterCall;
    private View mBtnHome;
    private View mBtnModify;
    private View mBtnClose;
    private View mLayoutOrderSwtich;
    private View mBtnCenterCall;
    private View mBtnBack;
    /**
     * Protected so subclasses can reach the back arrow area, whose clicks go through
     * mClickListener.
     */
    protected View mBtnBackArrow;
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.setContentView is needed here because this class's own override inflates into
        // mContentContainer, which is not assigned until initBaseLayout runs.
        super.setContentView(R.layout.activity_base_actionbar);

        initBaseLayout();
    }

    /**
     * Every lookup uses super.findViewById, because the overridden findViewById searches only the
     * content container and cannot find the frame's views.
     */
    private void initBaseLayout() {
        mBtnNext = (Button) super.findViewById(R.id.text_signup_footer);
        mBtnNext.setOnClickListener(mClickListener);
        
        mBtnBackArrow = super.findViewById(R.id.layout_back);
        mBtnBackArrow.requestLayout();
        mBtnBackArrow.setOnClickListener(mClickListener);

        mBtnCenterCall = super.findViewById(R.id.layoutCenterCall);
        mBtnCenterCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mTxtCenterCall is assigned below this listener but read only at click time. Its
                // tag holds the full number set by setCenterCall, and nothing is dialed while the
                // tag is empty.
                String tagPhone = (String) mTxtCenterCall.getTag();

                if(StringUtils.isNotEmpty(tagPhone)) {
                    showProgressDialogWithTimer(getString(R.string.call_sending), DEFAULT_PROGRESS_TIME_OUT);
                    PhoneUtils.sendCall(BaseActionBarActivity.this, tagPhone, true);
                }
            }
        });
        mTxtCenterCall = (TextView) mBtnCenterCall.findViewById(R.id.txt_service_center_call);
        mBtnBack = super.findViewById(R.id.btnBack);
        mTextHeader = (TextView) super.findViewById(R.id.text_signup_header);
        mContentContainer = (ViewGroup) super.findViewById(R.id.content_container);
        mLeftMargin = super.findViewById(R.id.view_left_margin);
        mRightMargin = super.findViewById(R.id.view_right_margin);
        mBtnHome  = super.findViewById(R.id.img_home);
        mBtnModify = super.findViewById(R.id.layout_modify);
        mBtnModify.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                changedModifyMode(true);
            }
        });
        mBtnClose = super.findViewById(R.id.layout_close);

        mBtnHome.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseActionBarActivity.this, MainMenuActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the current task, so the main menu
                // becomes its only activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // A value of 0 or less leaves the header's layout text unchanged.
        int strResID = getHeaderStringResourceId();
        if (strResID > 0) {
            mTextHeader.setText(strResID);
        }

        mLayoutOrderSwtich = super.findViewById(R.id.layout_order_switch);
        mOrderSwitch = (TextSwitchView) super.findViewById(R.id.txt_switch);
        // The switch starts from the stored order-popup preference. This class only forwards its
        // changes to the listener passed to setOnOrderCheckedChangeListener.
        mOrderSwitch.setChecked(CurrentInfos.getInstance().isShowOrderPopup());
    }
    
    // Subclass layouts are inflated into the content container of the base action bar layout
    @Override
    public void setContentView(int layoutResID) {
        // Earlier content is removed first, so calling this again swaps the layout. Inflating
        // without a parent drops the root's own layout params, so MATCH_PARENT is applied instead.
        mContentContainer.removeAllViews();

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = mInflater.inflate(layoutResID, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentContainer.addView(mView, params);
    }
    
    protected abstract int getHeaderStringResourceId();

    @Override 
    public final void setContentView(View view) {
        // Unlike the resource overload, the View overloads add to the container without removing
        // existing children.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentContainer.addView(view, params);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        mContentContainer.addView(view, params);
    }

    @Override
    public View findViewById(int id) {
        return mContentContainer.findViewById(id);
    }

    public void showSideMargin(boolean show) {
        mLeftMargin.setVisibility(show ? View.VISIBLE : View.GONE);
        mRightMargin.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showNextButton(boolean show) {
        // Hiding uses GONE, so the footer gives up its space, and the checks skip calls that would
        // not change visibility.
        if (show && mBtnNext.getVisibility() != View.VISIBLE) {
            mBtnNext.setVisibility(View.VISIBLE);
        } else if (!show && mBtnNext.getVisibility() == View.VISIBLE) {
            mBtnNext.setVisibility(View.GONE);
        }
    }

    public Button getNextButton() {
        return mBtnNext;
    }
    
    public void setTitleText(int resid) {
        mTextHeader.setText(resid);
    }

    public void setTitleText(String title) {
        mTextHeader.setText(title);
    }

    public void showBackButton(boolean show) {
        mBtnBack.setVisibility(show ? View.VISIBLE : View.GONE); 
    }

    public void showHomeButton(boolean show) {
        mBtnHome.setVisibility(show ? View.VISIBLE : View.GONE); 
    }

    public void showCloseButton(boolean show) {
        mBtnClose.setVisibility(show ? View.VISIBLE : View.GONE); 
    }
    public void showModifyButton(boolean show) {
        mBtnModify.setVisibility(show ? View.VISIBLE : View.GONE); 
    }

    public void showCenterCall(boolean show) {
        mBtnCenterCall.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Long numbers are shown as a generic label; the number itself is kept in the tag for dialing
    public void setCenterCall(String centerCall) {
        // centerCall must be non-null. A 10-character number shows the centerCall2 label, while a
        // 9-character one is shown as given; both keep the number in the tag.
        if(centerCall.length() > 9) {
            mTxtCenterCall.setText(R.string.centerCall2);
            mTxtCenterCall.setTag(centerCall);
        } else {
            mTxtCenterCall.setText(centerCall);
            mTxtCenterCall.setTag(centerCall);
        }
    }

    /**
     * true hides the modify button while editing and false shows it again. The modify button calls
     * this with true, and subclasses can override it to react to the mode change.
     */
    protected void changedModifyMode(boolean modifyMode) {
        if(modifyMode) {
            mBtnModify.setVisibility(View.GONE);
        } else {
            mBtnModify.setVisibility(View.VISIBLE);
        }
    }

    public void showOrderSwitch(boolean isShow) {
        mLayoutOrderSwtich.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setOnOrderCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        mOrderSwitch.setOnCheckedChangeListener(l);
    }

    /**
     * Shared by the next button and the back arrow. The arrow calls onBackPressed only while
     * mBtnBack is visible, so showBackButton(false) also disables the arrow.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            switch (id) {
                case R.id.text_signup_footer:
                    onClickBottomButton();
                    break;              
                case R.id.layout_back:
                      if(mBtnBack.getVisibility() == View.VISIBLE) {
                            onBackPressed();
                      }
                    break;
            }
        }
    };

    protected abstract void onClickBottomButton();
}
