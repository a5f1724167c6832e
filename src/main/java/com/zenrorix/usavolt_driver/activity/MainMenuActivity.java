/*
 * Main menu screen for a logged-in driver; it closes at once if CurrentInfos holds no driver. Six
 * menu tiles lead to the order, settlement, info and notice screens or to the clock-off dialog,
 * and navigation extras from a launch, a restore or a new intent are forwarded to the right
 * screen. Each resume clears notifications, refreshes the working label, and runs the safety
 * agreement prompt, the terms-version check and a version check limited to one every 12 hours,
 * with the version request queued on GlobalData's Volley queue. Notices fetched once at creation
 * pop up one after another as each is dismissed, and each is shown at most once per day. Update
 * prompts compare versionCodes, treating a change in the thousands digit as a major update, and
 * store the last offered version and the check time in PreferenceUtil.
 */
package com.zenrorix.usavolt_driver.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.AppVersion;
import com.zenrorix.qq_common.model.CardInfoRequest;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Notice;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.qq_common.model.QuickPopupData;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.dialog.GetOffDialog;
import com.zenrorix.usavolt_driver.service.QuickDriverService;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.widget.CustomDialog;
import com.zenrorix.usavolt_driver.widget.NoticeDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

public class MainMenuActivity extends BaseServiceActivity implements View.OnClickListener {

    /**
     * 12 hours in milliseconds: 12 * 60 * 60 * 1000 = 43,200,000, which fits easily in an int.
     */
    public static final int VERSION_CHECK_INTERVAL = 12 * 60 * 60 * 1000;

    private View mWaitOrder, mCalculate, mMyInfo, mGetOff, mSetting, mNotis;
    private TextView mTxtWaitOrder;

    /**
     * Installed versionCode, or 0 if the package lookup fails; a tap on a minor update sets it to
     * the server version for the rest of this instance.
     */
    private int version = 0;

    private Driver mDriver;

    /**
     * Null until the notice request succeeds; popUpNotice walks this list by index to chain one
     * popup after another.
     */
    private List<Notice> mNoticeList;

    /**
     * Produces a day string that is compared with each notice's stored date, so a notice dismissed
     * once stays quiet until the date changes.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Held so onResume and the version callback can check isShowing and not stack a second copy of
     * the same prompt.
     */
    private CustomDialog mMajorUpdateDialog, mMinorUpdateDialog, mAgreeDialog, mTermsDialog;

    private NoticeDialog mNoticePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // Every menu action and intent route reads mDriver, so without a driver the screen closes
        // before any view is wired.
        mDriver = CurrentInfos.getInstance().getDriver();
        if (mDriver == null) {
            finish();
            return;
        }

        showBackButton(false);

        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            // On first run nothing is stored yet, so the installed version becomes the baseline;
            // checkAppVersion offers an update only when this stored value is above 0 and below
            // the server version.
            if (PreferenceUtil.instance(this).getCheckedVersion() < 0)
                PreferenceUtil.instance(this).setCheckedVersion(version);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Entering the menu marks the driver as not delivering.
        CurrentInfos.getInstance().setDelivering(false);

        mWaitOrder = findViewById(R.id.layout_menu_wait_order);
        mTxtWaitOrder = (TextView) mWaitOrder.findViewById(R.id.txt_wait_order);
        mCalculate = findViewById(R.id.layout_menu_calculate);
        mMyInfo = findViewById(R.id.layout_menu_my_info);
        mGetOff = findViewById(R.id.layout_menu_get_off);
        mSetting = findViewById(R.id.layout_menu_settings);
        mNotis = findViewById(R.id.layout_menu_notis);

        mWaitOrder.setOnClickListener(this);
        mCalculate.setOnClickListener(this);
        mMyInfo.setOnClickListener(this);
        mGetOff.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mNotis.setOnClickListener(this);

        // A restored instance replays the nested bundle kept under "saved_bundle" instead of the
        // launch intent; getBundle gives null when the key is absent, and checkIntent ignores
        // null.
        if (savedInstanceState != null) {
            Bundle bundle = savedInstanceState.getBundle("saved_bundle");
            checkIntent(bundle);

        } else if (getIntent() != null && getIntent().getExtras() != null) {
            checkIntent(getIntent().getExtras());
        }

        // Notices are requested once per creation, not on every resume, so each new instance shows
        // the day's unseen notices again.
        requestNotices();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Lets a notification or other caller steer an already running menu to an order or
        // settlement screen without creating the menu again.
        if (intent != null)
            checkIntent(intent.getExtras());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs only once the service exists; before the service is up, onChangedGpsStatus is the
        // only route to the GPS prompt.
        if (QuickDriverService.getService() != null && !QuickDriverService.getService().isGpsEnable())
            showGpsTurnOnPopup();
    }

    /**
     * Keys are checked in order and only the first match acts: "quick" always opens the order
     * screen with the whole bundle, "move_waitorder" does the same only when its value is true,
     * and "move_calculate" opens the settlement screen only when true and passes no extras.
     */
    private void checkIntent(Bundle bundle) {
        if (bundle == null)
            return;

        if (bundle.containsKey("quick")) {
            Intent intent;
            // PUBLIC drivers take orders from the shared cloud screen, and all other transport
            // types use the per-driver order screen.
            if (mDriver.getTransType() == Common.TransType.PUBLIC)
                intent = new Intent(this, CloudOrderActivity.class);
            else
                intent = new Intent(this, DriverOrderActivity.class);
            // CLEAR_TOP with SINGLE_TOP makes an existing instance further up the back stack come
            // back and receive onNewIntent, so repeated notifications do not pile up copies.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The order screen gets the same extras, including the "quick" entry, so it can act on
            // that order directly.
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (bundle.containsKey("move_waitorder")) {
            if (bundle.getBoolean("move_waitorder")) {
                Intent intent;
                if (mDriver.getTransType() == Common.TransType.PUBLIC)
                    intent = new Intent(this, CloudOrderActivity.class);
                else
                    intent = new Intent(this, DriverOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } else if (bundle.containsKey("move_calculate")) {
            if (bundle.getBoolean("move_calculate")) {
                Intent intent = new Intent(this, DriverCalculateActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {
            case R.id.layout_menu_wait_order: // 콜 대기
                // The service is a static singleton; if it is not running yet, the tap does
                // nothing.
                final QuickDriverService service = QuickDriverService.getService();
                if (service == null)
                    return;

                // A driver who is not working must confirm first; only the OK button starts
                // working and opens the order screen, and cancel leaves everything unchanged.
                if (!service.isWorking()) {
                    showOkCancelDialog(0, R.string.alert_confirm_start_order, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            service.startWorking();
                            startWaitOrderActivity();
                        }
                    }, null);

                } else {
                    startWaitOrderActivity();
                }
                break;
            case R.id.layout_menu_calculate: // 정산 내역 보기
                mIntent = new Intent(MainMenuActivity.this, DriverCalculateActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mIntent);
                break;
            case R.id.layout_menu_my_info: // 내 정보 보기
                mIntent = new Intent(MainMenuActivity.this, DriverInfoActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mIntent);
                break;
            case R.id.layout_menu_get_off: // 퇴근하기
                // Both buttons close the menu; only the first stops the service's working state,
                // and the second leaves the driver working while the menu goes away.
                GetOffDialog getOffDialog = new GetOffDialog(this);
                getOffDialog.showGetOffDialog(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.dismiss();

                        QuickDriverService service = QuickDriverService.getService();
                        if (service != null)
                            service.stopWorking();

                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.dismiss();

                        finish();
                    }
                });
                break;
            // Settings has no screen of its own; it falls through to the notice screen.
            case R.id.layout_menu_settings: // 설정
            case R.id.layout_menu_notis: // 공지사항
                mIntent = new Intent(this, NotisActivity.class);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(mIntent);
                break;
        }
    }

    /**
     * Same choice of screen as checkIntent, but with no extras, so the order screen opens in its
     * default state.
     */
    private void startWaitOrderActivity() {
        Intent intent;
        if (mDriver.getTransType() == Common.TransType.PUBLIC)
            intent = new Intent(this, CloudOrderActivity.class);
        else
            intent = new Intent(this, DriverOrderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * When both versions are known and differ, the driver is asked to review the changed terms;
     * when only the new version is known, it is adopted as current with no prompt, and when the
     * new version is empty nothing happens.
     */
    private void checkTermVersion() {
        String cur = CurrentInfos.getInstance().getTermVersion();
        String newTerms = CurrentInfos.getInstance().getNewTermVersion();

        // Example: cur empty and newTerms set leads to the else branch, which stores newTerms, so
        // later resumes compare equal and stay silent.
        if (StringUtils.isNotEmpty(cur) && StringUtils.isNotEmpty(newTerms)) {
            if (cur.equals(newTerms))
                return;

            // onResume calls this on every return to the screen, so an open terms dialog is not
            // replaced by a duplicate.
            if (mTermsDialog != null && mTermsDialog.isShowing())
                return;

            mTermsDialog = new CustomDialog(this);
            mTermsDialog.setOkButtonText(R.string.move_agreement);
            mTermsDialog.showOkCancelDialog(R.string.noti, R.string.noti_changed_terms,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MainMenuActivity.this, AgreementActivity.class);
                            // Tells AgreementActivity it was opened because the terms changed;
                            // cancel simply closes the dialog, so the prompt comes back on the
                            // next resume.
                            intent.putExtra("changed_terms", true);
                            startActivity(intent);
                        }
                    }, null);

        } else if (StringUtils.isNotEmpty(newTerms)) {
            CurrentInfos.getInstance().setTermVersion(newTerms);
        }
    }

    @Override
    public void onCancelQuick(final Quick quick) {
        // Ignored while the screen is not active, or when the quick is null.
        if (!isActive() || quick == null)
            return;

        // Only a cancellation of an order assigned to this driver is shown; cancellations of other
        // drivers' orders are dropped.
        if (CurrentInfos.getInstance().getDriver().getDriverNo() != quick.getDriverNo())
            return;

        // The message stacks the notice text, then the departure and destination full addresses,
        // then the description, separated by blank lines.
        showOkDialog(R.string.cancelOrder, getString(R.string.cancelOrderNoti) + "\n\n\n"
                + getString(R.string.depart) + "\n" + quick.getDepartFullAddress() + "\n\n"
                + getString(R.string.dest) + "\n" + quick.getDestFullAddress() + "\n\n"
                + getString(R.string.cancelOrderDesc), null);

    }

    @Override
    public void onChangedGpsStatus(boolean isEnabled) {
        // Uses the isActive field, while onCancelQuick calls isActive(); only a change to disabled
        // GPS raises the prompt.
        if (!isActive)
            return;

        if (!isEnabled)
            showGpsTurnOnPopup();
    }

    @Override
    void onServiceBound() {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The safety-goods agreement keeps coming back on each resume until its OK button sets the
        // flag in CurrentInfos.
        if (!CurrentInfos.getInstance().isCheckedSafetyDelviery()) {
            if (mAgreeDialog == null || !mAgreeDialog.isShowing()) {

                mAgreeDialog = new CustomDialog(this);
                mAgreeDialog.showOkDialog(R.string.noti, R.string.alert_agree_safe_goods,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CurrentInfos.getInstance().setCheckedSafetyDelviery(true);
                            }
                        });
            }
        }

        // 확인하지 않은 모든 Notification 지우기
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, so coming to the menu acts as
        // having seen them.
        notificationManager.cancelAll();

        QuickDriverService service = QuickDriverService.getService();
        if (service != null) {
            // The label is only updated when the service exists; otherwise it keeps its layout
            // text.
            mTxtWaitOrder.setText(service.isWorking() ? R.string.menu_working : R.string.menu_do_working);
        }

        // The driver is read again because it can be cleared while the screen is in the
        // background; closing here keeps checkTermVersion and the menu handlers from running
        // without one.
        mDriver = CurrentInfos.getInstance().getDriver();
        if (mDriver == null) {
            finish();
            return;
        }

        checkTermVersion();

        // Example: with a stored check time 13 hours old the condition holds and a request goes
        // out; at 11 hours it is skipped. The time is saved only when no update is due or after
        // the minor prompt is answered, so while a major update is pending every resume sends a
        // new request.
        if (PreferenceUtil.instance(this).getVersionCheckTime() < System.currentTimeMillis() - VERSION_CHECK_INTERVAL)
            checkAppVersion();

    }

    /**
     * Skips each notice whose stored date matches today, shows the first remaining one with a
     * non-empty message, and stops; the rest follow from popUpNotice's dismiss handler.
     */
    private void checkNotice() {
        Date today = new Date();
        String day = dateFormat.format(today);
        // mNoticeList is non-empty here because requestNotices returns early on a null or empty
        // list.
        for (int i = 0; i < mNoticeList.size(); i++) {
            Notice notice = mNoticeList.get(i);

            if (day.equals(CurrentInfos.getInstance().getNoticeDate(notice.getNo()))) {
                continue;
            }

            if (StringUtils.isNotEmpty(notice.getMsg())) {
                popUpNotice(notice);
                break;
            }
        }
    }

    private void popUpNotice(final Notice notice) {
        if (mNoticeList == null)
            return;

        // Only one notice dialog exists at a time; an open one is closed before the next is built.
        if (mNoticePopup != null && mNoticePopup.isShowing())
            mNoticePopup.dismiss();

        mNoticePopup = new NoticeDialog(this);
        mNoticePopup.showNotice(notice.getTitle(), notice.getMsg(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Date today = new Date();
                String day = dateFormat.format(today);
                // The notice counts as seen for today when it is dismissed, however it was closed,
                // and this happens before the liveness check so it is stored even while the
                // activity is finishing.
                CurrentInfos.getInstance().setNoticeDate(notice.getNo(), day);

                if (!isAlive || isFinishing())
                    return;

                // Chains to the next list entry. Example: a list of 3 with the first notice
                // dismissed gives index 1, so the second follows; dismissing the third gives 3,
                // which is out of range and ends the chain. Notices reached this way skip the date
                // and empty-message checks. If the list was replaced and no longer holds this
                // notice, indexOf gives -1 and the chain restarts at index 0.
                final int index = mNoticeList.indexOf(notice) + 1;
                if (index >= 0 && index < mNoticeList.size()) {
                    // Posting lets the current dismissal finish before the next dialog is built
                    // and shown.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            popUpNotice(mNoticeList.get(index));
                        }
                    });
                }
            }
        });
    }

    private void requestNotices() {
        try {
            String url = Common.Api.GET_NOTICE_DRIVER;

            CardInfoRequest req = new CardInfoRequest();

            // The request body is the JSON form of a newly built CardInfoRequest; a JSON error
            // here lands in the outer catch and no request is queued.
            JSONObject json = new JSONObject(req.toJsonString());

            CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                    url,
                    json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.i(LOG_TAG, "Response: " + response.toString());
                            boolean success = response.optBoolean("success");
                            if (!success)
                                return;

                            String strNotiList = response.optString("notices");
                            // optString returns the text "null" for a JSON null, so that case is
                            // rejected along with a missing or empty field.
                            if (StringUtils.isNotEmpty(strNotiList) && !strNotiList.toLowerCase().equals("null")) {
                                // The notices arrive as a JSON array string inside the response
                                // and are parsed into Notice objects with Jackson.
                                mNoticeList = JacksonUtils.toObject(strNotiList, new TypeReference<List<Notice>>() {
                                });
                                if (mNoticeList == null || mNoticeList.size() <= 0)
                                    return;

                                checkNotice();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged; no notices are shown and there is no retry
                            // until the screen is created again.
                            error.printStackTrace();
                        }
                    });
            // Adding request to volley request queue
            GlobalData.getInstance().addToRequestQueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkAppVersion() {
        try {

            String url = Common.Api.CHECK_VERSION;

            JSONObject json = new JSONObject();
            // The server identifies the caller by the stored auth key and is asked about the app
            // named "driver".
            json.put("ak", PreferenceUtil.instance(getApplicationContext()).getAuthKey());
            json.put("name", "driver");

            CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                    url,
                    json,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean success = response.optBoolean("success");
                            if (!success)
                                return;

                            String app_version = response.optString("appVersion");
                            if (StringUtils.isNotEmpty(app_version)) {
                                try {
                                    // appVersion is a JSON array string, and only its first entry
                                    // is used.
                                    List<AppVersion> versionList = JacksonUtils.toObject(
                                            app_version, new TypeReference<List<AppVersion>>() {
                                            });
                                    if (versionList == null || versionList.size() <= 0)
                                        return;

                                    final AppVersion appVersion = versionList.get(0);
                                    if (appVersion == null)
                                        return;

                                    // A non-numeric version string throws NumberFormatException,
                                    // which the surrounding catch logs, leaving the check time
                                    // unchanged.
                                    final int serverVer = Integer.parseInt(appVersion.getAndroidVersion());
                                    // An update is offered only when a baseline exists, the
                                    // installed version is older than the server's, and that
                                    // server version has not already been offered and answered.
                                    if (PreferenceUtil.instance(MainMenuActivity.this).getCheckedVersion() > 0
                                            && version < serverVer
                                            && PreferenceUtil.instance(MainMenuActivity.this).getCheckedVersion() < serverVer) {

                                        // a change in the thousands digit is a major update
                                        if ((version / 1000) < (serverVer / 1000)) {
                                            // A major prompt already on screen wins; an open minor
                                            // prompt is closed so the major one replaces it.
                                            if (mMajorUpdateDialog != null && mMajorUpdateDialog.isShowing()) {
                                                return;
                                            }

                                            if (mMinorUpdateDialog != null && mMinorUpdateDialog.isShowing()) {
                                                mMinorUpdateDialog.dismiss();
                                                mMinorUpdateDialog = null;
                                            }

                                            mMajorUpdateDialog = new CustomDialog(MainMenuActivity.this);
                                            // The major prompt cannot be dismissed by back or an
                                            // outside touch; its only choices are to update or to
                                            // exit the app.
                                            mMajorUpdateDialog.setCancelable(false);
                                            mMajorUpdateDialog.setCanceledOnTouchOutside(false);
                                            mMajorUpdateDialog.setOkButtonText(R.string.do_update);
                                            mMajorUpdateDialog.setCancelButtonText(R.string.exitApp2);
                                            // Working is stopped before the prompt appears, so no
                                            // orders arrive while the driver must choose between
                                            // updating and leaving.
                                            if (isActive) {
                                                QuickDriverService service = QuickDriverService.getService();
                                                if (service != null)
                                                    service.stopWorking();

                                                mMajorUpdateDialog.showOkCancelDialog(R.string.noti, R.string.alert_new_major_version,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);

                                                                try {
                                                                    // Opens the store listing for this app's own package
                                                                    // name, then closes the screen, stops the driver
                                                                    // service and kills the process.
                                                                    intent.setData(Uri.parse("market://details?id=" + getPackageManager().getPackageInfo(getPackageName(), 0).packageName));
                                                                    startActivity(intent);
                                                                    finish();
                                                                    Intent mIntent = new Intent(MainMenuActivity.this, QuickDriverService.class);
                                                                    stopService(mIntent);
                                                                    android.os.Process.killProcess(android.os.Process.myPid());

                                                                } catch (PackageManager.NameNotFoundException e) {
                                                                    e.printStackTrace();
                                                                }

                                                                finish();
                                                                Intent mIntent = new Intent(MainMenuActivity.this, QuickDriverService.class);
                                                                stopService(mIntent);
                                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                            }
                                                        }, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Declining a major update closes the screen, stops
                                                                // the service and kills the process, so the old
                                                                // version cannot keep running.
                                                                finish();
                                                                Intent mIntent = new Intent(MainMenuActivity.this, QuickDriverService.class);
                                                                stopService(mIntent);
                                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                            }
                                                        });
                                            }
                                        } else {
                                            // Any update prompt already on screen wins over a new
                                            // minor prompt.
                                            if (mMajorUpdateDialog != null && mMajorUpdateDialog.isShowing())
                                                return;

                                            if (mMinorUpdateDialog != null && mMinorUpdateDialog.isShowing())
                                                return;

                                            mMinorUpdateDialog = new CustomDialog(MainMenuActivity.this);
                                            // The minor prompt also ignores back and outside
                                            // touches, but its cancel button lets the driver keep
                                            // using the app.
                                            mMinorUpdateDialog.setCancelable(false);
                                            mMinorUpdateDialog.setCanceledOnTouchOutside(false);
                                            mMinorUpdateDialog.setOkButtonText(R.string.do_update);
                                            if (isActive) {
                                                mMinorUpdateDialog.showOkCancelDialog(R.string.noti, R.string.alert_new_minor_version,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                                try {
                                                                    intent.setData(Uri.parse("market://details?id=" + getPackageManager().getPackageInfo(getPackageName(), 0).packageName));
                                                                    startActivity(intent);

                                                                    // The server version is stored as checked and the
                                                                    // check time is saved, so the same minor version is
                                                                    // not offered again and the next check waits 12
                                                                    // hours.
                                                                    version = serverVer;
                                                                    PreferenceUtil.instance(MainMenuActivity.this).setCheckedVersion(serverVer);
                                                                    PreferenceUtil.instance(MainMenuActivity.this).setVersionCheckTime(System.currentTimeMillis());

                                                                } catch (PackageManager.NameNotFoundException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Declining stores the same values as accepting, so
                                                                // the minor update is not offered again until the
                                                                // server reports a newer version.
                                                                PreferenceUtil.instance(MainMenuActivity.this).setCheckedVersion(serverVer);
                                                                PreferenceUtil.instance(MainMenuActivity.this).setVersionCheckTime(System.currentTimeMillis());
                                                            }
                                                        });
                                            }
                                        }
                                    } else {
                                        // No update is due, so the check time is saved and
                                        // onResume waits another 12 hours before asking again.
                                        PreferenceUtil.instance(MainMenuActivity.this).setVersionCheckTime(System.currentTimeMillis());
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures are only logged; with no check time saved, the next resume
                            // tries again.
                            error.printStackTrace();
                        }
                    });
            // Adding request to volley request queue
            GlobalData.getInstance().addToRequestQueue(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * This callback and the empty ones below are service events that the menu does not act on.
     */
    @Override
    public void onChangedQuickInfo(Quick quick) {

    }

    @Override
    protected int getHeaderStringResourceId() {
        // The menu header shows the app name.
        return R.string.app_name;
    }

    @Override
    protected void onClickBottomButton() {

    }

    @Override
    public void onChangedLocation(double lat, double lng) {

    }

    @Override
    public void onNewQuickResponse(QuickPopupData data) {

    }

    @Override
    public void onAcceptedOtherDriver(Quick quick) {
    }

    @Override
    public void onChangedQuickStatusFromAdmin(Quick pickUpQuick) {

    }
}
