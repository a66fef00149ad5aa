/*
 * Drives one recording by binding to ScreenRecordingService. startRecording picks an output path
 * and binds with auto-create. Once connected, it registers the listeners and passes the consent
 * intent and settings to the service. The service reports back through IServiceTaskStatusListener:
 * on start this sets the recording flag, and on end it clears the flag and unbinds. stopRecording
 * only forwards to a connected service, so a call made before the connection arrives does nothing.
 */
package com.priterex.replaykit.internal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.interfaces.IServiceTaskStatusListener;
import com.priterex.replaykit.utils.Helper;

// Binds ScreenRecordingService for a recording and hands it the consent, the output file and the settings
public class ScreenRecorderController implements IServiceTaskStatusListener {

    private static final String TAG = "ScreenRecorderController";

    private Context mContext;
    private IRecordingListener mListener;
    private ScreenRecordingService mService;
    private ServiceConnection mConnection;
    /**
     * Volatile, so a read by isRecording on another thread sees the latest write from the service
     * callbacks.
     */
    private volatile boolean mRecording;

    public ScreenRecorderController(Context context, IRecordingListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void startRecording(final boolean isMicEnabled, final int quality, final float bitrateFactor, final Intent intentData, final boolean prioritiseAppAudio, final String notificationMsg) {
        // The millisecond timestamp gives each recording its own name, e.g. Recording_<millis>.mp4
        // in the recordings folder.
        final String filePath = Helper.getRecordingsFolder(mContext, false) + "/Recording_" + System.currentTimeMillis() + ".mp4";

        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Log.d(TAG, "Screen recording service connected");
                // This cast works only for the in-process binder that ScreenRecordingService
                // returns.
                mService = ((ScreenRecordingService.ScreenRecordingServiceBinder) binder).getService();
                mService.setListeners(mListener, ScreenRecorderController.this);
                // only a granted consent is kept, so its result code is RESULT_OK
                mService.startRecording(Activity.RESULT_OK, intentData, filePath, isMicEnabled, quality, bitrateFactor, prioritiseAppAudio, notificationMsg);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Android calls this when the service's process dies, not on a normal
                // unbindService.
                mService = null;
                mRecording = false;
            }
        };
        // The connection callback arrives later on the main thread, so this method returns before
        // recording has started.
        mContext.bindService(new Intent(mContext, ScreenRecordingService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    public void stopRecording() {
        if (mService != null) {
            mService.stopRecording();
        }
    }

    public boolean isRecording() {
        // Turns true only after the service reports its task started, not when startRecording
        // returns.
        return mRecording;
    }

    @Override
    public void onServiceTaskStarted() {
        mRecording = true;
    }

    @Override
    public void onServiceTaskEnded() {
        mRecording = false;
        // The null check keeps a second end report from unbinding twice, which would throw
        // IllegalArgumentException.
        if (mConnection != null) {
            mContext.unbindService(mConnection);
            mConnection = null;
        }
        mService = null;
    }
}
