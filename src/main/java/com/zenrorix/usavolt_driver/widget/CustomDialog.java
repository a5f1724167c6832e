/*
 * Shows a non-cancelable dialog built from one inflated layout as an OK alert, an OK/Cancel prompt
 * or a text-input prompt, and can hold a custom view in its container. The constructor inflates
 * the layout and routes both buttons to this class. Each show method hides or fills the title,
 * message and input views, stores the caller's listener in a field and calls show(). A click
 * dismisses the dialog first and then calls the listener stored by the last show method;
 * mEditTextMode decides whether OK reports the typed text or a plain click. Nothing reverses
 * visibility changes between calls, so later calls on the same instance inherit them.
 */
package com.zenrorix.usavolt_driver.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorix.usavolt_driver.R;

import org.apache.commons.lang3.StringUtils;

public class CustomDialog extends Dialog implements View.OnClickListener
{
    // Section> variables ------------------------------------------------------------------------
    protected boolean mEditTextMode = false;
    protected Context mContext;
    protected LinearLayout mMsgLayout;
    protected EditText mEtInputText;
    protected TextView mTxtMessage;
    protected TextView mTxtTitle;
    protected View mDivider;
    protected View mTitleLayout;
    protected View mTitleDivider;
    protected View mTitleIcon;
    protected Button mBtnCancel;
    protected Button mBtnOk;
    /**
     * Root of the inflated layout; every other view field is looked up inside it.
     */
    protected View mView;
    protected LinearLayout mContainer;
    protected View mLayoutButtons;
    /**
     * Text that pre-fills the input field, set to an empty string when the caller passes none.
     */
    protected String mOrgMessage;
    protected DialogInterface.OnClickListener mCancelListener;
    protected DialogInterface.OnClickListener mOkListener;
    protected OnTextChangedListener mTextChangedListener;

    // Section> constructor ----------------------------------------------------------------------

    public CustomDialog(Context context) {
        this(context, R.style.CustomDialogTheme);
    }

    public CustomDialog(Context context, int theme) {
        super(context ,theme);
        mContext = context;
        initLayout();
    }

    // Section> method ---------------------------------------------------------------------------

    private void initLayout()
    {
        // Must run before setContentView below, because Android rejects window feature requests
        // once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close the dialog, so only the buttons can, until setButtonsVisible
        // hides them.
        setCancelable(false);

        LayoutInflater inflat = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the root element's own layout_* attributes are not applied to it.
        mView = inflat.inflate(R.layout.custom_dialog_layout, null);

        mLayoutButtons = mView.findViewById(R.id.layout_buttons);
        mContainer = (LinearLayout)mView.findViewById(R.id.layout_view_container);
        mMsgLayout = (LinearLayout)mView.findViewById(R.id.layout_message);
        mEtInputText = (EditText) mView.findViewById(R.id.et_message);
        mTitleLayout = mView.findViewById(R.id.title_layout);
        mTxtTitle = (TextView) mView.findViewById(R.id.txt_title);
        mTitleIcon = mView.findViewById(R.id.img_title_icon);

        mTxtMessage = (TextView) mView.findViewById(R.id.txt_message);
        // Messages stay centered unless setMessageTextGravity changes it later.
        mTxtMessage.setGravity(Gravity.CENTER);

        mDivider = mView.findViewById(R.id.divider);
        mTitleDivider = mView.findViewById(R.id.title_divider);

        mBtnCancel = (Button) mView.findViewById(R.id.btn_cancel);
        mBtnOk = (Button) mView.findViewById(R.id.btn_ok);

        // Both buttons go to onClick below, which tells them apart by view id.
        mBtnCancel.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);

        setContentView(mView);
    }

    /**
     * Makes the window shrink when the soft keyboard opens, so the input field and buttons are
     * laid out in the space left above it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        window.setAttributes(wl);
    }

    public void setOkButtonText(int resId) {
        // Non-positive ids are skipped and the layout's own label stays, since real resource ids
        // are positive.
        if (resId > 0) {
            mBtnOk.setText(resId);
        }
    }

    public void setCancelButtonText(int resId) {
        if (resId > 0) {
            mBtnCancel.setText(resId);
        }
    }

    public void setMessageTextSize(int size) {
        // The size is read as dp, so unlike sp it ignores the user's font scale; 16 gives 16dp at
        // every font setting.
        mTxtMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP ,size);
    }

    public void setMessageTextGravity(int gravity) {
        mTxtMessage.setGravity(gravity);
    }

    /**
     * A titleId of zero or less gives a null title, which hides the title row; msgId is always
     * resolved, so it must name an existing string.
     */
    public CustomDialog showOkDialog(int titleId, int msgId, DialogInterface.OnClickListener listener) {
        String title = null;
        if(titleId > 0) title = mContext.getString(titleId);
        String message = mContext.getString(msgId);

        return showOkDialog(title, message, listener);
    }

    public final CustomDialog showOkDialog(String title, String message, DialogInterface.OnClickListener okListener)
    {
        mOkListener = okListener;
        // Hides the divider and the Cancel button, leaving OK as the only button.
        mDivider.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);

        // An empty or null title collapses the title row and its divider. A non-empty title only
        // sets the text, so a row hidden by an earlier call stays hidden.
        if (StringUtils.isEmpty(title)) {
            mTitleLayout.setVisibility(View.GONE);
            mTitleDivider.setVisibility(View.GONE);
        } else {
            mTxtTitle.setText(title);
        }

        // Each ordinary space becomes a no-break space (U+00A0), so line breaks are not placed at
        // word gaps; message must be non-null or replace throws.
        final String newMsg = message.replace(" ", "\u00A0");

        mTxtMessage.setText(newMsg);
        show();
        return this;
    }


    public final CustomDialog showOkCancelDialog(int titleId, int msgId, DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener cancelListener) {
        String title = null;
        if(titleId > 0) title = mContext.getString(titleId);
        String message = mContext.getString(msgId);

        return showOkCancelDialog(title, message, okListener, cancelListener);
    }


    /**
     * Only the title comes from resources; the message string is used as given.
     */
    public final CustomDialog showOkCancelDialog(int titleId, String message, DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener cancelListener) {
        String title = null;
        if(titleId > 0) title = mContext.getString(titleId);

        return showOkCancelDialog(title, message, okListener, cancelListener);
    }

    public final CustomDialog showOkCancelDialog(String title, String message, DialogInterface.OnClickListener okListener,
                                       DialogInterface.OnClickListener cancelListener) {
        // Both listeners are kept until a button is clicked; with a null cancelListener, Cancel
        // only dismisses.
        mOkListener = okListener;
        mCancelListener = cancelListener;
        if (StringUtils.isEmpty(title)) {
            mTitleLayout.setVisibility(View.GONE);
            mTitleDivider.setVisibility(View.GONE);
        } else {
            mTxtTitle.setText(title);
        }

        // Same no-break-space substitution as the OK-only dialog, so message must be non-null here
        // too.
        final String newMsg = message.replace(" ", "\u00A0");
        mTxtMessage.setText(newMsg);
        show();

        return this;
    }

    /**
     * str is optional prompt text above the field, and orgStr pre-fills the field. OK returns the
     * edited text through listener.
     */
    public final CustomDialog showInputTextDialog(String title, String str, String orgStr, int inputType, int maxLength, OnTextChangedListener listener) {
        mEditTextMode = true;
        mTextChangedListener = listener;
        mOrgMessage = orgStr;

        if (StringUtils.isEmpty(title)) {
            mTitleLayout.setVisibility(View.GONE);
            mTitleDivider.setVisibility(View.GONE);
        } else {
            mTxtTitle.setText(title);
        }

        // A positive maxLength replaces any existing input filters with a single length cap; with
        // 4, typing "12345" leaves "1234". Zero or less keeps the current filters.
        if (maxLength > 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            mEtInputText.setFilters(FilterArray);
        }

        // The prompt is set back to VISIBLE when present, because an earlier call may have hidden
        // it.
        if(StringUtils.isEmpty(str)) {
            mTxtMessage.setVisibility(View.GONE);
        }else{
            mTxtMessage.setVisibility(View.VISIBLE);
            mTxtMessage.setText(str);
        }

        mEtInputText.setVisibility(View.VISIBLE);
        mEtInputText.setInputType(inputType);
        if (StringUtils.isNotEmpty(mOrgMessage)) {
            mEtInputText.setText(mOrgMessage);
        }
        else {
            mOrgMessage = "";
        }

        show();

        // Posted so focus and the keyboard request run after show() has attached the window.
        mEtInputText.post(new Runnable() {

            @Override
            public void run() {

                // Takes focus, then asks for the keyboard; an input method may ignore a
                // SHOW_IMPLICIT request.
                mEtInputText.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtInputText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        return this;
    }

    /**
     * Each listener runs after the dialog is already dismissed. In edit mode, Cancel only reaches
     * mCancelListener, which showInputTextDialog never sets.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();

                if(mCancelListener != null) {
                    mCancelListener.onClick(CustomDialog.this, 1);
                }
                break;

            case R.id.btn_ok:
                dismiss();

                if(mEditTextMode) {
                    if(mTextChangedListener != null) {
                        // The text is read after dismiss, and it still holds what was typed
                        // because dismissing does not clear the view.
                        mTextChangedListener.onChange(CustomDialog.this, mEtInputText.getText().toString());
                    }
                }else{
                    if(mOkListener != null) {
                        mOkListener.onClick(CustomDialog.this, 1);
                    }
                }
                break;
        }
    }

    /**
     * Any exception from showing, for example when the owning activity's window is gone, is
     * swallowed, so callers get no sign that nothing appeared.
     */
    @Override
    public void show() {
        try { super.show(); } catch(Exception e) {}
    }

    @Override
    public void hide() {
        try { super.hide(); } catch(Exception e) {}
    }

    /**
     * Failures are dropped here as well, so onClick always goes on to call its listener.
     */
    @Override
    public void dismiss() {
        try { super.dismiss(); } catch(Exception e) {}
    }

    public void setButtonsVisible(int visibility) {
        mLayoutButtons.setVisibility(visibility);

        // INVISIBLE or GONE turns on back-key cancelling, since no button would be left to close
        // the dialog; making the buttons visible again does not turn it back off.
        if(visibility != View.VISIBLE) {
            setCancelable(true);
        }
    }

    /**
     * A null view is ignored; otherwise it replaces whatever the container held, so at most one
     * custom view is present.
     */
    public void setView(View contentView) {
        if(contentView == null) return;
        mContainer.removeAllViews();
        mContainer.addView(contentView);
    }

    /**
     * Receives the dialog and a text result when a button is pressed in input mode.
     */
    public interface OnTextChangedListener {
        public void onChange(final Dialog dialog, final String text);
    }

}
