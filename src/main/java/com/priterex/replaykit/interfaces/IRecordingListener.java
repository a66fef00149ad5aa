/*
 * Reports a recording's start, stop, saved file path or error text.
 */
package com.priterex.replaykit.interfaces;

public interface IRecordingListener {
    void onRecordingStarted();
    void onRecordingStopped();
    void onRecordingAvailable(String path);
    void onRecordingFailed(String error);
}
