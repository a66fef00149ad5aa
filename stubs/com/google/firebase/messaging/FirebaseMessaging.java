/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging), which cannot be had here.
 * Only the members the SDK calls: the registration token of this app instance is made once per process
 * (as FCM would register it) and kept in {@link #token}.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    public final String token = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public Task<String> getToken() {
        // Already complete; FCM gets the token asynchronously.
        return new Task<String>(token, null);
    }
}
