/*
 * Shows one delivery order (a Quick) to a driver and carries it through its lifecycle: an incoming
 * offer with an accept/reject countdown, a pre-acceptance window in which the driver may still
 * cancel, then delivery start, completion via a signature screen, or cancellation. Order JSON
 * comes in through the launching intent, onNewIntent or saved state and is parsed in checkIntent
 * into mQuick. Every layout, click and request method reads mQuick, and server responses and
 * service callbacks replace it. A Timer task counts down once a second and hands expiry to
 * mRejectHandler on the main thread, which auto-accepts or rejects. Acceptance goes through the
 * ACCEPT_QUICK request and then QuickAcceptManager, whose listener reports the remaining
 * pre-accept seconds and the final result, while the order-popup flag in ActivityHolder is raised
 * and cleared along these paths.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.DoneDeliveryRequest;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.qq_common.model.QuickPopupData;
import com.zenrorix.qq_common.model.User;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.qq_common.util.GeoUtils;
import com.zenrorix.qq_common.util.PhoneUtils;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.Navigation;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.common.QuickAcceptManager;
import com.zenrorix.usavolt_driver.common.StatusMessage;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.utils.ToastUtil;
import com.zenrorix.usavolt_driver.utils.Utils;
import com.zenrorix.usavolt_driver.widget.AutoResizeTextView;
import com.zenrorix.usavolt_driver.widget.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Handles its own view clicks through onClick and receives order, GPS and status callbacks from
 * QuickDriverService through the overridden listener methods below; the base class supplies
 * mService, isActive, isAlive, the header controls and the dialog helpers used here.
 */
public class CloudDeliveryActivity extends BaseServiceActivity implements View.OnClickListener {

    /*********************************************************
     1.  변수선언
     **********************************************************/
    private AutoResizeTextView mTxtType, mTxtStaus, mTxtKind;
    /**
     * Labels filled from mQuick in updateLayout; the customer fields show the depart and
     * destination manager names and the client name.
     */
    private TextView mTxtTransType, mTxtDepartCustomer, mTxtDestCustomer, mTxtClientCustomer;
    /**
     * Company-name labels shown only when the order carries a depart or destination company,
     * toggled in resizeUserLayout.
     */
    private TextView mTxtDepartCrop, mTxtDestCrop;
    /**
     * Call buttons for the depart contact, destination contact and client; the first two are
     * enabled only between ASSIGNED_DRIVER and DONE_DELIVER.
     */
    private View mBtnDepartCall, mBtnDestCall, mBtnClientCall;
    private TextView mTxtPrice, mTxtConsingPrice, mTxtMemo, mTxtItemType;

    /**
     * Accept and reject belong to the offer bar shown before acceptance; cancel, start and done
     * belong to the accepted-order panels.
     */
    private Button mBtnDeliveryStart, mBtnDeliveryAccept, mBtnDeliveryCancel, mBtnReject, mBtnDeliveryDone;

    /**
     * Navigation triggers for the depart and destination addresses; they are hidden once the
     * matching time label replaces them after completion.
     */
    private View mBtnDeliveryDepartNav, mBtnDeliveryDestNav, mLayoutClient, mBtnMemoDetail;
    /**
     * Top-level containers whose LinearLayout weights and visibility are switched per order by
     * resizeUserLayout and updateLayout.
     */
    private View mLayoutQuickInfo, mLayoutDeliveryInfo, mLayoutDoAccept, mLayoutDepart, mLayoutDest, mLayoutDepartUser, mLayoutDestUser;
    private View mLayoutDepartAddr, mLayoutDestAddr;
    private TextView mTvDeliveryDepart, mTvDeliveryDest;
    /**
     * Show the clock part of the delivering and completion times once the order reaches
     * DONE_DELIVER.
     */
    private TextView mTxtStartTime, mTxtDoneTime;
    private View mTvDepartNameTitle, mTvDestNameTitle;

    /**
     * Milliseconds left in the pre-accept window as reported by QuickAcceptManager; it is divided
     * by 1000 for the cancel-button label and a negative value means the window has closed.
     */
    private long mAcceptTime = 0;

    /**
     * Dialogs are held in fields so dismissAllDialog can close them before a new one is shown;
     * mCallDialog is not covered there and is dismissed separately by showCanceledPopup and
     * onChangedQuickInfo.
     */
    private CustomDialog mDialogAcceptFailed, mDialogCancelQuick, mDialogMemo, mDialogCancelAccept, mDialogPoint,
            mDialogCancelNoti, mCallDialog, mDialogChangedQuick, mDialogAutoAccept;

    /**
     * The order on screen. checkIntent sets it, accept and status responses and service callbacks
     * replace it, and most handlers dereference it without a null check, so they rely on
     * checkIntent having loaded one.
     */
    private Quick mQuick;
    /**
     * Parsed from the "user" extra when that extra is present.
     */
    private User mUser;
    /**
     * Countdown task for the unanswered offer; its isRunning flag is the guard that
     * setAcceptRejectTimer, doReject and onResume check.
     */
    private OrderRejectTimeTask mOrderRejectTask;
    /**
     * Created lazily by setAcceptRejectTimer and cancelled and nulled by unSetAcceptRejectTimer
     * and onDestroy, so a null timer means no countdown is scheduled.
     */
    private Timer mOrderRejectTimer;

    /**
     * Seconds left on the offer countdown; the timer thread reads it and the UI-thread label
     * update decrements it.
     */
    private int mCount;
    /**
     * Starting value of mCount; the ring check compares against it so no sound plays on the first
     * tick.
     */
    private int mMaxCount;

    /**
     * Counted in one-second timer ticks, so this gives a 30-second window for offers that are not
     * admin-assigned or that came from the order list.
     */
    private static final int MAX_REJECT_COUNT = 30;

    /**
     * Read from the "fromOrderList" extra and saved in onSaveInstanceState; when true the standard
     * reject window is used even for admin-assigned orders.
     */
    private boolean mIsFromOrderList;
    private boolean isFromNotification;

    /*********************************************************
     2.  핸들러선언
     **********************************************************/
    private int returnIndex = 0;

    /**
     * A Handler built with no Looper binds to the thread that creates it, which is the main thread
     * for activity field initialisers, so the timer thread's expiry message is handled here where
     * UI and network calls are allowed.
     */
    Handler mRejectHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The timer posts mQuick as the message object, so a null order means there is nothing
            // to accept or reject.
            if (msg.obj == null) {
                return;
            }
            Quick quick = (Quick) msg.obj;
            // With auto-accept off, or with the order out of range, the expiry becomes a reject
            // that notifies the server.
            if (CurrentInfos.getInstance().isAutoAcceptMode()) {
                if (CurrentInfos.getInstance().getAutoOrderRange() > 0) {
                    // The distance runs from the driver's last known position to the order's
                    // pickup point. For example, an auto order range of 3000 m gives rangeKm 3.0,
                    // so a pickup 2.4 km away is accepted and one 5 km away is rejected.
                    double distanceKm = GeoUtils.distanceKm(CurrentInfos.getInstance().getLat(), CurrentInfos.getInstance().getLon(), mQuick.getLatDepart(), mQuick.getLonDepart());
                    // Dividing 3000 by 1000 gives 3.0; both operands are cast to double so a range
                    // such as 2500 becomes 2.5 instead of being truncated.
                    double rangeKm = (double) CurrentInfos.getInstance().getAutoOrderRange() / (double) 1000; // meter to km
                    if (rangeKm >= distanceKm) { // 자동수락 범위안에 있다면 자동수락 실행
                        requestAcceptQuick(quick);
                    } else {
                        doReject(true);
                    }
                } else { // 수락범위가 없음(전체범위)
                    // A range of zero or less removes the distance limit, so every expiring offer
                    // is accepted.
                    requestAcceptQuick(quick);
                }
            } else {
                doReject(true);
            }
        }
    };
    //reset handler
    Handler mResetPopupHandler = new Handler() {
        // Posted from checkIntent with a 10-second delay and removed in onDestroy; when it fires,
        // it lowers the shared popup flag so other order popups are no longer held back.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any later duplicate reset messages are removed so the flag is cleared once per
            // posting.
            mResetPopupHandler.removeCallbacksAndMessages(null);
            ActivityHolder.setIsShownOrderPopup(false);
        }
    };

    /**
     * Returning false tells the framework that the activity did not consume touches that no view
     * handled; child views still receive and handle their own events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /*********************************************************
     3. 엑티비티 생명주기
     **********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen turn on, show above the lock screen and stay lit, so an
        // incoming order can be seen and answered without unlocking the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_cloud_delivery);

        // Header setup from the base class: no side margin or back button, but a close button and
        // a call-centre button whose number checkCallCenter sets later.
        showSideMargin(false);
        showBackButton(false);
        showCloseButton(true);
        showCenterCall(true);

        // Views must be looked up before checkIntent, because checkIntent and the methods it calls
        // set button texts and layout weights.
        initLayout();
        setContext(this);


        // After a restart the saved bundle is used, since it holds the latest mQuick JSON;
        // otherwise the launch intent's extras are parsed.
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("saved_bundle");
            checkIntent(bundle);
        } else {

            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                checkIntent(bundle);
            }
        }

        // Registers for order and GPS callbacks; onDestroy removes the same listener.
        QuickDriverService.getService().addOnQuickListener(this);

    }

    @Override
    protected int getHeaderStringResourceId() {
        // Default header title; checkCallCenter replaces it with the call-centre or company name
        // once an order is loaded.
        return R.string.quickquick_corp;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);

        // Shows a prompt to enable GPS when the service reports it off; onChangedGpsStatus shows
        // the same prompt on later changes.
        if (QuickDriverService.getService() != null && !QuickDriverService.getService().isGpsEnable()) {
            showGpsTurnOnPopup();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // The activity can be brought back with a different order, so open dialogs from the
        // previous order are closed before checkIntent parses the new extras.
        super.onNewIntent(intent);

        // 일단 현재 창을 닫고 새로운 내용을 보여준다.
        dismissAllDialog();

        // Null extras make checkIntent return without changing the current order.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            checkIntent(bundle);
        }
    }

    /**
     * Binds every view field and wires click handling; most buttons route through this activity's
     * onClick switch.
     */
    private void initLayout() {

        mLayoutQuickInfo = findViewById(R.id.layout_quick_info);
        mLayoutDeliveryInfo = findViewById(R.id.layout_delivery_info);
        mLayoutDepart = findViewById(R.id.layout_delvery_depart);
        mLayoutDest = findViewById(R.id.layout_delvery_dest);
        mLayoutDoAccept = findViewById(R.id.layout_do_accept);
        mLayoutDepartUser = findViewById(R.id.layout_depart_user);
        mLayoutDestUser = findViewById(R.id.layout_dest_user);

        // Tapping an address area opens a left-aligned dialog with the full address and the
        // contact, built by getAddrDetails.
        mLayoutDepartAddr = findViewById(R.id.layout_depart_addr); // 출발지 주소
        mLayoutDepartAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog customDialog = new CustomDialog(CloudDeliveryActivity.this);
                customDialog.setMessageTextSize(20);
                customDialog.setMessageTextGravity(Gravity.LEFT);
                customDialog.showOkDialog("", getAddrDetails(true), null);
            }
        });

        mLayoutDestAddr = findViewById(R.id.layout_dest_addr); // 도착지 주소
        mLayoutDestAddr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog customDialog = new CustomDialog(CloudDeliveryActivity.this);
                customDialog.setMessageTextSize(20);
                customDialog.setMessageTextGravity(Gravity.LEFT);
                customDialog.showOkDialog("", getAddrDetails(false), null);
            }
        });

        mTvDeliveryDepart = (TextView) findViewById(R.id.tvDeliveryDepart);
        mTvDeliveryDest = (TextView) findViewById(R.id.tvDeliveryDest);
        mTxtStartTime = (TextView) findViewById(R.id.txt_delivery_time);
        mTxtDoneTime = (TextView) findViewById(R.id.txt_done_time);

        mTxtDepartCrop = (TextView) findViewById(R.id.tvDepartUserCorp);
        mTxtDestCrop = (TextView) findViewById(R.id.tvDestUserCorp);

        mTvDepartNameTitle = findViewById(R.id.departNameTitle);
        mTvDestNameTitle = findViewById(R.id.destNameTitle);

        mBtnDeliveryDepartNav = findViewById(R.id.layoutDeliveryDepartNav);
        mBtnDeliveryStart = (Button) findViewById(R.id.btnDeliveryStart);
        mBtnDeliveryDestNav = findViewById(R.id.layoutDeliveryDestNav);
        mBtnDeliveryDone = (Button) findViewById(R.id.btnDeliveryDone);
        mBtnDeliveryCancel = (Button) findViewById(R.id.btnDeliveryCancel);
        mBtnDeliveryAccept = (Button) findViewById(R.id.btnDeliveryAssigne);
        // The client call button's right margin is scaled by the base class's width conversion,
        // and requestLayout applies the changed params.
        mBtnClientCall = findViewById(R.id.layout_client_call);
        ((LinearLayout.LayoutParams) (mBtnClientCall.getLayoutParams())).rightMargin = convertScaledWidth(15);
        mBtnClientCall.requestLayout();

        mBtnReject = (Button) findViewById(R.id.btn_reject);

        mTxtStaus = (AutoResizeTextView) findViewById(R.id.txt_quick_status);
        // The auto-resizing status and kind labels start from 20 dp converted to pixels;
        // updateLayout resets them to the same size each time the text changes.
        mTxtStaus.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPixel(20));
        mTxtKind = (AutoResizeTextView) findViewById(R.id.txt_delivery_kind);
        mTxtKind.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPixel(20));
        mTxtType = (AutoResizeTextView) findViewById(R.id.txt_delivery_type);

        mTxtTransType = (TextView) findViewById(R.id.txt_trans_type);
        mTxtPrice = (TextView) findViewById(R.id.txt_price);
        mTxtConsingPrice = (TextView) findViewById(R.id.txt_consing_price);
        mTxtMemo = (TextView) findViewById(R.id.txt_memo);
        mTxtItemType = (TextView) findViewById(R.id.txt_item);
        mTxtDepartCustomer = (TextView) findViewById(R.id.tvDepartUser);
        mTxtDestCustomer = (TextView) findViewById(R.id.tvDestUser);
        mTxtClientCustomer = (TextView) findViewById(R.id.tvCustomer);
        mLayoutClient = findViewById(R.id.layout_client);
        mBtnMemoDetail = findViewById(R.id.txt_memo_detail);

        // Both the memo text and its detail button open the full memo in a dialog.
        mTxtMemo.setOnClickListener(this);
        mBtnMemoDetail.setOnClickListener(this);

        mBtnDeliveryCancel.setOnClickListener(this);
        mBtnDeliveryDepartNav.setOnClickListener(this);
        mBtnDeliveryStart.setOnClickListener(this);
        mBtnDeliveryDestNav.setOnClickListener(this);
        mBtnDeliveryDone.setOnClickListener(this);
        mBtnDeliveryAccept.setOnClickListener(this);
        mBtnReject.setOnClickListener(this);
        mBtnClientCall.setOnClickListener(this);

        mBtnDepartCall = findViewById(R.id.layoutDepartCall);
        mBtnDestCall = findViewById(R.id.layoutDestCall);
        mBtnDepartCall.setOnClickListener(this);
        mBtnDestCall.setOnClickListener(this);
    }

    /**
     * Parses an order from intent extras or saved state into mQuick, sets up the pre-accept or
     * cancel state, and registers the accept listener for that order number. It runs from
     * onCreate, onNewIntent and onRestoreInstanceState, so on recreation the same bundle can pass
     * through twice.
     */
    private void checkIntent(Bundle bundle) {

        // With no bundle the current order is left unchanged.
        if (bundle == null) {
            return;
        }

        Quick quick = null;

        if (bundle != null) {
            String quickJson = bundle.getString("quick");
            String quickPopupData = bundle.getString("quickPopupData");

            String cancel = bundle.getString("cancel");
            boolean newQuick = bundle.getBoolean("newQuick");
            mIsFromOrderList = bundle.getBoolean("fromOrderList");

            // A new-order push carries a QuickPopupData JSON under "quickPopupData" together with
            // newQuick=true; anything else must carry plain order JSON under "quick", which is
            // also the only key onSaveInstanceState writes.
            if (newQuick && StringUtils.isNotEmpty(quickPopupData)) {
                Log.i(LOG_TAG, "quickPopupData : " + quickPopupData);

                QuickPopupData qpd = JacksonUtils.toObject(quickPopupData, QuickPopupData.class);
                if (qpd != null) {
                    quick = qpd.getQuick();
                    // The shared popup flag is raised while this offer is on screen; for orders
                    // already past PRE_ASSIGNED_DRIVER a reset is posted to lower it after 10000
                    // ms.
                    ActivityHolder.setIsShownOrderPopup(true);
                    if (null != quick && quick.getStatus() > Common.Status.PRE_ASSIGNED_DRIVER) {
                        mResetPopupHandler.sendMessageDelayed(mResetPopupHandler.obtainMessage(0), 10000);
                    }
                }

            } else {

                if (StringUtils.isNotEmpty(quickJson)) {
                    quick = JacksonUtils.toObject(quickJson, Quick.class);
                }
            }

            // Unparseable or missing order JSON closes the screen, because the rest of the
            // activity assumes mQuick is set.
            if (quick == null) {
                finish();
                return;
            }

            // An order with a different number arriving while one is already shown is handled
            // separately only when it was auto-accepted; otherwise it simply replaces the current
            // order below.
            if (mQuick != null && mQuick.getQuickNo() != quick.getQuickNo()) { // 새로운 퀵이 들어왔을때 현재 퀵이 열려있고 자동수락 일 경우
                // Instead of replacing the visible order, the driver is asked whether to switch to
                // the auto-accepted one; the dismiss listener lowers the popup flag whichever
                // button closes the dialog.
                if (bundle.containsKey("auto_accept") && bundle.getBoolean("auto_accept")) { // 자동수락

                    ActivityHolder.setIsShownOrderPopup(true);
                    final Quick acceptedQuick = quick;

                    mDialogAutoAccept = new CustomDialog(this);
                    mDialogAutoAccept.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            ActivityHolder.setIsShownOrderPopup(false);
                        }

                    });
                    mDialogAutoAccept.showOkCancelDialog(R.string.title_auto_accepted_quick, R.string.alert_new_auto_accepted_quick, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Switching loads the new order and shows the cancel button with the
                            // whole seconds left. For example, 15500 ms remaining gives second =
                            // 15 and a label of cancelAccept plus " ( 15 )".
                            mQuick = acceptedQuick;
                            updateLayout();

                            mAcceptTime = QuickDriverService.getService().getQuickAcceptManager().getPreAcceptDelayTime(mQuick);

                            int second = (int) (mAcceptTime / 1000);

                            String timerStr = second > 99 ? " (" + second + ")" : " ( " + second + " )";
                            mBtnDeliveryCancel.setText(getString(R.string.cancelAccept) + " ( " + second + " )");
                            mBtnDeliveryCancel.setVisibility(View.VISIBLE);

                            ActivityHolder.setIsShownOrderPopup(false);
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityHolder.setIsShownOrderPopup(false);

                        }
                    });
                    // The early return keeps the current order and its listener registration until
                    // the driver confirms in the dialog.
                    return;
                }
            }

            mQuick = quick;
            if (mQuick.getStatus() == Common.Status.PRE_ASSIGNED_DRIVER) {
                // In the pre-accept state the remaining window is read from QuickAcceptManager,
                // which tracks each accepted order's timer.
                mAcceptTime = QuickDriverService.getService().getQuickAcceptManager().getPreAcceptDelayTime(mQuick);

                // The cancel button is disabled and a progress dialog is shown while
                // forceNewAccept asks for final confirmation; any exception from the service here
                // is swallowed.
                if (mAcceptTime < 0) { // 퀵수락 완료전시간이 끝이라면 수락확인 메세지를 보낸다.
                    try {
                        mBtnDeliveryCancel.setText(R.string.cancel);
                        mBtnDeliveryCancel.setEnabled(false);
                        showProgressDialog(0);
                        QuickDriverService.getService().getQuickAcceptManager().forceNewAccept(mQuick);
                    } catch (Exception e) {
                    }
                } else { // 수락후 완료전
                    // Integer division truncates, so 9999 ms becomes 9 seconds on the label.
                    int second = (int) (mAcceptTime / 1000);

                    mBtnDeliveryCancel.setText(getString(R.string.cancel) + "  ( " + second + " )");
                    mBtnDeliveryCancel.setEnabled(true);
                    mBtnDeliveryCancel.setVisibility(View.VISIBLE);
                    mBtnDeliveryStart.setEnabled(true);
                }
            } else if (mQuick.getStatus() == Common.Status.CANCELED) {
                // Only intents flagged with cancel_quick clear the cancellation notification and
                // show the cancel popup; a canceled order arriving without the flag is only
                // displayed.
                if (bundle.containsKey("cancel_quick") && bundle.getBoolean("cancel_quick")) {
                    // 알림을 지워줌.
                    NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    mNM.cancel(Common.Notification.NOTICE_CANCELED_ID);

                    showCanceledPopup();
                }
            }

            // Refreshes the header title and call-centre number from the newly loaded order.
            checkCallCenter();

            String userStr = bundle.getString("user");
            if (StringUtils.isNotEmpty(userStr)) {
                mUser = JacksonUtils.toObject(userStr, User.class);
            }

            // Kept so onBackPressed can pass the same index back to MainMenuActivity; a missing
            // key reads as 0.
            returnIndex = bundle.getInt("index");

        }

        if (mQuick == null) {
            return;
        }
        // Re-applies the company-dependent weights, because a new order may differ from the
        // previous one.
        resizeUserLayout();

        // Removing before adding keeps exactly one registration of mAcceptListener, now bound to
        // the current order number.
        QuickDriverService.getService().getQuickAcceptManager().removeOnQuickAcceptListener(mAcceptListener);
        QuickDriverService.getService().getQuickAcceptManager().addOnQuickAcceptListener(mAcceptListener,
                mQuick.getQuickNo());
    }

    /**
     * Builds the address dialog text: the full address, a blank line, then the manager label
     * followed by the company name (when present) and the manager name. For example, with company
     * "Depot" and manager "Kim" the last line reads the manager label, " : Depot Kim".
     */
    private String getAddrDetails(boolean bDepart) {
        StringBuilder sb = new StringBuilder();
        String addr = bDepart ? mQuick.getDepartFullAddress() : mQuick.getDestFullAddress();
        sb.append(addr);
        sb.append("\n\n");
        sb.append(getString(R.string.manager));
        sb.append(" : ");
        if (bDepart) {
            if (StringUtils.isNotEmpty(mQuick.getCorpDepart())) {
                sb.append(mQuick.getCorpDepart());
                sb.append(" ");
            }
        } else {
            if (StringUtils.isNotEmpty(mQuick.getCorpDest())) {
                sb.append(mQuick.getCorpDest());
                sb.append(" ");
            }
        }
        sb.append(bDepart ? mQuick.getManagerDepart() : mQuick.getManagerDest());

        return sb.toString();
    }

    /**
     * Saves only the order JSON, the return index and the order-list flag under "saved_bundle";
     * onCreate and onRestoreInstanceState read them back through checkIntent.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundle bundle = new Bundle();

        if (mQuick != null) {
            bundle.putString("quick", mQuick.toJsonString());
        }

        bundle.putInt("index", returnIndex);
        bundle.putBoolean("fromOrderList", mIsFromOrderList);

        outState.putBundle("saved_bundle", bundle);
    }

    /**
     * Runs after onCreate on recreation and re-parses the same saved bundle; since the order
     * number matches, the auto-accept dialog branch is not taken again.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("saved_bundle");
            if (bundle != null) {
                checkIntent(bundle);
            }
        }
    }

    /**
     * The progress dialog is hidden whenever the screen is no longer visible, so a request still
     * in flight cannot leave it showing after the driver returns.
     */
    @Override
    protected void onStop() {
        super.onStop();

        hideProgressDialog();
    }

    /**
     * Clears this order's notification, refreshes the layout and starts the offer countdown for
     * unanswered orders.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 알림을 지워줌.
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // An activity resumed without an order has nothing to show and closes.
        if (mQuick == null) {
            finish();
            return;
        }
        // Notifications for orders are keyed by the order number cast to int, so this removes only
        // the one for the order on screen.
        mNM.cancel((int) mQuick.getQuickNo());
        updateLayout();

        // The countdown applies only to unaccepted offers: not canceled and below
        // PRE_ASSIGNED_DRIVER.
        if (mQuick.getStatus() != Common.Status.CANCELED && mQuick.getStatus() < Common.Status.PRE_ASSIGNED_DRIVER) {
            // A task still running from an earlier resume keeps its count, so leaving and
            // returning does not restart the window.
            if (mOrderRejectTask != null && mOrderRejectTask.isRunning) {
                return;
            }
            // Admin-assigned orders that did not come from the order list wait the
            // server-configured reject time; everything else waits MAX_REJECT_COUNT. For example,
            // with an assign reject time of 60 the driver gets 60 ticks instead of 30.
            if (mIsFromOrderList || mQuick.getStatus() != Common.Status.ADMIN_ASSIGNE) { // 기존 insert 퀵 또는 관리자수동배차 제외하고 30초간 응답을
                // 기다린다.
                mMaxCount = MAX_REJECT_COUNT;
            } else { // 관리자 수동배차일 경우 응답지연시간 설정만큼 응답을 기다린다.
                mMaxCount = CurrentInfos.getInstance().getAssignRejectTime();
            }
            mCount = mMaxCount;

            setAcceptRejectTimer();
        }
    }

    /**
     * Schedules the countdown only when no timer exists: the first tick comes after 500 ms and the
     * rest every 1000 ms on the Timer's background thread. Any older task is stopped first so two
     * tasks never count together.
     */
    private void setAcceptRejectTimer() {
        if (mOrderRejectTimer == null) {
            mOrderRejectTimer = new Timer();
            if (mOrderRejectTask != null) {
                mOrderRejectTask.setRunning(false);
            }
            mOrderRejectTask = new OrderRejectTimeTask();
            mOrderRejectTimer.schedule(mOrderRejectTask, 500, 1000);
        }
    }

    /**
     * Stops the countdown completely. The task flag is cleared before cancel so a tick already
     * running returns early, and both fields are nulled so setAcceptRejectTimer can start a fresh
     * one.
     */
    private void unSetAcceptRejectTimer() {
        if (mOrderRejectTask != null) {
            mOrderRejectTask.setRunning(false);
            mOrderRejectTask.cancel();
            mOrderRejectTask = null;
        }

        if (mOrderRejectTimer != null) {
            mOrderRejectTimer.cancel();
            mOrderRejectTimer = null;
        }
    }

    /**
     * Sets LinearLayout weights, margins and visibility from which company and client fields the
     * order carries. Weights are relative, so only the ratio between the two panels matters.
     */
    private void resizeUserLayout() {

        boolean bContainsCorp = StringUtils.isNotEmpty(mQuick.getCorpDepart()) || StringUtils.isNotEmpty(mQuick.getCorpDest());

        LinearLayout.LayoutParams quickInfoParams = (LinearLayout.LayoutParams) (mLayoutQuickInfo.getLayoutParams());
        LinearLayout.LayoutParams deliveryInfoParams = (LinearLayout.LayoutParams) (mLayoutDeliveryInfo.getLayoutParams());
        // When either end has a company name, the info panel gets a smaller share of height and
        // the memo text shrinks from 19 to 16 sp, to leave room for the extra company rows.
        if (bContainsCorp) {
            if (StringUtils.isNotEmpty(mQuick.getNameClient())) {
                quickInfoParams.weight = 400;
                deliveryInfoParams.weight = 693;
            } else {

                quickInfoParams.weight = 380;
                deliveryInfoParams.weight = 713;
            }
            mTxtMemo.setTextSize(16);
        } else {
            if (StringUtils.isNotEmpty(mQuick.getNameClient())) {
                quickInfoParams.weight = 485;
                deliveryInfoParams.weight = 663;
            } else {
                quickInfoParams.weight = 450;
                deliveryInfoParams.weight = 686;
            }
            mTxtMemo.setTextSize(19);
        }
        mLayoutQuickInfo.requestLayout();
        mLayoutDeliveryInfo.requestLayout();

        // 출발지
        LinearLayout.LayoutParams departUserLp = (LinearLayout.LayoutParams) mLayoutDepartUser.getLayoutParams();
        LinearLayout.LayoutParams departAddrLp = (LinearLayout.LayoutParams) mLayoutDepartAddr.getLayoutParams();
        LinearLayout.LayoutParams departCallLp = (LinearLayout.LayoutParams) mBtnDepartCall.getLayoutParams();
        LinearLayout.LayoutParams departNavLp = (LinearLayout.LayoutParams) mBtnDeliveryDepartNav.getLayoutParams();

        View departCropLayout = findViewById(R.id.layout_depart_corp);
        // A depart company shows its own row in place of the name title, takes more height for the
        // user row and less for the address, and widens the call and navigation margins from 2 to
        // 15 scaled units.
        if (StringUtils.isNotEmpty(mQuick.getCorpDepart())) {
            departUserLp.weight = 125; // 출발지
            mTxtDepartCrop.setText(mQuick.getCorpDepart());
            departCropLayout.setVisibility(View.VISIBLE);
            mTvDepartNameTitle.setVisibility(View.GONE);
            departAddrLp.weight = 130;// 출발지
            departCallLp.topMargin = convertScaledHeight(15);
            departCallLp.bottomMargin = convertScaledHeight(15);
            departNavLp.topMargin = convertScaledHeight(15);
            departNavLp.bottomMargin = convertScaledHeight(15);
        } else {
            departUserLp.weight = 86;
            departAddrLp.weight = 170;
            departCallLp.topMargin = convertScaledHeight(2);
            departCallLp.bottomMargin = convertScaledHeight(2);
            departNavLp.topMargin = convertScaledHeight(2);
            departNavLp.bottomMargin = convertScaledHeight(2);
            departCropLayout.setVisibility(View.GONE);
            mTvDepartNameTitle.setVisibility(View.VISIBLE);
        }

        // Changed LayoutParams take effect only after requestLayout on each view.
        mLayoutDepartAddr.requestLayout();
        mLayoutDepartUser.requestLayout();
        mBtnDepartCall.requestLayout();
        mBtnDeliveryDepartNav.requestLayout();

        //도착지
        LinearLayout.LayoutParams destUserLp = (LinearLayout.LayoutParams) mLayoutDestUser.getLayoutParams();
        LinearLayout.LayoutParams destAddrLp = (LinearLayout.LayoutParams) mLayoutDestAddr.getLayoutParams();
        LinearLayout.LayoutParams destCallLp = (LinearLayout.LayoutParams) mBtnDestCall.getLayoutParams();
        LinearLayout.LayoutParams destNavLp = (LinearLayout.LayoutParams) mBtnDeliveryDestNav.getLayoutParams();

        View destCorpLayout = findViewById(R.id.layout_dest_corp);
        // The destination side mirrors the depart side, using the same weights and margins keyed
        // on the destination company.
        if (StringUtils.isNotEmpty(mQuick.getCorpDest())) {
            destUserLp.weight = 125; // 도착지
            destAddrLp.weight = 130; // 도착지
            destCallLp.topMargin = convertScaledHeight(15);
            destCallLp.bottomMargin = convertScaledHeight(15);
            destNavLp.topMargin = convertScaledHeight(15);
            destNavLp.bottomMargin = convertScaledHeight(15);

            mTxtDestCrop.setText(mQuick.getCorpDest());
            destCorpLayout.setVisibility(View.VISIBLE);
            mTvDestNameTitle.setVisibility(View.GONE);
        } else {
            destUserLp.weight = 86; // 도착지
            destAddrLp.weight = 170;

            destCallLp.topMargin = convertScaledHeight(2);
            destCallLp.bottomMargin = convertScaledHeight(2);
            destNavLp.topMargin = convertScaledHeight(2);
            destNavLp.bottomMargin = convertScaledHeight(2);

            destCorpLayout.setVisibility(View.GONE);
            mTvDestNameTitle.setVisibility(View.VISIBLE);
        }

        mLayoutDestAddr.requestLayout();
        mLayoutDestUser.requestLayout();
        mBtnDestCall.requestLayout();
        mBtnDeliveryDestNav.requestLayout();

    }

    /**
     * Header priority: a call-centre name and number on the order, both non-empty, win. Otherwise
     * LIGHT_CORP orders use the light-centre number from CurrentInfos, and all others use the
     * default company title and number from resources.
     */
    private void checkCallCenter() {
        if (StringUtils.isNotEmpty(mQuick.getCallCenterName()) && StringUtils.isNotEmpty(mQuick.getCallCenterNumber())) {
            setTitleText(mQuick.getCallCenterName());
            setCenterCall(mQuick.getCallCenterNumber());
        } else {
            if ((mQuick.getQuickCompanyType() != null && mQuick.getQuickCompanyType().equals(Common.CompanyType.LIGHT_CORP))) {
                setTitleText(R.string.light_corp);
                setCenterCall(CurrentInfos.getInstance().getLightCenterCallNumber());
            } else {
                setTitleText(R.string.quickquick_corp);
                setCenterCall(getString(R.string.q1833_8282));
            }

        }
    }

    /**
     * Redraws every order-dependent view from mQuick. It depends on status values being ordered
     * numerically, and each check tests CANCELED on its own.
     */
    private void updateLayout() {
        if (mQuick == null) {
            return;
        }
        checkCallCenter();

        mTxtStaus.setText(Utils.getDeliveryStatusString(this, mQuick));
        mTxtStaus.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPixel(20));
        mTxtStaus.resetTextSize();
        mTxtStaus.setTextColor(Utils.getDeliveryStatusColor(this, mQuick.getStatus()));

        // Shared orders get an "@ " prefix on the kind label.
        String strShared = mQuick.isShared() ? "@ " : "";

        mTxtKind.setText(strShared + Utils.getDeliveryKindString(this, mQuick));

        //color
        int color = ContextCompat.getColor(this, R.color.text_enable_color);
        // Premium orders switch the kind and address text to the popup red; all others use the
        // normal enabled text colour.
        if (mQuick.isPremium()) {
            color = ContextCompat.getColor(this, R.color.red_quick_popup);
        }

        mTxtKind.setTextColor(color);
        mTvDeliveryDepart.setTextColor(color);
        mTvDeliveryDest.setTextColor(color);

        mTxtType.setText(Utils.getDeliveryTypeToString(this, mQuick.getItemType()));
        mTxtType.setTextColor(ContextCompat.getColor(this, R.color.text_enable_color));

        // Premium orders paint the address and kind backgrounds with the PREMIUM type colour,
        // while the type label keeps the colour of the item type.
        if (mQuick.isPremium()) {

            //출고지 배경
            mTvDeliveryDepart.setBackgroundColor(Utils.getDeliveryTypeBgColor(this, Common.DeliveryType.PREMIUM));
            //도착지 배경
            mTvDeliveryDest.setBackgroundColor(Utils.getDeliveryTypeBgColor(this, Common.DeliveryType.PREMIUM));
            mTxtKind.setBackgroundColor(Utils.getDeliveryTypeBgColor(this, Common.DeliveryType.PREMIUM));

            mTxtType.setBackgroundColor(Utils.getDeliveryTypeBgColor(this, mQuick.getItemType()));

        } else {

            mTvDeliveryDepart.setBackgroundColor(Utils.getDeliveryTypeBgColor(this, mQuick.getItemType()));
            mTvDeliveryDest.setBackgroundColor(Utils.getDeliveryTypeBgColor(this, mQuick.getItemType()));

            mTxtKind.setBackgroundColor(Utils.getDeliveryTypeBgColor(this, Common.DeliveryType.NONE));

            mTxtType.setBackgroundColor(Utils.getDeliveryTypeBgColor(this, mQuick.getItemType()));
        }

        mTxtKind.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPixel(20));
        mTxtKind.resetTextSize();
        mTxtType.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPixel(20));
        mTxtType.resetTextSize();
        mTxtItemType.setText(Utils.getItemTypeToShortString(this, mQuick.getItems()));
        mTxtTransType.setText(Utils.getTransTypeToString(this, mQuick.getTransType()));

        // Cash prepaid and cash afterpaid prices use the normal text colour; every other pay type
        // is drawn in the red price colour.
        if (mQuick.getPayType() == Common.PayType.CASH_PREPAID || mQuick.getPayType() == Common.PayType.CASH_AFTERPAID)
            mTxtPrice.setTextColor(ContextCompat.getColor(this, R.color.text_enable_color));
        else {

            mTxtPrice.setTextColor(ContextCompat.getColor(this, R.color.distance_price_red_color));
        }
        // When points are used, the driver fare with its pay type and the point amount are
        // inserted into an HTML string resource and rendered through Html.fromHtml; otherwise the
        // plain fare and pay type are shown.
        if (mQuick.getUsePoint() > 0) {
            String price = CommonUtils.makeMoneyType(String.valueOf(mQuick.getDriverFare()))
                    + Utils.getPayTypeString(this, mQuick.getPayType());
            String text = String.format(getString(R.string.driver_price_and_point), price, CommonUtils.makeMoneyType(String.valueOf(mQuick.getUsePoint())));
            mTxtPrice.setText(Html.fromHtml(text));
        } else {
            mTxtPrice.setText(CommonUtils.makeMoneyType(String.valueOf(mQuick.getDriverFare())) + " "
                    + Utils.getPayTypeString(this, mQuick.getPayType()));
        }
        mTxtConsingPrice.setText(CommonUtils.makeMoneyType(String.valueOf(mQuick.getConsingPrice())));
        mTxtMemo.setText(mQuick.getAdminMemo());
        mTxtDepartCustomer.setText(mQuick.getManagerDepart());
        mTxtDestCustomer.setText(mQuick.getManagerDest());

        // An optional note is placed before the address on its own line with a trailing comma; the
        // address is passed through getNoBreakSpace before display.
        String departNote = StringUtils.isNotEmpty(mQuick.getOptionDepart()) ? mQuick.getOptionDepart() + ",\n" : "";
        mTvDeliveryDepart.setText(departNote + CommonUtils.getNoBreakSpace(mQuick.getDepartFullAddress()));
        String destNote = StringUtils.isNotEmpty(mQuick.getOptionDest()) ? mQuick.getOptionDest() + ",\n" : "";
        mTvDeliveryDest.setText(destNote + CommonUtils.getNoBreakSpace(mQuick.getDestFullAddress()));
        // Without a client name, the whole client row is hidden.
        if (StringUtils.isNotEmpty(mQuick.getNameClient())) {
            mTxtClientCustomer.setText(mQuick.getNameClient());
        } else {
            mLayoutClient.setVisibility(View.GONE);
        }

        // The accept/reject bar shows only while the order is unanswered: not canceled and below
        // PRE_ASSIGNED_DRIVER.
        mLayoutDoAccept.setVisibility(
                mQuick.getStatus() == Common.Status.CANCELED || mQuick.getStatus() >= Common.Status.PRE_ASSIGNED_DRIVER ? View.GONE
                        : View.VISIBLE);

        // Accepted or canceled orders show both address panels; unanswered offers hide them in the
        // else branch.
        if (mQuick.getStatus() == Common.Status.CANCELED || mQuick.getStatus() >= Common.Status.PRE_ASSIGNED_DRIVER) {
            if (mLayoutDepart.getVisibility() != View.VISIBLE) {
                mLayoutDepart.setVisibility(View.VISIBLE);
            }
            if (mLayoutDest.getVisibility() != View.VISIBLE) {
                mLayoutDest.setVisibility(View.VISIBLE);
            }
            // Cancel is possible only before ASSIGNED_DRIVER; start and done stay enabled until
            // DONE_DELIVER, and canceled orders disable them all.
            mBtnDeliveryCancel.setEnabled(mQuick.getStatus() != Common.Status.CANCELED && mQuick.getStatus() < Common.Status.ASSIGNED_DRIVER);
            mBtnDeliveryStart.setEnabled(mQuick.getStatus() != Common.Status.CANCELED && mQuick.getStatus() < Common.Status.DONE_DELIVER);
            mBtnDeliveryDepartNav.setEnabled(mQuick.getStatus() != Common.Status.CANCELED);

            // Before completion the depart navigation button shows; afterwards it is replaced by
            // the delivering time.
            if ((mQuick.getStatus() < Common.Status.DONE_DELIVER)) {
                mBtnDeliveryDepartNav.setVisibility(View.VISIBLE);
                mTxtStartTime.setVisibility(View.GONE);
            } else {
                mBtnDeliveryDepartNav.setVisibility(View.GONE);
                mTxtStartTime.setVisibility(View.VISIBLE);

                String deliverTime = "";
                String deliverTimeTemp = mQuick.getDeliveringTime();
                if (StringUtils.isNotEmpty(deliverTimeTemp)) {
                    String[] sArray;
                    // The time string is split on a space and its second token is cut at the last
                    // colon. For example, a second token of "14:05:30" is shown as "14:05"; a
                    // value without a space leaves the label empty.
                    sArray = deliverTimeTemp.split(" ");
                    if (sArray != null && sArray.length > 1) {
                        deliverTimeTemp = sArray[1];

                        deliverTime = deliverTimeTemp.substring(0, deliverTimeTemp.lastIndexOf(":"));
                    }
                }
                mTxtStartTime.setText(deliverTime);
            }
            // Contact calls are allowed only while the driver holds the order and delivery is not
            // finished.
            mBtnDepartCall.setEnabled(mQuick.getStatus() >= Common.Status.ASSIGNED_DRIVER &&
                    mQuick.getStatus() < Common.Status.DONE_DELIVER);
            mBtnDeliveryDone.setEnabled(mQuick.getStatus() != Common.Status.CANCELED && mQuick.getStatus() < Common.Status.DONE_DELIVER);

            mBtnDeliveryDestNav.setEnabled(mQuick.getStatus() != Common.Status.CANCELED);
            mBtnDestCall.setEnabled(mQuick.getStatus() >= Common.Status.ASSIGNED_DRIVER &&
                    mQuick.getStatus() < Common.Status.DONE_DELIVER);

            // The destination navigation button stays visible for active and canceled orders; only
            // completed orders replace it with the completion time, trimmed the same way as the
            // start time.
            if (mQuick.getStatus() != Common.Status.CANCELED && mQuick.getStatus() < Common.Status.DONE_DELIVER) {
                mBtnDeliveryDestNav.setVisibility(View.VISIBLE);
                mTxtDoneTime.setVisibility(View.GONE);
            } else {
                if (mQuick.getStatus() == Common.Status.CANCELED) {
                    mBtnDeliveryDestNav.setVisibility(View.VISIBLE);
                    mTxtDoneTime.setVisibility(View.GONE);
                } else {
                    mBtnDeliveryDestNav.setVisibility(View.GONE);
                    mTxtDoneTime.setVisibility(View.VISIBLE);
                    String deliverTime = "";
                    String deliverTimeTemp = mQuick.getCompleteTime();
                    if (StringUtils.isNotEmpty(deliverTimeTemp)) {
                        String[] sArray;
                        sArray = deliverTimeTemp.split(" ");
                        if (sArray != null && sArray.length > 1) {
                            deliverTimeTemp = sArray[1];

                            deliverTime = deliverTimeTemp.substring(0, deliverTimeTemp.lastIndexOf(":"));
                        }
                    }
                    mTxtDoneTime.setText(deliverTime);
                }
            }
        } else {
            // Unanswered offers hide both address panels, leaving the summary and the accept bar.
            mLayoutDepart.setVisibility(View.GONE);
            mLayoutDest.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the countdown, removes any queued expiry message so the handler cannot act twice,
     * finishes with RESULT_CANCELED and lowers the popup flag. The server is told only for
     * ADMIN_ASSIGNE orders and only when bNotifyServer is true.
     */
    private void doReject(boolean bNotifyServer) {
        if (mOrderRejectTask != null) {
            mOrderRejectTask.setRunning(false);
        }

        mRejectHandler.removeMessages(0);

        setResult(RESULT_CANCELED);
        finish();
        ActivityHolder.setIsShownOrderPopup(false);
        if (bNotifyServer && mQuick != null && mQuick.getStatus() == Common.Status.ADMIN_ASSIGNE) {
            if (mService != null) {
                mService.requestRejectAssignedQuick(mQuick.getQuickNo());
            }
        }
    }

    /**
     * Routes each registered view by id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
            case R.id.btnDeliveryAssigne: // 수락버튼 클릭
                // The countdown is stopped first so an expiry message cannot reject the order
                // while the accept request is in flight.
                unSetAcceptRejectTimer();
                requestAcceptQuick(mQuick);
                break;

            case R.id.btnDeliveryCancel: // 취소버튼 클릭 (수락확인 상태 일때)
                // Cancelling during the pre-accept window drops the order from the accept
                // manager's tracking and adds its number to the blocked list before the server is
                // asked to cancel.
                if (mQuick.getStatus() == Common.Status.PRE_ASSIGNED_DRIVER) {
                    QuickDriverService.getService().getQuickAcceptManager().removeQuick(mQuick);
                    CurrentInfos.getInstance().addBlockedQuickNumber(mQuick.getQuickNo());
                    requestCancelAccept();
                }
                break;

            case R.id.btnDeliveryDone: // 배송완료 클릭.
            {
                // Completion opens the signature screen only while delivering; onActivityResult
                // closes this screen when the signature returns RESULT_OK.
                if (mQuick.getStatus() == Common.Status.DELIVERING) { // 배송중일때만
                    DoneDeliveryRequest req = new DoneDeliveryRequest();
                    req.setQuick(mQuick);
                    Intent intent = new Intent(this, SignatureActivity.class);
                    intent.putExtra("json", req.toJsonString());
                    startActivityForResult(intent, Common.ActCode.ACTIVITY_SIGNATURE);
                }
            }
            break;

            case R.id.btnDeliveryStart: { // 배송시작 클릭
                // Starting delivery removes the order from pre-accept tracking, so its countdown
                // callbacks stop, then requests the DELIVERING status if the order is below it.
                QuickDriverService.getService().getQuickAcceptManager().removeQuick(mQuick);
                if (mQuick.getStatus() < Common.Status.DELIVERING) {
                    requestChangeQuickStatus(mQuick, Common.Status.DELIVERING);
                    // A visible cancel button is reset and disabled, since an order being
                    // delivered can no longer be cancelled from here.
                    if (mBtnDeliveryCancel.getVisibility() == View.VISIBLE) {
                        mBtnDeliveryCancel.setText(R.string.cancel);
                        mBtnDeliveryCancel.setEnabled(false);
                    }
                }
            }
            break;

            // Rejecting adds the order number to the blocked list and tells the server through
            // doReject.
            case R.id.btn_reject: // 거부 버튼 클릭
                CurrentInfos.getInstance().addBlockedQuickNumber(mQuick.getQuickNo());
                doReject(true);
                break;

            // Dials the stored call-centre number with a 2500 ms progress dialog; an empty number
            // does nothing.
            case R.id.layoutCenterCall:
                String centerCallNumber = CurrentInfos.getInstance().getCenterCallNumber();
                if (StringUtils.isNotEmpty(centerCallNumber)) {
                    showProgressDialogWithTimer(getString(R.string.call_sending), 2500);
                    PhoneUtils.sendCall(this, centerCallNumber, true);
                }
                break;
            // Drivers using public transport get the route-finding screen for the depart point;
            // others choose a navigation app through mapNavigation.
            case R.id.layoutDeliveryDepartNav: {
                Driver driver = CurrentInfos.getInstance().getDriver();
                if (mQuick != null) {
                    if (driver.getTransType() == Common.TransType.PUBLIC) {
                        Intent intent = new Intent(this, FindRouteActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("quick", mQuick.toJsonString());
                        intent.putExtra("isDepart", true);
                        startActivity(intent);
                    } else {

                        mapNavigation(mQuick.getLatDepart(), mQuick.getLonDepart(), mQuick.getAddr1Depart());
                    }
                }
            }
            break;
            // Same choice as the depart button, for the destination coordinates and address.
            case R.id.layoutDeliveryDestNav: {
                if (CurrentInfos.getInstance().getDriver().getTransType() == Common.TransType.PUBLIC) {
                    Intent intent = new Intent(this, FindRouteActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("quick", mQuick.toJsonString());
                    intent.putExtra("isDepart", false);
                    startActivity(intent);
                } else {
                    mapNavigation(mQuick.getLatDest(), mQuick.getLonDest(), mQuick.getAddr1Dest());
                }
            }
            break;
            // Asks for confirmation before dialling the depart contact; a number that reduces to
            // no digits shows an error instead.
            case R.id.layoutDepartCall:
                if (mQuick == null) {
                    return;
                }

                if (StringUtils.isEmpty(PhoneUtils.getNumberOnly(mQuick.getPhoneDepart()))) {
                    showOkDialog(R.string.error_call_info);
                    return;
                }

                mCallDialog = new CustomDialog(this);
                String message = String.format(getString(R.string.confirm_send_call), mQuick.getManagerDepart() + " : "
                        + mQuick.getPhoneDepart());
                mCallDialog.showOkCancelDialog(R.string.noti, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String num = PhoneUtils.getNumberOnly(mQuick.getPhoneDepart());
                        showProgressDialogWithTimer(getString(R.string.call_sending), 2500);
                        PhoneUtils.sendCall(CloudDeliveryActivity.this, num);
                    }
                }, null);
                break;

            case R.id.layoutDestCall:

                if (mQuick == null) {
                    return;
                }

                if (StringUtils.isEmpty(PhoneUtils.getNumberOnly(mQuick.getPhoneDest()))) {
                    showOkDialog(R.string.error_call_info);
                    return;
                }

                mCallDialog = new CustomDialog(this);
                String message2 = String.format(getString(R.string.confirm_send_call), mQuick.getManagerDest() + " : "
                        + mQuick.getPhoneDest());
                mCallDialog.showOkCancelDialog(R.string.noti, message2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String num = PhoneUtils.getNumberOnly(mQuick.getPhoneDest());
                        showProgressDialogWithTimer(getString(R.string.call_sending), 2500);
                        PhoneUtils.sendCall(CloudDeliveryActivity.this, num);
                    }
                }, null);
                break;
            // Calls the client directly without a confirmation dialog.
            case R.id.layout_client_call: // 의뢰자 통화 버튼 클릭.
                if (StringUtils.isNotEmpty(mQuick.getPhoneClient())) {
                    showProgressDialogWithTimer(getString(R.string.call_sending), 2500);
                    PhoneUtils.sendCall(CloudDeliveryActivity.this, mQuick.getPhoneClient());
                } else {
                    showOkDialog(R.string.error_call_info);
                }
                break;
            // Only a non-empty memo opens the detail dialog.
            case R.id.txt_memo:
            case R.id.txt_memo_detail:
                if (StringUtils.isNotEmpty(mTxtMemo.getText())) {
                    mDialogMemo = new CustomDialog(this);
                    mDialogMemo.showOkDialog("", mTxtMemo.getText().toString(), null);
                }
                break;
        }
    }

    /**
     * A successful signature finishes this screen with RESULT_OK; any other result leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case Common.ActCode.ACTIVITY_SIGNATURE:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    /**
     * Offers three navigation apps for the given destination; a zero latitude or longitude skips
     * the dialog entirely.
     */
    private void mapNavigation(final double endLat, final double endLon, final String endAddr) {

        if (endLat == 0 || endLon == 0) { // 위도 경도 없으면 실행안함
            return;
        }

        final String[] subItems = {getString(R.string.tmap), getString(R.string.ollehnavi), getString(R.string.gimgisa)};

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setItems(subItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                double startLat = CurrentInfos.getInstance().getLat();
                double startLon = CurrentInfos.getInstance().getLon();

                LogUtils.i(LOG_TAG, "startLat : " + startLat + ", startLon : " + startLon);
                LogUtils.i(LOG_TAG, "endLat : " + endLat + ", endLon : " + endLon);

                // The start point is the driver's last position from CurrentInfos, read when an
                // item is chosen, not when the list opens.
                Navigation navigation = new Navigation(CloudDeliveryActivity.this, startLat, startLon, endLat, endLon);

                // Item 0 calls runTmap and item 1 calls runOlleh; any other index calls
                // runKimGiSa.
                if (which == 0) { // 티맵

                    navigation.runTmap(endAddr);
                } else if (which == 1) { // 올래내비
                    navigation.runOlleh();
                } else { // 김기사
                    navigation.runKimGiSa(endAddr);
                }
            }
        });
        ab.show();
    }




    /*********************************************************
     5.  퀵 상태 변경
     **********************************************************/
    private void requestChangeQuickStatus(final Quick quick, final int newStatus) {
        // Posts a status change for the order and, on success, replaces mQuick with the server's
        // copy and redraws. A progress dialog covers the request and is hidden on every response
        // path.
        try {
            showProgressDialog(0);
            String url = Common.Api.CHANGE_QUICK_STATUS;
            JSONObject body = new JSONObject();
            body.put("driverNo", quick.getDriverNo());
            body.put("quickNo", quick.getQuickNo());
            body.put("newStatus", newStatus);

            // The signature picture is sent only with the DONE_DELIVER status.
            if (newStatus == Common.Status.DONE_DELIVER) {
                body.put("pic", quick.getPic());
            }

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean success = response.optBoolean("success");

                            if (success) {
                                String quickJson = response.optString("quick");
                                if (StringUtils.isNotEmpty(quickJson)) {
                                    mQuick = JacksonUtils.toObject(quickJson, Quick.class);
                                    LogUtils.i(LOG_TAG, "quickStatus response. quick : " + mQuick.toJsonString());

                                    // A server copy marked canceled hides the progress dialog and
                                    // routes to the cancel popup instead of redrawing.
                                    if (mQuick.getCheck_status() == Common.QuickCheckStatus.CANCELED) {
                                        hideProgressDialog();
                                        onCancelQuick(mQuick);
                                        return;
                                    }

                                    String status = StatusMessage.getMessage(mQuick.getStatus());

                                    String message = getString(R.string.status_current) + " - " + status;
                                    // Updating the launch intent's "quick" extra keeps the latest
                                    // order with the intent.
                                    getIntent().putExtra("quick", mQuick.toJsonString());

                                    updateLayout();
                                }
                            } else {
                                // A failed change shows the server's reason, or a default message,
                                // and closes the screen when acknowledged.
                                String reason = response.optString("reason",
                                        getString(R.string.alert_delivery_failed));
                                showOkDialog(0, reason, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                            }
                            hideProgressDialog();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    ToastUtil.show(CloudDeliveryActivity.this, R.string.error_server_connect,
                            Toast.LENGTH_SHORT);
                    hideProgressDialog();
                }
            });

            // Requests run on the shared app queue, and the listeners are called back on the main
            // thread.
            GlobalData.getInstance().addToRequestQueue(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*********************************************************
     6. 부분 사용자 정의 함수
     **********************************************************/
    @Override
    protected void onDestroy() {
        // Listeners are removed before super.onDestroy so the service does not call into a
        // destroyed activity.
        QuickDriverService.getService().removeOnQuickListener(this);
        QuickDriverService.getService().getQuickAcceptManager().removeOnQuickAcceptListener(mAcceptListener);
        super.onDestroy();

        // The timer is cancelled and the task flag cleared, so any tick already executing returns
        // early.
        if (mOrderRejectTimer != null) {
            mOrderRejectTimer.cancel();
            mOrderRejectTimer = null;
        }

        if (mOrderRejectTask != null) {
            mOrderRejectTask.setRunning(false);
            mOrderRejectTask = null;
        }

        // The popup flag is lowered for orders still unanswered, or when a pending reset message
        // has not fired yet.
        if ((mQuick != null && mQuick.getStatus() < Common.Status.PRE_ASSIGNED_DRIVER) || mResetPopupHandler.hasMessages(0)) {
            mResetPopupHandler.removeCallbacksAndMessages(null);
            ActivityHolder.setIsShownOrderPopup(false);
        }
    }

    /**
     * Asks the server to cancel the driver's pre-acceptance. On success all dialogs close and a
     * confirmation finishes the screen with RESULT_CANCELED; on failure the server's reason is
     * shown as a toast.
     */
    private void requestCancelAccept() {
        try {
            String url = Common.Api.CANCEL_ODER_BY_DRIVER;
            JSONObject body = new JSONObject();
            body.put("driverNo", mQuick.getDriverNo());
            // The order number is sent as a string here, unlike the numeric value used by the
            // status and accept requests.
            body.put("quickNo", String.valueOf(mQuick.getQuickNo()));

            JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean success = response.optBoolean("success");
                            if (success) {
                                dismissAllDialog();
                                mDialogCancelAccept = showOkDialog(R.string.cancelAccept, R.string.cancelComplete,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                setResult(RESULT_CANCELED);
                                                if (QuickDriverService.getService() != null) {
                                                    // The service is null-checked because the
                                                    // confirmation may be tapped after the service has
                                                    // stopped.
                                                    QuickDriverService.getService().getQuickAcceptManager()
                                                            .removeQuick(mQuick);
                                                }
                                                finish();
                                            }
                                        });
                            } else {
                                String reason = response.optString("reason");
                                ToastUtil.show(CloudDeliveryActivity.this, reason, Toast.LENGTH_SHORT);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    ToastUtil.show(CloudDeliveryActivity.this, R.string.error_server_connect,
                            Toast.LENGTH_SHORT);
                }
            });
            GlobalData.getInstance().addToRequestQueue(jsObjRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a pre-accept request for an unanswered order. On success the order enters
     * QuickAcceptManager's confirmation window and the cancel countdown appears; on failure the
     * screen closes unless the reason is the low-point case.
     */
    private void requestAcceptQuick(final Quick quick) {

        if (quick == null) {
            return;
        }

        // Orders already at PRE_ASSIGNED_DRIVER or beyond are not re-accepted, which also stops a
        // late expiry from re-sending the request.
        if (quick.getStatus() >= Common.Status.PRE_ASSIGNED_DRIVER) {
            return;
        }

        try {
            showProgressDialog(0);
            String url = Common.Api.ACCEPT_QUICK;
            JSONObject body = new JSONObject();
            body.put("ak", PreferenceUtil.instance(getApplicationContext()).getAuthKey());
            body.put("driverNo", CurrentInfos.getInstance().getDriver().getDriverNo());
            body.put("quickNo", quick.getQuickNo());
            // preAccept=true asks for the tentative acceptance that QuickAcceptManager later
            // confirms or lets the driver cancel.
            body.put("preAccept", true);
            CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest(url, body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideProgressDialog();
                            boolean success = response.optBoolean("success");

                            if (success) {
                                String quickJson = response.optString("quick");
                                String userJson = response.optString("user");

                                if (StringUtils.isNotEmpty(quickJson)) {
                                    try {
                                        mQuick = JacksonUtils.toObject(quickJson, Quick.class);
                                        if (mQuick != null) {
                                            // An order the server reports as already canceled is
                                            // dropped with a toast, without notifying the server
                                            // again.
                                            if (mQuick.getCheck_status() == Common.QuickCheckStatus.CANCELED) {
                                                ToastUtil.show(CloudDeliveryActivity.this,
                                                        R.string.noti_already_canceled, Toast.LENGTH_LONG);
                                                doReject(false);
                                                return;
                                            }
                                            getIntent().putExtra("quick", mQuick.toJsonString());
                                            // Only the pre-assigned state starts the accept
                                            // manager's timer; the cancel label shows the whole
                                            // seconds left, for example 20000 ms gives " ( 20 )".
                                            if (mQuick.getStatus() == Common.Status.PRE_ASSIGNED_DRIVER) {
                                                QuickDriverService.getService().getQuickAcceptManager()
                                                        .newAccept(mQuick);
                                                mAcceptTime = QuickDriverService.getService().getQuickAcceptManager()
                                                        .getPreAcceptDelayTime(mQuick);
                                                int second = (int) (mAcceptTime / 1000);

                                                mBtnDeliveryCancel.setText(getString(R.string.cancelAccept) + " ( " + second
                                                        + " )");

                                                mBtnDeliveryCancel.setVisibility(View.VISIBLE);
                                                ActivityHolder.setIsShownOrderPopup(false);
                                            }
                                            updateLayout();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // If parsing or registration throws, the flag is cleared
                                        // and the order is removed from tracking before the screen
                                        // closes.
                                        ActivityHolder.setIsShownOrderPopup(false);
                                        if (QuickDriverService.getService() != null) {
                                            QuickDriverService.getService().getQuickAcceptManager()
                                                    .removeQuick(mQuick);
                                        }
                                        finish();
                                    }
                                }
                            } else {
                                // checkAcceptReason returns true when it has shown the low-point
                                // dialog, and in that case the screen stays open for that dialog.
                                String reason = response.optString("reason", getString(R.string.failed_aleady_ing));
                                if (!checkAcceptReason(reason)) {
                                    ToastUtil.show(CloudDeliveryActivity.this, reason, Toast.LENGTH_SHORT);
                                    if (QuickDriverService.getService() != null) {
                                        QuickDriverService.getService().getQuickAcceptManager()
                                                .removeQuick(mQuick);
                                    }
                                    finish();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only hides the progress dialog and shows a toast, leaving
                    // the offer on screen.
                    hideProgressDialog();
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    ToastUtil.show(CloudDeliveryActivity.this, R.string.error_server_connect,
                            Toast.LENGTH_SHORT);
                }
            });

            GlobalData.getInstance().addToRequestQueue(jsObjRequest);
        } catch (Exception e) {
            hideProgressDialog();
            e.printStackTrace();
            if (QuickDriverService.getService() != null) {
                QuickDriverService.getService().getQuickAcceptManager().removeQuick(mQuick);
            }
            finish();
        }

    }

    /**
     * Callbacks from QuickAcceptManager for orders this screen registered; each one ignores orders
     * whose number differs from mQuick's.
     */
    QuickAcceptManager.OnQuickAcceptListener mAcceptListener = new QuickAcceptManager.OnQuickAcceptListener() {
        @Override
        public void onAccept(final Quick quick, final boolean result, final String reason) {
            if (quick == null) {
                return;
            }
            LogUtils.i(LOG_TAG, "onAccept ... Currnet QuickNo : " + mQuick.getQuickNo() + ",  accept QuickNo : " + quick.getQuickNo());
            try {
                hideProgressDialog();

                // Results for other orders are ignored, since the manager may report on more than
                // one order.
                if (mQuick == null || mQuick.getQuickNo() != quick.getQuickNo()) {
                    return;
                }

                // A confirmed acceptance replaces mQuick and redraws only while the screen is
                // active and not finishing.
                if (result) {
                    mQuick = quick;

                    if (isActive && !isFinishing()) {
                        updateLayout();
                    }
                } else {
                    if (!result) {
                        if (isActive && !isFinishing()) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // A generic failure dialog is shown when the reason is
                                        // empty or is not the low-point case; its OK goes through
                                        // onBackPressed.
                                        if (!StringUtils.isNotEmpty(reason)
                                                || !checkAcceptReason(reason)) {
                                            mDialogAcceptFailed = new CustomDialog(CloudDeliveryActivity.this);
                                            mDialogAcceptFailed.showOkDialog(R.string.noti,
                                                    R.string.error_acccept_order_qa, new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            onBackPressed();
                                                        }
                                                    });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Called when the manager begins final confirmation; shows a progress dialog and disables
        // cancel until onAccept arrives.
        @Override
        public void onRequestAccept(Quick quick) {
            if (quick == null || quick.getQuickNo() != mQuick.getQuickNo()) {
                return;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showProgressDialog(R.string.request_accept_fix);
                    mBtnDeliveryCancel.setText(R.string.cancel);
                    mBtnDeliveryCancel.setEnabled(false);
                }
            });
        }

        // Per-tick update of the cancel label during the pre-accept window for the current order.
        // A negative tick means the window has ended, so the seconds are dropped and cancel is
        // disabled.
        @Override
        public void onTicTime(final Quick quick, final long ticTime) {
            if (quick == null || mQuick == null
                    || mQuick.getQuickNo() != quick.getQuickNo() || mQuick.getStatus() != Common.Status.PRE_ASSIGNED_DRIVER) {
                return;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (ticTime >= 0) {
                        mBtnDeliveryCancel.setText(getString(R.string.cancelAccept) + " ( " + ticTime
                                + " )");
                    } else {
                        mBtnDeliveryCancel.setText(getString(R.string.cancelAccept));
                        mBtnDeliveryCancel.setEnabled(false);
                    }
                }
            });
        }
    };

    /**
     * 응답시간이 끝났을 때 상태값에 따라 메세지를 보내준다. 응답시간종료가 OrderRejectTimeTask에서 이루어진다.
     */
    class OrderRejectTimeTask extends TimerTask {
        /**
         * Checked at the start of each run; setting it false stops work even if the Timer has not
         * yet been cancelled.
         */
        private boolean isRunning = true;

        /**
         * Runs on the Timer thread once a second. Sound and label changes are posted to the UI
         * thread, and expiry goes through mRejectHandler.
         */
        public void run() {
            if (!isRunning) {
                return;
            }

            // At zero the order is passed to mRejectHandler and the task stops itself; that last
            // tick still posts a label showing 0.
            if (mCount <= 0) { // 응답시간 끝
                mRejectHandler.sendMessage(mRejectHandler.obtainMessage(0, mQuick));
                setRunning(false);
            } else {
                // Rings every 10 seconds but not at the start. With mMaxCount 30 the ticks showing
                // 30, 29, ... 1 ring at 20 and 10, and none at 30 because it is not below the max.
                if (mCount % 10 == 0 && mCount > 0 && mCount < mMaxCount) { // 10초마다 벨울림
                    // 처음 실행편에는 울리지 않음
                    if (mService != null) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mService.playQQSound();
                            }
                        });

                    }
                }
            }

            // The label shows the current count and the post-decrement lowers mCount on the UI
            // thread, so the timer thread sees the new value on its next tick.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBtnDeliveryAccept.setText(getString(R.string.accept) + " ( "
                            + String.valueOf(mCount--) + " )");
                }
            });

        }

        /**
         * Called from other threads to stop the task; the field is a plain boolean.
         */
        public void setRunning(boolean isRunning) {
            this.isRunning = isRunning;
        }
    }

    /**
     * Detects the low-point failure by checking that the reason contains both the driverPoint and
     * less strings. It then records the check time and offers a move to the settlement menu;
     * cancel closes this screen.
     */
    private boolean checkAcceptReason(String reason) {
        if (reason.contains(getString(R.string.driverPoint)) && reason.contains(getString(R.string.less))) {
            dismissAllDialog();
            mDialogPoint = new CustomDialog(this);
            mDialogPoint.setOkButtonText(R.string.do_move);
            mDialogPoint.setCancelButtonText(R.string.cancel);
            CurrentInfos.getInstance().setAcceptPointCheckTime(System.currentTimeMillis());
            mDialogPoint.showOkCancelDialog(R.string.noti, R.string.alert_point_less, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(CloudDeliveryActivity.this, MainMenuActivity.class);
                    intent.putExtra("move_calculate", true);
                    // NEW_TASK with CLEAR_TASK clears the existing task so the main menu becomes
                    // its only activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * No extra setup is needed once the base class binds the service.
     */
    @Override
    void onServiceBound() {
    }

    /**
     * Ignores cancellations of other orders; for this one all dialogs close and the cancel popup
     * opens on the UI thread.
     */
    @Override
    public void onCancelQuick(Quick quick) {
        if (mQuick.getQuickNo() != quick.getQuickNo()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissAllDialog();
                showCanceledPopup();
            }
        });
    }

    /**
     * The call dialog is closed first so the cancel notice is not hidden behind it. Acknowledging
     * the notice opens the wait-order tab of the main menu and finishes.
     */
    private void showCanceledPopup() {

        if (mCallDialog != null && mCallDialog.isShowing()) {
            mCallDialog.dismiss();
        }
        mDialogCancelNoti = showOkDialog(R.string.cancelOrder, R.string.cancelOrderNoti,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CloudDeliveryActivity.this, MainMenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("move_waitorder", true);
                        startActivity(intent);
                        finish();
                    }
                });

    }

    /**
     * New-order, other-driver and location events are not used by this screen.
     */
    @Override
    public void onNewQuickResponse(QuickPopupData popupData) {


    }

    @Override
    public void onAcceptedOtherDriver(Quick quick) {
    }

    @Override
    public void onChangedLocation(double lat, double lon) {

    }

    /**
     * Only a switch to disabled GPS prompts the driver.
     */
    @Override
    public void onChangedGpsStatus(boolean isGpsEnable) {
        if (!isGpsEnable) {
            showGpsTurnOnPopup();
        }
    }

    /**
     * Applies edits to the order on screen: closes dialogs, reloads the order, recomputes weights
     * and redraws, then tells the driver the order changed.
     */
    @Override
    public void onChangedQuickInfo(final Quick quick) {

        if (mQuick == null || quick == null || mQuick.getQuickNo() != quick.getQuickNo()) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Checked on the UI thread because the activity may have gone away between the
                // callback and the posted runnable.
                if (!isAlive || isFinishing()) {
                    return;
                }

                dismissAllDialog();

                mQuick = quick;
                resizeUserLayout();
                updateLayout();
                if (mCallDialog != null && mCallDialog.isShowing()) {
                    mCallDialog.dismiss();
                }
                mDialogChangedQuick = showOkDialog(R.string.noti, R.string.changed_quick_info, null);
            }
        });
    }

    /**
     * Applies a status change pushed by an admin when it differs from the status shown and the
     * screen is active.
     */
    @Override
    public void onChangedQuickStatusFromAdmin(final Quick quick) {

        if (mQuick == null || quick == null || mQuick.getQuickNo() != quick.getQuickNo()) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (!isActive || isFinishing() || mQuick == null || quick == null || mQuick.getStatus() == quick.getStatus()) {
                    return;
                }

                // Leaving the pre-accept state drops the order from the accept manager's tracking
                // before the new status is handled.
                if (mQuick.getStatus() == Common.Status.PRE_ASSIGNED_DRIVER) {
                    QuickDriverService.getService().getQuickAcceptManager().removeQuick(mQuick);
                    mBtnDeliveryCancel.setText(R.string.cancelAccept);
                }

                mQuick = quick;
                int status = mQuick.getStatus();

                switch (status) {
                    // An order reset to ORDER_COMPLETE is offered again: the popup flag is raised,
                    // the order is re-registered with the accept manager and the same countdown
                    // rules as onResume apply.
                    case Common.Status.ORDER_COMPLETE:
                        ActivityHolder.setIsShownOrderPopup(true);
                        updateLayout();
                        QuickDriverService.getService().getQuickAcceptManager().newAccept(mQuick);

                        if (mQuick.getStatus() != Common.Status.CANCELED && mQuick.getStatus() < Common.Status.PRE_ASSIGNED_DRIVER) {
                            if (mOrderRejectTask != null && mOrderRejectTask.isRunning) {
                                return;
                            }
                            if (mIsFromOrderList || mQuick.getStatus() != Common.Status.ADMIN_ASSIGNE) { // 기존 insert 퀵 또는 관리자수동배차 제외하고 30초간 응답을
                                // 기다린다.
                                mMaxCount = MAX_REJECT_COUNT;
                            } else { // 관리자 수동배차일 경우 응답지연시간 설정만큼 응답을 기다린다.
                                mMaxCount = CurrentInfos.getInstance().getAssignRejectTime();
                            }
                            mCount = mMaxCount;

                            setAcceptRejectTimer();
                        }
                        break;

                    // An admin-made pre-acceptance enters the confirmation window the same way as
                    // a driver's own accept.
                    case Common.Status.PRE_ASSIGNED_DRIVER: //수락.
                        QuickDriverService.getService().getQuickAcceptManager().newAccept(quick);
                        updateLayout();

                        mAcceptTime = QuickDriverService.getService().getQuickAcceptManager().getPreAcceptDelayTime(mQuick);
                        int second = (int) (mAcceptTime / 1000);
                        mBtnDeliveryCancel.setText(getString(R.string.cancelAccept) + " ( " + second + " )");

                        mBtnDeliveryCancel.setVisibility(View.VISIBLE);

                        break;

                    // An admin-completed order goes straight to the signature screen after leaving
                    // pre-accept tracking.
                    case Common.Status.DONE_DELIVER: //배송완료
                        DoneDeliveryRequest req = new DoneDeliveryRequest();
                        req.setQuick(mQuick);
                        QuickDriverService.getService().getQuickAcceptManager().removeQuick(mQuick);
                        Intent intent = new Intent(CloudDeliveryActivity.this, SignatureActivity.class);
                        intent.putExtra("json", req.toJsonString());
                        startActivityForResult(intent, Common.ActCode.ACTIVITY_SIGNATURE);
                        break;
                    // Cancellation drops tracking and shows the cancel popup through
                    // onCancelQuick.
                    case Common.Status.CANCELED: //취소.
                        QuickDriverService.getService().getQuickAcceptManager().removeQuick(mQuick);
                        CloudDeliveryActivity.this.onCancelQuick(quick);
                        break;
                    // Any other status change only redraws.
                    default:
                        updateLayout();
                        break;
                }
            }
        });
    }

    /**
     * Lets callers read the order currently shown, which may be null before an intent is parsed.
     */
    public Quick getCurrentQuick() {

        return mQuick;
    }

    /**
     * The base class's bottom button has no action on this screen.
     */
    @Override
    protected void onClickBottomButton() {
    }

    /**
     * With an order loaded, back opens the main menu's wait-order screen at the saved index and
     * finishes; without one, default back handling applies.
     */
    @Override
    public void onBackPressed() {

        if (mQuick != null && (mQuick.getStatus() == mQuick.getStatus() || mQuick.getStatus() >= Common.Status.PRE_ASSIGNED_DRIVER)) {
            Intent intent = new Intent(CloudDeliveryActivity.this, MainMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("move_waitorder", true);
            intent.putExtra("index", returnIndex);
            startActivity(intent);
            finish();
        } else {

            super.onBackPressed();
        }
    }

    /**
     * Closes every tracked dialog except the call dialog and nulls each field; any exception
     * during dismissal is swallowed so callers can always go on to show the next dialog.
     */
    private void dismissAllDialog() {
        try {
            if (mDialogAcceptFailed != null && mDialogAcceptFailed.isShowing()) {
                mDialogAcceptFailed.dismiss();
                mDialogAcceptFailed = null;
            }
            if (mDialogCancelQuick != null && mDialogCancelQuick.isShowing()) {
                mDialogCancelQuick.dismiss();
                mDialogCancelQuick = null;
            }
            if (mDialogMemo != null && mDialogMemo.isShowing()) {
                mDialogMemo.dismiss();
                mDialogMemo = null;
            }

            if (mDialogCancelAccept != null && mDialogCancelAccept.isShowing()) {
                mDialogCancelAccept.dismiss();
                mDialogCancelAccept = null;
            }

            if (mDialogPoint != null && mDialogPoint.isShowing()) {
                mDialogPoint.dismiss();
                mDialogPoint = null;
            }

            if (mDialogCancelNoti != null && mDialogCancelNoti.isShowing()) {
                mDialogCancelNoti.dismiss();
                mDialogCancelNoti = null;
            }

            if (mDialogChangedQuick != null && mDialogChangedQuick.isShowing()) {
                mDialogChangedQuick.dismiss();
                mDialogChangedQuick = null;
            }

            if (mDialogAutoAccept != null && mDialogAutoAccept.isShowing()) {
                mDialogAutoAccept.dismiss();
                mDialogAutoAccept = null;
            }
        } catch (Exception e) {
        }
    }


}
