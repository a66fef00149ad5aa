/*
 * Gets screen capture consent through a fragment with no UI. When created, it launches the system
 * consent screen. On the result, it removes itself and passes the granted intent to its listener,
 * or a reason string when the user refused or no intent came back. The listener must be set before
 * the result arrives; if none is set, the result is dropped.
 */
package com.priterex.replaykit.internal;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.priterex.replaykit.interfaces.IScreenRecorderPermissionRequestCallback;

// Asks the system for the screen capture (MediaProjection) consent; the granted result intent starts the projection later
public class ScreenRecorderPermissionFragment extends Fragment {

    private static final int SCREEN_RECORDING_REQUEST_CODE = 1002;

    private IScreenRecorderPermissionRequestCallback mListener;

    public void setListener(IScreenRecorderPermissionRequestCallback listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is non-null in onCreate because the fragment is already attached;
        // MEDIA_PROJECTION_SERVICE needs API 21.
        MediaProjectionManager projectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(projectionManager.createScreenCaptureIntent(), SCREEN_RECORDING_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SCREEN_RECORDING_REQUEST_CODE) {
            return;
        }
        // Removed before the listener check, so the fragment detaches even when no one is
        // listening.
        getFragmentManager().beginTransaction().remove(this).commit();

        if (mListener == null) {
            return;
        }
        // A result of RESULT_OK with a null intent is treated as a denial, since the projection
        // cannot start without the intent.
        if (resultCode == Activity.RESULT_OK && data != null) {
            mListener.onScreenRecordingPermissionGranted(data);
        } else {
            mListener.onScreenRecordingPermissionDenied("SCREEN_RECORDING_PERMISSION_UNAVAILABLE");
        }
    }
}
