package com.obvanix.pd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.pd.UI.Account.PDSDKMainFragment;
import com.obvanix.pd.config.PDInfo;
import com.obvanix.stubserver.PassportAccounts;
import com.obvanix.stubserver.StubServer;
import com.obvanix.utils.CallBack.OnPDHandleCallback;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/** Login and logout through PDManager and the default login screens, as ChannelAccessImpl drives them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDLoginTest {

    private StubServer server;
    private Activity game;
    /**
     * Every result the PD module reports, as JSON, in the order it came. Index 0 is init's.
     * Copy-on-write so that it can be read while the callback adds to it.
     */
    private final List<JSONObject> results = new CopyOnWriteArrayList<JSONObject>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's data directory, which Android makes when the app is installed
        File dir = new File("/data" + Environment.getDataDirectory() + "/" + app.getPackageName());
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            // Removes every file, not only the accounts database.
            f.delete(); // a fresh install: no accounts database of an earlier run
        }
        Properties config = new Properties();
        // The form needs the verify-code public key, which is read from the app's assets.
        try (InputStream in = app.getAssets().open("common.properties")) {
            config.load(in);
        }
        server = StubServer.start();
        PassportAccounts.register(server);
        // A bare activity stands for the game that opens the SDK screens.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // what ChannelAccessImpl.init hands to PDManager.init
        PDInfo info = new PDInfo();
        info.setAppKey("test_app_key");
        info.setChannelId("1000000001");
        info.setVerifyCodePublicKey(config.getProperty("verifyCodePublicKey"));
        PDManager.getInstance().init(game, info, new OnPDHandleCallback() {
            @Override
            public void onCommonResult(String result) {
                try {
                    results.add(new JSONObject(result));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Init reports at once with state code 100. That result is index 0, so the results of each
        // test start at index 1.
        assertEquals(100, results.get(0).getInt("state_code"));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** Login as the game calls it: the login screen that PDManager opens. */
    private PDSDKMainActivity openLogin() {
        PDManager.getInstance().login(game, new Bundle());
        // Robolectric only records the start, so the screen is built here from the same intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PDSDKMainActivity.class.getName(), intent.getComponent().getClassName());
        PDSDKMainActivity screen = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        // Lets the fragments that the screen posts while it is created be shown.
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(DialogFragment fragment, String id) {
        return fragment.getDialog().findViewById(ResourcesUtil.getId(id));
    }

    private static DialogFragment shown(PDSDKMainActivity screen, String tag) {
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is not shown", fragment);
        return fragment;
    }

    /** Waits for the next result the PD module reports to its caller. */
    private JSONObject nextResult(int count) throws Exception {
        // Gives up after 15 s. The main looper is idled between checks so that replies posted to
        // it are delivered.
        long end = System.currentTimeMillis() + 15000;
        // count is the index wanted: waits until the list holds more than count entries.
        while (results.size() <= count && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("no result", results.size() > count);
        return results.get(count);
    }

    /** Waits until the stand-in has answered the requests it got (the reply is then delivered on the main looper). */
    private static void settle() throws Exception {
        // A fixed wait of about 2 s (100 × 20 ms). A refused login reports no result, so there is
        // nothing to wait for.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void accountLoginRefusesEmptyAccountShowsServerErrorThenLogsInAndSavesAccount() throws Exception {
        PassportAccounts.Account alice = PassportAccounts.of(server).addAccount("alice01", "secret1");
        PDSDKMainActivity screen = openLogin();
        view(shown(screen, "PDSDKMainFragment"), "pd_login_phone_button").performClick();
        idle();
        DialogFragment login = shown(screen, "PDSDKLoginFragment");
        EditText account = (EditText) view(login, "pd_sdk_username");
        EditText password = (EditText) view(login, "pd_sdk_user_password");
        View button = view(login, "pd_sdk_user_login");

        // an empty account is refused by the form, nothing is sent
        password.setText("secret1");
        button.performClick();
        settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(ResourcesUtil.getString("pd_sdk_error_account")), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest.get(PDHttpContants.PD_LOGIN_URL));
        // Only init's result so far.
        assertEquals(1, results.size());

        // a wrong password: the server's message, no success
        account.setText("alice01");
        password.setText("wrong12");
        button.performClick();
        settle();
        assertEquals("The password is wrong.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, results.size());
        // A failed login keeps the screen open for another try.
        assertFalse(screen.isFinishing());

        // the right password: login success with token and userid, the account is saved as logged in
        Thread.sleep(1100); // the form lets a new login through a second after the last one (MyTimer)
        password.setText("secret1");
        button.performClick();
        // Index 1: the first result after init's.
        JSONObject result = nextResult(1);
        assertEquals(102, result.getInt("state_code"));
        assertEquals(alice.userid, result.getString("userid"));
        assertEquals(alice.token, result.getString("token"));
        // The password is sent as its MD5, not as it was typed.
        assertEquals(PassportAccounts.md5("secret1"), server.lastRequest.get(PDHttpContants.PD_LOGIN_URL).getString("password"));
        PdAccBean saved = PDDBManager.getInstance().getLoginAcc();
        assertEquals("alice01", saved.getmAcc());
        assertEquals(alice.token, saved.getmToken());
        assertEquals(1, saved.getmState());
        // A successful login closes the login screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestLoginThenAutoLoginByTokenThenLogoutClearsLoggedInState() throws Exception {
        // guest login: the server makes a guest account for this device
        PDSDKMainActivity screen = openLogin();
        view(shown(screen, "PDSDKMainFragment"), "pd_sdk_dialog_login_gu").performClick();
        idle();
        // Guest login first asks for confirmation in a dialog.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(ResourcesUtil.getId("pd_sdk_guest_login_ok")).performClick();
        JSONObject guest = nextResult(1);
        assertEquals(102, guest.getInt("state_code"));
        PdAccBean saved = PDDBManager.getInstance().getLoginAcc();
        assertTrue(saved.getmAcc().startsWith("Guest_"));
        assertEquals(guest.getString("userid"), saved.getmUserID());
        assertEquals("guest_acc_type", saved.getAccountType());

        // Login again: the saved, logged-in account logs in by token, with no typing
        screen = openLogin();
        shown(screen, "PDSDKAutoLoginFragment");
        // Index 2, because the guest login was index 1.
        JSONObject auto = nextResult(2);
        assertEquals(102, auto.getInt("state_code"));
        assertEquals(guest.getString("userid"), auto.getString("userid"));
        assertEquals(guest.getString("token"), server.lastRequest.get(PDHttpContants.PD_AUTO_LOGIN_URL).getString("token"));
        assertNotEquals("a new token", guest.getString("token"), auto.getString("token"));
        // The refreshed token replaces the saved one.
        assertEquals(auto.getString("token"), PDDBManager.getInstance().getLoginAcc().getmToken());

        // Logout: success, and the account is no longer logged in, so Login shows the login choice again
        PDManager.getInstance().logout(game);
        // State code 104 is the logout success.
        assertEquals(104, nextResult(3).getInt("state_code"));
        // State 0: the saved account stays in the list but is no longer logged in.
        assertEquals(0, PDDBManager.getInstance().getmPddbMaster().getAccList(1).get(0).getmState());
        screen = openLogin();
        // a saved, logged-out account asks for the saved-accounts screen, which is the login choice unless spinnerUIshow_flag is 1
        assertTrue(shown(screen, "PDSDKLoginFragmentSpinner") instanceof PDSDKMainFragment);
        // A logged-out account is not logged in by token.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PDSDKAutoLoginFragment"));
    }
}
