/*
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability (play-services-base,
 * which cannot be had here). The stand-in Play services are present on this device: availability answers
 * ConnectionResult.SUCCESS; the error dialog for any other code is an alert naming it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return false;
        }
        new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).show();
        return true;
    }
}
