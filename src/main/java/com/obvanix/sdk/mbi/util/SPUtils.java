/*
 * Keeps three strings (activation mark, operator and advertising ID) in one private preferences
 * file. Each public getter and setter passes its fixed key to get or set, and those reopen the
 * file on every call, so callers need only a Context and never hold a preferences object.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * MBI的SharedPreferences: 激活标记, 运营商信息, Google AdvertisingID; 未保存时取得""
 */
public class SPUtils {

    private static final String SP_FILE_NAME = "cmbi_sp";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_OP = "operator";
    private static final String KEY_GOOGLE_ID = "googleid";

    public static String getActiveSP(Context context) {
        return get(context, KEY_ACTIVE);
    }

    public static void setActiveSP(Context context, String value) {
        set(context, KEY_ACTIVE, value);
    }

    public static String getOpSP(Context context) {
        return get(context, KEY_OP);
    }

    public static void setOpSP(Context context, String value) {
        set(context, KEY_OP, value);
    }

    public static String getGoogleIDSP(Context context) {
        return get(context, KEY_GOOGLE_ID);
    }

    public static void setGoogleIDSP(Context context, String value) {
        set(context, KEY_GOOGLE_ID, value);
    }

    private static String get(Context context, String key) {
        // A key that was never saved reads back as the empty string, so callers test for "" rather
        // than null.
        return context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after a set already sees the new value.
        sp.edit().putString(key, value).apply();
    }
}
