/*
 * Stand-in for firebase-messaging's FirebaseMessagingService (the service FCM messages are delivered to),
 * which cannot be had here. No message reaches it: there is no FCM connection.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
