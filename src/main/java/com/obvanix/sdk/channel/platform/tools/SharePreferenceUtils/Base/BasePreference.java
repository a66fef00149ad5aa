/*
 * Wraps one private SharedPreferences file and picks the typed getter or setter from the runtime
 * type of the value passed in. Long and Float map to their own preference types. Everything else,
 * including Integer and Boolean, is stored and read as a string through toString.
 */
package com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.Base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装, 按值的类型存取 (String/Long/Float)
 */
public class BasePreference {

    private final SharedPreferences mPreferences;

    protected BasePreference(Context context, String fileName) {
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    /**
     * @param defaultValue 决定读取的类型
     */
    public Object get(String key, Object defaultValue) {
        // The default must match how the key was written: reading a key saved as a Long with a
        // String default makes SharedPreferences throw ClassCastException.
        if (defaultValue instanceof Long) {
            return mPreferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return mPreferences.getFloat(key, (Float) defaultValue);
        }
        // A null default takes the String path and returns null when the key is absent.
        return mPreferences.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value goes through putString(null), which SharedPreferences treats as
            // removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        editor.apply();
    }
}
