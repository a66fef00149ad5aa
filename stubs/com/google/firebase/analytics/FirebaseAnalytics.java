/*
 * Stand-in for Firebase Analytics (firebase-analytics), which cannot be had here. Only the members the SDK
 * calls: logged events are kept, names in {@link #events} and their parameters in {@link #params}.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public final List<Bundle> params = Collections.synchronizedList(new ArrayList<Bundle>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /**
     * Names and parameters go unchecked here, unlike Firebase.
     */
    public void logEvent(String name, Bundle parameters) {
        events.add(name);
        params.add(parameters);
    }
}
