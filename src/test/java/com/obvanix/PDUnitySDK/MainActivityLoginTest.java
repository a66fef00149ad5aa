package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.stubserver.PassportAccounts;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** J2 from the game: MainActivity.Login shows the login dialog; an account login ends in onLoginSuccess with the token the server issued. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityLoginTest {

    private Game game;

    @After
    public void tearDown() {
        if (game != null) {
            game.stop();
        }
    }

    private static DialogFragment shown(PDSDKMainActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is not shown", fragment);
        return fragment;
    }

    @Test
    public void loginFromTheGameEndsInOnLoginSuccess() throws Exception {
        // no saved accounts (PDDBHelper keeps them under common.properties' app_key)
        new File("/data" + Environment.getDataDirectory() + "/" + RuntimeEnvironment.getApplication().getPackageName(), "1000000000001").delete();
        game = Game.start();
        assertNotNull(game.waitFor("onInitSuccess"));
        PassportAccounts.Account bob = PassportAccounts.of(game.server).addAccount("bob_player", "bobpass1");

        game.activity.Login("");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(PDSDKMainActivity.class.getName(), intent.getComponent().getClassName());
        PDSDKMainActivity screen = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        shown(screen, "PDSDKMainFragment").getDialog().findViewById(ResourcesUtil.getId("pd_login_phone_button")).performClick();
        DialogFragment login = shown(screen, "PDSDKLoginFragment");
        ((EditText) login.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_username"))).setText("bob_player");
        ((EditText) login.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_user_password"))).setText("bobpass1");
        login.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_user_login")).performClick();

        JSONObject success = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertNotNull("the game got no login result", success);
        assertEquals(300, success.getInt("state_code"));
        assertEquals(bob.token, success.getString("token"));
    }
}
