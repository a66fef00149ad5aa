/*
 * Argument-free callback that signals whether a login check passed or failed.
 */
package com.obvanix.utils.CallBack;

public interface OnLoginCheckCallback {
    void onSuccess();

    void onFailed();
}
