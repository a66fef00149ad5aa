/*
 * Stores and clears scheduled local notifications and wires up the receiver and service that later
 * deliver them. init registers a broadcast receiver on the application context for the two wake
 * actions, and initPushServer starts the polling service. doAddLocalPush turns date, hour and
 * minute strings into an epoch time and saves future items through the resolver helper.
 * cancelAllAlarmTimer deletes every stored item through the same helper.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.receiver.PDPushReceiver;
import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

public class PDPushWithFCM {
    public static void init(Context context) {
        PushLog.d("PDPushWithFCM Loacalpush init->start");
        registerReceiver(context);
        PushLog.d("PDPushWithFCM Loacalpush init->end");
    }

    public static void initPushServer(Context context) {
        context.startService(new Intent(context, PDPushService.class));
    }

    private static void registerReceiver(Context context) {
        PDPushReceiver myReceiver = new PDPushReceiver();
        IntentFilter filter = new IntentFilter(PDPushReceiver.GRAY_WAKE_ACTION);
        filter.addAction(PDPushReceiver.NOTICE_WAKE_ACTION);
        // The three-argument overload with an export flag is used from API 33, and
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(myReceiver, filter);
        }

    }

    public static void doAddLocalPush(Activity activity, String Title, String Content, String Date, String Hour, String Min) {
        PushLog.d(String.format("fcm doAddLocalPush titile[%s],Content[%s],Data[%s],Hour[%s],Min[%s]",
                Title, Content, Date, Hour, Min));

        Long LocalTime = PushHelper.StringTimeToLocalTime(Date, Hour, Min);
        long nowTime = System.currentTimeMillis();

        // A zero time from the conversion counts as failure, so nothing is stored.
        if (LocalTime == 0) {
            PushLog.e("推送添加时间转换失败");
            return;
        }

        // Only strictly future times are stored: with now = 1,000,000 and LocalTime = 999,000 the
        // item is only logged as expired.
        if (nowTime < LocalTime) {
            PushLog.d("doAddLocalPush 开始添加推送");
            PDPushDAO pdPushDAO = new PDPushDAO();
            pdPushDAO.setTitle(Title);
            pdPushDAO.setContent(Content);
            pdPushDAO.setTime(LocalTime);

            // The helper is built on the application context, not the activity itself.
            PDPushResolverHelper resolverHelper = new PDPushResolverHelper(activity.getApplicationContext());
            resolverHelper.addNotifyItem(pdPushDAO);
        } else {
            PushLog.d("添加的推送时间已过期" + "local[" + nowTime + "] push_time[" + LocalTime + "]");
        }
    }

    public static void cancelAllAlarmTimer(Context context) {
        PushLog.d("cancelAllAlarmTimer -> start");
        PDPushResolverHelper resolverHelper = new PDPushResolverHelper(context.getApplicationContext());
        resolverHelper.deleteAllNotifys();
        PushLog.d("cancelAllAlarmTimer -> finish");
    }
}
