package com.zenrorix.usavolt_driver.common;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.zenrorix.qq_common.common.Common;
import com.zenrorix.usavolt_driver.utils.LocalInfoDBProvider;
import com.zenrorix.usavolt_driver.utils.LogUtils;

/**
 * Application subclass that publishes itself through static accessors, sets up logging, the
 * current-state holder, the activity holder and the local database, and in release builds installs
 * the crash handler and then uploads leftover crash logs. It also owns one lazily created Volley
 * queue shared by the app's requests, and tags requests so cancelPendingRequests can drop them by
 * tag.
 */
public class GlobalData extends Application {
    private static Context mContext;
    public static final String TAG = "GlobalData";

    private RequestQueue mRequestQueue;

    /**
     * Two static references are kept: globalData is set in the constructor, and sInstance only in
     * onCreate. getInstance returns null until onCreate has run, while Instance and getGlobalData
     * work right after construction.
     */
    private static GlobalData sInstance;
    private static GlobalData globalData = null;


    public static GlobalData getGlobalData() {
        return globalData;
    }

    public static void setGlobalData(GlobalData globalData) {
        GlobalData.globalData = globalData;
    }

    public GlobalData() {
        globalData = this;
    }

    public static GlobalData Instance() {
        return globalData;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;
        mContext = this;

        LogUtils.init(this);

        CurrentInfos.getInstance().init(this);
        ActivityHolder.setApplicationContext(this);
        LocalInfoDBProvider.getInstance().openDataBase(this);

        if (Common.IS_RELEASE) {
            // init must come before checkErrorLogs, because checkErrorLogs reads the context that
            // init stores. It also relies on CurrentInfos being initialised above for the driver
            // number.
            ExceptionHandler.init(this);
            ExceptionHandler.checkErrorLogs();
        }
    }


    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static synchronized GlobalData getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Created on the first call with the application context, so the queue is not tied to
            // any activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    /**
     * This overload sets a timeout of Common.SOCKET_TIMEOUT_MS with zero retries and always tags
     * the request with TAG, so cancelPendingRequests(TAG) cancels it. The two-argument overload
     * leaves the request's retry policy as it is.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setRetryPolicy(new DefaultRetryPolicy(Common.SOCKET_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
