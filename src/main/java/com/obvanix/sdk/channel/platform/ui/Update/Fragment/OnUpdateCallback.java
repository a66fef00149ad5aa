/*
 * Two-method callback for reporting the success or failure of an operation.
 */
package com.obvanix.sdk.channel.platform.ui.Update.Fragment;

public interface OnUpdateCallback {
    void onSuccess();

    void onFailed();
}
