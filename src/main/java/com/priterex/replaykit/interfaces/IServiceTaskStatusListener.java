/*
 * Lets a service tell its owner that its task started or ended.
 */
package com.priterex.replaykit.interfaces;

public interface IServiceTaskStatusListener {
    void onServiceTaskStarted();
    void onServiceTaskEnded();
}
