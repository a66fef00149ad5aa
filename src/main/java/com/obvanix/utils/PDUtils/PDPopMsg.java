/*
 * Shows short toasts from any thread, and ignores a null context, empty text or resource id 0.
 */
package com.obvanix.utils.PDUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示信息
 */
public class PDPopMsg {

    public static void showMsg(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts must be created on the main looper thread, so calls from other threads are posted
        // to a main-thread Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showMsg(Context context, int resId) {
        if (context == null || resId == 0) {
            return;
        }
        showMsg(context, context.getString(resId));
    }
}
