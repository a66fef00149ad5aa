/*
 * Eager singleton over android.util.Log with the tag "MBI". e always logs. d logs only while
 * MBIServiceManager.isDebug is true, checked on each call.
 */
package com.obvanix.sdk.mbi.log;

import android.util.Log;

import com.obvanix.sdk.mbi.manager.MBIServiceManager;

/**
 * MBI模块日志, d只在debug时输出
 */
public class MBILog {

    private static final String TAG = "MBI";

    private static MBILog instance = new MBILog();

    private MBILog() {

    }

    public static MBILog getInstance() {
        return instance;
    }

    public void d(Object msg) {
        if (MBIServiceManager.isDebug) {
            Log.d(TAG, toText(msg));
        }
    }

    public void e(Object msg) {
        Log.e(TAG, toText(msg));
    }

    /**
     * Throwables become full stack traces. Anything else goes through String.valueOf, so null logs
     * as "null".
     */
    private static String toText(Object msg) {
        if (msg instanceof Throwable) {
            return Log.getStackTraceString((Throwable) msg);
        }
        return String.valueOf(msg);
    }
}
