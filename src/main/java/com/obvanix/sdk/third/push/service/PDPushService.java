/*
 * Delivers stored notifications from a started service that checks the store every 30 seconds and
 * keeps an exact wake alarm set ahead of the next item. onCreate builds the resolver helper and
 * then starts the timer. Each tick runs handleNotify, which hands due items to Contents.addNotify,
 * and then handleAwake, which sets an RTC_WAKEUP alarm one minute before the next item's time that
 * broadcasts GRAY_WAKE_ACTION. onStartCommand also re-arms that alarm, so handleAwake runs both on
 * the timer thread and on the main thread, sharing mContentResolver.
 */
package com.obvanix.sdk.third.push.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.receiver.PDPushReceiver;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PDPushService extends Service {
    /**
     * One Timer thread per service instance; once cancelled in onDestroy it cannot be scheduled
     * again.
     */
    private final Timer timer = new Timer();
    /**
     * Runs on the Timer's background thread, not the main thread.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            PushLog.d("Runnable handle push ->start");
            handleNotify();
            handleAwake();
            PushLog.d("Runnable handle push ->end");
        }
    };

    private Context mContext;

    /**
     * Must exist before the first timer run, which is why onCreate creates it before calling
     * schedule.
     */
    PDPushResolverHelper mContentResolver;


    /**
     * Reusing this code with the same action makes every handleAwake call match one PendingIntent,
     * so each new alarm replaces the previous one instead of adding another.
     */
    public static final int WAKE_REQUEST_CODE = 180531;
    private static final int PUSH_CHECKTIME_INTERVAL = 30 * 1000;
    private static final int ALARM_INTERVAL = 5 * 60 * 1000;
    /**
     * Lead time of 60,000 ms subtracted from an item's time to get the alarm trigger.
     */
    private static final int NEED_PUSH_BEFORE_TIME = 1 * 60 * 1000;
    private static final int GRAY_SERVICE_ID = -19900810;


    @Override
    public void onCreate() {
        super.onCreate();

        PushLog.d("PDPushService -> onCreate");
        mContext = this;
        mContentResolver = new PDPushResolverHelper(mContext);
        PushLog.d("PDpush serivce timer  -> start");
        // A delay of 0 runs the first check at once, then repeats every 30,000 ms with fixed
        // delay.
        timer.schedule(task, 0, PUSH_CHECKTIME_INTERVAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.d("PDPushService->onStartCommand");

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Notification notification = new Notification();
            startForeground(GRAY_SERVICE_ID, notification);
        }
        handleAwake();
        // START_STICKY asks the system to recreate the service after it is killed; the intent may
        // then be null, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        PushLog.e("PDPushService onDestroy ->start");
        // Stops the timer thread so no further checks run after the service is destroyed.
        timer.cancel();
        super.onDestroy();
        PushLog.e("PDPushService onDestroy ->end");
    }

    private void handleNotify() {
        long currentTime = System.currentTimeMillis();
        // The window is symmetric around now, from now minus NEED_PUSH_TIME to now plus
        // NEED_PUSH_TIME, so items slightly early or late are both caught.
        List<PDPushDAO> datas = mContentResolver.queryNeedPushNotify(currentTime - Contents.NEED_PUSH_TIME, currentTime + Contents.NEED_PUSH_TIME);
        for (int i = 0; i < datas.size(); i++) {
            PDPushDAO item = datas.get(i);
            PushLog.d(String.format("handleNotify 找到推送的消息[%s],内容为[%s]", PushHelper.getTimeToString(item.getTime()), item.getTitle()));
            // Only the first returned item's time is passed to deleteOutTimeNotify, once per tick,
            // while every item is still handed to Contents.addNotify.
            if (i == 0) {
                PushLog.d(String.format("删除的时间点消息[%s],内容为[%s]", PushHelper.getTimeToString(item.getTime()), item.getTitle()));
                mContentResolver.deleteOutTimeNotify(item.getTime());
            }
            Contents.addNotify(mContext, item, mContentResolver);
        }
    }

    private void handleAwake() {
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(PDPushReceiver.GRAY_WAKE_ACTION);

        // From API 27 the broadcast is limited to this app's package.
        if (android.os.Build.VERSION.SDK_INT > 26) {
            intent.setPackage(mContext.getPackageName());
        }

        // FLAG_UPDATE_CURRENT keeps one matching PendingIntent up to date, and FLAG_IMMUTABLE
        // prevents the receiving side from changing the intent.
        PendingIntent operation = PendingIntent.getBroadcast(mContext, WAKE_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        /**
         * 1、找到下一个需要推送的消息时间点，如果没有，则不进行后面的处理。
         * 2、唤醒服务在通知时间点提前1分钟触发。
         */
        Long currentTime = System.currentTimeMillis();
        PDPushDAO pdPushDAO = mContentResolver.getNextPushNotify(currentTime);
        // With no upcoming item no alarm is set, and an alarm set earlier is not cancelled here.
        if (pdPushDAO == null) {
            PushLog.d("handleAwake find 没有添加过本地推送，不会唤醒");
            return;
        }

        // Scheduling errors, such as a SecurityException when exact alarms are not permitted, are
        // logged so the service keeps running.
        try {
            PushLog.d("找到需要推送的消息，推送時間為["+PushHelper.getTimeToString(pdPushDAO.getTime())+"]");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // An item at 12:00:00 triggers the wake broadcast at 11:59:00, and a trigger time
                // already in the past fires right away.
                mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, pdPushDAO.getTime() - NEED_PUSH_BEFORE_TIME, operation);
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP, pdPushDAO.getTime() - NEED_PUSH_BEFORE_TIME, operation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.e("handleAwake error=" + e.getMessage());
            PushLog.e(e);
        }
    }

    /**
     * Enters the foreground with the shared GRAY_SERVICE_ID and an empty Notification, then stops
     * itself within the same onStartCommand call.
     */
    public static class GrayInnerService extends Service {
        @Override
        public void onCreate() {
            PushLog.d("InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            PushLog.d(" InnerService -> onStartCommand");
            Notification notification = new Notification();
            startForeground(GRAY_SERVICE_ID, notification);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported, and any bind attempt throws.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            PushLog.d("InnerService -> onDestroy");
            super.onDestroy();
        }
    }

}
