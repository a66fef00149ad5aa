/*
 * Drives third-party login and sharing through MainActivity the way the game calls them. A login
 * test calls Login, finds the PDSDKMainFragment on the choice screen, then presses a platform
 * button or calls that platform's Api class. passStartedScreen runs the sign-in activity that was
 * started and feeds its result back, and assertOpenLogin checks the onLoginSuccess message, the
 * open-login request the server received and the account PDDBManager saved. Share tests call the
 * private doShare by reflection and inspect the intent or screen it starts. All waiting idles the
 * main looper and polls UnityPlayer.messages, from which waitFor takes one matching message at a
 * time.
 */
package com.obvanix.sdk.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.obvanix.PDUnitySDK.Game;
import com.obvanix.PDUnitySDK.MainActivity;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Account.PDSDKMainFragment;
import com.obvanix.pd.thirdLogin.HuaweiApi;
import com.obvanix.pd.thirdLogin.LineApi;
import com.obvanix.pd.thirdLogin.TwiiterApi;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.PDShareUtils;
import com.obvanix.stubserver.StubServer;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Third-party login and doShare, started as the game starts them (MainActivity), with the four login
 * plug-ins of common.properties (pd_login_plugin_type), the sign-in stand-ins and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginShareTest {

    /**
     * The Game started for each test; server and game below are taken from it for shorter use.
     */
    private Game driver;
    private StubServer server;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no accounts database of an earlier run
        new File("/data" + Environment.getDataDirectory() + "/" + app.getPackageName(), "1000000000001").delete();
        driver = Game.start();
        server = driver.server;
        game = driver.activity;
        // Tests only begin once init has been reported.
        waitFor("onInitSuccess");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the game's next message of that name and returns its JSON. */
    private static JSONObject waitFor(String method) throws Exception {
        // Messages read "UnitySendMessage PDSDKMain <method> <json>", so the prefix with its
        // trailing space matches only that method name and the rest parses as JSON.
        String head = "UnitySendMessage PDSDKMain " + method + " ";
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            // The list is locked while scanning and removing. The match is removed, so waiting
            // again for the same name needs a new message; the Facebook test relies on this for
            // its second onLoginSuccess.
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) {
                    if (m.startsWith(head)) {
                        UnityPlayer.messages.remove(m);
                        return new JSONObject(m.substring(head.length()));
                    }
                }
            }
            Thread.sleep(20);
        }
        // After 15 s without a match, fails listing the messages still unconsumed.
        throw new AssertionError("no " + method + " in " + UnityPlayer.messages);
    }

    private static boolean received(String method) {
        // Searches the whole list as one string, so a message that waitFor already removed is no
        // longer found.
        return UnityPlayer.messages.toString().contains(" " + method + " ");
    }

    /** Login as the game calls it: the login choice screen that opens. */
    private PDSDKMainFragment openLogin() {
        game.Login("");
        idle();
        // The choice screen is only started as an intent; it is built here from that intent so its
        // fragments are created.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PDSDKMainActivity.class.getName(), intent.getComponent().getClassName());
        PDSDKMainActivity screen = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        // The fragment is added after setup, so the looper is idled for up to 10 s until a
        // PDSDKMainFragment appears.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof PDSDKMainFragment) {
                    return (PDSDKMainFragment) f;
                }
            }
        }
        throw new AssertionError("no login choice shown: " + screen.getSupportFragmentManager().getFragments());
    }

    private static void click(PDSDKMainFragment screen, String id) {
        // The login buttons belong to the fragment's dialog and are looked up by resource name
        // through ResourcesUtil.
        screen.getDialog().findViewById(ResourcesUtil.getId(id)).performClick();
        idle();
    }

    /** The player goes through the screen the SDK opened last (sign-in, tweet composer); a result goes back to host. */
    private static void passStartedScreen(Activity host) throws Exception {
        // Takes the next activity started for a result from host and fails if there is none.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no screen opened", started);
        // The class named in the intent is loaded and built as an activity, which runs its own
        // sign-in or compose logic during setup.
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        // As in Android, only a non-negative request code gets a result back; for those, the
        // screen's result code and intent are handed to host as if the screen had finished.
        if (started.requestCode >= 0) {
            shadowOf(host).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
        idle();
    }

    /** Checks the login the game received: the platform sent to open login, the account saved, the login type; returns the openID sent. */
    private String assertOpenLogin(String openname, String account, String loginType) throws Exception {
        JSONObject result = waitFor("onLoginSuccess");
        // The last request the server got on the open-login path; its openname names the platform.
        JSONObject sent = server.lastRequest.get(PDHttpContants.PD_OPEN_LOGIN_URL);
        assertEquals(openname, sent.getString("openname"));
        // The token in the game's message must be the one saved with the logged-in account.
        assertEquals(result.getString("token"), PDDBManager.getInstance().getLoginAcc().getmToken());
        assertEquals(account, PDDBManager.getInstance().getLoginAcc().getmAcc());
        assertEquals(loginType, game.UserLoginType());
        // The openID is returned so each test can check the value its platform sends.
        return sent.getString("openID");
    }

    @Test
    public void facebookButtonLogsInWithAnFbAccountAndTheSameIdentityFindsItsAccountAgain() throws Exception {
        // The account the Facebook sign-in screen returns.
        LoginManager.putAccount("1000123", "Alice");
        PDSDKMainFragment screen = openLogin();
        click(screen, "pd_sdk_dialog_login_fb");
        passStartedScreen(screen.getActivity());
        // The sent openID contains the registered user id, and the saved account name has the fb_
        // prefix.
        assertEquals("EAAB1000123", assertOpenLogin("facebook", "fb_Alice", "facebook"));
        // Kept to compare after logging in again with the same identity.
        String userid = PDDBManager.getInstance().getLoginAcc().getmUserID();

        // After logout, the same Facebook identity signs in again; an unchanged user id shows the
        // server found the existing account instead of creating another.
        game.Logout("");
        waitFor("onLogoutSuccess");
        screen = openLogin();
        click(screen, "pd_sdk_dialog_login_fb");
        passStartedScreen(screen.getActivity());
        waitFor("onLoginSuccess");
        assertEquals(userid, PDDBManager.getInstance().getLoginAcc().getmUserID());
    }

    @Test
    public void googleButtonLogsInWithTheIdTokenForTheConfiguredClient() throws Exception {
        GoogleSignIn.putAccount("g-42", "Bob", "bob@example.com");
        PDSDKMainFragment screen = openLogin();
        click(screen, "pd_sdk_dialog_login_gp");
        passStartedScreen(screen.getActivity());
        String idToken = assertOpenLogin("google", "G_Bob", "google");
        // the id token names google.login.appkey (the server client id) as its audience
        String claims = new String(android.util.Base64.decode(idToken.split("\\.")[1], android.util.Base64.URL_SAFE));
        // The openID is a JWT, and its second dot-separated part is URL-safe Base64 JSON whose aud
        // claim must be the configured server client id.
        assertEquals("test-google-server-client-id", new JSONObject(claims).getString("aud"));
    }

    @Test
    public void lineAndTwitterLogInWithTheirAccounts() throws Exception {
        // the LINE and Twitter buttons of the regional login screens call these Api classes with the shown screen
        LineLoginApi.putAccount("U77", "Carol");
        PDSDKMainFragment screen = openLogin();
        LineApi.getInstance().Login(screen, new Bundle());
        // Idles so the Api call has started the sign-in activity before passStartedScreen takes
        // it.
        idle();
        passStartedScreen(screen.getActivity());
        // the access token for line.login.appkey (the channel id), URL-encoded
        assertEquals("eyJ1600000001%2FU77", assertOpenLogin("line", "L_Carol", "line"));

        game.Logout("");
        waitFor("onLogoutSuccess");
        // A second platform on the same test, after logout, so assertOpenLogin reads a fresh
        // onLoginSuccess and request.
        TwitterAuthClient.putAccount("9001", "dave");
        screen = openLogin();
        TwiiterApi.getInstance().Login(screen, new Bundle());
        idle();
        passStartedScreen(screen.getActivity());
        // "token,secret" of the user's access token
        assertTrue(assertOpenLogin("twitter_a", "T_dave", "twitter").matches("9001-\\w+,\\w+"));
    }

    @Test
    public void cancelledSignInAndAPlatformWithoutPluginEndWithoutSuccess() throws Exception {
        // Null id, name and email make the sign-in screen return without an account, so the login
        // fails.
        GoogleSignIn.putAccount(null, null, null);
        PDSDKMainFragment screen = openLogin();
        click(screen, "pd_sdk_dialog_login_gp");
        passStartedScreen(screen.getActivity());
        waitFor("onLoginFailed");

        // Huawei has no plug-in: the empty one answers failure
        HuaweiApi.getInstance().Login(screen, new Bundle());
        waitFor("onLoginFailed");
        // Neither failure produced a success, and the server never got an open-login request.
        assertFalse(received("onLoginSuccess"));
        assertNull(server.lastRequest.get(PDHttpContants.PD_OPEN_LOGIN_URL));
    }

    /** doShare as Unity calls it (by name: the method is private). */
    private void doShare(int platform, int type, String text, String url, String image) throws Exception {
        // Builds the JSON keys doShare reads; an empty image or URL means none is given.
        String json = new JSONObject().put("sharePlatform", platform).put("shareType", type).put("Text", text)
                .put("Title", "title").put("Url", url).put("ImagePath", image).toString();
        // callInstanceMethod reaches the private method through its one String parameter.
        ReflectionHelpers.callInstanceMethod(game, "doShare", ReflectionHelpers.ClassParameter.from(String.class, json));
        idle();
    }

    /** A picture the game saved to share. */
    private String picture() throws Exception {
        // Writes a 4x4 PNG into the external cache so the share gets a real image file path.
        File file = new File(game.getExternalCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void channelSharesReachFacebookTwitterLineAndInstagram() throws Exception {
        // shareIntent_flag 0: the channel's share (PDShareUtils reads it at init)
        ReflectionHelpers.setStaticField(PDShareUtils.class, "mShareIntent_flag", "0");

        doShare(4, 3, "hello", "https://game.example/news", "");
        // This share opens a screen that is passed like a sign-in screen before onShareSuccess is
        // awaited.
        passStartedScreen(game);
        waitFor("onShareSuccess");

        TwitterAuthClient.putAccount("9002", "erin");
        doShare(7, 2, "my tweet", "", picture());
        // Authorization may come before the composer, so each screen started for a result is
        // passed until none is left.
        while (shadowOf(game).peekNextStartedActivityForResult() != null) {
            passStartedScreen(game); // Twitter authorization when there is no session yet, then the composer
        }
        waitFor("onShareSuccess");
        // The composer records each posted text; the last one must be the shared text.
        assertEquals("my tweet", ComposerActivity.posted.get(ComposerActivity.posted.size() - 1));

        doShare(10, 1, "hi", "", "");
        // This share starts a plain view intent with the text in its URI rather than a screen for
        // a result.
        Intent line = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("line://msg/text/hi", line.getDataString());
        waitFor("onShareSuccess");

        doShare(8, 2, "", "", picture());
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent ins = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", ins.getType());
        assertNotNull(ins.getParcelableExtra(Intent.EXTRA_STREAM));
        waitFor("onShareSuccess");
    }

    @Test
    public void shareIntentFlagOpensTheChooserAndShareFlagZeroCancels() throws Exception {
        // common.properties: share_flag=1, shareIntent_flag=1
        doShare(4, 1, "hello all", "", "");
        // With shareIntent_flag 1, a text share goes to the system chooser with the text as
        // EXTRA_TEXT.
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hello all", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        waitFor("onShareSuccess");

        // share_flag 0 (PDShareUtils reads it at init)
        ReflectionHelpers.setStaticField(PDShareUtils.class, "isNeedShare", false);
        // With isNeedShare false, the game gets onShareCancel and no activity is started.
        doShare(4, 1, "hello all", "", "");
        waitFor("onShareCancel");
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
