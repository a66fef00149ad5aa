package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.stubserver.PassportAccounts;
import com.obvanix.stubserver.StubServer;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.unity3d.player.UnityPlayer;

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

    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static String waitFor(String method) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            synchronized (UnityPlayer.messages) {
                for (String m : UnityPlayer.messages) {
                    if (m.startsWith("UnitySendMessage PDSDKMain " + method + " ")) {
                        return m.substring(("UnitySendMessage PDSDKMain " + method + " ").length());
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        throw new AssertionError("the game got no " + method + ": " + UnityPlayer.messages);
    }

    @Test
    public void loginFromTheGameEndsInOnLoginSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File("/data" + Environment.getDataDirectory() + "/" + app.getPackageName());
        dir.mkdirs();
        new File(dir, "1000000000001").delete(); // the accounts saved under common.properties' app_key
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = StubServer.start();
        PassportAccounts.register(server);
        PassportAccounts.Account bob = PassportAccounts.of(server).addAccount("bob_player", "bobpass1");
        UnityPlayer.messages.clear();

        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("onInitSuccess");

        game.Login("");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PDSDKMainActivity.class.getName(), intent.getComponent().getClassName());
        PDSDKMainActivity screen = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment main = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PDSDKMainFragment");
        main.getDialog().findViewById(ResourcesUtil.getId("pd_login_phone_button")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment login = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PDSDKLoginFragment");
        ((EditText) login.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_username"))).setText("bob_player");
        ((EditText) login.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_user_password"))).setText("bobpass1");
        login.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_user_login")).performClick();

        JSONObject success = new JSONObject(waitFor("onLoginSuccess"));
        assertEquals(300, success.getInt("state_code"));
        assertEquals(bob.token, success.getString("token"));
    }
}
