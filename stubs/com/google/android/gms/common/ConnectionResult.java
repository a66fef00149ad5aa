/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (play-services-base),
 * which cannot be had here: the outcome of a connection to Play services. Only what the SDK names.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
