package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.stubserver.PassportAccounts;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J3 from the game: LoginWithType and reSetGuest log in through the SDK's screen for content 1013, with no login screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLoginWithTypeTest {

    private Game game;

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
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(1013, intent.getIntExtra("content", 0));
        PDSDKMainActivity screen = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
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
        assertEquals("Guest_" + guest.guestId, saved.getmAcc());
        assertEquals(guest.token, success.getString("token"));
    }

    @Test
    public void reSetGuestLogsInAsANewGuestOfTheDevice() throws Exception {
        game.activity.LoginWithType("login_guest", "");
        loginResult();
        String oldGuest = PDDBManager.getInstance().getmPddbMaster().getLoginAcc().getmUserID();
        UnityPlayer.messages.clear();

        game.activity.reSetGuest();

        JSONObject success = loginResult();
        assertEquals(300, success.getInt("state_code"));
        String newGuest = PDDBManager.getInstance().getmPddbMaster().getLoginAcc().getmUserID();
        assertNotEquals(oldGuest, newGuest);
        assertEquals(PassportAccounts.of(game.server).findUser(newGuest).token, success.getString("token"));
        // the device's guest is now the new one
        UnityPlayer.messages.clear();
        game.activity.LoginWithType("login_guest", "");
        String token = loginResult().getString("token");
        assertEquals(PassportAccounts.of(game.server).findUser(newGuest).token, token);
    }
}
