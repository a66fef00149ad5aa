package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.login.LoginManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Account.PDSDKMainFragment;
import com.obvanix.pd.UI.FloatWindows.PDFloatWebActivity;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindow;
import com.obvanix.pd.UI.FloatWindows.PDFloatWindowsManger;
import com.obvanix.plugin.qrcode.ui.QrcodeLoginCaptureActivity;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.stubserver.QrcodeEndpoint;
import com.obvanix.stubserver.UserCenterPopEndpoint;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/**
 * User center and float ball, bind/unbind guest and login type, QR-code login, from MainActivity
 * as the game calls it, with the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountExtrasTest {

    private Game game;

    @Before
    public void setUp() throws Exception {
        // a new app process: nobody logged in and no float ball yet (ChannelAccessImpl and PDFloatWindowsManger keep them in statics)
        ReflectionHelpers.setStaticField(ChannelAccessImpl.class, "isLogin", false);
        ReflectionHelpers.setStaticField(PDFloatWindowsManger.class, "myPDFloatWindows", null);
        // no saved accounts of an earlier test (PDDBHelper keeps them under common.properties' app_key)
        new File("/data" + Environment.getDataDirectory() + "/" + RuntimeEnvironment.getApplication().getPackageName(), "1000000000001").delete();
        // The QR scanner's camera permission is held before launch, so scanning opens no
        // permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        game = Game.start();
        assertNotNull(game.waitFor("onInitSuccess"));
        // accounts an earlier test of this JVM left logged in
        PDDBManager.getInstance().logout();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogFragment shown(PDSDKMainActivity screen, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is not shown", fragment);
        return fragment;
    }

    /** Login from the game as a guest; the logged-in account. */
    private PdAccBean loginAsGuest() throws Exception {
        game.activity.Login("");
        PDSDKMainActivity screen = Game.opened(game.activity, PDSDKMainActivity.class);
        // the login choice (the saved-accounts tag shows it too)
        DialogFragment choice = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertTrue(choice instanceof PDSDKMainFragment);
        choice.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_gu")).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(ResourcesUtil.getId("pd_sdk_guest_login_ok")).performClick();
        assertNotNull(game.waitFor("onLoginSuccess"));
        // Cleared so that later waitFor calls cannot return this login's message.
        UnityPlayer.messages.clear();
        return PDDBManager.getInstance().getLoginAcc();
    }

    /**
     * The player points the camera at a QR code of text: the scanner screen that opened sees it. Like a camera's
     * frames as the hand moves, each frame shows the code a quarter turn on (zxing misses about 1 in 80 codes upright).
     */
    private void scan(String text) throws Exception {
        QrcodeLoginCaptureActivity scanner = Game.opened(game.activity, QrcodeLoginCaptureActivity.class);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        boolean seen = false;
        // At most four frames are tried, and the loop stops at the first one decoded.
        for (int turn = 0; turn < 4 && !seen; turn++) {
            Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    int mx = x, my = y;
                    // Each quarter turn maps (mx, my) to (199 - my, mx). For example, pixel (0, 0)
                    // on the first turn reads matrix cell (199, 0).
                    for (int r = 0; r < turn; r++) {
                        int t = mx;
                        mx = 199 - my;
                        my = t;
                    }
                    // Set modules are drawn opaque black and the rest opaque white.
                    frame.setPixel(x, y, matrix.get(mx, my) ? 0xff000000 : 0xffffffff);
                }
            }
            seen = scanner.decode(frame);
        }
        assertTrue("no QR code seen", seen);
    }

    @Test
    public void userCenterOpensWithTheAccountAndTheFloatBallOpensItToo() throws Exception {
        // the login screen covers the game until the player is in (Robolectric does not pause it by itself)
        game.controller.pause();
        PdAccBean guest = loginAsGuest();
        game.controller.resume();
        // The role and server ids given here must come back in the user center URL checked below.
        game.activity.GameStart("{\"GameUid\":\"" + guest.getmUserID() + "\",\"RoleId\":\"r7\",\"ServerId\":\"s3\"}");
        idle();

        game.activity.userCenter();
        PDFloatWebActivity center = Game.opened(game.activity, PDFloatWebActivity.class);
        WebView page = center.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"));
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/profile.do?action=index&userid=" + guest.getmUserID() + "&"));
        assertTrue(url, url.contains("&roleid=r7&") && url.contains("&serverid=s3&"));
        // the page as the web view asks it (it escapes the device id's control characters)
        assertEquals(200, ((HttpURLConnection) new URL(Uri.encode(url, ":/?&=%")).openConnection()).getResponseCode());
        // once the page has loaded (the web view reports its progress), the reload icon shows with a size and reloads it
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        idle();
        View reload = center.findViewById(ResourcesUtil.getId("pd_webview_refash_iv"));
        assertTrue("the reload icon is not shown with a size", reload.isEnabled() && reload.isShown() && reload.getWidth() > 0 && reload.getHeight() > 0);
        reload.performClick();
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // the game's floatWindow(show, side, y) opens the user center as well (ChannelAccessImpl.floatWindow)
        game.activity.floatWindow(true, 0, 100);
        center = Game.opened(game.activity, PDFloatWebActivity.class);
        assertEquals(url, shadowOf((WebView) center.findViewById(ResourcesUtil.getId("pd_sdk_user_center_webview"))).getLastLoadedUrl());

        // back in the game: the float ball shows (floatball_show_flag=1), and a click opens the user center
        game.controller.pause().resume();
        idle();
        View ball = ReflectionHelpers.getStaticField(PDFloatWindow.class, "mImageview");
        assertEquals(View.VISIBLE, ((View) ball.getParent()).getVisibility());
        ball.performClick();
        Game.opened(game.activity, PDFloatWebActivity.class);

        // at the next login the ball shows the bubble of this player's message, not another player's
        UserCenterPopEndpoint.of(game.server).post("another-player", "not for you", false);
        UserCenterPopEndpoint.of(game.server).post(guest.getmUserID(), "a gift is waiting", false);
        game.activity.LoginWithType("login_guest", "");
        Game.opened(game.activity, PDSDKMainActivity.class);
        assertNotNull(game.waitFor("onLoginSuccess"));
        TextView bubble = ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getStaticField(PDFloatWindowsManger.class, "myPDFloatWindows"), "mPDFloatPopWindow"), "myTextView");
        // This waits up to 10 s, moving the main looper's clock 100 ms at a time so delayed posts
        // run.
        for (long end = System.currentTimeMillis() + 10000; ((View) bubble.getParent()).getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.VISIBLE, ((View) bubble.getParent()).getVisibility());
        assertEquals("a gift is waiting", bubble.getText().toString());
    }

    @Test
    public void guestBindsToFacebookThenUnbindsToANewGuest() throws Exception {
        PdAccBean guest = loginAsGuest();
        assertEquals("guest", game.activity.UserLoginType());

        // The sign-in returns this account, which ends up as "fb_" plus the name ("fb_Erin").
        LoginManager.putAccount("1000777", "Erin");
        game.activity.doBindGuest("bind_fb");
        PDSDKMainActivity screen = Game.opened(game.activity, PDSDKMainActivity.class);
        shown(screen, "PDSDKBindGuestFragment");
        // The clock is moved 500 ms so the bind screen's delayed steps run before the sign-in
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // the player signs in on the Facebook screen, whose result goes back to the bind screen
        ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
        Activity facebook = Robolectric.buildActivity(Class.forName(signIn.intent.getComponent().getClassName())
                .asSubclass(Activity.class), signIn.intent).setup().get();
        // The sign-in screen's own result code and intent are handed back to the bind screen.
        shadowOf(screen).receiveResult(signIn.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        assertNotNull(game.waitFor("onBindGuestSuccess"));
        PdAccBean bound = PDDBManager.getInstance().getLoginAcc();
        assertEquals("fb_Erin", bound.getmAcc());
        // Binding keeps the guest's user id and changes only the account name and login type.
        assertEquals(guest.getmUserID(), bound.getmUserID());
        assertEquals("facebook", game.activity.UserLoginType());

        game.activity.doUnBind();
        screen = Game.opened(game.activity, PDSDKMainActivity.class);
        shown(screen, "PDSDKUnbindGuestFragment");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(game.waitFor("onUnBindSuccess"));
        PdAccBean newGuest = PDDBManager.getInstance().getLoginAcc();
        assertTrue(newGuest.getmAcc().startsWith("Guest_"));
        // Unbinding logs in a new guest with a new user id.
        assertNotEquals(guest.getmUserID(), newGuest.getmUserID());
        assertEquals("guest", game.activity.UserLoginType());

        // a guest has nothing to unbind: the game hears of the failure
        game.activity.doUnBind();
        screen = Game.opened(game.activity, PDSDKMainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotNull(game.waitFor("onUnBindFailed"));
    }

    @Test
    public void qrLoginConfirmsTheScannedScreenOrCancelsAndRefusesWithoutLogin() throws Exception {
        // Nobody is logged in yet, so QR login must fail at once.
        game.activity.doStartQRLogin("before-login");
        assertNotNull(game.waitFor("onQRLoginFailed"));

        PdAccBean guest = loginAsGuest();
        QrcodeEndpoint qr = QrcodeEndpoint.of(game.server);
        String uuid = qr.issue();
        game.activity.doStartQRLogin("tv-1");
        scan(uuid);
        PDSDKMainActivity confirm = Game.opened(game.activity, PDSDKMainActivity.class);
        DialogFragment dialog = shown(confirm, "PDSDKQrcodeLoginFragment");
        dialog.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_ok")).performClick();
        JSONObject success = game.waitFor("onQRLoginSuccess");
        assertEquals("tv-1", success.getString("customparams"));
        // The server records which user confirmed the code, and that must be the guest.
        assertEquals(guest.getmUserID(), qr.loggedIn(uuid));

        String other = qr.issue();
        game.activity.doStartQRLogin("tv-2");
        scan(other);
        confirm = Game.opened(game.activity, PDSDKMainActivity.class);
        shown(confirm, "PDSDKQrcodeLoginFragment").getDialog().findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm_canel")).performClick();
        assertNotNull(game.waitFor("onQRLoginCancel"));
        // Cancelling leaves the code unclaimed on the server.
        assertNull(qr.loggedIn(other));
    }
}
