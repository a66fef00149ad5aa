/*
 * Tests that drive MainActivity's LoginWithType and reSetGuest from a running game and read the
 * login result the game receives through waitFor. setUp starts the game and waits for
 * onInitSuccess before each test. loginResult checks that the SDK screen opened with content 1013
 * and finished without ever adding PDSDKMainFragment. For the captcha path, the stub server's
 * CaptchaPage is told which device or account to challenge. solve then feeds the page's own tap
 * payload to the web view's JS bridge, and loginResultAfter passes the finished captcha screen's
 * result back to the login screen.
 */
package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.FloatWindows.PDTencentCaptchaActivity;
import com.obvanix.stubserver.CaptchaPage;
import com.obvanix.stubserver.PassportAccounts;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** From the game: LoginWithType and reSetGuest log in through the SDK's screen for content 1013, with no login screen; the captcha it may ask for. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLoginWithTypeTest {

    private Game game;
    /**
     * Set by captchaScreen or by the account test; loginResultAfter delivers the captcha result to
     * it, so it must be assigned before that call.
     */
    private PDSDKMainActivity screen;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        assertNotNull(game.waitFor("onInitSuccess"));
    }

    @After
    public void tearDown() {
        game.stop();
    }

    /** Shows the screen the SDK started, waits for the game's login result. */
    private JSONObject loginResult() throws Exception {
        PDSDKMainActivity screen = Game.opened(game.activity, PDSDKMainActivity.class);
        assertEquals(1013, screen.getIntent().getIntExtra("content", 0));
        // Both the success and the failure callback are awaited, so callers tell them apart with
        // state_code 300.
        JSONObject result = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertNull("the main login screen was shown", screen.getSupportFragmentManager().findFragmentByTag("PDSDKMainFragment"));
        assertTrue(screen.isFinishing());
        return result;
    }

    @Test
    public void loginWithTypeGuestLogsInAsGuest() throws Exception {
        game.activity.LoginWithType("login_guest", "");

        JSONObject success = loginResult();
        assertEquals(300, success.getInt("state_code"));
        PdAccBean saved = PDDBManager.getInstance().getmPddbMaster().getLoginAcc();
        PassportAccounts.Account guest = PassportAccounts.of(game.server).findUser(saved.getmUserID());
        // The saved account name is built from the stub server's guestId: a guest with guestId 7
        // is saved as "Guest_7".
        assertEquals("Guest_" + guest.guestId, saved.getmAcc());
        assertEquals(guest.token, success.getString("token"));
    }

    /** LoginWithType guest on a device the account server asks a captcha of: the captcha screen the login screen opens. */
    private PDTencentCaptchaActivity captchaScreen() throws Exception {
        // Adding the device id to wanted makes the stub server ask this device for a captcha; the
        // account test adds the account name instead.
        CaptchaPage.of(game.server).wanted.add(SystemUtils.getDeviceId(game.activity));
        game.activity.LoginWithType("login_guest", "");
        screen = Game.opened(game.activity, PDSDKMainActivity.class);
        return Game.opened(screen, PDTencentCaptchaActivity.class);
    }

    /** Android hands the finished captcha screen's result to the login screen. */
    private JSONObject loginResultAfter(PDTencentCaptchaActivity page) throws Exception {
        assertTrue(page.isFinishing());
        // receiveResult plays Android's part, handing the captcha screen's result code and intent
        // to the login screen as its activity result.
        shadowOf(screen).receiveResult(page.getIntent(), shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return game.waitFor("onLoginSuccess", "onLoginFailed");
    }

    /** The page as the web view gets it; the player's tap hands its result to the JS bridge. */
    private static void solve(PDTencentCaptchaActivity page) throws Exception {
        WebView web = page.findViewById(ResourcesUtil.getId("pd_sdk_captcha_webview"));
        String url = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must point at the local stub server with aid 1000000000001 and a rand
        // parameter; the page is then fetched from that URL over HTTP.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/captcha.html?aid=1000000000001&rand="));
        // The non-greedy group takes the first object literal passed to JSON.stringify, stopping
        // at its first closing brace; that text is what the page's tap would send.
        Matcher tap = Pattern.compile("JSON.stringify\\((\\{.*?\\})\\)").matcher(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next());
        // find must succeed before group(1) is read; otherwise group throws IllegalStateException.
        assertTrue(tap.find());
        ((PDTencentCaptchaActivity.JSNotify) shadowOf(web).getJavascriptInterface("pdActv")).catpchaResult(tap.group(1));
    }

    @Test
    public void guestAskedForACaptchaLogsInWithTheTicketOfThePage() throws Exception {
        PDTencentCaptchaActivity page = captchaScreen();
        solve(page);

        JSONObject success = loginResultAfter(page);
        assertEquals(300, success.getInt("state_code"));
        PdAccBean saved = PDDBManager.getInstance().getmPddbMaster().getLoginAcc();
        assertEquals(PassportAccounts.of(game.server).findUser(saved.getmUserID()).token, success.getString("token"));
    }

    @Test
    public void accountAskedForACaptchaOnTheLoginScreenLogsInOnceItIsPassed() throws Exception {
        PassportAccounts.Account bob = PassportAccounts.of(game.server).addAccount("bob_player", "bobpass1");
        CaptchaPage.of(game.server).wanted.add("bob_player");
        screen = game.loginOnTheAccountScreen("bob_player", "bobpass1");
        PDTencentCaptchaActivity page = Game.opened(screen, PDTencentCaptchaActivity.class);
        solve(page);
        Thread.sleep(1100); // the login screen lets one request through a second

        JSONObject success = loginResultAfter(page);
        // A null result means neither callback arrived, which this test reads as the captcha being
        // asked for again.
        assertNotNull("no login result: the captcha asked again", success);
        assertEquals(300, success.getInt("state_code"));
        assertEquals(bob.token, success.getString("token"));
        // No further started activity shows the login screen did not open a second captcha once
        // the first was passed.
        assertNull("the captcha opened again", shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void closedCaptchaFailsTheLogin() throws Exception {
        PDTencentCaptchaActivity page = captchaScreen();
        // Closing the captcha without solving it still finishes the page, so loginResultAfter's
        // isFinishing check holds; its returned result is ignored and both callbacks are checked
        // through Game.received.
        Game.tapClose(page);
        loginResultAfter(page);
        assertNotNull(Game.received("onLoginFailed"));
        assertNull(Game.received("onLoginSuccess"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reSetGuestLogsInAsANewGuestOfTheDevice() throws Exception {
        game.activity.LoginWithType("login_guest", "");
        loginResult();
        String oldGuest = PDDBManager.getInstance().getmPddbMaster().getLoginAcc().getmUserID();
        // Clearing the messages drops the first login's callbacks, so the next waitFor sees only
        // those of the reset login.
        UnityPlayer.messages.clear();

        game.activity.reSetGuest();

        JSONObject success = loginResult();
        assertEquals(300, success.getInt("state_code"));
        String newGuest = PDDBManager.getInstance().getmPddbMaster().getLoginAcc().getmUserID();
        // reSetGuest must yield a different user id; the plain guest login that follows must then
        // return that new guest's token, not the old one.
        assertNotEquals(oldGuest, newGuest);
        assertEquals(PassportAccounts.of(game.server).findUser(newGuest).token, success.getString("token"));
        // the device's guest is now the new one
        UnityPlayer.messages.clear();
        game.activity.LoginWithType("login_guest", "");
        String token = loginResult().getString("token");
        assertEquals(PassportAccounts.of(game.server).findUser(newGuest).token, token);
    }
}
