/*
 * Wraps the inherited typed get and put with fixed keys for the app's settings: the sign-in flag,
 * stored driver JSON, auth key, the versionCode saved with the push registration, the update-check
 * version and time, and the virtual account. Each accessor is a single call, and the primitive
 * getters pass the value returned when nothing is stored. Instances hold no values of their own,
 * so callers take a fresh one from instance each time.
 */
package com.zenrorix.usavolt_driver.common;

import android.content.Context;

import com.zenrorix.qq_common.common.Common;

/**
 * The app's keys over BasePreferenceUtil: login state, the stored driver and auth key, the GCM
 * registration's app version, the update check and the virtual account. CurrentInfos uses the
 * typed get/put with keys of its own.
 */
public class PreferenceUtil extends BasePreferenceUtil {
    /**
     * CurrentInfos keeps a String under Common.Pref.APP_VERSION, so the int versionCode saved with
     * the GCM registration id has a key of its own.
     */
    private static final String REGISTERED_APP_VERSION = "registered_app_version";

    /**
     * Private, so instance(context) is the only way to get one.
     */
    private PreferenceUtil(Context context) {
        super(context);
    }

    /**
     * The framework keeps one SharedPreferences per file, so every instance reads and writes the
     * same store.
     */
    public static PreferenceUtil instance(Context context) {
        return new PreferenceUtil(context);
    }

    public boolean getIsLogin() {
        // False when nothing is stored, so a fresh install reads as signed out.
        return get(Common.Pref.IS_LOGIN, false);
    }

    public void setIsLogin(boolean value) {
        put(Common.Pref.IS_LOGIN, value);
    }

    /**
     * The same key as CurrentInfos.getDriver: the driver's JSON, or null when none is stored.
     */
    public String getDriver() {
        return get(Common.Pref.DRIVER);
    }

    public void putDriver(String value) {
        put(Common.Pref.DRIVER, value);
    }

    public String getAuthKey() {
        // Null when none is stored, as with getDriver.
        return get(Common.Pref.AUTH_KEY);
    }

    public void putAuthKey(String value) {
        put(Common.Pref.AUTH_KEY, value);
    }

    /**
     * Integer.MIN_VALUE when nothing is stored, which matches no installed versionCode.
     */
    public int appVersion() {
        return get(REGISTERED_APP_VERSION, Integer.MIN_VALUE);
    }

    public void putAppVersion(int value) {
        put(REGISTERED_APP_VERSION, value);
    }

    /**
     * -1 until a version is stored.
     */
    public int getCheckedVersion() {
        return get(Common.Pref.CHECKED_VERSION, -1);
    }

    public void setCheckedVersion(int value) {
        put(Common.Pref.CHECKED_VERSION, value);
    }

    /**
     * Milliseconds of the last update check, 0 before the first.
     */
    public long getVersionCheckTime() {
        return get(Common.Pref.VERSION_CHECKED_TIME, 0L);
    }

    public void setVersionCheckTime(long value) {
        put(Common.Pref.VERSION_CHECKED_TIME, value);
    }

    public void putVirtualBankCode(String value) {
        put(Common.Pref.VIRTUAL_BANK_CODE, value);
    }

    /**
     * A null value removes the stored number.
     */
    public void putVirtualAccountNum(String value) {
        put(Common.Pref.VIRTUAL_ACCOUNT_NUMBER, value);
    }
}
