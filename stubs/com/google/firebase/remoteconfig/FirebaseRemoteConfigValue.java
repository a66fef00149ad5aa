/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (firebase-config): one active value.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String mValue;

    FirebaseRemoteConfigValue(String value) {
        mValue = value;
    }

    public String asString() {
        return mValue;
    }
}
