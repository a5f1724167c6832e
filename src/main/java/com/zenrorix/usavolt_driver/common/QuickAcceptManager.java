/*
 * Automatically accepts deliveries that are pre-assigned to this driver. Each quick waits in
 * mAcceptQueue until its acceptance window has passed: one minute, or three minutes when the
 * driver's transport type is PUBLIC. A once-per-second timer then moves it to mRequestQueue and
 * asks the server for its current status, and if the quick is still pre-assigned to this driver an
 * accept request follows. Failed requests go back to mAcceptQueue until a retry counter reaches
 * five; after that the holder is parked in mErrorQueue and listeners get a failure. The timer
 * thread and the network callbacks both touch the three maps, so they lock on the manager, and the
 * timer is released once the accept and request maps are both empty.
 */
package com.zenrorix.usavolt_driver.common;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.qq_common.common.JacksonUtils;
import com.zenrorix.qq_common.model.Driver;
import com.zenrorix.qq_common.model.Quick;
import com.zenrorix.usavolt_driver.R;
import com.zenrorix.usavolt_driver.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 퀵 접수를 관리한다.
 * 처리 중인 경우 중복 처리를 방지한다.
 */
public class QuickAcceptManager {

    private static final String LOG_TAG = "QuickAcceptManager";

    /**
     * Windows are measured from a holder's time: 60,000 ms normally and 180,000 ms for a PUBLIC
     * transport type. The window is chosen again from the current driver at every use, not stored
     * per quick.
     */
    private static final int ACCEPT_TIME = 1 * 60 * 1000;
    private static final int CLOUD_ACCEPT_TIME = 3 * 60 * 1000;
    private static final int ACCEPT_MIN_TIME = 5000;

    /**
     * A quick number sits in mAcceptQueue while it waits, in mRequestQueue while a status or
     * accept request is in flight, and in mErrorQueue after the retry limit is reached. The timer
     * scans only mAcceptQueue, so entries in mErrorQueue stay until they are removed or forced
     * again.
     */
    private Map<Long, QuickHolder> mAcceptQueue = new HashMap<>();
    private Map<Long, QuickHolder> mRequestQueue = new HashMap<>();
    private Map<Long, QuickHolder> mErrorQueue = new HashMap<>();

    private Context mContext;

    /**
     * The copy-on-write list lets the notify loops keep iterating while a listener adds or removes
     * itself from inside a callback.
     */
    private CopyOnWriteArrayList<OnQuickAcceptListener> mListener;

    private AcceptTask mTimerTask;
    private Timer mPreAcceptTimer;

    public QuickAcceptManager(Context context) {
        mContext = context;
        mListener = new CopyOnWriteArrayList<>();
        if(mAcceptQueue == null) {
            mAcceptQueue = new HashMap<Long, QuickHolder>();
        }

        if(mRequestQueue == null) {
            mRequestQueue = new HashMap<Long, QuickHolder>();
        }
        if(mErrorQueue == null) {
            mErrorQueue = new HashMap<Long, QuickHolder>();
        }
    }

    /**
     * mCurrentQuickNo is one shared value and the last call wins. Only that quick gets
     * onRequestAccept and onTicTime, while onAccept goes to every listener for any quick.
     */
    public void addOnQuickAcceptListener(OnQuickAcceptListener listener, long quickNo) {
        if(!mListener.contains(listener)) mListener.add(listener);
        this.mCurrentQuickNo = quickNo;
    }

    public void removeOnQuickAcceptListener(OnQuickAcceptListener listener) {
        if(mListener.contains(listener)) mListener.remove(listener);
    }

    private long mCurrentQuickNo;
    private int mAcceptTime = ACCEPT_TIME;

    public interface OnQuickAcceptListener {
        public void onAccept(Quick quick, boolean success, String errMsg);
        public void onRequestAccept(Quick quick);
        public void onTicTime(Quick quick, long tic);
    }

    private void notifyOnAccept(final Quick quick, final boolean result, final String errMsg) {
        for(OnQuickAcceptListener listener : mListener) {
            if(listener != null) listener.onAccept(quick, result, errMsg);
        }
    }

    private void notifyOnStart(final Quick quick) {
        for(OnQuickAcceptListener listener : mListener) {
            if(listener != null) listener.onRequestAccept(quick);
        }
    }

    private void notifyOnTimeTic(final Quick quick, final long tic) {
        for(OnQuickAcceptListener listener : mListener) {
            if(listener != null) listener.onTicTime(quick, tic);
        }
    }

    /**
     * Only mAcceptQueue is checked, so a quick that is already waiting keeps its original start
     * time and a repeated call does not restart its countdown. The timer is rebuilt when there is
     * no task or the current one was cancelled.
     */
    public void newAccept(Quick quick) {
        if(quick == null) return;

        LogUtils.d(LOG_TAG, "newAccept.... " + quick.getQuickNo());

        synchronized (this){
            if (!mAcceptQueue.containsKey(quick.getQuickNo())){
                mAcceptQueue.put(quick.getQuickNo(), new QuickHolder(quick, System.currentTimeMillis()));

                if(mTimerTask == null){
                    initTimer();
                }else{
                    if(mTimerTask.isRunning == false){
                        initTimer();
                    }
                }
            }
        }
    }

    /**
     * Backdating the start by the window plus one second makes the quick due on the next tick.
     * With ACCEPT_TIME the start is now minus 61,000, so start plus 60,000 falls one second before
     * now. put replaces any existing holder, so both retry counters restart at zero, and the quick
     * is also pulled out of the request and error maps. The method does nothing when there is no
     * current driver.
     */
    public void forceNewAccept(Quick quick){
        Driver myInfo = CurrentInfos.getInstance().getDriver();
        if(quick == null || myInfo == null){
            return;
        }
        LogUtils.d(LOG_TAG, "forceNewAccept.... " + quick.getQuickNo());
        synchronized (this){
            int time = myInfo.getTransType() == Common.TransType.PUBLIC?  CLOUD_ACCEPT_TIME:ACCEPT_TIME;
            mAcceptQueue.put(quick.getQuickNo(), new QuickHolder(quick, System.currentTimeMillis() - time -1000));
            if(mRequestQueue.containsKey(quick.getQuickNo())){
                mRequestQueue.remove(quick.getQuickNo());
            }
            if(mErrorQueue.containsKey(quick.getQuickNo())){
                mErrorQueue.remove(quick.getQuickNo());
            }

            if(mTimerTask == null){
                initTimer();
            }else{
                if(mTimerTask.isRunning == false){
                    initTimer();
                }
            }
        }
    }

    /**
     * Unlike changedQuickStatus, this keeps the timer running even when both maps become empty;
     * later ticks simply find nothing to process.
     */
    public void removeQuick(Quick quick) {
        if(quick == null) return;
        synchronized (this){
            if (mAcceptQueue.containsKey(quick.getQuickNo())){
                mAcceptQueue.remove(quick.getQuickNo());
            }
            if(mRequestQueue.containsKey(quick.getQuickNo())){
                mRequestQueue.remove(quick.getQuickNo());
            }
            if(mErrorQueue.containsKey(quick.getQuickNo())){
                mErrorQueue.remove(quick.getQuickNo());
            }
        }
    }

    public void changedQuickStatus(Quick quick) {
        if(quick == null) return;
        LogUtils.d(LOG_TAG, "changedQuickStatus.... No : " + quick.getQuickNo() + ",  status : " + quick.getStatus());
        // Any status other than PRE_ASSIGNED_DRIVER ends auto-accept for that quick. The
        // PRE_ASSIGNED_DRIVER branch goes through newAccept, which ignores a quick that is already
        // waiting.
        if(quick.getStatus() != Common.Status.PRE_ASSIGNED_DRIVER){
            synchronized (this){
                if (mAcceptQueue.containsKey(quick.getQuickNo())){
                    mAcceptQueue.remove(quick.getQuickNo());
                }
                if(mRequestQueue.containsKey(quick.getQuickNo())){
                    mRequestQueue.remove(quick.getQuickNo());
                }
                if(mErrorQueue.containsKey(quick.getQuickNo())){
                    mErrorQueue.remove(quick.getQuickNo());
                }
                if(mAcceptQueue.size() == 0 && mRequestQueue.size() == 0){
                    releaseTimer();
                }
            }
        }else if(quick.getStatus() == Common.Status.PRE_ASSIGNED_DRIVER){
            newAccept(quick);
        }
    }

    /**
     * Returns the milliseconds until the quick becomes due. It returns 0 when there is no current
     * driver, and -1 when the quick is null or not in mAcceptQueue, which includes while its
     * request is in flight. The result turns negative once the quick is overdue, for example
     * -1,000 right after forceNewAccept. It is capped at the window, which only matters if the
     * stored start lies in the future.
     */
    public long getPreAcceptDelayTime(Quick quick){
        Driver myInfo = CurrentInfos.getInstance().getDriver();
        if(myInfo == null){
            return 0;
        }
        int time = myInfo.getTransType() == Common.TransType.PUBLIC?  CLOUD_ACCEPT_TIME:ACCEPT_TIME;
        synchronized (this){
            if(mAcceptQueue == null || quick == null){
                return -1;
            }
            long now = System.currentTimeMillis();
            if(mAcceptQueue.containsKey(quick.getQuickNo()) == false){
                return -1;
            }
            long timeLeft =  (mAcceptQueue.get(quick.getQuickNo()).time + time - now);
            return timeLeft > time ?
                    time: timeLeft;
        }
    }

    /**
     * Checks the quick's server state before accepting it. It proceeds only when a driver is
     * logged in and the server copy is PRE_ASSIGNED_DRIVER, belongs to this driver number, and is
     * neither canceled nor done. Any other reply drops the quick from all maps, including
     * success=false or an unparsable quick. The accept request is built from the server copy,
     * quickNew.
     */
    private void requestCheckQuickStatus(final Quick quick) {
        try {
            String url = Common.Api.QUICK_STATUS;
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("quickNo", quick.getQuickNo());
            CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, jsonRequest,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.i(LOG_TAG, "requestQuickStatus Response : " + response.toString());
                            if(response.optBoolean("success")) {
                                Quick quickNew = JacksonUtils.toObject(response.optString("quick"), Quick.class);
                                if(quickNew != null) {
                                    Driver myInfo = CurrentInfos.getInstance().getDriver();
                                    if(myInfo == null || quickNew.getCheck_status() == Common.QuickCheckStatus.CANCELED || quickNew.getCheck_status() == Common.QuickCheckStatus.DONE_DELIVERY || quickNew.getStatus() != Common.Status.PRE_ASSIGNED_DRIVER || myInfo.getDriverNo() != quickNew.getDriverNo()){
                                        removeQuick(quick);
                                    }else{
                                        requestAcceptQuick(quickNew);
                                    }
                                }else{
                                    removeQuick(quick);
                                }
                            }else{
                                removeQuick(quick);
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // This acts only if the quick is still in flight, so a quick removed
                            // in the meantime is not revived. info_retry counts status-check
                            // failures separately from retry. Below five, the holder returns to
                            // mAcceptQueue with its old start time, so the next tick sends it
                            // again at once.
                            synchronized (QuickAcceptManager.this) {
                                if (mRequestQueue.containsKey(quick.getQuickNo())) {
                                    QuickHolder holder = mRequestQueue.get(quick.getQuickNo());
                                    holder.info_retry++;
                                    if (holder.info_retry >= 5) {
                                        holder.info_retry = 0;
                                        mErrorQueue.put(quick.getQuickNo(), holder);
                                        notifyOnAccept(quick, false, null);
                                    } else {
                                        mAcceptQueue.put(quick.getQuickNo(), holder);
                                    }
                                    mRequestQueue.remove(quick.getQuickNo());
                                    if (mAcceptQueue.size() == 0 && mRequestQueue.size() == 0) {
                                        releaseTimer();
                                    }
                                }
                            }
                        }
                    });

            GlobalData.getInstance().addToRequestQueue(jsonObjReq);
        }

        catch (Exception e) {

            e.printStackTrace();

        }

    }
    /**
     * Sends the accept with preAccept=false, the stored auth key and the current driver's number.
     * A missing driver throws inside the try and takes the catch block's retry path, the same as a
     * network error.
     */
    private void requestAcceptQuick(final Quick quick) {
        if(quick == null) return;
        try {
            LogUtils.d(LOG_TAG, "requestAcceptQuick.... no : " + quick.getQuickNo());
            String url = Common.Api.ACCEPT_QUICK;
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("ak", PreferenceUtil.instance(mContext).getAuthKey());
            jsonRequest.put("driverNo", CurrentInfos.getInstance().getDriver().getDriverNo());
            jsonRequest.put("quickNo", quick.getQuickNo());
            jsonRequest.put("preAccept", false);

            CustomJsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, jsonRequest,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if(response.optBoolean("success")) {
                                String quickJson = response.optString("quick");
                                Quick changedQuick = null;
                                if(StringUtils.isNotEmpty(quickJson)) changedQuick = JacksonUtils.toObject(quickJson, Quick.class);
                                if(changedQuick != null) {
                                    LogUtils.d(LOG_TAG, "requestAcceptQuick..Success!!!!!.. no : " + quick.getQuickNo());
                                    synchronized (QuickAcceptManager.this) {
                                        // The keys come from the server's copy of the quick.
                                        // onAccept(true) fires only if the quick was still in
                                        // mRequestQueue, so a quick removed while the request was
                                        // in flight is cleared silently. If the response has no
                                        // usable quick, all maps are left untouched.
                                        if (mAcceptQueue.containsKey(changedQuick.getQuickNo())) {
                                            mAcceptQueue.remove(changedQuick.getQuickNo());
                                        }
                                        if (mRequestQueue.containsKey(changedQuick.getQuickNo())) {
                                            mRequestQueue.remove(changedQuick.getQuickNo());
                                            notifyOnAccept(changedQuick, true, "");
                                        }
                                        if (mAcceptQueue.size() == 0 && mRequestQueue.size() == 0) {
                                            releaseTimer();
                                        }
                                    }
                                }
                            }else{
                                synchronized (QuickAcceptManager.this) {
                                    // The server's reason is passed on to listeners; when that
                                    // field is absent, a localized default is used instead.
                                    String reason = response.optString("reason", mContext.getString(R.string.failed_aleady_ing));
                                    if (mAcceptQueue.containsKey(quick.getQuickNo())) {
                                        mAcceptQueue.remove(quick.getQuickNo());
                                    }
                                    if (mRequestQueue.containsKey(quick.getQuickNo())) {
                                        mRequestQueue.remove(quick.getQuickNo());
                                        notifyOnAccept(quick, false, reason);
                                    }
                                    if (mAcceptQueue.size() == 0 && mRequestQueue.size() == 0) {
                                        releaseTimer();
                                    }
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            synchronized (QuickAcceptManager.this) {
                                // The timer also increments retry each time it moves the holder to
                                // mRequestQueue. The five-attempt limit therefore counts both
                                // timer hand-offs and accept failures. When the limit is reached,
                                // the counter goes back to zero, the holder moves to mErrorQueue,
                                // and listeners get the server-connection error text.
                                if (mRequestQueue.containsKey(quick.getQuickNo())) {
                                    QuickHolder holder = mRequestQueue.get(quick.getQuickNo());
                                    holder.retry++;
                                    if(holder.retry >= 5) {
                                        holder.retry = 0;
                                        mErrorQueue.put(quick.getQuickNo(), holder);
                                        VolleyLog.e(LOG_TAG +" Error: ", error.getMessage());
                                        notifyOnAccept(quick, false, mContext.getString(R.string.error_server_connect));
                                    }else{
                                        mAcceptQueue.put(quick.getQuickNo(), holder);
                                    }
                                    mRequestQueue.remove(quick.getQuickNo());
                                    if (mAcceptQueue.size() == 0 && mRequestQueue.size() == 0) {
                                        releaseTimer();
                                    }
                                }
                            }
                        }
                    });

            GlobalData.getInstance().addToRequestQueue(jsonObjReq);
        }

        catch (Exception e) {
            // This follows the same bookkeeping as the network-error path, but the final failure
            // reaches listeners with a null message.
            synchronized (QuickAcceptManager.this){
                if(mRequestQueue.containsKey(quick.getQuickNo())) {
                    QuickHolder holder = mRequestQueue.get(quick.getQuickNo());
                    holder.retry++;
                    if(holder.retry >= 5) {
                        holder.retry = 0;
                        mErrorQueue.put(quick.getQuickNo(), holder);
                        e.printStackTrace();
                        notifyOnAccept(quick, false, null);
                    }else{
                        mAcceptQueue.put(quick.getQuickNo(), holder);
                    }
                    mRequestQueue.remove(quick.getQuickNo());
                    if (mAcceptQueue.size() == 0 && mRequestQueue.size() == 0) {
                        releaseTimer();
                    }
                }
            }
        }

    }

    /**
     * Releasing first ensures at most one timer and task exist at a time. The new task first runs
     * after one second and then every second.
     */
    private void initTimer() {
        releaseTimer();
        LogUtils.d(LOG_TAG, "initTimer....");
        mTimerTask = new AcceptTask();

        mPreAcceptTimer = new Timer();
        mPreAcceptTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void releaseTimer() {
        LogUtils.d(LOG_TAG, "releaseTimer....");
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if(mPreAcceptTimer != null) {
            mPreAcceptTimer.cancel();
            mPreAcceptTimer = null;
        }
    }

    /**
     * Runs on the Timer's own thread and skips a tick while no driver is logged in. Under the
     * manager lock it compares due times in whole seconds. With a start of 10,500 and a 60,000
     * window the due second is 70: at 69,999 ms it reports a tic of 1, and at 70,000 ms it hands
     * the quick off.
     */
    class AcceptTask extends TimerTask {
        private boolean isRunning = true;
        @Override
        public void run() {
            if(isRunning ==  true) {
                Driver myInfo = CurrentInfos.getInstance().getDriver();
                if(myInfo == null){
                    return;
                }
                synchronized (QuickAcceptManager.this){
                    int time = myInfo.getTransType() == Common.TransType.PUBLIC?  CLOUD_ACCEPT_TIME:ACCEPT_TIME;
                    if (mAcceptQueue != null && mAcceptQueue.size() > 0) {
                        Iterator<Long> keys = mAcceptQueue.keySet().iterator();
                        long cur = System.currentTimeMillis();
                        while (keys.hasNext()) {
                            Long sn = keys.next();
                            if (mAcceptQueue.containsKey(sn)) {
                                QuickHolder holder = mAcceptQueue.get(sn);
                                if (holder != null && holder.quick != null) {
                                    if ((holder.time + time) / 1000 <= cur/1000) {
                                        if(holder.quick.getQuickNo() == mCurrentQuickNo) notifyOnStart(holder.quick);
                                        holder.retry++;
                                        mRequestQueue.put(sn, holder);
                                        // remove through the iterator so the loop can continue
                                        keys.remove();
                                        requestCheckQuickStatus(holder.quick);
                                    } else{
                                        if(holder.quick.getQuickNo() == mCurrentQuickNo) notifyOnTimeTic(holder.quick, (holder.time + time) / 1000 - cur/1000);
                                    }
                                } else {
                                    continue;
                                }


                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean cancel() {
            this.isRunning = false;
            return super.cancel();
        }
    }

    /**
     * Pairs a quick with the start time its window is measured from. retry counts timer hand-offs
     * plus accept failures; info_retry counts status-check failures.
     */
    class QuickHolder {
        Quick quick;
        long time;
        int retry = 0;
        int info_retry = 0;

        public QuickHolder(Quick quick, long time) {
            this.quick = quick;
            this.time = time;
        }
    }
}
