/*
 * Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerLib (analytics; cannot be had here).
 * Events are not sent anywhere: they are printed and kept in memory, where a test can read them.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The events logged, as "name values". */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String event = eventName + " " + eventValues;
        System.out.println("AppsFlyer logEvent " + event);
        events.add(event);
    }
}
