/*
 * Runs the driver app's background work as a foreground service. It keeps a WebSocket open,
 * reports the driver's position over it on a repeating alarm, and turns server messages into
 * screens, notifications, sounds and listener callbacks. Incoming quicks pass filters and land in
 * two queues, admin-assigned first and then new, which a one-second timer drains one at a time.
 * While mPopopBlocking is set no popup is taken, and mBlockHandler clears it after a delay.
 * startWorking must run before anything is queued or shown, and stopWorking takes the pieces down
 * again. Screens reach the service through LocalBinder or the static getService and subscribe via
 * OnQuickListener or addSocketListener.
 */
package com.zenrorix.usavolt_driver.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.KeepAliveGps;
import com.zenrorix.qq_common.model.KeepAliveGpsRequest;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.qq_common.model.QuickPopupData;
import com.zenrorix.qq_common.util.CommonUtils;
import com.zenrorix.qq_common.util.GeoUtils;
import com.zenrorix.qq_common.util.WebSocketClient;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.activity.BackgroundPopupActivity;
import com.zenrorix.usavolt_driver.activity.BaseActivity;
import com.zenrorix.usavolt_driver.activity.CloudDeliveryActivity;
import com.zenrorix.usavolt_driver.activity.DeliveryActivity;
import com.zenrorix.usavolt_driver.activity.MainMenuActivity;
import com.zenrorix.usavolt_driver.common.ActivityHolder;
import com.zenrorix.usavolt_driver.common.CurrentInfos;
import com.zenrorix.usavolt_driver.common.CustomJsonObjectRequest;
import com.zenrorix.usavolt_driver.common.GlobalData;
import com.zenrorix.usavolt_driver.common.PreferenceUtil;
import com.zenrorix.usavolt_driver.common.QuickAcceptManager;
import com.zenrorix.usavolt_driver.utils.LogUtils;
import com.zenrorix.usavolt_driver.utils.ToastUtil;
import com.zenrorix.usavolt_driver.widget.CustomDialog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.type.TypeReference;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickDriverService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
        , LocationListener{
    private static final String LOG_TAG = QuickDriverService.class.getSimpleName();

    /**
     * Formats only the date part; requestGetAvailableQuicks sends today's date as both start and
     * end of its query.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Parses server timestamps in stringTimeToLongTime; both serverTime and each quick's updated
     * field must match this pattern, otherwise the parse fails and that time counts as 0.
     */
    SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Action of the alarm intent set by startSocketKeepAlive. onStartCommand has no branch of its
     * own for it, so it reaches the isWorking path, which reopens the socket if needed, re-arms
     * the alarm and reports GPS.
     */
    private final String ACTION_KEEPALIVE = "com.rocketlaunch.quickstar_driver.service.QuickService.KEEP_ALIVE";
    private final String ACTION_KEEPALIVE_LIFECIRCLE = "com.rocketlaunch.quickstar_driver.service.QuickService.KEEP_ALIVE_LIFECIRCLE";
    private final String WIFI_LOCK_STRING = "com.rocketlaunch.quickstar_driver.service.QuickService.WIFILOCK";
    private final String ACTION_CHECK_ORDER = "com.rocketlaunch.quickstar_driver.service.QuickService.CHECK_ORDER";

    /**
     * Delay in ms before the next keep-alive alarm, 30 s. Each alarm fires onStartCommand, which
     * schedules the next one, so the chain continues only while those start commands keep
     * arriving.
     */
    private final long KEEP_ALIVE_INTERVAL = 30000;
    /**
     * First delay and period of the order-check timer for PUBLIC drivers: the first run is 60 s
     * after startOrderCheckTimer, then every 60 s.
     */
    private final long CHECK_ORDER_INTERVAL = 60000;
    private final long INITIAL_RETRY_INTERVAL = 10000;
    private final long MAXIMUM_RETRY_INTERVAL = 1800000;

    /**
     * All three requests ask for a 2 s update interval and differ only in priority. onConnected
     * picks one from the accuracy mode, but the fused listener disconnects after its first real
     * fix, so each connection in effect yields one location.
     */
    private static final LocationRequest GPS_REQUEST_BALANCED_ACCURACY = LocationRequest.create().setInterval(2000).setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    private static final LocationRequest GPS_REQUEST_HIGH_ACCURACY = LocationRequest.create().setInterval(2000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    private static final LocationRequest GPS_REQUEST_LOW_BETTERY = LocationRequest.create().setInterval(2000).setPriority(LocationRequest.PRIORITY_LOW_POWER);


    private final long FIRST_GPS_INTERVAL = 5000;

    /**
     * True between startWorking and stopWorking. It stops startWorking from running twice, and
     * when it turns false the queue timer cancels itself.
     */
    private boolean isWorking;

    /**
     * Shared by all instances. open sets it, and it is reset to null on socket error, on
     * disconnect and in onDestroy, so the next open builds a fresh client.
     */
    public static WebSocketClient webClient;
    /**
     * Lock for both popup queues and mPopopBlocking, which the queue timer thread, the socket
     * callbacks and the main thread all touch.
     */
    private Object mQueueSync = new Object();

    /**
     * New quicks waiting for a popup, capped at MAX_QUEUE_SIZE. It is null while not working, and
     * addToPopupQueue then drops its input.
     */
    private ConcurrentLinkedQueue<QuickPopupData> mQuicksPopupData;
    /**
     * Admin-assigned quicks. The queue timer always serves this queue before mQuicksPopupData.
     */
    private ConcurrentLinkedQueue<QuickPopupData> mAssignQuickData;

    /**
     * Copy-on-write, so each notify loop iterates a snapshot and a listener may remove itself
     * during a callback.
     */
    private CopyOnWriteArrayList<OnQuickListener> mQuickListener;

    private boolean mIsGPSEnabled;
    private boolean mIsNetworkEnable;
    private LocationManager mLocationMangaer;

    /**
     * Set when connect is called on mLocationClient and cleared in onConnected or
     * onConnectionFailed, so bindGpsListener and onStartCommand do not stack connect calls.
     */
    private boolean mIsGpsConnecting = false;

    private float mVolume;
    private SoundPool mSoundPool;
    private int soundID;

    private Vibrator mVibrator;

    /**
     * True while a popup is on screen or being opened. The queue timer takes nothing while it is
     * set, and only mBlockHandler clears it, after the delay the caller chose.
     */
    private boolean mPopopBlocking = false;

    /**
     * True from a connect call until the socket reports connect, error or disconnect;
     * onStartCommand skips open while it is set.
     */
    private boolean mIsSocketConnecting = false;

    private Context mContext;

    private Intent mIntentService;

    /**
     * Android vibration pattern, used once with repeat index -1: start at once, buzz 300 ms, pause
     * 100 ms, buzz 200 ms, pause 100 ms.
     */
    long[] mVibratorPattern = { 0, 300, 100, 200, 100 };

    ArrayList<Messenger> mClients = new ArrayList<>();

    private Location mCurrentLocation;

    private BroadcastReceiver mGpsStatusReceiver;
    private BroadcastReceiver mNotificationReceiver;
    private BroadcastReceiver mSettingsReceiver;

    private static final int RUNNING_NOTIFICATION_ID = 1001;
    /**
     * Time of the last non-zero fix. onStartCommand takes a new fix only after the configured GPS
     * interval has passed since it, and the starting value 0 makes the first check always pass.
     */
    private long mLastGpsTrackingTime = 0;

    /**
     * Period and initial delay of the queue timer in ms; at most one item leaves a queue per tick.
     */
    private static final int QUEUE_REFRESH_TIME = 1000;
    /**
     * When quicks are added only through addToPopupQueue, the new-quick queue never holds more
     * than 10 items, because the oldest is dropped to make room.
     */
    private static final int MAX_QUEUE_SIZE = 10;

    private Timer mQueueTimer;
    private TimerTask mQueueTask;

    /**
     * Set in onStartCommand, not onCreate, so getService returns null until the service has been
     * started at least once.
     */
    private static QuickDriverService mService;

    private GoogleApiClient mLocationClient;

    private Timer mOrderCheckTimer;
    private OrderCheckTimerTask mOrderCheckTask;
    private static final int ORDER_CHECK_INTERVAL = 60000;

    /**
     * Set on every start command and cleared in onDestroy; the static isRunning reads it to tell
     * whether an instance is alive.
     */
    private static boolean isRunning;

    private static WifiManager.WifiLock mWifiWakeLock;

    private static QuickAcceptManager mQuickAcceptManager;

    private KeepAliveGps keepAliveGps;
    private GoogleApiClient mGoogleApiClient;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Raw-message subscribers. Every non-empty text frame and every binary frame reaches them
     * before the service's own handling, even when the driver is not working.
     */
    private static CopyOnWriteArrayList<WebSocketClient.Listener> mSocketListeners = new CopyOnWriteArrayList<>();

    private AudioManager mAudioManager;

    /**
     * Any message on this handler clears mPopopBlocking. Callers send what=0 with a delay, and
     * removeMessages(0) drops a pending clear when a new popup takes over, so the newest popup's
     * delay decides when the queue resumes. Because it is built with the no-argument constructor,
     * it runs on the looper of the thread that created the service.
     */
    Handler mBlockHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized (mQueueSync) {
                mPopopBlocking = false;
            }
        }
    };

    /**
     * Callbacks for screens that show quicks. They are called on the thread that raised the event,
     * such as a socket callback, the location callback or the queue timer; nothing here switches
     * to the main thread.
     */
    public interface OnQuickListener {
        void onNewQuickResponse(QuickPopupData quick);
        void onChangedLocation(double lat, double lon);
        void onCancelQuick(Quick quick);
        void onChangedQuickStatusFromAdmin(Quick quick);
        void onChangedQuickInfo(Quick quick);
        void onAcceptedOtherDriver(Quick quick);
        void onChangedGpsStatus(boolean isEnable);
    }

    /**
     * Ignores a listener already present, so registering twice does not deliver every event twice.
     */
    public void addOnQuickListener(OnQuickListener listener) {
        if (mQuickListener.contains(listener) == false) {
            mQuickListener.add(listener);
        }
    }

    /**
     * The notify methods below send one event to every registered listener in registration order.
     * An exception thrown by one listener stops delivery to the ones after it.
     */
    private void notifyGpsStatus(boolean isEnable) {
        for (OnQuickListener listener : mQuickListener) {
            listener.onChangedGpsStatus(isEnable);
        }
    }

    private void notifyCancelQuick(Quick quick) {
        for (OnQuickListener listener : mQuickListener) {
            listener.onCancelQuick(quick);
        }
    }

    private void notifyChangedLocation(double lat, double lon) {
        for (OnQuickListener listener : mQuickListener) {
            listener.onChangedLocation(lat, lon);
        }
    }

    private void notifyChangedQuickStatusFromAdmin(Quick quick) {
        for (OnQuickListener listener : mQuickListener) {
            listener.onChangedQuickStatusFromAdmin(quick);
        }
    }

    private void notifyChangedQuickInfosFromAdmin(Quick quick) {
        for (OnQuickListener listener : mQuickListener) {
            listener.onChangedQuickInfo(quick);
        }
    }

    private void notifyAcceptedOtherDriver(Quick quick) {
        for (OnQuickListener listener : mQuickListener) {
            listener.onAcceptedOtherDriver(quick);
        }
    }

    /**
     * Presents an admin-assigned quick as a new-quick popup with its start time stamped and the
     * alert played. Auto-accept, distance and price rules are not applied on this path.
     */
    private void notifyAssignedQuick(QuickPopupData quick) {
        if (isWorking == false) return;
        Driver driver = CurrentInfos.getInstance().getDriver();
        if (driver == null) return;
        // 클라우드 배송면 진입 시에 타이머 체크 동작 시작한다.
        if (driver.getTransType() == Common.TransType.PUBLIC) {
            startOrderCheckTimer();
        }
        if (driver == null || quick == null || quick.getQuick() == null) return;
        LogUtils.i(LOG_TAG, "mQuickPopupData data : " + quick.toJsonString());
        quick.setStartDtm(DateTime.now());
        showQuickPopup(quick, true, false, false);
        playQQSound();
    }

    /**
     * Decides how to present a new quick taken from the queue. Non-PUBLIC drivers in auto-accept
     * mode skip the popup: with range 0 every quick is auto-accepted, otherwise only quicks whose
     * departure lies within range. PUBLIC drivers and drivers in manual mode always get the popup
     * and sound.
     */
    private void notifyNewQuick(QuickPopupData data) {
        if (isWorking == false) return;
        Driver driver = CurrentInfos.getInstance().getDriver();
        if (driver == null) return;

        if (driver.getTransType() == Common.TransType.PUBLIC) {
            startOrderCheckTimer();
        }

        if (driver == null || data == null || data.getQuick() == null) {
            // With nothing to show, the block the queue timer set is lifted after 2 s, so the next
            // queued quick can appear.
            mBlockHandler.sendEmptyMessageDelayed(0, 2000);
            return;
        }

        LogUtils.i(LOG_TAG, "mQuickPopupData data : " + data.toJsonString());
        data.setStartDtm(DateTime.now());

        if ((driver.getTransType() != Common.TransType.PUBLIC) && CurrentInfos.getInstance().isAutoAcceptMode()) {
            if (CurrentInfos.getInstance().getAutoOrderRange() > 0) {
                // Straight-line distance in km from the driver's last stored position to the
                // quick's departure point.
                double distance = GeoUtils.distanceKm(CurrentInfos.getInstance().getLat(),
                        CurrentInfos.getInstance().getLon(), data.getQuick().getLatDepart(), data.getQuick().getLonDepart());
                // The range is kept in metres, hence the division, and the bound is inclusive. For
                // example, range 3000 gives 3.0 km, so a departure 2.4 km away is auto-accepted
                // while one 3.5 km away gets a popup and sound.
                if (CurrentInfos.getInstance().getAutoOrderRange() / 1000.0 >= distance) {
                    requestAutoQuickAccept(data.getQuick());
                } else {
                    showQuickPopup(data, true, false, false);
                    playQQSound();
                }
            } else {
                requestAutoQuickAccept(data.getQuick());
            }
        } else {
            showQuickPopup(data, true, false, false);
            playQQSound();
        }
    }

    public void removeOnQuickListener(OnQuickListener listener) {
        if (mQuickListener.contains(listener)) {
            mQuickListener.remove(listener);
        }
    }

    public QuickDriverService() {
        super();
    }

    /**
     * Creates the shared accept manager lazily if onCreate has not done so yet; the instance is
     * static and outlives this service object.
     */
    public QuickAcceptManager getQuickAcceptManager() {
        if (mQuickAcceptManager == null) {
            mQuickAcceptManager = new QuickAcceptManager(getApplicationContext());
        }
        return mQuickAcceptManager;
    }

    /**
     * Asks the server to pre-accept a quick for this driver; quicks already at PRE_ASSIGNED_DRIVER
     * or beyond are not sent. Every path that shows no popup schedules an unblock after 2 s, so a
     * rejected or failed request never leaves the queue stuck. A successful one hands over to
     * showQuickPopup, whose own 10 s delay replaces it.
     */
    private void requestAutoQuickAccept(final Quick quick) {
        if (quick == null) {
            mBlockHandler.sendEmptyMessageDelayed(0, 2000);
            return;
        }
        if (quick.getStatus() >= Common.Status.PRE_ASSIGNED_DRIVER) {
            mBlockHandler.sendEmptyMessageDelayed(0, 2000);
            return;
        }
        try {
            String url = Common.Api.ACCEPT_QUICK;
            JSONObject param = new JSONObject();
            param.put("ak", PreferenceUtil.instance(getApplicationContext()).getAuthKey());
            param.put("driverNo", CurrentInfos.getInstance().getDriver().getDriverNo());
            param.put("quickNo", quick.getQuickNo());
            param.put("preAccept", true);
            CustomJsonObjectRequest jsonReq = new CustomJsonObjectRequest(url, param,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean success = response.optBoolean("success");
                            if (success) {
                                String quickJson = response.optString("quick");
                                if (StringUtils.isNotEmpty(quickJson)) {
                                    try {
                                        final Quick acceptedQuick = JacksonUtils.toObject(quickJson, Quick.class);
                                        if (acceptedQuick != null) {
                                            // The server may answer success yet mark the quick
                                            // canceled; the quick is then dropped without a popup.
                                            if (acceptedQuick.getCheck_status() == Common.QuickCheckStatus.CANCELED) {
                                                mBlockHandler.sendEmptyMessageDelayed(0, 2000);
                                                return;
                                            }
                                            QuickPopupData popupData = new QuickPopupData();
                                            popupData.setDepart(acceptedQuick.getDepartFullAddress());
                                            popupData.setDest(acceptedQuick.getDestFullAddress());
                                            popupData.setFare(acceptedQuick.getDriverFare());
                                            popupData.setQuick(acceptedQuick);
                                            popupData.setAutoAccepted(true);
                                            // Registers the quick with the accept manager and
                                            // posts an auto-accept notification. Tapping that
                                            // notification re-reads the quick's status through
                                            // mNotificationReceiver.
                                            mQuickAcceptManager.newAccept(acceptedQuick);
                                            String msg = "[" + acceptedQuick.getQuickNo() + "] " +
                                                    mContext.getString(R.string.noti_new_auto_accepted_quick);
                                            setNotification(mContext, (int) acceptedQuick.getQuickNo(), msg, "", "", quickJson, Common.Msg.AUTO_ACCEPT_RESPONSE);
                                            showQuickPopup(popupData, false, true, false);
                                            playQQSound();
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        mBlockHandler.sendEmptyMessageDelayed(0, 2000);
                                        return;
                                    }
                                }
                            } else {
                                // The reason falls back to a localized message. Only a reason
                                // containing both the driverPoint and less strings counts as a
                                // low-points refusal.
                                String reason = response.optString("reason", getString(R.string.failed_aleady_ing));
                                if (reason.contains(getString(R.string.driverPoint))
                                        && reason.contains(getString(R.string.less))) {
                                    // Throttles the low-points dialog: it appears only after
                                    // ACCEPT_POINT_CHECK_INTERVAL has passed since the last move
                                    // to the calculate screen. That time is updated only when the
                                    // move actually starts, so pressing cancel leaves it
                                    // unchanged.
                                    if (CurrentInfos.getInstance().getAcceptPointCheckTime()
                                            + Common.ACCEPT_POINT_CHECK_INTERVAL <= System.currentTimeMillis()) {
                                        CustomDialog dlg = new CustomDialog(QuickDriverService.this);
                                        dlg.setOkButtonText(R.string.do_move);
                                        dlg.setCancelButtonText(R.string.cancel);
                                        dlg.showOkCancelDialog(R.string.noti, R.string.alert_point_less_auto_accept, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(QuickDriverService.this, MainMenuActivity.class);
                                                intent.putExtra("move_calculate", true);
                                                // A service has no task of its own, so NEW_TASK is
                                                // needed to start an activity; CLEAR_TASK replaces
                                                // whatever stack the app had.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                PendingIntent pendingIntent = PendingIntent.getActivity(QuickDriverService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                try {
                                                    pendingIntent.send();
                                                    CurrentInfos.getInstance().setAcceptPointCheckTime(System.currentTimeMillis());
                                                } catch (PendingIntent.CanceledException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                    }
                                }
                            }
                            mBlockHandler.sendEmptyMessageDelayed(0, 2000);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    VolleyLog.e("Error: ", error.getMessage());
                    mBlockHandler.sendEmptyMessageDelayed(0, 2000);
                }
            });

            GlobalData.getInstance().addToRequestQueue(jsonReq);
        } catch (Exception e) {
            e.printStackTrace();
            mBlockHandler.sendEmptyMessageDelayed(0,2000);
        }
    }

    /**
     * Opens the delivery screen for a quick, using the cloud variant for PUBLIC drivers. It sets
     * the block and cancels any pending unblock first, then schedules a new unblock by case: 3 s
     * for a new quick or a cancel, and 10 s (5000 * 2) for an auto-accepted quick. Only the
     * new-quick case passes the full popup data; the others pass the bare quick JSON.
     */
    private void showQuickPopup(QuickPopupData quick, boolean isNewQuick, boolean isAutoAccepted, boolean isCancelQuick) {
        if (quick == null) return;
        if (quick.getQuick() == null) return;
        synchronized (mQueueSync) {
            mPopopBlocking = true;
        }
        mBlockHandler.removeMessages(0);
        LogUtils.i(LOG_TAG, "notify new Quick... data : " + quick.toJsonString());
        Driver driver = CurrentInfos.getInstance().getDriver();
        if (driver == null) return;
        Intent intent = null;

        if (driver.getTransType() == Common.TransType.PUBLIC) {
            intent = new Intent(QuickDriverService.this, CloudDeliveryActivity.class);
        } else {
            intent = new Intent(QuickDriverService.this, DeliveryActivity.class);
        }
        intent.putExtra("newQuick", isNewQuick);
        intent.putExtra("auto_accept", isAutoAccepted);
        if (isNewQuick) {
            intent.putExtra("quickPopupData", quick.toJsonString());
            mBlockHandler.sendEmptyMessageDelayed(0, 3000);
        } else if (isAutoAccepted) {
            intent.putExtra("quick", quick.getQuick().toJsonString());
            mBlockHandler.sendEmptyMessageDelayed(0, 5000 * 2);
        } else if (isCancelQuick) {
            intent.putExtra("quick", quick.getQuick().toJsonString());
            intent.putExtra("cancel_quick", true);
            mBlockHandler.sendEmptyMessageDelayed(0, 3000);
        }
        intent.setFlags(getIntentFlag());
        // Using the quick number as the request code keeps one PendingIntent per quick.
        // FLAG_UPDATE_CURRENT then refreshes the extras only for the same quick instead of reusing
        // another quick's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(QuickDriverService.this,
                (int) quick.getQuick().getQuickNo(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }


    /**
     * Pre-Lollipop SoundPool setup on the notification stream. mVolume is the current notification
     * volume as a fraction of the maximum; for example, index 5 of 7 gives about 0.71.
     */
    public void buildBeforeAPI21() {
        float mMediaCurrentVolumeIndex = mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        float mMediaMaxVolumeIndex = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        mVolume = mMediaCurrentVolumeIndex / mMediaMaxVolumeIndex;
        mSoundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 0);
        mSoundPool
                .setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

                    @Override
                    public void onLoadComplete(SoundPool soundPool,
                                               int sampleId, int status) {
                    }
                });
    }

    /**
     * Creates the sound pool for the running API level and loads the alert sound into soundID.
     * SoundPool.load works asynchronously, so a play call made before loading ends plays nothing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private SoundPool buildSoundPool() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
            mSoundPool = new SoundPool.Builder().setMaxStreams(25)
                    .setAudioAttributes(audioAttributes).build();
        } else {
            this.buildBeforeAPI21();
        }
        soundID = mSoundPool.load(this, R.raw.quickquick_sound_03, 1);
        return mSoundPool;
    }

    /**
     * In silent or vibrate ringer mode only the vibration runs; otherwise the sound plays once at
     * full pool volume together with the vibration.
     */
    public void playQQSound() {
        if (mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            mVibrator.vibrate(mVibratorPattern, -1);
        } else {
            mSoundPool.play(soundID, 1, 1, 1, 0, 1);
            mVibrator.vibrate(mVibratorPattern, -1);
        }
    }

    /**
     * Both helpers send a start command carrying an action string. onStartCommand ignores either
     * one unless CurrentInfos reports working.
     */
    public static void actionStart (Context context) {
        Intent intent = new Intent(context, QuickDriverService.class);
        intent.setAction("com.qq.driver.quickservice_start");
        context.startService(intent);
    }

    /**
     * Stopping also goes through startService. The stop action disconnects the socket and cancels
     * the keep-alive alarm, but the service, its timers and GPS stay up.
     */
    public static void actionStop(Context context) {
        Intent intent = new Intent(context, QuickDriverService.class);
        intent.setAction("com.qq.driver.quickservice_stop");
        context.startService(intent);
    }

    /**
     * Runs after bindGpsListener connects. It clears the connecting flag and asks for updates at
     * the priority of the configured accuracy mode: high for HIGH_ACCURACY, balanced for
     * BALANCE_ACCURACY, and low power for any other value.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mIsGpsConnecting = false;
        Log.d(LOG_TAG, "locationService onConnected...");
        int mode = CurrentInfos.getInstance().getGpsAccuracyMode();
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mode == Common.GpsMode.HIGH_ACCURACY ? GPS_REQUEST_HIGH_ACCURACY
                : mode == Common.GpsMode.BALANCE_ACCURACY ? GPS_REQUEST_BALANCED_ACCURACY : GPS_REQUEST_LOW_BETTERY, mFusedLocationListener);
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * Only clears the flag, so a later onStartCommand whose GPS interval has passed can try
     * connecting again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mIsGpsConnecting = false;
        Log.d(LOG_TAG, "locationService onConnectionFailed...");
    }

    /**
     * Socket callbacks. onMessage hands the raw text to external listeners first, then dispatches
     * on the msg field, but only while working. Invalid JSON is logged and ignored.
     */
    private WebSocketClient.Listener webListener = new WebSocketClient.Listener(){

        @Override
        public void onMessage(String message) {
            if (StringUtils.isEmpty(message)) return;
            for (WebSocketClient.Listener listener : mSocketListeners) {
                listener.onMessage(message);
            }
            if (CurrentInfos.getInstance().isWorking() == false) return;
            try {
                JSONObject jobj = new JSONObject(message);
                String msg = jobj.optString("msg");
                if (StringUtils.isEmpty(msg)) return;
                LogUtils.i(LOG_TAG, "WebSocketClient message : " + msg);
                // New quick: it is shown only if the order popup setting is on. It is queued only
                // after passing, in order, the blocked list, vehicle type, departure and
                // destination dong filters and the price range. A quick that fails any check is
                // dropped without a popup or notification.
                if (msg.equals("quickResponse")) {
                    if (CurrentInfos.getInstance().isShowOrderPopup() == false) return;
                    jobj.keys();
                    // getString throws when quick is missing; the outer catch logs it and the
                    // frame is dropped.
                    String quickJson = jobj.getString("quick");
                    try {
                        jobj.getBoolean("admin");
                    } catch (Exception e) {
                    }

                    if (StringUtils.isEmpty(quickJson)) {
                        LogUtils.i(LOG_TAG, "WebSocketClient QUICK_RESPONSE   quick is Null...!!! ");
                        return;
                    }

                    Quick quick = JacksonUtils.toObject(quickJson, Quick.class);
                    if (quick == null) return;
                    List<Long> blockedQuickNolist = CurrentInfos.getInstance().getBlockedQuickNumberList();
                    if (blockedQuickNolist != null && blockedQuickNolist.contains(quick.getQuickNo())) {
                        LogUtils.i(LOG_TAG, "QUICK_RESPONSE....but Blocked QuickNo");
                        return;
                    }

                    if (checkTransType(quick) == false) return; // 콜 자체를 표시하지 않는다.
                    if (checkDongFilter(quick, true) == false) return;
                    if (checkDongFilter(quick, false) == false) return;

                    // check price...
                    if (checkPriceRange(quick) == false) return;

                    addToPopupQueue(quick);
                } else if (msg.equals("cancelQuickResponse")) {
                    String quickJson = jobj.optString("quick");
                    try {
                        jobj.getBoolean("admin");
                    } catch (Exception e) {
                    }
                    if (StringUtils.isNotEmpty(quickJson)) {
                        Quick quick = JacksonUtils.toObject(quickJson, Quick.class);
                        if (CurrentInfos.getInstance().getDriver() == null) return;

                        mQuickAcceptManager.removeQuick(quick);
                        if (isCurrentQuickInfoActivity(quick.getQuickNo()) == false) {
                            showCanceledQuickPopup(quick);
                        } else {
                            // isCurrentQuickInfoActivity has just confirmed that a top activity
                            // exists.
                            if (ActivityHolder.getTopActivity().isActive()) {
                                notifyCancelQuick(quick);
                            } else {
                                QuickPopupData popupData = new QuickPopupData();
                                popupData.setDepart(quick.getDepartFullAddress());
                                popupData.setDest(quick.getDestFullAddress());
                                popupData.setFare(quick.getDriverFare());
                                popupData.setQuick(quick);
                                showQuickPopup(popupData, false, false, true);
                            }
                        }
                        String msgValue = "[" + quick.getQuickNo() + "] " + getResources().getString(R.string.noti_title_canceled);
                        setNotification(mContext, (int) quick.getQuickNo(), msgValue, message, "", quickJson, Common.Msg.CANCEL_QUICK_RESPONSE);
                    }
                } else if (msg.equals("notifyAcceptQuick")) {
                    String quickJson = jobj.optString("quick");
                    if (StringUtils.isNotEmpty(quickJson)) {
                        try {
                            Quick quick = JacksonUtils.toObject(quickJson, Quick.class);
                            notifyAcceptedOtherDriver(quick);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.equals("changeQuickStatusResponse")) {
                    String quickJson = jobj.optString("quick");
                    if (StringUtils.isNotEmpty(quickJson)) {
                        try {
                            Quick quick = JacksonUtils.toObject(quickJson, Quick.class);
                            boolean admin = jobj.getBoolean("admin");
                            if (admin) {
                                mQuickAcceptManager.changedQuickStatus(quick);
                                if (quick.getStatus() == Common.Status.CANCELED || quick.getStatus() < Common.Status.ADMIN_ASSIGNE) {
                                    // 현재 배차 중인 콜이 지령서에서 취소된 경우..
                                    if (StringUtils.isNotEmpty(quickJson)) {
                                        if (isCurrentQuickInfoActivity(quick.getQuickNo()) == false) {
                                            showCanceledQuickPopup(quick);
                                        } else {
                                            if (ActivityHolder.getTopActivity().isActive()) {
                                                notifyCancelQuick(quick);
                                            } else {
                                                QuickPopupData popupData = new QuickPopupData();
                                                popupData.setDepart(quick.getDepartFullAddress());
                                                popupData.setDest(quick.getDestFullAddress());
                                                popupData.setFare(quick.getDriverFare());
                                                popupData.setQuick(quick);

                                                showQuickPopup(popupData, false, false, true);
                                            }
                                        }
                                        String msgValue = "[" + quick.getQuickNo() + "] " + getResources().getString(R.string.noti_title_canceled);
                                        setNotification(mContext, (int) quick.getQuickNo(), msgValue, message, "", quickJson, Common.Msg.CANCEL_QUICK_RESPONSE);
                                    }
                                } else if (quick.getStatus() == Common.Status.ASSIGNED_DRIVER) {
                                    if (isCurrentQuickInfoActivity(quick.getQuickNo()) == false) {
                                        showPopupAssignedQuickFromAdmin(quick.getQuickNo(), quickJson);
                                    } else {
                                        notifyChangedQuickStatusFromAdmin(quick);
                                    }
                                } else {
                                    notifyChangedQuickStatusFromAdmin(quick);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.equals("changeQuickInfoResponse")) {
                    String quickJson = jobj.optString("quick");
                    if (StringUtils.isNotEmpty(quickJson)) {
                        try {
                            Quick quick = JacksonUtils.toObject(quickJson, Quick.class);
                            boolean admin = jobj.getBoolean("admin");
                            if (admin) {
                                notifyChangedQuickInfosFromAdmin(quick);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.equals("assignQuickResponse")) {
                    String quickJson = jobj.optString("quick");
                    if (StringUtils.isNotEmpty(quickJson)) {
                        try {
                            Quick quick = JacksonUtils.toObject(quickJson, Quick.class);
                            addToAssignQuick(quick);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Discards the client entirely, so the next open from onStartCommand or startWorking
        // creates a new one instead of reusing the failed instance.
        @Override
        public void onError(Exception error) {
            error.printStackTrace();
            LogUtils.e(LOG_TAG, "Socket onError...error : " + error.getMessage());
            mIsSocketConnecting = false;
            if (webClient != null) {
                webClient.disconnect();
            }
            webClient = null;
        }

        @Override
        public void onMessage(byte[] data) {
            for (WebSocketClient.Listener listener : mSocketListeners) {
                listener.onMessage(data);
            }
        }

        // The client is discarded the same way on disconnect. While working, the next keep-alive
        // start command reconnects.
        @Override
        public void onDisconnect(int code, String reason) {
            LogUtils.i(LOG_TAG, "Socket Disconnent...cede : " + code + ", reason : " + reason);
            webClient = null;
            mIsSocketConnecting = false;
        }

        @Override
        public void onConnect() {
            LogUtils.i(LOG_TAG, "Socket connected...");
            mIsSocketConnecting = false;
        }
    };

    /**
     * True when the top screen is the delivery screen matching the driver's kind, cloud for PUBLIC
     * and plain otherwise, and it shows the given quick. For example, a non-PUBLIC driver viewing
     * quick 120 in DeliveryActivity gets true for 120. The same driver gets false for 121, or when
     * CloudDeliveryActivity is on top.
     */
    private boolean isCurrentQuickInfoActivity(long quickNo) {
        Driver driver = CurrentInfos.getInstance().getDriver();
        if (driver == null) return false;
        if (ActivityHolder.getTopActivity() == null) return false;
        return (driver.getTransType() != Common.TransType.PUBLIC
                && ActivityHolder.getTopActivity() instanceof DeliveryActivity
                && ((DeliveryActivity) ActivityHolder.getTopActivity()).getCurrentQuick() != null
                && ((DeliveryActivity) ActivityHolder.getTopActivity()).getCurrentQuick().getQuickNo() == quickNo) ||
                (driver.getTransType() == Common.TransType.PUBLIC
                        && ActivityHolder.getTopActivity() instanceof CloudDeliveryActivity
                        && ((CloudDeliveryActivity) ActivityHolder.getTopActivity()).getCurrentQuick() != null
                        && ((CloudDeliveryActivity) ActivityHolder.getTopActivity()).getCurrentQuick().getQuickNo() == quickNo);
    }

    /**
     * Tells the driver, with sound, that an admin assigned a quick, using the background popup
     * screen. It does not set the block itself, but it schedules an unblock after 3 s.
     */
    private void showPopupAssignedQuickFromAdmin(long quickNo, String quickJson) {
        Intent intent = new Intent(ActivityHolder.getApplicationContext(), BackgroundPopupActivity.class);
        intent.putExtra("quick", quickJson);
        intent.putExtra("title", ActivityHolder.getApplicationContext().getString(R.string.auto_accept));
        intent.putExtra("message", ActivityHolder.getApplicationContext().getString(R.string.auto_accepted_from_admin));
        startPendingIntent(intent, (int)quickNo);
        playQQSound();
        mBlockHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Blocks the queue and opens the background popup for a canceled quick; the unblock after 3 s
     * lets queued quicks resume.
     */
    private void showCanceledQuickPopup(Quick quick) {
        if (quick == null) return;
        synchronized (mQueueSync) {
            mPopopBlocking = true;
        }
        mBlockHandler.removeMessages(0);
        Intent intent = new Intent(QuickDriverService.this, BackgroundPopupActivity.class);
        intent.putExtra("quick", quick.toJsonString());
        intent.putExtra("title", getString(R.string.cancelOrder));
        intent.putExtra("message", getString(R.string.cancelOrder_noti_msg));
        startPendingIntent(intent, (int)quick.getQuickNo());
        mBlockHandler.sendEmptyMessageDelayed(0, 3000);
    }



    /**
     * Shared launcher for popup intents: flags come from getIntentFlag, and the per-quick request
     * code keeps each quick's PendingIntent and extras apart.
     */
    private void startPendingIntent(Intent intent, int requestCode) {
        intent.setFlags(getIntentFlag());
        PendingIntent pendingIntent = PendingIntent.getActivity(QuickDriverService.this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the location client once, and only when Play services report SUCCESS. It returns
     * false otherwise, and callers then skip GPS binding. It does not connect; bindGpsListener
     * does that.
     */
    private boolean initGoogleApiConnect() {
        if (mLocationClient != null) {
            return true;
        } else if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS){
            LogUtils.e(LOG_TAG, "initGoogleApiConnect");
            mLocationClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                    .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns without adding before startWorking has created the queue. This queue has no size
     * cap.
     */
    public void addToAssignQuick(Quick quick) {
        if (quick == null) return;
        synchronized (mQueueSync) {
            if (mAssignQuickData == null) return;
            QuickPopupData popupData = new QuickPopupData();
            popupData.setDepart(quick.getDepartFullAddress());
            popupData.setDest(quick.getDestFullAddress());
            popupData.setFare(quick.getDriverFare());
            popupData.setQuick(quick);
            mAssignQuickData.add(popupData);
        }
    }

    /**
     * Adds a new quick, dropping the oldest entries when full. For example, with 10 waiting the
     * loop runs only for i = 0 (0 <= 10 - 10) and removes one item, and the add brings the size
     * back to 10.
     */
    public void addToPopupQueue(Quick quick) {
        if (quick == null) return;
        synchronized (mQueueSync) {
            Log.d(LOG_TAG, "addToPopupQueue.. quick : " + quick.toJsonString());
            if (mQuicksPopupData == null) return;
            if (mQuicksPopupData.size() >= MAX_QUEUE_SIZE) {
                for (int i=0; i<=(mQuicksPopupData.size()-MAX_QUEUE_SIZE); i++) {
                    mQuicksPopupData.remove();
                }
            }
            QuickPopupData popupData = new QuickPopupData();
            popupData.setDepart(quick.getDepartFullAddress());
            popupData.setDest(quick.getDestFullAddress());
            popupData.setFare(quick.getDriverFare());
            popupData.setQuick(quick);
            mQuicksPopupData.add(popupData);
        }
    }

    /**
     * Lets a screen show a quick on demand, bypassing the queue and its filters; the quick is
     * presented as new with full popup data.
     */
    public void showQuickPopupFromUI(Quick quick) {
        QuickPopupData popupData = new QuickPopupData();
        popupData.setDepart(quick.getDepartFullAddress());
        popupData.setDest(quick.getDestFullAddress());
        popupData.setFare(quick.getDriverFare());
        popupData.setQuick(quick);
        synchronized (mQueueSync) {
            mPopopBlocking = true;
        }
        mBlockHandler.removeMessages(0);
        showQuickPopup(popupData, true, false, false);
    }


    /**
     * Order matters here. The queues are created before the socket opens, because quick messages
     * that arrive while mQuicksPopupData is null are dropped. The working flags are set before the
     * queue timer starts, since the timer stops itself when it sees isWorking false. A second call
     * while already working returns at once.
     */
    public void startWorking() {
        if (isWorking) return;
        synchronized (mQueueSync) {
            if (mQuicksPopupData == null) {
                mQuicksPopupData = new ConcurrentLinkedQueue<QuickPopupData>();
            } else {
                mQuicksPopupData.clear();
            }
            if (mAssignQuickData == null) {
                mAssignQuickData = new ConcurrentLinkedQueue<QuickPopupData>();
            } else {
                mAssignQuickData.clear();
            }
        }
        open(Common.WEB_SOCKET_URL);
        CurrentInfos.getInstance().setWorking(true);
        isWorking = true;
        // Reuses an existing location client, or builds one when none exists and no connect is
        // pending.
        if (mLocationClient != null) {
            bindGpsListener();
        } else if (mIsGpsConnecting == false && initGoogleApiConnect()) {
            bindGpsListener();
        }
        initQueueTimer();
        Driver driver = CurrentInfos.getInstance().getDriver();
        if (driver != null && driver.getTransType() == Common.TransType.PUBLIC) {
            startOrderCheckTimer();
        }
        // Makes the service foreground with its persistent notification, then sends a first
        // position report and arms the keep-alive alarm chain.
        showAlwaysRunningNotification();
        initReceivers();
        reportGps();
        startSocketKeepAlive();
    }

    /**
     * Reverses startWorking. Clearing the flags first stops the queue timer and the quick handlers
     * at once. Nulling mQuicksPopupData makes later addToPopupQueue calls return without queueing.
     * Errors while closing the socket or GPS are swallowed, so the rest of the shutdown still
     * runs.
     */
    public void stopWorking() {
        isWorking = false;
        CurrentInfos.getInstance().setWorking(false);
        stopSocketKeepAlive();
        stopOrderCheckTimer();
        synchronized (mQueueSync) {
            if (mQuicksPopupData != null) {
                mQuicksPopupData.clear();
                mQuicksPopupData = null;
            }
        }
        try {
            if (webClient != null) {
                if (webClient.isConnected()) {
                    webClient.disconnect();
                }
            }
        } catch (Exception e) {
        }
        releaseQueueTimer();
        stopForeground(true);
        unregisterReceivers();
        try {
            if (mLocationClient != null) {
                unBindGpsListener();
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }


    /**
     * Takes one fix and disconnects, so GPS is sampled rather than streamed; onStartCommand
     * reconnects once the GPS interval has passed since mLastGpsTrackingTime. A 0,0 location is
     * stored in mCurrentLocation but is not published or timed, and the client stays connected
     * until a real fix arrives.
     */
    private com.google.android.gms.location.LocationListener mFusedLocationListener = new com.google.android.gms.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                LogUtils.i(LOG_TAG, "DriverLocation Request :"
                        + location.getLatitude() + "," + location.getLongitude());
                mCurrentLocation = location;
                if (mCurrentLocation.getLatitude() == 0d && mCurrentLocation.getLongitude() == 0d)
                    return;
                CurrentInfos.getInstance().setLat(location.getLatitude());
                CurrentInfos.getInstance().setLon(location.getLongitude());
                notifyChangedLocation(location.getLatitude(), location.getLongitude());
                mLastGpsTrackingTime = System.currentTimeMillis();
                if (mLocationClient != null) {
                    unBindGpsListener();
                }
            }
        }
    };

    /**
     * Clients that bind in the same process get the service object itself.
     */
    public class LocalBinder extends Binder {
        public QuickDriverService getService() {
            return QuickDriverService.this;
        }
    }

    public boolean isWorking() {
        return isWorking;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    public static QuickDriverService getService() {
        return mService;
    }

    /**
     * True if the GPS or the network provider was enabled at the last check, made in onCreate or
     * by the provider-change receiver.
     */
    public boolean isGpsEnable() {
        if (mIsGPSEnabled || mIsNetworkEnable) return true;
        else return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Disconnecting also ends the updates requested in onConnected; a later bindGpsListener
     * reconnects and requests them again.
     */
    private void unBindGpsListener() {
        try {
            if (mLocationClient != null && mLocationClient.isConnected()) {
                mLocationClient.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects only when a location provider is enabled, a client exists, the client is not
     * connected and no connect is already running; onConnected then requests the updates.
     */
    private void bindGpsListener() {

        if (mIsGPSEnabled || mIsNetworkEnable) {
            try {
                if (mLocationClient != null && mLocationClient.isConnected() == false && mIsGpsConnecting == false) {
                    LogUtils.d(LOG_TAG, "new GpsApi Connect");
                    mLocationClient.connect();
                    mIsGpsConnecting = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the initial provider state, prepares audio, vibration and the listener list, and
     * builds the location client without connecting it.
     */
    @Override
    public void onCreate() {
        LogUtils.i(LOG_TAG, "onCreate!");
        mLocationMangaer = (LocationManager) getSystemService(LOCATION_SERVICE);
        mIsGPSEnabled = mLocationMangaer
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        mIsNetworkEnable = mLocationMangaer
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (mQuickAcceptManager == null) {
            mQuickAcceptManager = new QuickAcceptManager(getApplicationContext());
        }

        mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mQuickListener = new CopyOnWriteArrayList<>();
        buildSoundPool();
        initGoogleApiConnect();
        mContext = this;
    }

    /**
     * Entry point for actionStart, actionStop and every keep-alive alarm. The stop action
     * disconnects the socket and cancels the alarm, and the start action reopens the socket. Any
     * other command reopens it only when there is no client, or when the client is disconnected
     * and not already connecting. After that the first command starts working; later ones re-arm
     * the alarm, report GPS and, once the GPS interval has passed, take a new fix.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.i(LOG_TAG, "Received start id " + startId + ": " + intent);
        isRunning = true;
        mService = this;
        // START_NOT_STICKY tells the system not to restart the service if it is killed while the
        // driver is off work. mService and isRunning are already set at this point.
        if (CurrentInfos.getInstance().isWorking() == false) return START_NOT_STICKY;
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.qq.driver.quickservice_stop")) {
            if (webClient != null) {
                webClient.disconnect();
            }
            mIsSocketConnecting = false;
            stopSocketKeepAlive();
            // START_REDELIVER_INTENT asks the system to restart the service with the same intent
            // if it is killed, so a pending command is not lost.
            return START_REDELIVER_INTENT;
        } else if (intent != null && intent.getAction() != null && intent.getAction().equals("com.qq.driver.quickservice_start")) {
            open(Common.WEB_SOCKET_URL);
        } else if (isWorking) {
            if (webClient == null) {
                open(Common.WEB_SOCKET_URL);
            } else if (webClient.isConnected() == false && mIsSocketConnecting == false) {
                open(Common.WEB_SOCKET_URL);
            }
        }
        if (isWorking == false) {
            startWorking();
        } else {
            startSocketKeepAlive();
            reportGps();
            // For example, with a last fix at t = 100000 ms and a GPS interval of 60000 ms, a
            // keep-alive at t = 130000 skips the fix and one at t = 160000 reconnects.
            if (mLastGpsTrackingTime + CurrentInfos.getInstance().getGpsIntervalTime() <= System.currentTimeMillis()) {
                if (mLocationClient != null && mIsGpsConnecting == false) {
                    bindGpsListener();
                } else if (mLocationClient == null) {
                    if (initGoogleApiConnect()) {
                        bindGpsListener();
                    }
                }
            }
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Connects the socket as the current driver; with no driver, or a driver number of 0 or less,
     * nothing is opened. The driver number and driver flag travel as extra headers, and they are
     * refreshed on a reused client before it reconnects.
     */
    public void open(String wsUri) {
        Driver driver = CurrentInfos.getInstance().getDriver();
        final int driverNo = driver != null ? driver.getDriverNo() : -1;
        if (driverNo <= 0) return;
        final List<BasicNameValuePair> nvps = Arrays.asList(
                new BasicNameValuePair("Cookie", "session=abcd"),
                new BasicNameValuePair("userNo", String.valueOf(driverNo)),
                new BasicNameValuePair("driver", "true")
        );
        if (webClient == null) {
            webClient = new WebSocketClient(URI.create(wsUri), webListener, nvps);
        } else {
            webClient.setmExtraHeaders(nvps);
        }
        if (webClient.isConnected() == false) {
            try {
                webClient.connect();
                // Set after connect returns; the listener callbacks clear it.
                mIsSocketConnecting = true;
                LogUtils.e(LOG_TAG, "connect url : " + wsUri.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers each of the three receivers once; a non-null field means already registered.
     * unregisterReceivers nulls them, so the next startWorking registers them again.
     */
    private void initReceivers() {
        if (mGpsStatusReceiver == null) {
            // Reacts only when overall location availability flips. The stored provider flags are
            // updated only then, and listeners get the new combined state. For example, with both
            // providers off, turning GPS on flips false to true and notifies true.
            mGpsStatusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    mLocationMangaer = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean isGpsEnabled = mLocationMangaer
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    boolean isNetworkEnable = mLocationMangaer
                            .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                    boolean wasLocationEnabled = mIsNetworkEnable ? true : (mIsGPSEnabled ? true : false);
                    boolean isLocationEnabled = isNetworkEnable ? true : (isGpsEnabled ? true : false);
                    if (wasLocationEnabled != isLocationEnabled) {
                        mIsNetworkEnable = isNetworkEnable;
                        mIsGPSEnabled = isGpsEnabled;
                        if (mQuickListener != null) {
                            notifyGpsStatus(isGpsEnabled ? true : isNetworkEnable);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.location.PROVIDERS_CHANGED");
            registerReceiver(mGpsStatusReceiver, filter);
        }

        if (mNotificationReceiver == null) {
            // Handles taps on the notifications from setNotification, and only while working. A
            // new-quick tap opens the main menu on the wait-order screen. A cancel or auto-accept
            // tap first re-reads the quick's current status from the server, then opens its detail
            // screen.
            mNotificationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) return;
                    if (isWorking == false) return;
                    String action = intent.getAction();
                    Bundle extras = intent.getExtras();
                    if (StringUtils.isEmpty(action) || extras == null) return;
                    if (action.equals("com.quickquick.qq_common.notification.action.new_quick")) {
                        Intent startIntent = new Intent(QuickDriverService.this, MainMenuActivity.class);
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startIntent.putExtra("move_waitorder", true);
                        PendingIntent pendingIntent = PendingIntent.getActivity(QuickDriverService.this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals("com.quickquick.qq_common.notification.action.cancel_quick") || action.equals("com.quickquick.qq_common.notification.action.auto_accept_quick")) {
                        String quickJson = extras.getString("quick");
                        if (StringUtils.isNotEmpty(quickJson)) {
                            Quick quick = JacksonUtils.toObject(quickJson, Quick.class);
                            requestQuickStatusAndShow(quick, true);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.quickquick.qq_common.notification.action.new_quick");
            filter.addAction("com.quickquick.qq_common.notification.action.cancel_quick");
            filter.addAction("com.quickquick.qq_common.notification.action.auto_accept_quick");
            registerReceiver(mNotificationReceiver, filter);
        }

        if (mSettingsReceiver == null) {
            // Any settings change empties the pending new-quick queue, so quicks filtered under
            // the old settings are not shown; the assign queue is left as it is.
            mSettingsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LogUtils.d(LOG_TAG, "on Settings Changed Receive");
                    synchronized (mQueueSync) {
                        if (mQuicksPopupData != null) {
                            mQuicksPopupData.clear();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.qq.driver.settings_changed");
            registerReceiver(mSettingsReceiver, filter);
        }

    }

    /**
     * Each field is nulled after unregistering, so initReceivers can register fresh receivers
     * later.
     */
    private void unregisterReceivers() {
        try {
            if (mGpsStatusReceiver != null) {
                unregisterReceiver(mGpsStatusReceiver);
                mGpsStatusReceiver = null;
            }

            if (mNotificationReceiver != null) {
                unregisterReceiver(mNotificationReceiver);
                mNotificationReceiver = null;
            }

            if (mSettingsReceiver != null) {
                unregisterReceiver(mSettingsReceiver);
                mSettingsReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restarts the one-second queue pump. On each tick, under the lock, the task stops itself if
     * no longer working. If no popup is blocking and no order popup is open, it takes one item,
     * assign queue first. Outside the lock it presents that item and, if the app is not in the
     * foreground, posts a notification.
     */
    private void initQueueTimer() {
        releaseQueueTimer();
        mQueueTimer = new Timer();
        mQueueTask = new TimerTask() {
            @Override
            public void run() {
                QuickPopupData popupData = null;
                synchronized (mQueueSync) {
                   if (isWorking == false) {
                       releaseQueueTimer();
                       return;
                   }
                    if (mQuicksPopupData == null) return;
                    if (mAssignQuickData == null) return;
                    BaseActivity ac = ActivityHolder.getTopActivity();
                    boolean isOpenedOrderPopup = false;
                    if (ac != null && ActivityHolder.isShownOrderPopup()) {
                        isOpenedOrderPopup = true;
                    }
                    if (mPopopBlocking == false && isOpenedOrderPopup == false) {
                        if (mAssignQuickData.size() > 0) {
                            popupData = mAssignQuickData.poll();
                        } else if (mQuicksPopupData.size() > 0) {
                            popupData = mQuicksPopupData.poll();
                        }
                    }
                }
                if (popupData != null) {
                    // An item whose quick is missing, or whose vehicle type no longer matches, is
                    // discarded without blocking, so the next tick can take another.
                    if (popupData.getQuick() == null) return;
                    if (checkTransType(popupData.getQuick()) == false) return;
                    LogUtils.i(LOG_TAG, "notify Quick..." + popupData.toJsonString());
                    mBlockHandler.removeMessages(0);
                    // Blocks before presenting; the notify method called next schedules the
                    // delayed unblock.
                    mPopopBlocking = true;
                    if (popupData.getQuick().getStatus() == Common.Status.ADMIN_ASSIGNE || popupData.getQuick().getStatus() == Common.Status.ASSIGNED_DRIVER) {
                        notifyAssignedQuick(popupData); // 배정콜 요청이 들어온 경우
                    } else {
                        notifyNewQuick(popupData);
                    }
                    if (popupData.isAutoAccepted() == false) {
                        boolean showPendingNoti = false;
                        BaseActivity ac = ActivityHolder.getTopActivity();
                        // A missing or inactive top activity means the popup may go unseen, so a
                        // notification is posted as well.
                        if (ac == null || ac.isActive() == false) {
                            showPendingNoti = true;
                        }
                        if (showPendingNoti) {
                            // 상태가 배정에서 상태로 받은 경우에는 노티피케이션도 배정으로 처리해야 된다.
                            String msgTitle = popupData.getQuick().getStatus() == Common.Status.ADMIN_ASSIGNE ?
                                    getResources().getString(R.string.notificationAssignTitle) :
                                    getResources().getString(R.string.notificationTitle);
                            setNotification(mContext, (int) popupData.getQuick().getQuickNo(), msgTitle, "", "", popupData.getQuick().toJsonString(), Common.Msg.QUICK_RESPONSE);
                        }
                    }
                }
            }
        };
        mQueueTimer.schedule(mQueueTask, QUEUE_REFRESH_TIME, QUEUE_REFRESH_TIME);
    }

    /**
     * Can be called from the task's own run, as the not-working branch does; Timer.cancel lets a
     * task that is already running finish.
     */
    private void releaseQueueTimer() {
        if (mQueueTimer != null) {
            mQueueTimer.cancel();
            mQueueTimer = null;
        }
        if (mQueueTask != null) {
            mQueueTask.cancel();
            mQueueTask = null;
        }
    }


    /**
     * Maps a quick's vehicle type to the matching on/off choice in CurrentInfos; any other type,
     * trucks included, counts as not chosen.
     */
    private boolean checkAvailableTransType(Quick quick) {
        switch (quick.getTransType()) {
            case Common.TransType.BIKE:
                return CurrentInfos.getInstance().isBikeChecked();
            case Common.TransType.LABO:
                return CurrentInfos.getInstance().isLaboChecked();
            case Common.TransType.DAMAS:
                return CurrentInfos.getInstance().isDamasChecked();
            case Common.TransType.PUBLIC:
                return CurrentInfos.getInstance().isPublicChecked();
        }
        return false;
    }

    /**
     * Releases whatever the service still holds: a leftover Wi-Fi lock, both timers, the
     * keep-alive alarm, the socket, the sound pool, the location client and the receivers.
     */
    @Override
    public void onDestroy() {
        if (mWifiWakeLock != null) {
            mWifiWakeLock.release();
            mWifiWakeLock = null;
        }

        isRunning = false;
        mIsGpsConnecting = false;
        stopOrderCheckTimer();
        stopSocketKeepAlive();
        releaseQueueTimer();
        if (webClient != null) {
            webClient.disconnect();
        }
        webClient = null;
        mSoundPool.release();
        if (mLocationClient != null) mLocationClient.disconnect();
        unregisterReceivers();
    }

    /**
     * Sends the driver's position over the socket while holding a Wi-Fi lock, which the finally
     * block releases. Coordinates come from the last fix if both are non-zero, otherwise from
     * CurrentInfos. If those are zero too, or there is no driver, the last sent keep-alive JSON is
     * sent again, so a keep-alive still goes out. A fresh report is stored as the new last JSON.
     */
    private void reportGps() {
        try {
            LogUtils.d(LOG_TAG, "reportGps.........");
            // Hold the WIFI lock while the keep-alive is being sent.
            mWifiWakeLock = ((WifiManager) getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WIFI_LOCK_STRING);
            mWifiWakeLock.acquire();
            Driver driver = CurrentInfos.getInstance().getDriver();
            if (driver == null) {
                sendString(CurrentInfos.getInstance().getLastKeepAliveGps());
                return;
            }
            int driverNo = driver != null ? driver.getDriverNo() : -1;
            if (driverNo > 0) {
                double latitude = 0d;
                double longitude = 0d;
                if (mCurrentLocation != null && mCurrentLocation.getLatitude() != 0d && mCurrentLocation.getLongitude() != 0d) {
                    latitude = mCurrentLocation.getLatitude();
                    longitude = mCurrentLocation.getLongitude();
                } else {
                    latitude = CurrentInfos.getInstance().getLat();
                    longitude = CurrentInfos.getInstance().getLon();
                }
                if (latitude != 0d && longitude != 0d) {
                    // One KeepAliveGps object is reused and overwritten for each report.
                    if (keepAliveGps == null) keepAliveGps = new KeepAliveGps();
                    keepAliveGps.setDriverNo(driverNo);
                    keepAliveGps.setLat(latitude);
                    keepAliveGps.setLon(longitude);
                    KeepAliveGpsRequest request = new KeepAliveGpsRequest();
                    request.setMsg("driverKeepAliveGps");
                    request.setKeepAliveGps(keepAliveGps);
                    String json = request.toJsonString();
                    CurrentInfos.getInstance().setLastKeepAliveGps(json);
                    sendString(json);
                    LogUtils.e(LOG_TAG, "keepAlive json : " + request.toJsonString());
                } else {
                    sendString(CurrentInfos.getInstance().getLastKeepAliveGps());
                }
            } else {
                sendString(CurrentInfos.getInstance().getLastKeepAliveGps());
            }

        } catch (Exception e) {
            LogUtils.e(LOG_TAG, e.getMessage());

        } finally {
            // Release the WIFI lock when everything is finished.
            if (mWifiWakeLock != null) {
                mWifiWakeLock.release();
                mWifiWakeLock = null;
            }
        }
    }

    /**
     * Arms a one-shot alarm 30 s ahead that restarts this service with ACTION_KEEPALIVE. Before
     * Android M a plain RTC_WAKEUP alarm is used; from M on, setAlarmClock is used, which still
     * fires in doze mode. Request code 0 with the same action gives a matching PendingIntent, so
     * each call replaces the previous alarm and stopSocketKeepAlive can cancel it.
     */
    public void startSocketKeepAlive() {
        Intent i = new Intent();
        i.setClass(this, QuickDriverService.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, pi);
        } else {
            alarmMgr.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + KEEP_ALIVE_INTERVAL, pi), pi);
        }
    }

    private void stopSocketKeepAlive() {
        Intent i = new Intent();
        i.setClass(this, QuickDriverService.class);
        i.setAction(ACTION_KEEPALIVE);
        PendingIntent sender = PendingIntent.getService(this, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
        LogUtils.d(LOG_TAG, "stop KeepAlive!!!======");
    }


    /**
     * Cancels any existing timer first, so each call pushes the next check a full 60 s out.
     */
    public void startOrderCheckTimer() {
        stopOrderCheckTimer();
        LogUtils.d(LOG_TAG, "startOrderCheckTimer......");
        mOrderCheckTimer = new Timer();
        mOrderCheckTask = new OrderCheckTimerTask();
        mOrderCheckTimer.schedule(mOrderCheckTask, CHECK_ORDER_INTERVAL, CHECK_ORDER_INTERVAL);
    }

    private void stopOrderCheckTimer() {
        LogUtils.d(LOG_TAG, "stopOrderCheckTimer......");
        if (mOrderCheckTimer != null) {
            mOrderCheckTimer.cancel();
        }
        mOrderCheckTimer = null;
        if (mOrderCheckTask != null) {
            mOrderCheckTask.cancel();
        }
        mOrderCheckTask = null;
    }

    /**
     * Skips duplicates; any error is logged and swallowed.
     */
    public void addSocketListener(WebSocketClient.Listener listener) {
        try {
            if (mSocketListeners != null) {
                if (mSocketListeners.contains(listener) == false) {
                    mSocketListeners.add(listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only over a connected socket; otherwise the message is logged and dropped, not queued.
     */
    public void sendString(String json) {
        if (json != null && webClient != null && webClient.isConnected()) {
            LogUtils.d(LOG_TAG, "sendMessage : " + json);
            webClient.send(json);
        } else {
            LogUtils.e(LOG_TAG, "sendMessage is not running");
        }
    }


 /**
  * Returns true whenever this app's package is among the foreground packages. On Lollipop and
  * later that means any package of a foreground process; on earlier versions, the top task's
  * package.
  */
 public boolean isOpenedWaitQuickAcitivty() {
        String[] activePackages;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activePackages = getActivePackages();
        } else {
            activePackages = getActivePackagesCompat();
        }
        if (activePackages != null) {
            for (String activePackage : activePackages) {
                LogUtils.d(LOG_TAG, "activePackage : " + activePackage);
                if (activePackage.equals(getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * On each tick, asks the server for open PUBLIC quicks. The task's own isRunning flag, cleared
     * in cancel, stops a run that begins after cancellation from sending a request.
     */
    class OrderCheckTimerTask extends TimerTask {

        private boolean isRunning = true;

        @Override
        public void run() {
            if (isRunning) {
                requestGetAvailableQuicks();
            }
        }

        @Override
        public boolean cancel() {
            isRunning = false;
            return super.cancel();
        }
    }



    /**
     * Posts a quick notification; tapping it broadcasts an action that mNotificationReceiver
     * handles. New-quick notices share NOTICE_ID, so a later one replaces the earlier. Cancel and
     * auto-accept notices use the quick number as both notification id and request code, so each
     * quick keeps its own notice and JSON extra. Cancel notices also require a driver and add
     * sound and vibration.
     */
    private void setNotification(Context context, int id, String title, String message, String content, String quickJson, int type) {
        LogUtils.e(LOG_TAG, "============================== get Notification =================================");
        try {
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder.setSmallIcon(R.drawable.noti_icon_s);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.noti_icon_l))
                    .setContentTitle(title)
                    .setContentText(title)
                    .setAutoCancel(true);
            if (type == Common.Msg.QUICK_RESPONSE) {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                builder.setStyle(inboxStyle);
                Intent broadcastIntent = new Intent("com.quickquick.qq_common.notification.action.new_quick");
                broadcastIntent.putExtra("move_waitorder", true);
                builder.setContentIntent(PendingIntent.getBroadcast(context, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                manager.notify(Common.Notification.NOTICE_ID, builder.build());
            } else if (type == Common.Msg.CANCEL_QUICK_RESPONSE) {
                if (StringUtils.isEmpty(quickJson)) return;
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                builder.setStyle(inboxStyle);

                Driver driver = CurrentInfos.getInstance().getDriver();
                if (driver == null) return;
                Intent broadcastIntent = new Intent("com.quickquick.qq_common.notification.action.cancel_quick");
                broadcastIntent.putExtra("quick", quickJson);
                builder.setContentIntent(PendingIntent.getBroadcast(context, id, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                builder.setSound(soundUri);
                builder.setVibrate(new long[] { 1000, 1000 });


                manager.notify(id, builder.build());
            } else if (type == Common.Msg.AUTO_ACCEPT_RESPONSE || type == 5) {
                if (StringUtils.isEmpty(quickJson)) return;
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(title);
                builder.setStyle(inboxStyle);

                Intent broadcastIntent = new Intent("com.quickquick.qq_common.notification.action.auto_accept_quick");
                broadcastIntent.putExtra("quick", quickJson);
                builder.setContentIntent(PendingIntent.getBroadcast(context, id, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                manager.notify(id, builder.build());
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "[setNotification] Exception : " + e.getMessage());
        }
    }

    /**
     * Reads the package of the top task only, through the deprecated getRunningTasks.
     */
    @SuppressWarnings("deprecation")
    private String[] getActivePackagesCompat() {
        final List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
        final String[] activePackages = new String[1];
        ComponentName componentName = taskInfo.get(0).topActivity;
        activePackages[0] = componentName.getPackageName();
        return activePackages;
    }

    /**
     * Collects every package of each process at foreground importance; the set folds duplicates
     * together.
     */
    private String[] getActivePackages() {

        final Set<String> activePackages = new HashSet<String>();
        final List<ActivityManager.RunningAppProcessInfo> processInfos = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                activePackages.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        return activePackages.toArray(new String[activePackages.size()]);
    }

    /**
     * Compares this package, ignoring case, with the first running process on Lollipop and later,
     * or with the top task's package on earlier versions. An empty name gives false.
     */
    private boolean isTopPackage() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        String topPackage = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
            topPackage = tasks.get(0).processName;
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            topPackage = tasks.get(0).topActivity.getPackageName();
        }
        if (StringUtils.isNotEmpty(topPackage)) {
            boolean returnValue = topPackage.equalsIgnoreCase(getPackageName());
            LogUtils.i(LOG_TAG, "isTopPackage()...top : " + topPackage);
            return returnValue;
        } else {
            return false;
        }
    }

    /**
     * Makes the service foreground with a fixed notification that opens the main menu on the
     * wait-order screen; failures are only logged.
     */
    private void showAlwaysRunningNotification() {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(QuickDriverService.this);
            Intent menuIntent = new Intent(this, MainMenuActivity.class);
            menuIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            menuIntent.putExtra("move_waitorder", true);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, menuIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setSmallIcon(R.drawable.noti_icon_s);
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getApplicationContext().getResources(), R.drawable.noti_icon_l))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.quick_running))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false);
            startForeground(RUNNING_NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Area filter for the departure or destination side. Each of the three filter levels passes
     * the quick outright when all its areas are checked and that level is in use. Otherwise an
     * empty combined filter passes every quick. A non-empty filter passes a quick only if the
     * filter contains the quick's dong name as a substring, and a quick with no dong name fails.
     */
    private boolean checkDongFilter(Quick quick, boolean isDepart) {
        if (CurrentInfos.getInstance().isAllCheckedLocalFristFilter(isDepart)) {
            if (CurrentInfos.getInstance().isUsedFirstFilterAddress(isDepart)) {
                return true;
            }
        }
        if (CurrentInfos.getInstance().isAllCheckedLocalSecondFilter(isDepart)) {
            if (CurrentInfos.getInstance().isUsedSecondFilterAddress(isDepart)) {
                return true;
            }
        }
        if (CurrentInfos.getInstance().isAllCheckedLocalThirdFilter(isDepart)) {
            if (CurrentInfos.getInstance().isUsedThirdFilterAddress(isDepart)) {
                return true;
            }
        }
        String filterAddress = CurrentInfos.getInstance().getAllFilterAddress(isDepart);
        if (StringUtils.isEmpty(filterAddress)) return true;
        String dongFilterAddress = CommonUtils.dongFilterAddress(isDepart ? quick.getAddr1Depart() : quick.getAddr1Dest());
        if (StringUtils.isNotEmpty(dongFilterAddress)) {
            if (filterAddress.contains(dongFilterAddress)) return true;
        }
        return false;
    }

    /**
     * Matches the quick's vehicle type against the driver's. A bike quick goes to any non-PUBLIC
     * driver, LABO only to LABO, DAMAS to DAMAS or LABO, and PUBLIC only to PUBLIC. A truck quick
     * goes to any driver whose type value lies between the quick's type and TRUCK_5T inclusive.
     * Unknown types fail.
     */
    private boolean checkTransType(Quick quick) {
        if (quick == null) return false;
        Driver driver = CurrentInfos.getInstance().getDriver();
        if (driver == null) return false;
        switch (quick.getTransType()) {
            case Common.TransType.BIKE:
                return driver.getTransType() == Common.TransType.PUBLIC ? false : true;
            case Common.TransType.LABO:
                return driver.getTransType() == Common.TransType.LABO ? true : false;
            case Common.TransType.DAMAS:
                return (driver.getTransType() == Common.TransType.DAMAS) || (driver.getTransType() == Common.TransType.LABO) ? true : false;
            case Common.TransType.PUBLIC:
                return driver.getTransType() == Common.TransType.PUBLIC ? true : false;
            case Common.TransType.TRUCK_1T:
                return (driver.getTransType() >= Common.TransType.TRUCK_1T) && (driver.getTransType() <= Common.TransType.TRUCK_5T) ? true : false;
            case Common.TransType.TRUCK_1_4T:
                return (driver.getTransType() >= Common.TransType.TRUCK_1_4T) && (driver.getTransType() <= Common.TransType.TRUCK_5T) ? true : false;
            case Common.TransType.TRUCK_2_5T:
                return (driver.getTransType() >= Common.TransType.TRUCK_2_5T) && (driver.getTransType() <= Common.TransType.TRUCK_5T) ? true : false;
            case Common.TransType.TRUCK_3_5T:
                return (driver.getTransType() >= Common.TransType.TRUCK_3_5T) && (driver.getTransType() <= Common.TransType.TRUCK_5T) ? true : false;
            case Common.TransType.TRUCK_5T:
                return driver.getTransType() == Common.TransType.TRUCK_5T ? true : false;
        }
        return false;
    }

    /**
     * In manual mode, fares within min and max inclusive pass; for example, with 5000 to 20000 a
     * fare of 20000 passes and 20001 fails. In quick-select mode every fare passes when the
     * threshold is 0 or less, otherwise only fares at or above it.
     */
    private boolean checkPriceRange(Quick quick) {
        if (quick == null) return false;
        if (CurrentInfos.getInstance().getIsUsedManualPrice()) {
            int minPrice = CurrentInfos.getInstance().getManualMinPriceOrderRange();
            int maxPrice = CurrentInfos.getInstance().getManualMaxPriceOrderRange();
            // 1. 직접 입력
            if (quick.getDriverFare() >= minPrice && quick.getDriverFare() <= maxPrice) return true;
        } else {
            if (CurrentInfos.getInstance().getPriceOrderRange() <= 0) return true;
            // 2. 빠른선택
            if (quick.getDriverFare() >= CurrentInfos.getInstance().getPriceOrderRange()) return true;
        }
        return false;
    }

    /**
     * Tells the server that this driver rejects an assigned quick; a failure shows a long toast
     * with the server's reason or a connection error message.
     */
    public void requestRejectAssignedQuick(long quickNo) {
        if (quickNo <= 0) return;
        Driver driver = CurrentInfos.getInstance().getDriver();
        if (driver == null) return;
        try {
            String url = Common.Api.REJECT_ASSIGN_ORDER;
            JSONObject jobj = new JSONObject();
            jobj.put("quickNo", quickNo);
            jobj.put("driverNo", driver.getDriverNo());
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(url, jobj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean success = response.optBoolean("success");
                            LogUtils.i(LOG_TAG, "requestRejectAssignedQuick.. response : " + response.toString());
                            if (success == false) {
                                String reason = response.optString("reason", getString(R.string.error_server_connect));
                                ToastUtil.show(getApplicationContext(), reason, Toast.LENGTH_LONG);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.show(getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_LONG);
                }
            });
            GlobalData.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches a quick's current state before opening its detail screen, so a tap on an older
     * notification shows fresh data. showMsg decides whether failures are shown as toasts.
     */
    private void requestQuickStatusAndShow(final Quick quick, final boolean showMsg) {
        if (quick == null) return;
        try {
            String url = Common.Api.QUICK_STATUS;
            JSONObject jobj = new JSONObject();
            jobj.put("quickNo", quick.getQuickNo());
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(url, jobj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean success = response.optBoolean("success");
                            if (success) {
                                String quickJson = response.optString("quick");
                                if (StringUtils.isNotEmpty(quickJson)) {
                                    startDeliveryDetail(quickJson);
                                }
                            } else {
                                if (showMsg) {
                                    String reason = response.optString("reason", getString(R.string.error_server_connect));
                                    ToastUtil.show(getApplicationContext(), reason, Toast.LENGTH_LONG);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (showMsg) {
                        ToastUtil.show(getApplicationContext(), R.string.error_server_connect, Toast.LENGTH_LONG);
                    }
                }
            });
            GlobalData.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the delivery detail for the driver's kind with the notification flag set. Any
     * exception while reading the quick number or sending the intent is swallowed, and nothing
     * opens.
     */
    private void startDeliveryDetail(String quickJson) {
        if (StringUtils.isEmpty(quickJson)) return;
        Driver driver = CurrentInfos.getInstance().getDriver();
        if (driver == null) return;
        Intent intent = null;
        if (driver.getTransType() == Common.TransType.PUBLIC) {
            intent = new Intent(QuickDriverService.this, CloudDeliveryActivity.class);
        } else {
            intent = new Intent(QuickDriverService.this, DeliveryActivity.class);
        }
        intent.setFlags(getIntentFlag());
        intent.putExtra("notification", true);
        intent.putExtra("quick", quickJson);
        try {
            Quick readCurrentQuick = JacksonUtils.toObject(quickJson, Quick.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(QuickDriverService.this, (int) readCurrentQuick.getQuickNo(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            pendingIntent.send();
        } catch (Exception e) {
        }
    }

    /**
     * If the app has a tracked top activity and is the top package, the screen joins the existing
     * task; otherwise CLEAR_TASK replaces the task's stack.
     */
    private int getIntentFlag() {
        if (ActivityHolder.getTopActivity() != null) {
            if (isTopPackage()) {
                return Intent.FLAG_ACTIVITY_NEW_TASK;
            } else {
                return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            }
        } else {
            return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }
    }

    /**
     * Returns the first non-loopback address, IPv4 for type 1 and IPv6 for type 2. Any other type,
     * no match, or a SocketException gives null.
     */
    public static String getLocalIpAddress(int type) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        switch (type) {
                            case 1:
                                if (inetAddress instanceof Inet4Address) {
                                    return inetAddress.getHostAddress().toString();
                                }
                                break;
                            case 2:
                                if (inetAddress instanceof Inet6Address) {
                                    return inetAddress.getHostAddress().toString();
                                }
                        }
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Runs only for PUBLIC drivers: asks for available PUBLIC quicks near the stored position for
     * today's date. Quicks still within their valid time trigger the alert sound. An empty or
     * unsuccessful answer stops the order timer, while a network error leaves it running for the
     * next tick.
     */
    protected void requestGetAvailableQuicks() {
        Driver driver = CurrentInfos.getInstance().getDriver();
        if (driver == null) return;
        if (driver.getTransType() != Common.TransType.PUBLIC) return;

        LogUtils.d(LOG_TAG, "requestGetAvailableQuicks......");
        try {
            String url = Common.Api.GET_AVAILABLE_QUICKS;
            JSONObject jobj = new JSONObject();
            jobj.put("driverNo", driver.getDriverNo());
            double lat = CurrentInfos.getInstance().getLat();
            double lon = CurrentInfos.getInstance().getLon();
            jobj.put("lat", lat);
            jobj.put("lon", lon);

            String startDtm = dateFormat.format(new Date());
            jobj.put("startDtm",startDtm);
            jobj.put("endDtm", startDtm);

            JSONArray jsonArray = new JSONArray();
            int[] transType = new int[]{Common.TransType.PUBLIC};
            for (int i=0; i<transType.length; i++) {
                if (transType[i] != Common.TransType.NONE) {
                    jsonArray.put(transType[i]);
                }
            }
            jobj.put("transType", jsonArray);
            CustomJsonObjectRequest jsonRequest = new CustomJsonObjectRequest(url, jobj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            boolean success = response.optBoolean("success");
                            List<Quick> quicks = null;
                            if (success) {
                                String quicksJson = response.optString("quicks");
                                if (StringUtils.isNotEmpty(quicksJson)) {
                                    quicks = JacksonUtils.toObject(quicksJson, new TypeReference<List<Quick>>(){});
                                }
                            }
                            if (quicks != null && quicks.isEmpty() == false) {
                                String serverTime = "";
                                int validTime = 0;
                                try {
                                    serverTime = response.optString("serverTime");
                                    validTime = response.optInt("validTime");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                LogUtils.d(LOG_TAG, "requestGetAvailableQuicks....serverTime : " + serverTime + ",  validTime : " + validTime);
                                // validTime arrives in seconds and is passed to the filter in
                                // milliseconds.
                                new OrderFilterAsync(serverTime, (validTime * 1000)).execute(quicks);
                            } else {
                                stopOrderCheckTimer();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            GlobalData.getInstance().addToRequestQueue(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters quicks by age on a background thread. Back on the main thread it plays the alert if
     * any survive, or stops the order timer if none do.
     */
    class OrderFilterAsync extends AsyncTask<List<Quick>, View, List<Quick>> {

        private String serverTime;
        private int validTime;

        public OrderFilterAsync(String serverTime, int validTime) {
            this.serverTime = serverTime;
            this.validTime = validTime;
        }

        @Override
        protected List<Quick> doInBackground(List<Quick>... param) {
            if (param == null) return null;
            if (param.length < 1) return null;
            List<Quick> quicks = param[0];
            if (quicks == null) return null;
            List<Quick> quickList = new ArrayList<>(quicks);
            // A quick is kept only if the server time is strictly before its update time plus
            // validTime. For example, with validTime 300000 ms and an update at 12:00:00, the
            // quick is kept at server time 12:04:59 and dropped at 12:05:00. An unreadable time
            // parses to 0. Without a serverTime or a positive validTime nothing is filtered.
            if (StringUtils.isNotEmpty(serverTime) && validTime>0) {
                boolean isValid = false;
                long serverTimeLong = stringTimeToLongTime(serverTime);
                int i = 0;
                while (i < quickList.size()) {
                    Quick quick = quickList.get(i);
                    long orderTime = stringTimeToLongTime(quick.getUpdated());
                    isValid = serverTimeLong < (orderTime + validTime) ? true : false;
                    LogUtils.i(LOG_TAG, "quickNo : " + quick.getQuickNo() + ",  serverTime : " + serverTimeLong + ", orderTime : " + orderTime + ", valid : " + isValid);
                    if (isValid == false) {
                        // Removal shifts the next element into index i, so i advances only when a
                        // quick is kept.
                        quickList.remove(i);
                        continue;
                    }
                    i++;
                }
            }
            return quickList;
        }

        @Override
        protected void onPostExecute(final List<Quick> quicks) {
            super.onPostExecute(quicks);
            if (quicks != null && quicks.size() > 0) {
                playQQSound();
            } else {
                stopOrderCheckTimer();
            }

        }
    }

    /**
     * Parses with fullTimeFormat; an empty or unparseable string gives 0 instead of an error.
     */
    private long stringTimeToLongTime(String timeString) {
        if (StringUtils.isEmpty(timeString)) return 0;
        try {
            Date date = fullTimeFormat.parse(timeString);
            if (date != null) {
                return date.getTime();
            } else {
                return 0;
            }
        } catch (ParseException e) {
            return 0;
        }

    }

}
