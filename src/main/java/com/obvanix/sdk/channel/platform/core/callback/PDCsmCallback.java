/*
 * Declares one callback, onRevOfflineMessages, whose boolean result is handed back to its caller.
 */
package com.obvanix.sdk.channel.platform.core.callback;

public interface PDCsmCallback {
    boolean onRevOfflineMessages();
}
