/*
 * Thin wrapper over android.util.Log for the push code, using either a fixed tag or one the caller
 * gives. Only the debug methods check debugLog, which starts true and is never changed here.
 */
package com.obvanix.sdk.third.push.utils;

import android.util.Log;

public class PushLog {
    private static final String TAG = "fwl push";
    private static boolean debugLog = true;

    public static void d(String logContent) {
        if (debugLog)
            Log.d(TAG, logContent);
    }

    public static void e(String logContent) {
        Log.e(TAG, logContent);
    }

    public static void i(String logContent) {
        Log.i(TAG, logContent);
    }

    /**
     * Prints the stack trace to standard error instead of going through the log tag.
     */
    public static void e(Exception e) {
        e.printStackTrace();
    }

    public static void d(String tag, String logContent) {
        if (debugLog)
            Log.d(tag, logContent);
    }

    public static void e(String tag, String logContent) {
        Log.e(tag, logContent);
    }

    public static void i(String tag, String logContent) {
        Log.i(tag, logContent);
    }
}
