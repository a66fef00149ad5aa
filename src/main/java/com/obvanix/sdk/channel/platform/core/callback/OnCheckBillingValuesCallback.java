/*
 * Declares a single callback, onFinish, that takes no arguments and returns nothing.
 */
package com.obvanix.sdk.channel.platform.core.callback;

public interface OnCheckBillingValuesCallback {
    void onFinish();
}
