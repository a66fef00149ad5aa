/*
 * Writes log lines through android.util.Log, under the PDPlatform tag unless a tag is passed. Only
 * the d methods obey the debug switch; the i and e methods always log.
 */
package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

/**
 * 平台日志工具, debug_mode 为 1 时输出 debug 日志
 */
public class PlatformLog {
    private static final String TAG = "PDPlatform";
    /**
     * Starts as true, so debug lines are written until setDebugLog(false) is called.
     */
    private static boolean debugLog = true;

    public static void setDebugLog(boolean isDebug) {
        debugLog = isDebug;
    }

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
     * Logs the full stack trace with a fixed "exception" message.
     */
    public static void e(Exception e) {
        Log.e(TAG, "exception", e);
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
