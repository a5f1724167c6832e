/*
 * Base for preference helpers that wraps the app's default SharedPreferences with typed put and
 * get pairs for String, boolean, int and long. The constructor is protected, so only subclasses
 * create it. Each put opens an editor, writes one key and commits at once. Each get returns the
 * given default, or null for the one-argument String get, when the key is absent.
 */
package com.zenrorix.usavolt_driver.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BasePreferenceUtil {
    private SharedPreferences _sharedPreferences;

    protected BasePreferenceUtil(Context context) {
        _sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
    }

    protected void put(String key, String value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes to disk before it returns, so the value is stored when put returns, but
        // the call blocks the thread that makes it; its success result is dropped.
        editor.commit();
    }

    protected String get(String key) {
        return _sharedPreferences.getString(key, null);
    }

    public String get(String key, String defaultValue) {
        return _sharedPreferences.getString(key, defaultValue);
    }

    protected void put(String key, boolean value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    protected boolean get(String key, boolean defaultValue) {
        // SharedPreferences throws ClassCastException if this key was stored with another type,
        // for example a String saved with the String put.
        return _sharedPreferences.getBoolean(key, defaultValue);
    }

    protected void put(String key, int value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    protected int get(String key, int defaultValue) {
        return _sharedPreferences.getInt(key, defaultValue);
    }
    
    protected void put(String key, long value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    protected long get(String key, long defaultValue) {
        return _sharedPreferences.getLong(key, defaultValue);
    }
}
