/*
 * Stand-in for the Facebook Android SDK's com.facebook.FacebookSdk (the SDK cannot be had here).
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        // Only keeps the context, unlike the SDK.
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }
}
