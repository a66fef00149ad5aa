package com.obvanix.sdk.third.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDPushServicePlugin;
import com.obvanix.sdk.third.push.service.PDPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** J26: local notifications added and cleared the way GameAccessImpl calls PDPushServicePlugin, posted by PDPushService. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri uri = Uri.parse("content://" + app.getPackageName() + ".AUTH_PDPUSH");

    private static Bundle push(String title, Calendar at) {
        Bundle b = new Bundle();
        b.putString("Title", title);
        b.putString("Content", title + " content");
        b.putString("Date", new SimpleDateFormat("yyyyMMdd").format(at.getTime()));
        b.putString("Hour", String.valueOf(at.get(Calendar.HOUR_OF_DAY)));
        b.putString("Min", String.valueOf(at.get(Calendar.MINUTE)));
        return b;
    }

    private static Calendar minutesAhead(int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutes);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private int rows() {
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void addedPushIsStoredPostedWhenDueAndItsTapOpensTheGame() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        PDPushServicePlugin.onPushclearLocalNotifications(act);
        PDPushServicePlugin.onPushaddLocalNotification(act, push("soon", minutesAhead(1)));
        Calendar tomorrow = minutesAhead(24 * 60);
        PDPushServicePlugin.onPushaddLocalNotification(act, push("tomorrow", tomorrow));
        PDPushServicePlugin.onPushaddLocalNotification(act, push("past", minutesAhead(-5)));
        assertEquals(2, rows());

        // the service's timer posts what is due within a minute and sets the wake alarm a minute before the next one
        Robolectric.buildService(PDPushService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        for (int i = 0; i < 100 && posted.isEmpty(); i++) {
            Thread.sleep(100);
            posted = shadowOf(nm).getAllNotifications();
        }
        assertEquals(1, posted.size());
        assertEquals("soon", shadowOf(posted.get(0)).getContentTitle());
        assertEquals(1, rows());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(tomorrow.getTimeInMillis() - 60 * 1000, alarm.getTriggerAtMs());

        // a tap broadcasts to PDPushReceiver, which clears the notifications and opens the game
        posted.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), started.getComponent());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        PDPushServicePlugin.onPushclearLocalNotifications(act);
        assertEquals(0, rows());
    }
}
