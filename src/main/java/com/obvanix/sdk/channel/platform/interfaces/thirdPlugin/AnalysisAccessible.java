/*
 * Single-method hook that receives an integer event code with an untyped payload.
 */
package com.obvanix.sdk.channel.platform.interfaces.thirdPlugin;

public interface AnalysisAccessible {
    void onCallAnysis(int event, Object o);
}
