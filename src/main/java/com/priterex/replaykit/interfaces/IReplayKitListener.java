/*
 * Receives replay-kit events: initialisation, recording start, stop, file path and failure,
 * preview saving and finished preparation.
 */
package com.priterex.replaykit.interfaces;

public interface IReplayKitListener {
    void onInitialiseSuccess();
    void onInitialiseFailed(String error);
    void onRecordingStarted();
    void onRecordingStopped();
    void onRecordingAvailable(String path);
    void onRecordingFailed(String error);
    void onPreviewSaveSuccess();
    void onPreviewSaveFailed(String error);
    void onPrepareRecordingSuccess();
}
