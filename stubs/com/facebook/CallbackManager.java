/*
 * Stand-in for the Facebook Android SDK's com.facebook.CallbackManager (the SDK cannot be had here):
 * hands activity results to the Facebook callbacks registered with it (login, share) by request code.
 * Only what the SDK's code calls.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
