/*
 * Records the device screen, with optional microphone audio, into an MPEG-4 file by feeding a
 * MediaProjection virtual display into a MediaRecorder surface. A client binds, gets the instance
 * through the binder, sets listeners, then calls startRecording, which builds the projection, a
 * prepared recorder, and the virtual display on a background thread before starting. Stopping by
 * request, on the recorder's maximum-duration info, on a recorder error, or when the projection
 * ends all finish in cleanup. Cleanup releases the recorder, display and projection, leaves the
 * foreground and stops the service. recordingStarted, shared by the start thread, stop thread and
 * main-looper callbacks, decides whether the recorder must be stopped before cleanup.
 */
package com.priterex.replaykit.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.priterex.replaykit.datatypes.RecorderProfile;
import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.interfaces.IServiceTaskStatusListener;
import com.priterex.replaykit.utils.Helper;

import java.io.IOException;

public class ScreenRecordingService extends Service {

    private final String TAG = "ScreenRecordingService";
    private final String NOTIFICATION_CHANNEL_ID = "Screen Recording Service Channel Id";
    private final String NOTIFICATION_CHANNEL_NAME = "Screen Recording Service Channel";
    private final int FOREGROUND_SERVICE_ID = 1;
    private ScreenRecordingServiceBinder mBinder = new ScreenRecordingServiceBinder();

    private String mRecordingPath;
    private String mRecordingNotificationMessage;
    private MediaProjection mMediaProjection;
    private MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;
    private MediaProjectionCallback mMediaProjectionCallback;
    private IRecordingListener mRecordingListener;
    private IServiceTaskStatusListener mServiceTaskStatusListener;

    /**
     * Reset to false at each start and set true only after MediaRecorder.start returns.
     * onRecordingFailed and the projection callback read it to choose between stopping the
     * recorder first or only cleaning up.
     */
    boolean recordingStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // On API 29 and later the service goes foreground with the media-projection type as soon
        // as it is created. mRecordingNotificationMessage is still null here, so the first
        // notification has no title until startRecording posts it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(FOREGROUND_SERVICE_ID, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"Destroying service");
    }

    /**
     * Either listener may be null; every use checks for null. Set them before startRecording so
     * the started, stopped and failed callbacks reach them.
     */
    public void setListeners(IRecordingListener recordingListener, IServiceTaskStatusListener taskStatusListener){
        mRecordingListener = recordingListener;
        mServiceTaskStatusListener = taskStatusListener;
    }

    /**
     * Returns at once; the outcome arrives only through the listeners. quality indexes
     * VideoQualityType.values(), so an index out of range throws inside the task and is reported
     * as a failure.
     */
    public void startRecording(final int resultCode, final Intent captureIntent, final String filePath, final boolean isMicEnabled, final int quality ,final float bitrateFactor, final boolean prioritiseAppAudio, final String recordingNotificationMessage) {
        this.mRecordingNotificationMessage = recordingNotificationMessage;
        // Posts the foreground notification again, now with the caller's message as its title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(FOREGROUND_SERVICE_ID, createNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }

        recordingStarted = false;
        final Context context = this;

        // The order matters: the projection must exist before a virtual display can be created
        // from it. The recorder must be prepared before getSurface gives the surface the display
        // draws into.
        Runnable startTask = new Runnable() {
            @Override
            public void run() {
                try {
                    RecorderProfile recorderProfile = RecorderProfile.getRecorderProfile(context, VideoQualityType.values()[quality], bitrateFactor);
                    setupMediaProjection(resultCode, captureIntent);
                    setupMediaRecorder(recorderProfile, filePath, isMicEnabled, prioritiseAppAudio);
                    setupVirtualDisplay(recorderProfile.width, recorderProfile.height, Helper.getDensityDpi(context));
                    startRecording();

                    if (mServiceTaskStatusListener != null){
                        mServiceTaskStatusListener.onServiceTaskStarted();
                    }

                } catch (Exception e) {
                    // Any exception, including one thrown by onServiceTaskStarted after recording
                    // began, ends here. recordingStarted decides whether the recorder is stopped
                    // before cleanup.
                    Log.e(TAG, "Exception : " + e);
                    e.printStackTrace();
                    onRecordingFailed("UNKNOWN");
                }
            }     
        };

        Thread thread = new Thread(startTask);
        thread.start();  
    }
        

    private void setupMediaProjection(int resultCode, Intent intent) {
        Log.d(TAG,"Setup media projection");
        mMediaProjectionCallback = new MediaProjectionCallback();
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mMediaProjection = mediaProjectionManager.getMediaProjection(resultCode, intent);
        // The callback runs on the main looper, so onStop arrives on the main thread rather than
        // the start thread.
        mMediaProjection.registerCallback(mMediaProjectionCallback, new Handler(Looper.getMainLooper()));
    }

    private void setupMediaRecorder(RecorderProfile recorderProfile, String filePath, boolean isMicEnabled, boolean prioritiseAppAudio) throws IOException {
        Log.d(TAG,"Setup media recorder");

        // cleanup sets this field to null, so each new session normally gets a fresh recorder.
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }

        mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                Log.e("ScreenRecorderFragment", "onInfo - what : " + what + " extra : " + extra);
                // Reaching the maximum duration goes through the normal stop path, so listeners
                // get stopped and available rather than failed.
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording();
                }
            }
        });

        mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                Log.e("ScreenRecorderFragment", "onError - what : " + what + " extra : " + extra);
                onRecordingFailed("UNKNOWN");
            }
        });

        Helper.makePathValid(filePath);
        mRecordingPath = filePath;
        mMediaRecorder.setOutputFile(mRecordingPath);

        if (isMicEnabled) {
            // With prioritiseAppAudio true the source is DEFAULT, otherwise VOICE_RECOGNITION.
            // Either choice is replaced by UNPROCESSED whenever AudioManager reports that source
            // as supported.
            int audioSource = prioritiseAppAudio ? MediaRecorder.AudioSource.DEFAULT : MediaRecorder.AudioSource.VOICE_RECOGNITION;
            String unprocessedSupport = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getProperty(AudioManager.PROPERTY_SUPPORT_AUDIO_SOURCE_UNPROCESSED);
            if ("true".equals(unprocessedSupport)) {
                audioSource = MediaRecorder.AudioSource.UNPROCESSED;
            }
            // MediaRecorder needs its sources set before setOutputFormat, and the format set
            // before size, encoders and bit rates; this sequence follows that order.
            mMediaRecorder.setAudioSource(audioSource);
        }

        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        try {
            // This fixed 30 fps is replaced by the profile's frame rate further down; a failure
            // here is only printed.
            mMediaRecorder.setVideoFrameRate(30);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Exception while setting framerate : " + e);
        }

        mMediaRecorder.setVideoSize(recorderProfile.width, recorderProfile.height);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        mMediaRecorder.setAudioChannels(2);

        if (isMicEnabled) {
            // The microphone track is AAC at 128 kbps and a 96000 Hz sample rate.
            mMediaRecorder.setAudioEncodingBitRate(128 * 1000);
            mMediaRecorder.setAudioSamplingRate(96 * 1000);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }

        mMediaRecorder.setVideoEncodingBitRate(recorderProfile.videoBitRate);
        mMediaRecorder.setVideoFrameRate(recorderProfile.videoFrameRate);

        // prepare can throw IOException, which reaches the start task's catch and becomes a
        // failure.
        mMediaRecorder.prepare();
    }

    private void setupVirtualDisplay(int width, int height, int densityDpi) {
        // An existing display is kept as it is; cleanup nulls it so the next session creates a new
        // one.
        if(mVirtualDisplay != null){
            return;
        }

        Log.d(TAG,"Setup virtual display");
        // AUTO_MIRROR copies the default display's content at the profile's width and height into
        // the recorder's input surface.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("Screen Recording", width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, mMediaRecorder.getSurface(), null, null);
    }

    private void startRecording() {
        Log.d(TAG,"Start recording");

        // If start throws, recordingStarted stays false, so the failure path only cleans up.
        mMediaRecorder.start();
        recordingStarted = true;

        if (mRecordingListener != null) {
            mRecordingListener.onRecordingStarted();
        }
    }

    public void stopRecording() {
        Log.d(TAG,"Stop recording");
        // Runs on its own thread: it stops the recorder, reports stopped and then available with
        // the path, and then cleans up. Exceptions from the listener are swallowed so cleanup
        // still runs.
        Runnable stopTask = new Runnable() {
            @Override
            public void run() {
                stopRecordingInternal();
                if(mRecordingListener != null){
                    try{
                        mRecordingListener.onRecordingStopped();
                        mRecordingListener.onRecordingAvailable(mRecordingPath);
                    } catch(Exception e){

                    }
                }
                cleanup();
            }
        };

        Thread thread = new Thread(stopTask);
        thread.start();
    } 

    /**
     * The path survives cleanup; it holds the last path given to setupMediaRecorder, or null if
     * none was set.
     */
    public String getRecordedPath() {
        return mRecordingPath;
    }

    private void stopRecordingInternal() {
        if (mMediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded. It
                // is printed here so teardown can continue.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onRecordingFailed(String reason) {
        if(recordingStarted) {
            stopRecordingInternal();
        }

        if (mRecordingListener != null) {
            // The reason string is passed through unchanged.
            mRecordingListener.onRecordingFailed(reason);
        }
        cleanup();
    }

    /**
     * Releases the recorder before the virtual display and the projection. A second call finds the
     * fields null and skips those steps. An exception in the first block skips the rest of it
     * silently, but stopSelf is still tried.
     */
    private void cleanup() {
        Log.d(TAG,"Screen recording cleanup");
        try {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                try { mMediaRecorder.release(); } catch (Exception ex) { }
                mMediaRecorder = null;
            }

            if (mVirtualDisplay != null) {
                try { mVirtualDisplay.release(); } catch (Exception ex) { }
                mVirtualDisplay = null;
            }

            if (mMediaProjection != null) {
                // The callback is unregistered before stop, so stopping the projection here does
                // not re-enter onStop and run cleanup again.
                mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                mMediaProjection.stop();
                mMediaProjection = null;
            }

            if (mServiceTaskStatusListener != null) {
                mServiceTaskStatusListener.onServiceTaskEnded();
            }
            // Passing true also removes the foreground notification.
            stopForeground(true);
        } catch (Exception e) {
        }

        try {
            this.stopSelf();
        } catch (Exception ex) { }

        Log.d(TAG,"Screen recording cleanup end");
    }

    /**
     * NotificationChannel needs API 26; both callers run this only on API 29 and later.
     */
    private Notification createNotification() {
        Notification notification = null;

        NotificationChannel serviceChannel = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN
        );
        serviceChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (manager != null) {
            manager.createNotificationChannel(serviceChannel);

            // The icon is looked up by name among the package's raw resources; getIdentifier
            // returns 0 when no such resource exists.
            int icon_id = getResources().getIdentifier("replaykit_service_icon", "raw", getPackageName());

            Log.d("Icon id : ", "" + icon_id);

            Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setCategory("service")
                    .setSmallIcon(icon_id)
                    .setContentTitle(mRecordingNotificationMessage);

            notification = notificationBuilder.build();
        }

        // Null when no NotificationManager is available.
        return notification;
    }

    /**
     * Fires when the projection is stopped from outside, because cleanup unregisters it before
     * stopping the projection itself. A started recording goes through the normal stop path;
     * otherwise only resources are released.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop(){
            Log.d(TAG,"Media recorder stopped");
            if (recordingStarted) {
                stopRecording();
            } else {
                cleanup();
            }
        }
    }

    public class ScreenRecordingServiceBinder extends Binder {
        /**
         * Gives clients bound in the same process direct access to this service instance.
         */
        public ScreenRecordingService getService() {
            return ScreenRecordingService.this;
        }
    }
}
