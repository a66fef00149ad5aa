/*
 * Relays each recording event to Unity by sending a message named after the event to the scene
 * object ReplayKitInternal, always with a string argument. Events without data send an empty
 * string, and null errors or paths are replaced by placeholder text, so Unity never receives null.
 */
package com.priterex.replaykit;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.priterex.replaykit.interfaces.IReplayKitListener;

public class UnityReplayKitListener implements IReplayKitListener {

    final private String TAG = "UnityReplayKitListener";
    /**
     * UnitySendMessage delivers messages only to a GameObject with exactly this name.
     */
    final static String NativeGameObjectName = "ReplayKitInternal";

    // Preview
    public void onPreviewOpened() {
        SendMessage("OnReplayKitPreviewOpened", "");
    }

    public void onPreviewClosed() {
        SendMessage("OnReplayKitPreviewClosed", "");
    }

    public void onPreviewShared(boolean success) {
        // The flag goes over as the text true or false, because UnitySendMessage carries only
        // strings.
        SendMessage("OnReplayKitPreviewShared", success?"true":"false");
    }

    //Lifecycle calls
    public void onInitialiseSuccess(){
        SendMessage("OnReplayKitInitialiseSuccess", "");
    }

    public void onInitialiseFailed(String error){
        SendMessage("OnReplayKitInitialiseFailed", error == null ? "" : error);
    }

    public void onRecordingStarted() {
        SendMessage("OnReplayKitRecordingStarted","");
    }

    public void onRecordingAvailable(String path) {
        SendMessage("OnReplayKitRecordingAvailable", path == null ? "Unknown Path" : path);
    }

    public void onRecordingStopped(){
        SendMessage("OnReplayKitRecordingStopped", "");
    }

    public void onRecordingFailed(String error) {
        SendMessage("OnReplayKitRecordingFailed", error == null ? "Unknown Error" : error);
    }

    public void onPreviewSaveSuccess() {
        SendMessage("OnReplayKitPreviewSaveSuccess","");
    }

    public void onPreviewSaveFailed(String error) {
        SendMessage("OnReplayKitPreviewSaveFailed", error == null ? "Unknown Error" : error);
    }

    public void onPrepareRecordingSuccess() {
        SendMessage("OnPrepareRecordingSuccess", "");
    }


    //--------- private helper functions

    private void SendMessage(String message, String data){
        // Logs each message before handing it to UnitySendMessage, which calls the method of that
        // name on the target object.
        Log.d(TAG, "[Method : " + message + "] [Message : " + data + "]");
        UnityPlayer.UnitySendMessage(NativeGameObjectName, message, data);
    }
}
