/*
 * Stand-in for the Facebook share SDK's com.facebook.share.widget.ShareDialog (cannot be had here).
 * There is no Facebook app or web dialog on this machine: canShow answers false, and show() reports
 * an error to the registered callback, as the real dialog does when it cannot share.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public class ShareDialog {

    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    private FacebookCallback callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback callback, int requestCode) {
        this.callback = callback;
    }

    public boolean canShow(Object content, Mode mode) {
        return false;
    }

    public void show(Object content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(Object content, Mode mode) {
        if (callback != null) {
            callback.onError(new FacebookException("Facebook is not available on this device"));
        }
    }
}
