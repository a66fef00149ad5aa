/*
 * Stand-in for the Facebook Android SDK's com.facebook.CallbackManager (the SDK cannot be had here):
 * hands activity results to the Facebook callbacks registered with it. Only what the SDK's code calls.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // no Facebook activity runs here, so no result is ever Facebook's
                    return false;
                }
            };
        }
    }
}
