/*
 * Stand-in for Tencent Bugly's CrashReport (crash reporting service), which cannot be had here. Only the
 * members the SDK calls: it keeps the app id and debug flag given at init, and the user id and user data
 * that crash reports would carry.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CrashReport {

    public static String appId;
    public static boolean debug;
    public static String userId;
    public static final Map<String, String> userData = new ConcurrentHashMap<>();

    public static void initCrashReport(Context context, String buglyAppId, boolean isDebug) {
        appId = buglyAppId;
        debug = isDebug;
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }
}
