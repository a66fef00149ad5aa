/*
 * Stand-in for the Facebook Android SDK's com.facebook.internal.CallbackManagerImpl (the SDK cannot be had
 * here): the CallbackManager that LoginManager and ShareDialog register their result handlers with.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public class CallbackManagerImpl implements CallbackManager {

    /** Request codes of the Facebook screens, as the SDK's own. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        // Unregistered codes give false; the SDK also tries its static callbacks.
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
