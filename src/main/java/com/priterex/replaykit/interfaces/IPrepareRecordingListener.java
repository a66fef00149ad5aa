/*
 * Reports whether preparing a recording succeeded, or why it failed.
 */
package com.priterex.replaykit.interfaces;

public interface IPrepareRecordingListener {
    void onPrepareSuccess();
    void onPrepareFailed(String reason);
}
