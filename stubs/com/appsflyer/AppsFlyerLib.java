/*
 * Stand-in for the AppsFlyer attribution SDK's AppsFlyerLib (af-android-sdk), which cannot be had here.
 * Only the members the SDK calls: it keeps the dev key and listener given at init, whether it was
 * started, and every logged event (names in {@link #events}, values in {@link #values}).
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static AppsFlyerLib sInstance;

    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public boolean debugLog;
    public boolean started;
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<Map<String, Object>> values = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        return this;
    }

    public void start(Application application) {
        started = true;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        System.out.println("AppsFlyer logEvent " + eventName + " " + eventValues);
        events.add(eventName);
        values.add(eventValues == null ? null : new HashMap<>(eventValues));
    }
}
