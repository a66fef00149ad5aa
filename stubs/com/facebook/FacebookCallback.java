/*
 * Stand-in for the Facebook Android SDK's com.facebook.FacebookCallback (the SDK cannot be had here).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
