/*
 * Stand-in for Firebase Remote Config (firebase-config), which cannot be had here. Only the members the SDK
 * calls. {@link #server} stands for the values set in the Firebase console (empty unless a test puts some);
 * fetchAndActivate copies them into the active values that getAll returns.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    public final Map<String, String> server = new ConcurrentHashMap<>();
    private final Map<String, FirebaseRemoteConfigValue> mActive = new HashMap<>();
    public FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
        return new Task<Void>(null, null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        boolean changed = false;
        for (Map.Entry<String, String> e : server.entrySet()) {
            FirebaseRemoteConfigValue old = mActive.get(e.getKey());
            if (old == null || !old.asString().equals(e.getValue())) {
                mActive.put(e.getKey(), new FirebaseRemoteConfigValue(e.getValue()));
                changed = true;
            }
        }
        return new Task<Boolean>(changed, null);
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(mActive);
    }
}
