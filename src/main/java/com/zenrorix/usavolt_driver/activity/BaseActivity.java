/*
 * Gives subclass fragment activities a font-wrapping context, screen sizes and a scaled status bar
 * height measured in onCreate, lifecycle flags, and registration with ActivityHolder on each
 * resume. One progress dialog is tracked in mProgressDialog: the String show overload replaces it,
 * hideProgressDialog and onDestroy dismiss it, and mTimerhandler can dismiss it after a delay. The
 * other dialog helpers build a fresh CustomDialog per call. The convert methods map sizes from a
 * 720 by 1280 design reference onto the measured screen.
 */
package com.zenrorix.usavolt_driver.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;

import com.tsengvn.typekit.TypekitContextWrapper;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.widget.CustomDialog;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseActivity extends FragmentActivity {
    private static final String LOG_TAG = BaseActivity.class.getSimpleName();
    public static final int DEFAULT_PROGRESS_TIME_OUT = 2500;
    /**
     * Design reference height in pixels. convertScaledHeight multiplies by mScreenHeight / 1280,
     * and the status bar size is scaled by the inverse ratio.
     */
    private static final float DEFAULT_HEIGHT = 1280f;

    /**
     * Design reference width. For example, convertScaledWidth(100) on a screen measured 1080 wide
     * gives 100 * 1080 / 720 = 150.
     */
    private static final float DEFAULT_WIDTH = 720f;

    private static final int MSG_PROGRESS_TIME_OUT = 0;
    /**
     * Pixel sizes set in onCreate; a zero here makes the convert methods return 0.
     */
    float mScreenWidth;
    float mScreenHeight;
    private ProgressDialog mProgressDialog;
    /**
     * isAlive is true from onCreate until onDestroy begins; isActive is true only between onResume
     * and onPause.
     */
    boolean isAlive;
    boolean isActive;
    int mScaledStatusBarSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // While this activity is in front, the hardware volume keys change the notification
        // stream.
        setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        getStatusBarSIze();
        isAlive = true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping before attaching means every view this activity inflates resolves its context
        // through TypekitContextWrapper.
        super.attachBaseContext(TypekitContextWrapper.wrap(newBase));
    }

    private void getStatusBarSIze() {
        final Rect rectgle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        // The frame's right and bottom edges are used rather than its width and height, so any
        // area above the frame's top, such as the status bar, is counted in mScreenHeight.
        mScreenWidth = rectgle.right;
        mScreenHeight = rectgle.bottom;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int statusBar = 0;
        // A resource id of 0 means the platform has no such dimension, and statusBar then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBar = getResources().getDimensionPixelSize(resourceId);
        }

        // Example: a 72 px status bar with mScreenHeight 1920 gives 72 * (1280 / 1920) = 48
        // reference units. The float ratio is computed before the int cast truncates.
        mScaledStatusBarSize = (int) (statusBar * (DEFAULT_HEIGHT / mScreenHeight));
        LogUtils.d(LOG_TAG, "width = " + mScreenWidth + ",  height : " + mScreenHeight + ",  statusBar = " + statusBar);
    }

    /**
     * From API 17, getRealSize gives the full display including system decorations; a missing
     * method leaves the fields unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setRealScreenSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point size = new Point();
            try {
                getWindowManager().getDefaultDisplay().getRealSize(size);
                mScreenWidth = size.x;
                mScreenHeight = size.y;
            } catch (NoSuchMethodError error) {
                LogUtils.i("error", "it can't work");
            }
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
        }
    }

    public ProgressDialog showProgressDialog(String message) {
        return showProgressDialog(message, true);
    }

    /**
     * Each call dismisses the tracked dialog and builds a new one in mProgressDialog, which
     * hideProgressDialog and the timer reach.
     */
    public ProgressDialog showProgressDialog(String message, boolean isCancelable) {
        hideProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(isCancelable);
        // Null or empty text gives a bare spinner in an untitled, transparent window.
        // setContentView follows show because the dialog installs its own layout on first show.
        if (StringUtils.isEmpty(message)) {
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            mProgressDialog.show();
            mProgressDialog.setContentView(R.layout.progress_empty_layout);
        } else {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }

        return mProgressDialog;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume, so ActivityHolder is given whichever activity came to the
        // front last.
        ActivityHolder.setTopActivity(this);
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onDestroy() {
        // isAlive drops first so teardown code sees false, and dismissing before super.onDestroy
        // keeps the dialog window from outliving the activity.
        isAlive = false;
        hideProgressDialog();
        super.onDestroy();
    }

    public boolean isAlive() {
        return isAlive;
    }

    public boolean isActive() {
        return isActive;
    }

    public ProgressDialog showProgressDialog(int msgId) {
        return showProgressDialog(msgId, true);
    }

    /**
     * Unlike the String overload, a dialog already showing is returned as is and the new arguments
     * are ignored. A msgId of 0 or less gives the spinner, and any exception, such as an unknown
     * id, returns null.
     */
    public ProgressDialog showProgressDialog(int msgId, boolean isCancelable) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return mProgressDialog;
        }

        try {
            String message  = null;
            if (msgId > 0) {
                message = getString(msgId);
            }
            return showProgressDialog(message, isCancelable);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With nothing tracked it does nothing. The field is cleared only after dismiss returns, so a
     * failed dismiss leaves the dialog tracked.
     */
    public void hideProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * None of the CustomDialog helpers below keep a reference; the returned dialog is the caller's
     * to dismiss.
     */
    public CustomDialog showOkCancelDialog(int titleResId, String message,
                                           DialogInterface.OnClickListener okListener,
                                           DialogInterface.OnClickListener cancelListener) {
        return new CustomDialog(this).showOkCancelDialog(titleResId, message, okListener, cancelListener);
    }

    public CustomDialog showOkCancelDialog(String title, String message,
                                    DialogInterface.OnClickListener okListener,
                                    DialogInterface.OnClickListener cancelListener) {
        return new CustomDialog(this).showOkCancelDialog(title, message, okListener, cancelListener);
    }

    public CustomDialog showOkCancelDialog(int titleResId, int contentResId,
                                    DialogInterface.OnClickListener okListener,
                                    DialogInterface.OnClickListener cancelListener) {
        return new CustomDialog(this).showOkCancelDialog(titleResId, contentResId, okListener, cancelListener);
    }

    public CustomDialog showOkDialog(int titleResId, int contentResId, DialogInterface.OnClickListener listener) {
        return new CustomDialog(this).showOkDialog(titleResId, contentResId, listener);
    }

    public CustomDialog showOkDialog(int titleId, String message, DialogInterface.OnClickListener listener) {
        String title = "";
        if (titleId > 0) {
            title = getString(titleId);
        }
        return  new CustomDialog(this).showOkDialog(title, message, listener);
    }

    public CustomDialog showOkDialog(int contentResId) {
        return new CustomDialog(this).showOkDialog(R.string.noti, contentResId, null);
    }

    public CustomDialog showInputTextDialog(int titleId, int hintId, String defaultText, int inputLimit,
                                           int minLength, final CustomDialog.OnTextChangedListener listener) {
        String title = "";
        String hint = "";

        if (titleId > 0) {
            title = getString(titleId);
        }
        if (hintId > 0) {
            hint = getString(hintId);
        }

        return showInputTextDialog(title, hint, defaultText, inputLimit, minLength, listener);
    }

    public CustomDialog showInputTextDialog(String title, String hint, String defaultText, int inputLimit,
                                            int minLength, final CustomDialog.OnTextChangedListener listener) {

        return new CustomDialog(this).showInputTextDialog(title, hint, defaultText, inputLimit, minLength, listener);
    }

    public int convertScaledWidth(float defaultValue) {
        return (int) (defaultValue * (mScreenWidth / DEFAULT_WIDTH));
    }

    public int convertScaledHeight(float defaultValue) {
        return (int) (defaultValue * (mScreenHeight / DEFAULT_HEIGHT));
    }

    /**
     * Only one GPS prompt is tracked; a new call dismisses the previous one if it is still showing
     * and replaces it.
     */
    private CustomDialog mGpsTunonPopup;
    public void showGpsTurnOnPopup() {
        if (mGpsTunonPopup != null && mGpsTunonPopup.isShowing()) {
            mGpsTunonPopup.dismiss();
        }
        mGpsTunonPopup = new CustomDialog(this);
        mGpsTunonPopup.setOkButtonText(R.string.gps_turn_on);
        // Title and OK button both use R.string.gps_turn_on. Tapping OK opens the system location
        // settings, and the result returns to this activity's onActivityResult under
        // Common.ActCode.TURN_ON_GPS.
        mGpsTunonPopup.showOkDialog(R.string.gps_turn_on, R.string.gps_on_guide,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 302: request code for the location settings screen
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Common.ActCode.TURN_ON_GPS);
                    }
                });
    }

    public int dpToPixel(int dp){

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * Built without a Looper, so it runs on the thread that constructs the activity. It dismisses
     * the dialog without clearing mProgressDialog, so a later int-overload call sees it is not
     * showing and builds a new one.
     */
    Handler mTimerhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PROGRESS_TIME_OUT:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * The delayed message carries no dialog reference; when it fires, it dismisses whatever
     * mProgressDialog holds at that moment. timeOut is in milliseconds.
     */
    public void showProgressDialogWithTimer(String message, int timeOut) {
        showProgressDialog(message, true);
        mTimerhandler.sendEmptyMessageDelayed(MSG_PROGRESS_TIME_OUT, timeOut);
    }
}
