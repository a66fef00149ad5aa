/*
 * Reports screen capture consent: the granted result intent, or a reason string.
 */
package com.priterex.replaykit.interfaces;

import android.content.Intent;

public interface IScreenRecorderPermissionRequestCallback {
    void onScreenRecordingPermissionGranted(Intent intentData);
    void onScreenRecordingPermissionDenied(String reason);
}
