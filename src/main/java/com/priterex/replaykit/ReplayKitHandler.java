/*
 * Drives screen recording for a Unity game on Android as a lazily created singleton that forwards
 * each outcome to one listener, by default the Unity bridge. Recording first passes a prepare
 * step: runtime permissions (the microphone only when enabled) are requested, then the
 * screen-capture consent fragment, whose result Intent is cached and reused as a clone on later
 * recordings. Prepare callbacks are queued so that overlapping prepare or start calls share one
 * permission flow. The controller reports back through the IRecordingListener methods, and
 * onRecordingAvailable stores the path that preview, discard, save-to-gallery and share then work
 * on.
 */
package com.priterex.replaykit;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.priterex.replaykit.interfaces.IPermissionRequestCallback;
import com.priterex.replaykit.interfaces.IPrepareRecordingListener;
import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.interfaces.IReplayKitListener;
import com.priterex.replaykit.interfaces.IScreenRecorderPermissionRequestCallback;
import com.priterex.replaykit.internal.PermissionRequestFragment;
import com.priterex.replaykit.internal.ScreenRecorderController;
import com.priterex.replaykit.internal.ScreenRecorderPermissionFragment;
import com.priterex.replaykit.utils.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ReplayKitHandler implements IRecordingListener {

    /**
     * Created on the first getInstance call and then kept; the null check there has no locking.
     */
    private static ReplayKitHandler INSTANCE;
    private static String TAG = "ReplayKitHandler";
    private IReplayKitListener mListener;
    private Context mContext;
    private ScreenRecorderController screenRecorderController;
    /**
     * Path of the last finished recording: set by onRecordingAvailable and cleared by
     * onRecordingFailed and discardRecording. Null means there is nothing to preview, save or
     * share.
     */
    private String mRecordingPath;
    private boolean mMicrophoneEnabled;
    /**
     * Handed to the controller on each start as its app-audio priority flag.
     */
    private boolean mPrioritiseAppAudioWhenUsingMicrophone;
    private String mRecordingServiceMessage;
    private ScreenRecorderPermissionFragment screenRecorderPermissionFragment;
    /**
     * Screen-capture consent result. Once it is non-null, later requests get a clone of it instead
     * of seeing the consent fragment again.
     */
    private Intent screenRecordingPermissionIntentData;
    /**
     * Callbacks waiting on the current prepare flow. Only the call that adds the first entry
     * starts the flow, and all entries are notified together and then cleared.
     */
    private ArrayList<IPrepareRecordingListener> prepareListeners = new ArrayList<>();
    /**
     * True from the moment startRecording begins preparing until that prepare succeeds or fails,
     * so a second start in that window is ignored.
     */
    private boolean startRecordingRequestProcessing;

    /**
     * Binds to Unity's current activity, which must already exist. Installs the Unity bridge
     * listener and registers itself with the controller as its recording listener.
     */
    private ReplayKitHandler() {
        mContext = UnityPlayer.currentActivity;
        setListener(new UnityReplayKitListener());
        screenRecorderController = new ScreenRecorderController(mContext, this);
    }

    public static ReplayKitHandler getInstance() {
        if(INSTANCE == null)
            INSTANCE = new ReplayKitHandler();

        return INSTANCE;
    }

    public void setListener (IReplayKitListener listener) {
        mListener = listener;
    }

    /**
     * There is nothing to set up, so success is reported at once.
     */
    public void initialise () {
        onInitialiseSuccess();
    }

    public void setIsAppAudioPriorityOverMicrophone (boolean success) {
        mPrioritiseAppAudioWhenUsingMicrophone = success;
    }

    public boolean isRecordingApiAvailable(){
        // ScreenRecorder API available only from Lollipop onwards
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    public void setMicrophoneStatus(boolean enabled) {
        mMicrophoneEnabled = enabled;
    }

    public void setRecordingUIVisibility(boolean visible){
        Log.e(TAG, "Not yet implemented on Android");
    }

    public boolean showCameraPreviewAt(int anchor, int offset){
        return false;
    }

    public void hideCameraPreview(){
    }

    /**
     * Runs the prepare flow on its own. Success reaches the listener as prepare success, while
     * failure goes out as a recording failure, which also clears the stored path.
     */
    public void prepareRecording(){
        prepareRecordingInternal(new IPrepareRecordingListener() {
            @Override
            public void onPrepareSuccess() {
                Log.d(TAG, "Prepare recording successful");
                onPrepareRecordingSuccess();
            }

            @Override
            public void onPrepareFailed(String reason) {
                Log.e(TAG, "Prepare recording failed with error : " + reason);
                onRecordingFailed(reason);
            }
        });
    }

    private void prepareRecordingInternal(IPrepareRecordingListener listener){
        // Example: if startRecording runs while a prepareRecording flow is waiting for consent,
        // its listener becomes the second entry and this call returns, so both listeners get the
        // result of the one running flow.
        prepareListeners.add(listener);
        // guard for multiple prepare listeners addition
        if(prepareListeners.size() >= 2){
            return;
        }

        // Captured here so the denial message checks the same microphone setting the permissions
        // were chosen for, even if setMicrophoneStatus changes in the meantime.
        final boolean microphoneEnabled = mMicrophoneEnabled;
        // Empty when the microphone is off, because screen capture is granted through the consent
        // fragment rather than a runtime permission.
        ArrayList<String> requiredPermissions = getRequiredPermissions(microphoneEnabled);
        // Deletes any earlier recording on a separate thread while the permissions are being
        // requested.
        discardRecordingAsync();
        PermissionRequestFragment.requestPermissions(mContext, requiredPermissions, new IPermissionRequestCallback() {
            @Override
            public void onPermissionGrant() {
                ReplayKitHandler.this.requestScreenRecordingPermissionFragment(new IScreenRecorderPermissionRequestCallback() {
                    @Override
                    public void onScreenRecordingPermissionGranted(Intent intentData) {
                        screenRecordingPermissionIntentData = intentData;
                        // A null reason tells every queued listener that prepare succeeded.
                        notifyPrepareRecordingListeners(null);
                    }

                    @Override
                    public void onScreenRecordingPermissionDenied(String reason) {
                        notifyPrepareRecordingListeners(reason);
                    }
                });
            }

            @Override
            public void onPermissionDeny() {
                // Gives MICROPHONE_PERMISSION_UNAVAILABLE when the microphone was wanted and is
                // still not granted, otherwise UNKNOWN.
                String reason = ReplayKitHandler.this.getPermissionDeniedForRecordingMessage(microphoneEnabled);
                notifyPrepareRecordingListeners(reason);
            }
        });
    }

    /**
     * Uses the microphone setting from setMicrophoneStatus and the default notification text.
     */
    public void startRecording(int videoBitRate, float videoFrameRate){
        startRecording(mMicrophoneEnabled, videoBitRate, videoFrameRate, "Recording is in progress");
    }

    public void startRecording(boolean enableMic, int videoBitRate, float videoFrameRate){
        startRecording(enableMic, videoBitRate, videoFrameRate, "Recording is in progress");
    }

    /**
     * Prepares first (permissions and consent), then asks the controller to record with these
     * settings. The notification text is also kept in mRecordingServiceMessage.
     */
    public void startRecording(final boolean enableMic, final int videoBitRate, final float videoFrameRate, final String notificationMsg){
        // Returns without any callback while a recording runs or an earlier start is still
        // preparing.
        if(isRecording() || startRecordingRequestProcessing){
            Log.d(TAG, "Already recording in progress!");
            return;
        }

        if(!startRecordingRequestProcessing){
            startRecordingRequestProcessing = true;
        }

        prepareRecordingInternal(new IPrepareRecordingListener() {
            @Override
            public void onPrepareSuccess() {
                Log.d(TAG, "[Start Recording] onPrepareSuccess");
                // Cleared before starting so that later start calls are accepted again, with
                // isRecording guarding once the controller is running.
                startRecordingRequestProcessing = false;
                startRecordingInternal(enableMic, videoBitRate, videoFrameRate, notificationMsg);
            }

            @Override
            public void onPrepareFailed(String reason) {
                Log.e(TAG, "Failed while preparing for recording : " + reason);
                startRecordingRequestProcessing = false;
                onRecordingFailed(reason);
            }
        });
    }

    /**
     * A null or empty reason counts as success, and any other text is passed as the failure reason
     * to each queued listener.
     */
    private void notifyPrepareRecordingListeners(String reason){
        if(prepareListeners.size() > 0){
            for(IPrepareRecordingListener listener : prepareListeners){
                if(reason == null || reason == ""){
                    listener.onPrepareSuccess();
                }else{
                    listener.onPrepareFailed(reason);
                }
            }
        }

        // Emptying the list lets the next prepareRecordingInternal call start a new flow, since a
        // flow only starts when its listener is the sole entry.
        prepareListeners.clear();
    }

    private void startRecordingInternal(boolean enableMic, int videoBitRate, float videoFrameRate, final String notificationMsg){
        Log.d(TAG,"Start Recording");
        // Passes the consent Intent cached during prepare to the controller. Below Lollipop,
        // API_UNAVAILABLE is reported instead.
        if(isRecordingApiAvailable()){
            mRecordingServiceMessage = notificationMsg;
            screenRecorderController.startRecording(enableMic, videoBitRate, videoFrameRate, screenRecordingPermissionIntentData, mPrioritiseAppAudioWhenUsingMicrophone, notificationMsg);
        } else {
            onRecordingFailed("API_UNAVAILABLE");
        }
    }

    public void stopRecording(){
        Log.d(TAG, "Stop Recording");
        if(isRecordingApiAvailable()){
            if(screenRecorderController != null){
                screenRecorderController.stopRecording();
            }
        } else {
            // Below Lollipop, API_UNAVAILABLE goes straight to the listener, without clearing the
            // stored path as onRecordingFailed would.
            if ( mListener != null ) {
                mListener.onRecordingFailed("API_UNAVAILABLE");
            }
        }
    }

    public boolean isRecording() {
        if (screenRecorderController != null) {
            return screenRecorderController.isRecording();
        }
        return false;
    }

    /**
     * True once a recording has been reported and has not since been discarded or replaced by a
     * failure.
     */
    public boolean isPreviewAvailable(){
        return (mRecordingPath != null);
    }

    /**
     * Opens the recording in an external video viewer through a FileProvider content URI with a
     * read grant, so the viewer can read the file. Returns true once the launch is posted to the
     * UI thread, not once the viewer opens.
     */
    public boolean previewRecording(){
        if(!isRecordingApiAvailable()){
            return false;
        }

        if(mRecordingPath != null){
            final Context context = mContext;
            final File recordingFile = new File(mRecordingPath);
            Uri videoUri = FileProvider.getUriForFile(context,
                    Helper.getFileProviderAuthoityName(context),
                    recordingFile);

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(videoUri, "video/mp4");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("android.intent.extra.finishOnCompletion", false);
            Runnable showPreviewRunnable = new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            };
            // view can be accessed only on main thread
            ((Activity) context).runOnUiThread(showPreviewRunnable);
            return true;
        }else{
            Log.e(TAG, "No recording found!");
            return false;
        }
    }

    /**
     * Returns false when the API is missing or no path is stored. Otherwise it deletes the file
     * and clears the path, returning true even when the delete removed nothing.
     */
    public boolean discardRecording(){
        if (!isRecordingApiAvailable() || mRecordingPath == null) {
            return false;
        }

        final File fileToDelete = new File(mRecordingPath);

        // Root of the external storage
        String externalRootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        // file is created in external memory, ex: /storage/emulated/0/Movies/test.mp4
        if (mRecordingPath.contains(externalRootDirectory)) {
            //Delete the file using helper class
            Helper.deleteFileFromMediaStore(mContext, fileToDelete);
        }else {
            // Paths outside external storage are deleted directly, and a missing file is skipped.
            if (fileToDelete.exists()) {
                fileToDelete.delete(); //if file is done internal storage
            }
        }

        // Cleared whatever the delete did, so isPreviewAvailable reports false afterwards.
        mRecordingPath = null;
        return true;
    }

    public String getRecordingPath() {
        return mRecordingPath;
    }

    /**
     * Starts a new thread on each call and does not wait for it, so the caller never sees
     * discardRecording's result.
     */
    private void discardRecordingAsync() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                discardRecording();
            }
        });
        t.start();
    }

    /**
     * Adds the consent fragment over the activity's content view only when no consent is cached,
     * and the fragment then reports to the callback. With a cached Intent, the callback runs at
     * once with a clone of it.
     */
    private void requestScreenRecordingPermissionFragment(IScreenRecorderPermissionRequestCallback callback) {

        if (screenRecordingPermissionIntentData == null) {
            // show popup
            screenRecorderPermissionFragment = new ScreenRecorderPermissionFragment();
            FragmentTransaction transaction =
                    ((Activity)mContext).getFragmentManager().beginTransaction();
            transaction.add(android.R.id.content, screenRecorderPermissionFragment);
            // The callback is attached before the commit, so the fragment already has it once it
            // is added.
            screenRecorderPermissionFragment.setListener(callback);
            transaction.commit();
        }
        else {
            // stored intent data for future recordings
            if(callback != null){
                callback.onScreenRecordingPermissionGranted((Intent) screenRecordingPermissionIntentData.clone());
            }

        }

    }

    /**
     * This method and the event methods after it forward to the current listener and do nothing
     * when none is set.
     */
    public void onInitialiseSuccess() {
        if(mListener != null){
            mListener.onInitialiseSuccess();
        }
    }

    public void onInitialiseFailed(String error) {
        if(mListener != null){
            mListener.onInitialiseFailed(error);
        }
    }

    public void onRecordingStarted() {
        Log.d(TAG, "On recording started.");
        if(mListener != null){
            mListener.onRecordingStarted();
        }
    }

    public void onRecordingStopped() {
        Log.d(TAG, "On recording stopped.");
        if(mListener != null){
            mListener.onRecordingStopped();
        }
    }

    /**
     * Called by the controller when a file is finished. Storing the path enables preview, save,
     * share and discard.
     */
    public void onRecordingAvailable(String path) {
        Log.d(TAG, "onRecordingAvailable : " + path);
        mRecordingPath = path;
        if(mListener != null){
            mListener.onRecordingAvailable(path);
        }
    }

    /**
     * Every failure, including prepare failures, clears the stored path, so the earlier recording
     * can no longer be previewed.
     */
    public void onRecordingFailed(String error) {
        Log.d(TAG, "onRecordingFailed : " + error);
        mRecordingPath = null;
        if(mListener != null){
            mListener.onRecordingFailed(error);
        }
    }

    public void onPreviewSaveSuccess() {
        Log.d(TAG, "On preview save success");
        if(mListener != null){
            mListener.onPreviewSaveSuccess();
        }
    }

    public void onPreviewSaveFailed(String error) {
        Log.d(TAG, "On preview save failed : " + error);
        if(mListener != null){
            mListener.onPreviewSaveFailed(error);
        }
    }

    public void onPrepareRecordingSuccess(){
        Log.d(TAG, "On prepare recording success");
        if(mListener != null){
            mListener.onPrepareRecordingSuccess();
        }
    }

    /**
     * Copies the recording into the shared gallery under the given title and leaves the original
     * file in place. Reports PREVIEW_UNAVAILABLE when no path is stored.
     */
    public void savePreviewRecordingToGallery(String title) {
        if (mRecordingPath == null || mRecordingPath.equals("")){
            onPreviewSaveFailed("PREVIEW_UNAVAILABLE");
            return;
        }

        //if null or empty use a timestamp instead
        if (title == null || title.equals("")) {
            title = "" + System.currentTimeMillis();
        }

        final Context context = mContext;
        final String updatedFileName = title;

        //Android 29 and above use scoped storage
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q) {
            //Now we can use MediaStore Uri to save the file
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, updatedFileName);
            values.put(MediaStore.Video.Media.DISPLAY_NAME, updatedFileName);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            //display in IS_PENDING mode, clean up after
            values.put(MediaStore.Video.Media.IS_PENDING, 1);
            //save to Movies, save as a video
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/" + Helper.getApplicationName(mContext));
            // Inserts the pending row first; the returned content URI is where the bytes are then
            // written.
            final Uri collection =
                    mContext.getContentResolver().insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            try {
                //copy the video to display
                File file = new File(mRecordingPath);

                FileInputStream inputStream = new FileInputStream(file);
                ParcelFileDescriptor fd = mContext.getContentResolver().openFileDescriptor(collection, "w");
                FileOutputStream fileOutputStream = new FileOutputStream(fd.getFileDescriptor());
                // Copies in 2048-byte chunks. read returns -1 at end of file, which ends the loop,
                // and only the bytes actually read are written, so a final partial chunk is not
                // padded.
                final int bufferSize = 2048;
                byte[] bytesIn = new byte[bufferSize];
                int read;
                while ((read = inputStream.read(bytesIn)) > 0) {
                    fileOutputStream.write(bytesIn, 0, read);
                }
                fileOutputStream.close();
                inputStream.close();
                fd.close();
                onPreviewSaveSuccess();
            } catch (Exception e) {
                // Any exception during the copy is reported as UNKNOWN.
                onPreviewSaveFailed("UNKNOWN");
                e.printStackTrace();
            } finally {
                // Runs on success and on failure alike, resetting IS_PENDING to 0 on the inserted
                // row.
                values.clear();
                //display the video in the library
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                mContext.getContentResolver().update(collection, values, null, null);
            }
        }
        else {
            // Storage permission required for API 28 and below
            Helper.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Need external storage access for saving video to gallery",
                    new IPermissionRequestCallback() {
                        @Override
                        public void onPermissionGrant() {
                            // Copy the recording into the recordings folder under the new file name
                            String dirPath = Helper.getRecordingsFolder(context,true);

                            //Create folder if not exists
                            File dir = new File(dirPath);
                            if (!dir.exists())
                            {
                                dir.mkdirs();
                            }

                            File oldFile = new File(mRecordingPath);
                            File newFile = new File(dirPath + "/" + updatedFileName + ".mp4");
                            Helper.copyFile(oldFile, newFile);
                            //Let Android know to add this media file to its global media database using wrapper
                            Helper.scanMedia(context, newFile.getAbsolutePath());
                            onPreviewSaveSuccess();
                        }


                        // Logs the denial through showMessage and reports
                        // STORAGE_PERMISSION_UNAVAILABLE.
                        public void onPermissionDeny() {
                            showMessage("Need external storage permission for saving video to gallery : STORAGE_PERMISSION_UNAVAILABLE");
                            onPreviewSaveFailed("STORAGE_PERMISSION_UNAVAILABLE");
                        }
                    }
            );
        }
    }

    /**
     * Returns without any callback when no recording is stored; the message and title go unchanged
     * to the helper.
     */
    public void sharePreviewRecording(String mMessage, String mTitle) {
        if (mRecordingPath == null || mRecordingPath.equals("")) {
            return;
        }
        Helper.shareVideo(mContext, mRecordingPath, mMessage, mTitle);
    }

    /**
     * Only writes the message to the log at warning level.
     */
    public void showMessage(String msg) {
        Log.w(TAG, msg);
        final Activity context = (Activity) mContext;
    }

    //------------------------------
    // PRIVATE -
    //----------

    private ArrayList<String> getRequiredPermissions(boolean isMicEnabled){
        ArrayList<String> requiredPermissions = new ArrayList<>();
        if(isMicEnabled){
            requiredPermissions.add(Manifest.permission.RECORD_AUDIO);
        }
        return requiredPermissions;
    }

    private void onPermissionGrantForRecording(final boolean isMicrophoneEnabled, final int videoBitRate, final float videoFrameRate) {
        requestScreenRecordingPermissionFragment(new IScreenRecorderPermissionRequestCallback() {
            @Override
            public void onScreenRecordingPermissionGranted(Intent intentData) {
                // store permission data
                screenRecordingPermissionIntentData = intentData;
            }

            @Override
            public void onScreenRecordingPermissionDenied(String reason) {
                onRecordingFailed(reason);
            }
        });
    }

    /**
     * Chooses the reason for a denied runtime permission: UNKNOWN unless the microphone was
     * requested and is still not granted.
     */
    private String getPermissionDeniedForRecordingMessage(boolean isMicrophoneEnabled) {
        String message = "UNKNOWN";
        if (isMicrophoneEnabled &&
                !Helper.hasPermissions(mContext, Manifest.permission.RECORD_AUDIO)){
            message = "MICROPHONE_PERMISSION_UNAVAILABLE";
        }
        return message;
    }
}
