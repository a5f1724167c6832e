/*
 * Builds a shared signup screen shell (header, optional step bar, scaled "next" footer and back
 * area) and hosts each subclass's own layout inside a content container. onCreate installs the
 * shell, then initBaseLayout finds the shell views through the superclass lookup and fills the
 * header and step bar from the abstract hooks. After that, setContentView(int) and findViewById
 * are redirected to the content container, so subclasses must call them only after super.onCreate.
 * Taps on the footer go to doStartNextActivity, and the public show and set methods toggle parts
 * of the shell.
 */
package com.zenrorix.usavolt_driver.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorix.usavolt_driver.R;

public abstract class SignupBaseActivity extends BaseActivity {

    private Button mBtnNext;
    private ViewGroup mContentContainer;
    private View mLeftMargin;
    private View mRightMargin;
    private View mStepNavigationBar;
    private View mLeftStepLayout;
    private View mRightStepLayout;
    private TextView mTextHeader;
    private View mBtnBack;
    private View mBtnBackArrow;

    /**
     * Shared by the back area and the footer. The back area counts only while the back button is
     * visible, so hiding it with showBackButton(false) also disables the tap.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.layout_back:
                    if (mBtnBack.getVisibility() == View.VISIBLE)
                        onBackPressed();
                    break;
                case R.id.text_signup_footer:
                    doStartNextActivity();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the Activity version because this class's setContentView(int) writes into the
        // content container, which does not exist yet at this point.
        super.setContentView(R.layout.activity_signup_base_acitivity);
        initBaseLayout();
    }

    private void initBaseLayout() {
        // super.findViewById is needed here because the override below searches only the content
        // container and would return null for shell views.
        View viewTitle = super.findViewById(R.id.signup_header);
        View viewStepNavigation = super.findViewById(R.id.layout_step_view);

        // Heights go through convertScaledHeight from BaseActivity: 85 for the header, 87 for the
        // step area and 120 for the footer.
        viewTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertScaledHeight(85)));
        viewStepNavigation.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertScaledHeight(87)));
        LinearLayout.LayoutParams footerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertScaledHeight(120));
        mBtnNext = (Button) super.findViewById(R.id.text_signup_footer);
        mBtnNext.setLayoutParams(footerLayout);
        mBtnNext.setOnClickListener(mClickListener);
        mBtnBackArrow = super.findViewById(R.id.layout_back);
        mBtnBackArrow.setOnClickListener(mClickListener);
        mBtnBack = super.findViewById(R.id.btnBack);
        mLeftMargin = super.findViewById(R.id.view_left_margin);
        mRightMargin = super.findViewById(R.id.view_right_margin);

        mTextHeader = (TextView) super.findViewById(R.id.text_signup_header);
        mContentContainer = (ViewGroup) super.findViewById(R.id.content_container);

        // A result of 0 or less keeps the header text from the layout.
        int id = getHeaderStringResourceId();
        if (id > 0)
            mTextHeader.setText(id);
        initStepNavigationBar();
    }

    private void initStepNavigationBar() {
        mStepNavigationBar = super.findViewById(R.id.signup_step_navigation);
        mLeftStepLayout = mStepNavigationBar.findViewById(R.id.signup_step_left_layout);
        mRightStepLayout = mStepNavigationBar.findViewById(R.id.signup_step_right_layout);

        // The left step is drawn as the active one with the step drawable, and the right step gets
        // a transparent background.
        mLeftStepLayout.setBackgroundResource(R.drawable.step);
        mRightStepLayout.setBackgroundResource(R.color.transparent);

        SetupViewHolder left = getLeftStepResourceHolder();
        SetupViewHolder right = getRightStepResourceHolder();

        // A null holder, or an id of 0 or less, leaves that icon or text as it is in the layout.
        if (left != null) {
            if (left.iconResId > 0)
                ((ImageView) mLeftStepLayout.findViewById(R.id.img_icon_step)).setImageResource(left.iconResId);
            if (left.stringResId > 0)
                ((TextView) mLeftStepLayout.findViewById(R.id.txt_step)).setText(left.stringResId);
        }

        if (right != null) {
            if (right.iconResId > 0)
                ((ImageView) mRightStepLayout.findViewById(R.id.img_icon_step)).setImageResource(right.iconResId);
            if (right.stringResId > 0)
                ((TextView) mRightStepLayout.findViewById(R.id.txt_step)).setText(right.stringResId);
        }
        // Hidden after setup; subclasses reveal it with showSetpNavigationBar(true).
        mStepNavigationBar.setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int resId) {
        // Replaces any earlier content, so calling this twice keeps only the last layout.
        // Inflating with a null parent drops the layout root's own size params, which is why the
        // view is added with MATCH_PARENT on both axes.
        mContentContainer.removeAllViews();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(resId, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mContentContainer.addView(view, layoutParams);
    }

    @Override
    public final void setContentView(View view) {
        super.setContentView(view);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    @Override
    public View findViewById(int id) {
        return mContentContainer.findViewById(id);
    }

    public void showNextButton(boolean isShow) {
        // Changes visibility only when it differs from the request; GONE frees the footer's space.
        if (isShow && mBtnNext.getVisibility() != View.VISIBLE) {
            mBtnNext.setVisibility(View.VISIBLE);
        } else if (!isShow && mBtnNext.getVisibility() == View.VISIBLE)
            mBtnNext.setVisibility(View.GONE);
    }

    public Button getNextButton() {
        return this.mBtnNext;
    }

    public void showSetpNavigationBar(boolean isShow) {
        if (isShow && mStepNavigationBar.getVisibility() != View.VISIBLE)
            mStepNavigationBar.setVisibility(View.VISIBLE);
        else if (!isShow && mStepNavigationBar.getVisibility() == View.VISIBLE)
            mStepNavigationBar.setVisibility(View.GONE);
    }

    public void setTitleText(int resId) {
        mTextHeader.setText(resId);
    }

    public void showBackButton(boolean isShow) {
        mBtnBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setSideMargin(boolean isShow) {
        mLeftMargin.setVisibility(isShow ? View.VISIBLE : View.GONE);
        mRightMargin.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    protected abstract int getHeaderStringResourceId();

    protected abstract void doStartNextActivity();

    protected abstract SetupViewHolder getLeftStepResourceHolder();

    protected abstract SetupViewHolder getRightStepResourceHolder();

    public static class SetupViewHolder {
        public int iconResId;
        public int stringResId;

        public SetupViewHolder(int img, int txt) {
            iconResId = img;
            stringResId = txt;
        }
    }
}
