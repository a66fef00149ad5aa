package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;

import android.os.Environment;

import com.obvanix.stubserver.PassportAccounts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Login from the game: MainActivity.Login shows the login dialog; an account login ends in onLoginSuccess with the token the server issued. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLoginTest {

    private Game game;

    @After
    public void tearDown() {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void loginFromTheGameEndsInOnLoginSuccess() throws Exception {
        // no saved accounts (PDDBHelper keeps them under common.properties' app_key)
        new File("/data" + Environment.getDataDirectory() + "/" + RuntimeEnvironment.getApplication().getPackageName(), "1000000000001").delete();
        // Started after the saved-accounts file is removed, so the SDK starts with no saved
        // account.
        game = Game.start();
        assertNotNull(game.waitFor("onInitSuccess"));
        // The account is added once init has succeeded and before the login screen is used.
        PassportAccounts.Account bob = PassportAccounts.of(game.server).addAccount("bob_player", "bobpass1");

        game.loginOnTheAccountScreen("bob_player", "bobpass1");

        JSONObject success = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertNotNull("the game got no login result", success);
        assertEquals(300, success.getInt("state_code"));
        assertEquals(bob.token, success.getString("token"));
    }
}
