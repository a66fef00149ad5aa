/*
 * Stand-in for the Facebook Android SDK's com.facebook.appevents.AppEventsLogger (app events; the SDK cannot
 * be had here): activating the app counts an app launch, which this stand-in keeps in memory.
 */
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    private static int activations;

    public static synchronized void activateApp(Application application) {
        if (application != null) {
            // Only counted; the SDK logs the launch.
            activations++;
        }
    }
}
