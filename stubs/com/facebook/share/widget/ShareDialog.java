/*
 * Stand-in for the Facebook share SDK's com.facebook.share.widget.ShareDialog (cannot be had here).
 * A link can always be shared (the SDK falls back to its web dialog); a photo needs the Facebook app
 * (com.facebook.katana), as in the SDK. show() opens the Facebook screen (the stand-in FacebookActivity)
 * for a result with the registered request code; the result, handed to the CallbackManager, reaches the
 * callback: a post id on success, cancel when the screen is left without posting. Without the app a
 * photo share reports an error to the callback at once.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public enum Mode { AUTOMATIC, NATIVE, WEB, FEED }

    private final Activity activity;
    private int requestCode;
    private FacebookCallback callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback callback, int requestCode) {
        this.requestCode = requestCode;
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(data.getStringExtra("post_id"));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Share failed"));
                }
                return true;
            }
        });
    }

    public boolean canShow(Object content, Mode mode) {
        return content instanceof ShareLinkContent && mode != Mode.NATIVE || facebookAppInstalled();
    }

    public void show(Object content) {
        show(content, Mode.AUTOMATIC);
    }

    public void show(Object content, Mode mode) {
        if (!canShow(content, mode)) {
            if (callback != null) {
                callback.onError(new FacebookException("Unable to show the provided content: the Facebook app is not installed"));
            }
            return;
        }
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_SHARE), requestCode);
    }

    private boolean facebookAppInstalled() {
        try {
            activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
