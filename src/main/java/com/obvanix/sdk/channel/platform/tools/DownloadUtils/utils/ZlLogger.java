/*
 * Wraps android.util.Log so every message goes out under one shared tag, prefixed with the name
 * given at construction. The five level methods each pass a Log priority constant to one private
 * switch that picks the matching Log call, while stack traces bypass that tag and go through the
 * throwable itself.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils;

import android.util.Log;

public class ZlLogger {

    public static final String LOG_TAG = "ZlDownloader";

    private static final boolean mIsLoggable = true;

    private static final boolean mIsExceptionLoggable = true;

    private String mClassSimpleName;

    public ZlLogger(String clazzSimpleName) {
        mClassSimpleName = clazzSimpleName;
    }

    private void log(String msg, int level) {
        // With name "Task" and msg "done", the text becomes "Task::done".
        String targetMsg = mClassSimpleName + "::" + msg;
        switch (level) {
            case Log.VERBOSE:
                Log.v(LOG_TAG, targetMsg);
                break;
            case Log.DEBUG:
                Log.d(LOG_TAG, targetMsg);
                break;
            case Log.INFO:
                Log.i(LOG_TAG, targetMsg);
                break;
            case Log.WARN:
                Log.w(LOG_TAG, targetMsg);
                break;
            case Log.ERROR:
                Log.e(LOG_TAG, targetMsg);
            // Values other than the five handled priorities write nothing.
            default:
                break;
        }
    }

    public void verboseLog(String msg) {
        log(msg, Log.VERBOSE);
    }

    public void debugLog(String msg) {
        log(msg, Log.DEBUG);
    }

    public void infoLog(String msg) {
        log(msg, Log.INFO);
    }

    public void warnLog(String msg) {
        log(msg, Log.WARN);
    }

    public void errorLog(String msg) {
        log(msg, Log.ERROR);
    }

    public void printStackTrace(Throwable throwable) {
        // The flag is a constant true, so every call prints the trace.
        if (mIsExceptionLoggable) {
            throwable.printStackTrace();
        }
    }

}
