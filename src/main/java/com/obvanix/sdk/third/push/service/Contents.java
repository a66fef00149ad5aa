/*
 * Shows one stored push item as a system notification, then removes that item through
 * PDPushResolverHelper. Tapping the notification sends NOTICE_WAKE_ACTION to PDPushReceiver, which
 * opens the app. On API 26 and above, a high-importance channel is created before the notification
 * is built.
 */
package com.obvanix.sdk.third.push.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.receiver.PDPushReceiver;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

public class Contents {
    /**
     * One minute in milliseconds (60 × 1000 = 60000).
     */
    public static final int NEED_PUSH_TIME = 60 * 1000;

    public static final String PD_PUSH_JOB_TAG = "pd_push_tag";

    public static void addNotify(Context context, PDPushDAO item, PDPushResolverHelper contentResolver) {
        //点击推送事件
        Intent intent = new Intent(context, PDPushReceiver.class);
        intent.setAction(PDPushReceiver.NOTICE_WAKE_ACTION);

        // The explicit package applies only from API 27, since the check is greater than 26.
        if (android.os.Build.VERSION.SDK_INT > 26) {
            intent.setPackage(context.getPackageName());
        }

        // Every notification uses the same request code and intent, so all of them share one
        // PendingIntent. FLAG_UPDATE_CURRENT reuses that PendingIntent, and FLAG_IMMUTABLE keeps
        // other apps from altering it.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, PDPushService.WAKE_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String notifyContent = item.getContent();
        String notifyTitle = item.getTitle();

        Notification.Builder builder = null;

        if (android.os.Build.VERSION.SDK_INT >= 26) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String CHANNEL_ONE_ID = "obvanix";
            String CHANNEL_ONE_NAME = "fcm_push";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (mNotificationManager != null) {
                // Creating a channel that already exists with the same id is allowed, so this runs
                // for each notification.
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            builder = new Notification.Builder(context, CHANNEL_ONE_ID);
            builder.setSmallIcon(PushHelper.getApplicationIconId(context)).setContentTitle(notifyTitle)
                    .setContentText(notifyContent).setContentIntent(contentIntent).setAutoCancel(true);
        } else {
            builder = new Notification.Builder(context);
            builder.setSmallIcon(PushHelper.getApplicationIconId(context)).setContentTitle(notifyTitle)
                    .setContentText(notifyContent).setContentIntent(contentIntent).setAutoCancel(true);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            Notification notification = null;
            if (android.os.Build.VERSION.SDK_INT >= 16) {
                notification = builder.build();
            }
            // The item's id is the notification id, so a later item with the same id replaces the
            // one on screen. Build or notify errors are caught and logged.
            notificationManager.notify(item.getId(), notification);
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.e("notify error");
        }

        // Runs outside the try, so the item is deleted even when posting the notification failed.
        contentResolver.deleteSelectNotify(item);
    }

}
