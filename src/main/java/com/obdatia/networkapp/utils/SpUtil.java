/*
 * Wraps one private SharedPreferences file named at construction. Each getter returns a fixed
 * default when the key is missing, and each setValue writes one key and commits it at once.
 */
package com.obdatia.networkapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file. {@link #getBoolValue} defaults to true (the switches
 * start on), {@link #getBoolValueFalse} to false; the other getters default to empty or zero.
 */
public class SpUtil {

    private final SharedPreferences sp;

    public SpUtil(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Reading a key stored under another type throws ClassCastException.
     */
    public String getStringValue(String key) {
        return sp.getString(key, "");
    }

    public boolean getBoolValue(String key) {
        // A switch that was never set reads as on; getBoolValueFalse is the one where unset means
        // off.
        return sp.getBoolean(key, true);
    }

    public boolean getBoolValueFalse(String key) {
        return sp.getBoolean(key, false);
    }

    public int getIntegerValue(String key) {
        return sp.getInt(key, 0);
    }

    public long getLongValue(String key) {
        return sp.getLong(key, 0L);
    }

    public float getFloatValue(String key) {
        return sp.getFloat(key, 0f);
    }

    public void setValue(String key, String value) {
        // commit writes synchronously and waits until the value is stored, so each setValue is a
        // separate disk write.
        sp.edit().putString(key, value).commit();
    }

    public void setValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void setValue(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void setValue(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }

    public void setValue(String key, float value) {
        sp.edit().putFloat(key, value).commit();
    }
}
