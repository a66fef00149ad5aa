/*
 * Handles two broadcast actions. The wake action starts PDPushService, but only below Android O.
 * The notice action comes from tapping a notification built in Contents. It clears every
 * notification from this app and brings the app's launcher activity to the front.
 */
package com.obvanix.sdk.third.push.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.sdk.third.push.utils.PushLog;

public class PDPushReceiver extends BroadcastReceiver {
    public static final String GRAY_WAKE_ACTION = "com.obvanix.wake.gray";
    public static final String NOTICE_WAKE_ACTION = "com.obvanix.notice.action";
    private static final int WAKE_SERVICE_ID = -101419;

    @Override
    public void onReceive(Context context, Intent intent) {


        PushLog.d("PDPushReceiver get onReceive,intent [" + intent.getAction() + "]");
        // Because default sits directly above the wake case, any other action falls through and is
        // treated as a wake.
        switch (intent.getAction()) {
            default:
            case GRAY_WAKE_ACTION: {
                PushLog.i("wake !! wake !! ");
                // From API 26, starting a background service this way can throw, so the receiver
                // only logs and returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PushLog.i("now api :" + Build.VERSION.SDK_INT + "don't create service");
                    return;
                }
                context.startService(new Intent(context, PDPushService.class));
                break;
            }

            case NOTICE_WAKE_ACTION:
                PushLog.d("get notice, handle app");
                clearNotify(context);
                handleUpApp(context);
                break;
        }

    }

    private void clearNotify(Context context)
    {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes all of this app's notifications, not only the one that was tapped.
            nm.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.e("clearNotify error");
        }
    }

    private void handleUpApp(Context ctx) {
        Intent toLaunch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a non-Activity
        // context.
        toLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ctx.getApplicationContext().startActivity(toLaunch);
    }

}
