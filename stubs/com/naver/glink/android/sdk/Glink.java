/*
 * Stand-in for Naver Cafe's in-game community SDK (Glink / PLUG), which cannot be had here. Only the members
 * the SDK calls: it keeps the cafe given at init, the options and listeners set, the channel code, how
 * often the cafe home was opened, and the screenshots and videos handed to its writer.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Glink {

    public static String clientId;
    public static String clientSecret;
    public static int cafeId;
    public static boolean useVideoRecord;
    public static boolean useScreenshot;
    public static boolean showWidgetWhenUnload;
    public static String channelCode;
    public static int homeOpened;
    public static OnWidgetScreenshotClickListener screenshotClickListener;
    public static OnRecordFinishListener recordFinishListener;
    public static OnSdkStoppedListener sdkStoppedListener;
    public static final List<String> writes = Collections.synchronizedList(new ArrayList<String>());

    public interface OnWidgetScreenshotClickListener {
        void onScreenshotClick();
    }

    public interface OnRecordFinishListener {
        void onRecordFinished(String path);
    }

    public interface OnSdkStoppedListener {
        void onSdkStopped();
    }

    public static void init(Activity activity, String id, String secret, int cafe) {
        clientId = id;
        clientSecret = secret;
        cafeId = cafe;
    }

    public static void setUseVideoRecord(Activity activity, boolean use) {
        useVideoRecord = use;
    }

    public static void setUseScreenshot(Activity activity, boolean use) {
        useScreenshot = use;
    }

    public static void showWidgetWhenUnloadSdk(Activity activity, boolean show) {
        showWidgetWhenUnload = show;
    }

    public static void setOnWidgetScreenshotClickListener(OnWidgetScreenshotClickListener listener) {
        screenshotClickListener = listener;
    }

    public static void setOnRecordFinishListener(OnRecordFinishListener listener) {
        recordFinishListener = listener;
    }

    public static void setOnSdkStoppedListener(OnSdkStoppedListener listener) {
        sdkStoppedListener = listener;
    }

    public static void setChannelCode(String code) {
        channelCode = code;
    }

    public static void startHome(Activity activity) {
        homeOpened++;
    }

    public static void startImageWrite(Activity activity, String uri) {
        writes.add("image " + uri);
    }

    public static void startVideoWrite(Activity activity, String uri) {
        writes.add("video " + uri);
    }
}
