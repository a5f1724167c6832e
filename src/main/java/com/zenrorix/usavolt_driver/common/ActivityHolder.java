/*
 * Holds, for the whole process, the BaseActivity currently on top, the application context, and a
 * flag telling whether an order popup is showing. All accessors are static and synchronized on the
 * class, so a value set on one thread is seen on another. Each value stays null or false until its
 * setter is called.
 */
package com.zenrorix.usavolt_driver.common;

import android.content.Context;

import com.zenrorix.usavolt_driver.activity.BaseActivity;

public class ActivityHolder {
    private static BaseActivity mTopActivity = null;
    
    private static Context mApplicationContext = null;
    
    private static boolean mIsShownOrderPopup = false;
    
    public static synchronized boolean isShownOrderPopup() {
        return mIsShownOrderPopup;
    }
    
    public static synchronized void setIsShownOrderPopup(boolean flag) {
        mIsShownOrderPopup = flag;
    }
    
    public static synchronized BaseActivity getTopActivity() {
        return mTopActivity;
    }
    
    public static synchronized void setTopActivity(BaseActivity topActivity) {
        ActivityHolder.mTopActivity = topActivity;
    }
    
    public static synchronized void setApplicationContext(Context context) {
        ActivityHolder.mApplicationContext = context;
    }
    
    public static synchronized Context getApplicationContext() {
        return ActivityHolder.mApplicationContext;
    }
}
