package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.stubserver.PassportAccounts;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J2 by area: with PD_DOMAIN_AREA set (ChannelAccessImpl hands it to PDInfo.setDomainArea at init), MainActivity.Login opens the area's own screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRegionalLoginTest {

    private Game game;

    @After
    public void tearDown() {
        if (game != null) {
            game.stop();
        }
    }

    /** The SDK as initialised for area; no saved account (the tests of this class share one JVM), so Login opens the main login screen. */
    private void start(String area) throws Exception {
        if (game == null) {
            game = Game.start();
            assertNotNull(game.waitFor("onInitSuccess"));
            for (PdAccBean saved : PDDBManager.getInstance().getmPddbMaster().getAccList(100)) {
                PDDBManager.getInstance().getmPddbMaster().delete(saved);
            }
        }
        PDManager.getInstance().getPdInfo().setDomainArea(area);
    }

    private ActivityController<PDSDKMainActivity> login() {
        game.activity.Login("");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        return Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup();
    }

    private static DialogFragment shown(PDSDKMainActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is not shown", fragment);
        assertTrue(tag + " is not showing", fragment.getDialog().isShowing());
        return fragment;
    }

    @Test
    public void eachAreaOpensItsOwnMainScreen() throws Exception {
        for (String area : new String[]{"as", "jp", "kr", "tw", "us", "vn"}) {
            start(area);
            ActivityController<PDSDKMainActivity> screen = login();
            DialogFragment main = shown(screen.get(), "PDSDKMainFragment");
            assertEquals("com.obvanix.pd.UI." + area + ".Account.PDSDKMainFragment", main.getClass().getName());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void accountLoginThroughTheAsScreensEndsInOnLoginSuccess() throws Exception {
        start("as");
        PassportAccounts.Account bob = PassportAccounts.of(game.server).addAccount("bob_player", "bobpass1");
        PDSDKMainActivity screen = login().get();
        shown(screen, "PDSDKMainFragment").getDialog().findViewById(ResourcesUtil.getId("pd_sdk_dialog_login_email")).performClick();
        DialogFragment login = shown(screen, "PDSDKLoginFragment");
        assertEquals("com.obvanix.pd.UI.as.Account.PDSDKLoginFragment", login.getClass().getName());
        ((EditText) login.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_username"))).setText("bob_player");
        ((EditText) login.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_user_password"))).setText("bobpass1");
        login.getDialog().findViewById(ResourcesUtil.getId("pd_sdk_user_login")).performClick();

        JSONObject success = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertNotNull("the game got no login result", success);
        assertEquals(300, success.getInt("state_code"));
        assertEquals(bob.token, success.getString("token"));
    }
}
