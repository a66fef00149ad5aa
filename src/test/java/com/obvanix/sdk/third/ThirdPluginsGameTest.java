/*
 * Robolectric tests of the third-party plug-ins as the game drives MainActivity: AppsFlyer and
 * Firebase analytics events, crash reporter setup, Naver Cafe and local notifications with the
 * push token. The libraries are stubs that record what they receive in static fields, and init
 * resets that state together with the SDK's own statics before a new game start. Tests call
 * MainActivity's public methods directly and its private ones through call(). Paid orders need the
 * goods both in the gateway stub and in PlayBillingStore, with the purchase approved beforehand.
 * The notification test reads the push content provider and runs PDPushService by hand.
 */
package com.obvanix.sdk.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayBillingStore;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.naver.glink.android.sdk.Glink;
import com.obvanix.PDUnitySDK.Game;
import com.obvanix.PDUnitySDK.MainActivity;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.third.plugin.ThirdPluginImpl.firebase;
import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.stubserver.GatewayEndpoints;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Local notifications and push token, analytics plug-ins and crash reports, Naver Cafe: as the game drives MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPluginsGameTest {

    /**
     * GAME is what GameStart receives; LEVEL_UP carries role level 12, which appears as
     * AF_Level_12 and level_up_12 in the expected events.
     */
    private static final String GAME = "{\"GameUid\":\"u1001\",\"RoleId\":\"r7\",\"RoleLevel\":\"11\",\"ServerId\":\"s3\",\"GameName\":\"Hero\"}";
    private static final String LEVEL_UP = "{\"GameUid\":\"u1001\",\"RoleId\":\"r7\",\"RoleName\":\"Hero\",\"ServerId\":\"s3\",\"ServerName\":\"S3\",\"RoleLevel\":\"12\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private Game game;

    @Before
    public void init() throws Exception {
        // a fresh process: the plug-ins of an earlier test's init are gone, a pay may start, saved properties are read anew
        GameAccessImpl.canNormalPay = true;
        // Clearing the static preferenceUtils through reflection makes the next use build it anew,
        // so values saved by an earlier test are read again from storage.
        Field sp = PlatformPropertySP.class.getDeclaredField("preferenceUtils");
        sp.setAccessible(true);
        sp.set(null, null);
        // The list may still be null before the first init.
        if (PDThirdPluginManager.getInstance().getThirdPluginlAccessibleArrayList() != null) {
            PDThirdPluginManager.getInstance().getThirdPluginlAccessibleArrayList().clear();
        }
        AppsFlyerLib.getInstance().events.clear();
        AppsFlyerLib.getInstance().values.clear();
        FirebaseAnalytics.getInstance(app).events.clear();
        // Set before Game.start, so the churn check at init records prediction_churn_false as the
        // first Firebase event.
        FirebaseRemoteConfig.getInstance().server.put("prediction_churn", "0");
        PlayBillingStore.reset();
        game = Game.start();
        assertNotNull(game.waitFor("onInitSuccess"));
    }

    @After
    public void stop() {
        game.stop();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /**
     * Matches by name and argument count alone, so private methods such as doSetExtData can be
     * reached; the first match is invoked on the game's activity and its result returned.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method m : MainActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(game.activity, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void analyticsPluginsGetInitGameStartLevelUpAndPaidOrder() throws Exception {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // Key and start flag are set at init, before any GameStart.
        assertEquals("test_appsflyer_key", af.devKey);
        assertTrue(af.started);

        game.activity.GameStart(GAME);
        call("doSetExtData", "RoleLevelUp", LEVEL_UP);
        ((GatewayEndpoints) game.server.store.get("gateway")).addGoods("1002", "gift_1002", "330 gems", 4.99);
        // 4990000 is 4.99 USD in the micro-units Play Billing uses for prices, matching the 4.99
        // the gateway lists.
        PlayBillingStore.addProduct("gift_1002", BillingClient.ProductType.INAPP, 4990000L, "USD");
        // Approving first lets the purchase flow that DoPay starts complete without a user.
        PlayBillingStore.approvePurchase("gift_1002");
        game.activity.DoPay("1002", 1, "330 gems", "gift_1002", 4.99, "cp");
        assertNotNull(game.waitFor("onPaySuccess"));

        // Order matters: start, level, order, then AF_FIRSTPAY before AF_PURCHASE for the first
        // paid order, then the gift price event.
        assertEquals(Arrays.asList("AF_STARTGAME", "AF_Level_12", "AF_ORDER", "AF_FIRSTPAY", "AF_PURCHASE", "giftprice_4.99"), af.events);
        // The third and fifth recorded value maps carry the revenue and currency checked here.
        assertEquals("4.99", af.values.get(2).get("af_revenue"));
        assertEquals("USD", af.values.get(2).get("af_currency"));
        assertEquals("4.99", af.values.get(4).get("af_revenue"));
        assertEquals(Arrays.asList("prediction_churn_false", "startgame", "level_up_12", "create_order", "first_purchase", "finish_order",
                "giftprice_4.99"), FirebaseAnalytics.getInstance(app).events);
    }

    @Test
    public void firebaseCountsRetentionDaysAcrossTheNewYear() throws Exception {
        List<String> events = FirebaseAnalytics.getInstance(app).events;
        // first login a year ago, on the day of the year before today's: not the second day
        Calendar first = Calendar.getInstance();
        first.add(Calendar.YEAR, -1);
        // Today's day of year minus one, one year back: counting by day of year alone would make
        // this look like the second day, so remain_2 must not be sent.
        first.set(Calendar.DAY_OF_YEAR, Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1);
        PlatformPropertySP.SetValueFormSP(game.activity, firebase.FIRSTLOGINTIMEKEY, first.getTimeInMillis());
        game.activity.GameStart(GAME);
        assertFalse(events.contains("remain_2"));

        first = Calendar.getInstance();
        // Exactly one calendar day before today, which is the second day and must send remain_2.
        first.add(Calendar.DAY_OF_MONTH, -1);
        PlatformPropertySP.SetValueFormSP(game.activity, firebase.FIRSTLOGINTIMEKEY, first.getTimeInMillis());
        game.activity.GameStart(GAME);
        assertTrue(events.contains("remain_2"));
    }

    @Test
    public void successivePaidOrdersAreCountedFirstToFifth() throws Exception {
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        game.activity.GameStart(GAME);
        ((GatewayEndpoints) game.server.store.get("gateway")).addGoods("1001", "gift_1001", "60 gems", 0.99);
        PlayBillingStore.addProduct("gift_1001", BillingClient.ProductType.INAPP, 990000L, "USD");
        // Six pays give ordinals up to fifth; the sixth adds only one more AF_PURCHASE.
        for (int n = 1; n <= 6; n++) {
            PlayBillingStore.approvePurchase("gift_1001");
            game.activity.DoPay("1001", 1, "60 gems", "gift_1001", 0.99, "cp");
            // Waits up to 400 rounds of idle plus 20 ms, about 8 s, until the nth AF_PURCHASE is
            // recorded.
            for (int i = 0; i < 400 && Collections.frequency(af.events, "AF_PURCHASE") < n; i++) {
                idle();
            }
            // the SDK takes a new pay 1.6 s after the last one
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        }
        List<String> ordinals = new ArrayList<>(af.events);
        // retainAll keeps only the ordinal events, in the order they were sent.
        ordinals.retainAll(Arrays.asList("AF_FIRSTPAY", "AF_SECONDPURCHASE", "AF_THIRDPURCHASE", "AF_FOURTHPURCHASE", "AF_FIFTHPURCHASE"));
        assertEquals(Arrays.asList("AF_FIRSTPAY", "AF_SECONDPURCHASE", "AF_THIRDPURCHASE", "AF_FOURTHPURCHASE", "AF_FIFTHPURCHASE"), ordinals);
        assertEquals(6, Collections.frequency(af.events, "AF_PURCHASE"));
        List<String> fb = new ArrayList<>(FirebaseAnalytics.getInstance(app).events);
        fb.retainAll(Arrays.asList("first_purchase", "second_purchase", "third_purchase", "fourth_purchase", "fifth_purchase"));
        assertEquals(Arrays.asList("first_purchase", "second_purchase", "third_purchase", "fourth_purchase", "fifth_purchase"), fb);
    }

    @Test
    public void crashReporterStartsWithTheAppAndGetsThePlayerAtGameStart() throws Exception {
        // Both are set when the app starts, before any GameStart.
        assertEquals("test_bugly_appid", CrashReport.appId);
        assertTrue(CrashReport.debug);
        game.activity.GameStart(GAME);
        assertEquals("u1001", CrashReport.userId);
        assertEquals("r7", CrashReport.userData.get("roleId"));
        assertEquals("s3", CrashReport.userData.get("serverId"));
    }

    @Test
    public void naverCafeOpensItsHomeAtGameStart() throws Exception {
        assertEquals(1, Glink.cafeId);
        // The counter is read before GameStart so that exactly one more opening is checked.
        int opened = Glink.homeOpened;
        game.activity.GameStart(GAME);
        assertEquals(opened + 1, Glink.homeOpened);
    }

    private int pushRows() {
        // Counts the stored local pushes through the provider whose authority is the package name
        // plus ".AUTH_PDPUSH".
        Cursor c = app.getContentResolver().query(Uri.parse("content://" + app.getPackageName() + ".AUTH_PDPUSH"), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Seconds and milliseconds are zeroed because doAddLocalPush takes only a yyyyMMdd date, an
     * hour and a minute; the returned millis are compared with the alarm time.
     */
    private long addLocalPush(String title, int minutesAhead) throws Exception {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesAhead);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        call("doAddLocalPush", title, title + " text", new SimpleDateFormat("yyyyMMdd").format(at.getTime()),
                String.valueOf(at.get(Calendar.HOUR_OF_DAY)), String.valueOf(at.get(Calendar.MINUTE)));
        return at.getTimeInMillis();
    }

    @Test
    public void localPushIsStoredPostedWhenDueOpensTheGameAndIsCleared() throws Exception {
        game.activity.GameStart(GAME);
        idle();
        // The token from FirebaseMessaging is handed out with the "#GPDP#" prefix in front.
        assertEquals("#GPDP#" + FirebaseMessaging.getInstance().token, call("getPushToken"));

        // Clearing first keeps pushes from earlier tests out of the row counts.
        call("clearLocalNotifications");
        addLocalPush("soon", 1);
        long tomorrow = addLocalPush("tomorrow", 24 * 60);
        addLocalPush("past", -5);
        // Only "soon" and "tomorrow" are stored; the push five minutes in the past is not.
        assertEquals(2, pushRows());

        // the service's timer posts what is due within a minute and sets the wake alarm a minute before the next one
        Robolectric.buildService(PDPushService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        // the timer's thread posts, then sets the alarm: wait for both
        for (int i = 0; i < 100 && (posted.isEmpty() || alarm == null || alarm.getTriggerAtMs() != tomorrow - 60 * 1000); i++) {
            Thread.sleep(100);
            posted = shadowOf(nm).getAllNotifications();
            alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        }
        assertEquals(1, posted.size());
        assertEquals("soon", shadowOf(posted.get(0)).getContentTitle());
        // The posted push is removed from the store, leaving only "tomorrow".
        assertEquals(1, pushRows());
        assertNotNull(alarm);
        // One minute before tomorrow's push: a push added 1440 minutes ahead gives an alarm 60000
        // ms earlier.
        assertEquals(tomorrow - 60 * 1000, alarm.getTriggerAtMs());

        // a tap broadcasts to PDPushReceiver, which clears the notifications and opens the game
        shadowOf(app).clearNextStartedActivities();
        // Sending the PendingIntent stands in for the user's tap on the notification.
        posted.get(0).contentIntent.send();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        call("clearLocalNotifications");
        // Clearing removes the remaining stored push as well.
        assertEquals(0, pushRows());
    }
}
