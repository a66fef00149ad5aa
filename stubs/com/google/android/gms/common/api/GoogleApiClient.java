/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (play-services-base),
 * which cannot be had here. The SDK's saved-accounts screen implements its connection-failure listener.
 */
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
