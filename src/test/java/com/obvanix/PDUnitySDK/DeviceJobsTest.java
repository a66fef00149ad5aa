/*
 * Robolectric tests that call MainActivity the way the game does and check the JSON each call
 * sends back through UnityPlayer's recorded messages. Each test starts a Game with started(),
 * which waits for onInitSuccess and then clears the messages, so later waits see only new ones;
 * tearDown stops the game. Helpers drain the main looper, press the latest alert dialog's buttons
 * and pull the next started activity, so dialogs and intents can be checked. The tests cover
 * permissions, privacy and EU consent, config and device queries, saving an image, and download
 * calls made without the hot-fix plugin.
 */
package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.sdk.channel.platform.tools.EuCountryUtils;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.mbi.util.SystemUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Locale;

/** Device jobs from MainActivity, as the game calls them: permissions, privacy and EU consent, queries, save image, resource downloads. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Request code the test expects MainActivity to pass to Android's permission request;
     * request() compares it with the last requested permission.
     */
    private static final int GAME_REQUEST = 1987101406;
    /**
     * The running game for the current test. It stays null until started() runs, so tearDown stops
     * only a game that was actually started.
     */
    private Game game;

    @After
    public void tearDown() {
        if (game != null) {
            game.stop();
        }
    }

    private Game started() throws Exception {
        game = Game.start();
        assertNotNull(game.waitFor("onInitSuccess"));
        // Clearing here means a later waitFor cannot pick up messages sent during init.
        UnityPlayer.messages.clear();
        return game;
    }

    /** The next activity MainActivity started of that class or action (the splash may come first), or null. */
    private Intent startedActivity(String classOrAction) {
        Intent intent;
        // Drains the started-activity queue. Intents that don't match by action or by component
        // class name are consumed and dropped, so a later call will not see them.
        while ((intent = shadowOf(game.activity).getNextStartedActivity()) != null) {
            if (classOrAction.equals(intent.getAction())
                    || (intent.getComponent() != null && classOrAction.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        // Returns null when the queue runs out without a match; the GDPR test relies on this to
        // prove the login screen has not been started.
        return null;
    }

    private static void idle() {
        // Runs the main looper's pending tasks, so posted dialog and callback work is done before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int button) {
        // Presses a button on the most recent alert dialog, then idles so the click's posted
        // effects have happened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** The SDK's tips dialog, then Android's request; the player's answer comes back through MainActivity. */
    private JSONObject request(String type, String permission, int answer, boolean rationale) throws Exception {
        // Cleared first so the waitFor at the end sees only this request's answer.
        UnityPlayer.messages.clear();
        // False means the permission was not held yet and the SDK has started asking. The positive
        // click then accepts the SDK's tips dialog, which leads to the system request.
        assertFalse(game.activity.requestPermission(type, type + "-params"));
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(GAME_REQUEST, shadowOf(game.activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{permission}, shadowOf(game.activity).getLastRequestedPermission().requestedPermissions);
        // Rationale true models a first refusal and false a refusal for good. It is set before the
        // result is delivered so it is in place when the answer is handled.
        shadowOf(game.activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Granting on the shadow application makes later checkPermission calls see the
            // permission as held.
            shadowOf(game.activity.getApplication()).grantPermissions(permission);
        }
        // Android answers the request (Activity.dispatchRequestPermissionsResult -> MainActivity.onRequestPermissionsResult)
        Intent asked = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        // The two extras hold one name and one result, matched by index, which is the shape of the
        // platform's permission result.
        shadowOf(game.activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{answer}));
        idle();
        // A grant shows no further dialog, so only a refusal needs a click.
        if (answer != PackageManager.PERMISSION_GRANTED) {
            // denied once: the warning dialog (Cancel); denied for good: the settings dialog (Exit)
            click(DialogInterface.BUTTON_NEGATIVE);
        }
        // Waits for whichever of the two callbacks arrives; both must echo the type and custom
        // params unchanged.
        JSONObject result = game.waitFor("onRequestPermissionSuccess", "onRequestPermissionFailed");
        assertEquals(type, result.getString("permission"));
        assertEquals(type + "-params", result.getString("customparams"));
        return result;
    }

    @Test
    public void j19PermissionsAreAskedCheckedAndSetUp() throws Exception {
        started();
        // 2200 is the success state_code here and 2201 the failure code. Record is refused twice:
        // first with rationale, then without.
        assertEquals(2200, request("camera", Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED, false).getInt("state_code"));
        assertEquals(2201, request("record", Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED, true).getInt("state_code"));
        assertEquals(2201, request("record", Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED, false).getInt("state_code"));

        // held already: success at once, no dialog
        UnityPlayer.messages.clear();
        // The latest dialog is saved so assertSame can prove that no new dialog was shown for an
        // already-held permission.
        Dialog last = ShadowDialog.getLatestDialog();
        assertTrue(game.activity.requestPermission("camera", "again"));
        assertEquals(2200, game.waitFor("onRequestPermissionSuccess").getInt("state_code"));
        assertSame(last, ShadowDialog.getLatestDialog());

        // checkPermission follows the grants above: camera was granted and record was refused. An
        // unknown type reports false rather than failing.
        assertTrue(game.activity.checkPermission("camera", ""));
        assertFalse(game.activity.checkPermission("record", ""));
        assertFalse(game.activity.checkPermission("unknown", ""));

        // Returns 1 while notifications are enabled, and 0 once the notification manager reports
        // them disabled.
        assertEquals(1, game.activity.checkSystemPushFlag());
        NotificationManager nm = (NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals(0, game.activity.checkSystemPushFlag());

        game.activity.openAppSetting();
        // The settings intent must point at this app through a package: URI.
        Intent settings = startedActivity(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:" + game.activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void j20PrivacyConsentIsAskedOnceThenAnsweredAtOnce() throws Exception {
        started();
        // The first call shows the consent dialog because no consent is stored yet.
        game.activity.showPrivacyProtocol();
        idle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Cancel asks whether to leave the game; staying keeps the consent dialog
        consent.findViewById(ResourcesUtil.getId("pd_sdk_btn_cancel")).performClick();
        // Cancel opens a confirmation alert with the privacy tips message. Its negative button
        // keeps the player in the game, so consent is still pending and no success has been sent.
        assertEquals(game.activity.getString(ResourcesUtil.getString("pd_sdk_privacy_protocol_tips_msg")),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(consent.isShowing());
        assertNull(Game.received("onAgreePrivacyProtocolSuccess"));

        // Committing sends 2500 and dismisses the dialog. Consent is then remembered, so the
        // second showPrivacyProtocol answers 2500 at once without reopening the dialog.
        consent.findViewById(ResourcesUtil.getId("pd_sdk_btn_commit")).performClick();
        assertEquals(2500, game.waitFor("onAgreePrivacyProtocolSuccess").getInt("state_code"));
        assertFalse(consent.isShowing());

        UnityPlayer.messages.clear();
        game.activity.showPrivacyProtocol();
        assertEquals(2500, game.waitFor("onAgreePrivacyProtocolSuccess").getInt("state_code"));
        assertFalse(consent.isShowing());
    }

    @Test
    public void j20EuPlayerConsentsToGdprBeforeLogin() throws Exception {
        // A German default locale is set before started(), so the game starts with an EU locale.
        Locale.setDefault(Locale.GERMANY);
        started();
        assertTrue(game.activity.isEuCountry());

        game.activity.Login("");
        idle();
        // Login must open the GDPR web page first. Because startedActivity drops everything up to
        // the GDPR intent, the null check below looks only at later starts.
        Intent gdpr = startedActivity(PlatformBaseWebActivity.class.getName());
        assertNotNull("no GDPR page", gdpr);
        assertNull("login before consent", startedActivity(PDSDKMainActivity.class.getName()));
        // The page is built from the intent MainActivity sent, so the URL it loads reflects what
        // Login asked for.
        PlatformBaseWebActivity page = Robolectric.buildActivity(PlatformBaseWebActivity.class, gdpr).setup().get();
        WebView web = page.findViewById(page.getResources().getIdentifier("pd_question_webView", "id", page.getPackageName()));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("action=EUGDPR"));

        // the page's "agree" (JavaScript pdActv.commit())
        Object js = shadowOf(web).getJavascriptInterface("pdActv");
        // commit is called by reflection on the object the page registered as pdActv, as the
        // page's script would call it. After that the page finishes, the flag "1" is stored and
        // login goes on.
        Method commit = js.getClass().getMethod("commit");
        commit.invoke(js);
        idle();
        assertTrue(page.isFinishing());
        assertEquals("1", PlatformPropertySP.GetValueFormSP(game.activity, EuCountryUtils.GPDR_CONFIRMED, ""));
        assertNotNull("login did not go on", startedActivity(PDSDKMainActivity.class.getName()));

        // consent stored: the next login goes straight on
        game.activity.Login("");
        idle();
        assertNotNull(startedActivity(PDSDKMainActivity.class.getName()));
    }

    @Test
    public void j22QueriesAnswerFromConfigAndDevice() throws Exception {
        started();
        // The expected ids and key match the test app's bundled configuration.
        assertEquals("1000000001", game.activity.getChannelID());
        assertEquals("0", game.activity.getECID());
        assertEquals("1000000000001", game.activity.getAppKey());
        assertTrue(game.activity.getApiAvailable(1));   // share_flag=1
        assertFalse(game.activity.getApiAvailable(2));  // offical=0
        assertFalse(game.activity.getApiAvailable(3));
        assertFalse(game.activity.getApiAvailable(4));
        assertFalse(game.activity.getApiAvailable(5));
        assertEquals(0, game.activity.getHorizontalOffset());
        assertEquals(0, game.activity.getVerticalOffset());
        // doQQVIP has no visible result here; the test only checks that it does not throw.
        game.activity.doQQVIP();

        // GetDeviceID is private, so it is reached by reflection. A second call must return the
        // same id as the first.
        Method deviceId = MainActivity.class.getDeclaredMethod("GetDeviceID");
        deviceId.setAccessible(true);
        String id = (String) deviceId.invoke(game.activity);
        assertEquals(SystemUtils.getDeviceId(game.activity), id);
        assertEquals(id, deviceId.invoke(game.activity));

        // A battery broadcast with level 42 goes to MainActivity's receiver; after idling,
        // GetBattery must return that level.
        game.activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42));
        idle();
        Method battery = MainActivity.class.getDeclaredMethod("GetBattery");
        battery.setAccessible(true);
        assertEquals(42, battery.invoke(game.activity));

        // on wifi: the level of the RSSI the receiver last got
        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected wifi network and a connection info with an RSSI of -50 are set up before the
        // RSSI broadcast is sent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-50);
        WifiManager wm = (WifiManager) game.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifi);
        game.activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
        idle();
        // The expected value is calculateSignalLevel(-50, 5), on a 0 to 4 scale. The > 0 check
        // rules out both sides being zero.
        assertEquals(WifiManager.calculateSignalLevel(-50, 5), game.activity.getSignalStrength());
        assertTrue(game.activity.getSignalStrength() > 0);
        // With no active network the strength is -1, whatever RSSI was stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(-1, game.activity.getSignalStrength());
    }

    @Test
    public void j23SaveImageToPhotoLibrary() throws Exception {
        started();
        // An 8x8 PNG written to app storage gives a real image file to save.
        File image = new File(game.activity.getFilesDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        game.activity.doSaveImageToPhotoLibrary(image.getAbsolutePath());
        // 1500 marks success. The last insert into the resolver must target external images, with
        // the file's name and the PNG mime type.
        assertEquals(1500, game.waitFor("onDoSaveImageToPhotoLibrarySuccess", "onDoSaveImageToPhotoLibraryFailed").getInt("state_code"));
        ShadowContentResolver resolver = shadowOf(game.activity.getContentResolver());
        ShadowContentResolver.InsertStatement row = resolver.getInsertStatements().get(resolver.getInsertStatements().size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.getUri());
        assertEquals("screenshot.png", row.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/png", row.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));

        UnityPlayer.messages.clear();
        // A path to a file that does not exist must yield 1501, the failure code.
        game.activity.doSaveImageToPhotoLibrary(new File(game.activity.getFilesDir(), "none.png").getAbsolutePath());
        assertEquals(1501, game.waitFor("onDoSaveImageToPhotoLibrarySuccess", "onDoSaveImageToPhotoLibraryFailed").getInt("state_code"));
    }

    @Test
    public void j24ResourceDownloadsWithoutHotFixPluginAnswerZero() throws Exception {
        started();
        // The log is cleared so only lookups made by the calls below are counted.
        ShadowLog.clear();
        // The value-returning calls must answer 0, and the void ones must simply not throw.
        assertEquals(0, game.activity.singleFileDownload("http://127.0.0.1:18080/res/a.bundle"));
        game.activity.downloadFullRes(true);
        assertEquals(0, game.activity.getTotalSize(true));
        assertEquals(0, game.activity.getCurrentDlSize());
        game.activity.openDownload();
        game.activity.closeDownload();
        assertEquals(0, game.activity.getDownloadStatus());
        // each of the seven went down to the plug-in lookup, which found none
        long lookups = ShadowLog.getLogsForTag("PDPlatform").stream()
                .filter(log -> log.msg.startsWith("can‘t find hotfix plugin")).count();
        assertEquals(7, lookups);
    }
}
