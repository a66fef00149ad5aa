/*
 * Robolectric tests that drive the SDK's account dialogs the way a player would. Each test starts
 * the game with Game.start, waits for onInitSuccess and removes every saved account, so that
 * Login("") opens PDSDKMainActivity. The helpers find a dialog fragment by its tag, type into and
 * click views found by their resource names, and idle the main looper so that posted work runs.
 * The stub server in game.server holds the accounts and the codes it sends. assertLoggedInAs
 * compares the game's login callback with the stub account's token. tearDown stops the game even
 * when a test fails early.
 */
package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.stubserver.PassportAccounts;
import com.obvanix.stubserver.PassportForms;
import com.obvanix.utils.PDUtils.MyTimer;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Login from the game: the account screens MainActivity.Login opens (registration, retrieval, guest recovery, certification, activation). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAccountFormsTest {

    /**
     * Null until login() runs, which is why tearDown checks it.
     */
    private Game game;
    private PDSDKMainActivity screen;

    @After
    public void tearDown() {
        if (game != null) {
            game.stop();
        }
    }

    /** MainActivity.Login with no saved account: the SDK's main screen. */
    private void login() throws Exception {
        game = Game.start();
        assertNotNull(game.waitFor("onInitSuccess"));
        // getAccList(100) lists saved accounts and each one is deleted, so the login below starts
        // from a device with no account.
        for (PdAccBean saved : PDDBManager.getInstance().getmPddbMaster().getAccList(100)) {
            PDDBManager.getInstance().getmPddbMaster().delete(saved);
        }
        game.activity.Login("");
        // Game.opened returns the PDSDKMainActivity instance that Login started; the fragment
        // lookups below go through it.
        screen = Game.opened(game.activity, PDSDKMainActivity.class);
    }

    /** From the main screen to the account login screen. */
    private Dialog accountLogin() throws Exception {
        login();
        click(shown("PDSDKMainFragment"), "pd_login_phone_button");
        return shown("PDSDKLoginFragment");
    }

    private Dialog shown(String tag) {
        // Idling first runs pending fragment transactions, so a dialog just requested is already
        // attached when looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is not shown", fragment);
        return fragment.getDialog();
    }

    /**
     * Views are found by resource name through ResourcesUtil.getId, so the ids match the layout
     * names.
     */
    private static void type(Dialog dialog, String id, String text) {
        ((EditText) dialog.findViewById(ResourcesUtil.getId(id))).setText(text);
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(ResourcesUtil.getId(id)).performClick();
        // Idling right after the click runs what the click posted, so the next step sees the new
        // dialog or toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 20000 ms, idling the main looper on each pass. A value counts
     * once it is non-null and not Boolean.FALSE, so a Callable<Boolean> waits for true and a
     * Callable<String> waits for any string. fail throws, so the return after it is not reached.
     */
    private static <T> T until(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    /**
     * Waits until the stub server has recorded a code for the given e-mail or phone, then returns
     * that code for the form.
     */
    private String sentCode(final String target) throws Exception {
        return until(new Callable<String>() {
            public String call() { return PassportForms.sentCode(game.server, target); }
        });
    }

    private void assertLoggedInAs(String account) throws Exception {
        // Both callback names are passed to waitFor; a success is shown by state code 300 and by
        // the token equal to the one the stub server holds for the account.
        JSONObject success = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertNotNull("the game got no login result", success);
        assertEquals(300, success.getInt("state_code"));
        assertEquals(PassportAccounts.of(game.server).find(account).token, success.getString("token"));
    }

    /**
     * Idles before reading, so a toast posted by the last click is the latest one.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Sets the device's active network; returns the one it had. */
    private NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return was;
    }

    private static String string(String name) {
        // Resolves a string resource by name, so expected messages follow the app's own text.
        return RuntimeEnvironment.getApplication().getString(ResourcesUtil.getString(name));
    }

    @Test
    public void registerByEmailThenLogIn() throws Exception {
        // The register link on the account login screen opens the e-mail registration form by
        // default.
        click(accountLogin(), "pd_sdk_user_regist");
        Dialog form = shown("PDSDKRegisterByEmailFragment");
        type(form, "pd_sdk_email_user_register_email", "ann@example.com");
        type(form, "pd_sdk_email_dialog_user_pwd", "annpass1");
        click(form, "pd_sdk_email_user_regist");
        // the server asks for the code it mails: the code dialog opens and asks for it
        String code = sentCode("ann@example.com");
        // The code prompt is a plain dialog with no fragment tag, so it is taken as the latest
        // dialog shown.
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        type(codeDialog, "pd_sdk_dialog_user_regist_code_dialog", code);
        Thread.sleep(1100); // the form lets one request through a second
        click(codeDialog, "pd_sdk_email_user_regist_dialog");

        assertLoggedInAs("ann@example.com");
    }

    @Test
    public void registerByPhoneWithTheCode() throws Exception {
        // Uses login() instead of accountLogin() because the phone form is opened directly, not
        // from the login screen.
        login();
        // the regional e-mail screens open it; the default one has no button for it
        screen.changeDialogFragment("PDSDKRegisterByPhoneFragment", screen.getIntent().getExtras());
        Dialog form = shown("PDSDKRegisterByPhoneFragment");
        type(form, "pd_sdk_dialog_user_regist_phone", "0912345678");
        click(form, "pd_sdk_diaolog_user_getcode");
        type(form, "pd_sdk_dialog_user_regist_code", sentCode("0912345678"));
        type(form, "pd_sdk_dialog_user_pwd", "phonepass1");
        click(form, "pd_sdk_dialog_user_regist");

        assertLoggedInAs("0912345678");
    }

    @Test
    public void retrievePasswordThenLogInWithTheNewOne() throws Exception {
        Dialog loginScreen = accountLogin();
        // The account is added to the stub server only now, with a password the test then
        // replaces.
        PassportAccounts.of(game.server).addAccount("cat@example.com", "forgotten1");
        type(loginScreen, "pd_sdk_username", "cat@example.com");
        click(loginScreen, "pd_sdk_user_forget_pwd");
        Dialog form = shown("PDSDKRetrievePasswordFragment");
        click(form, "pd_sdk_user_retrieve_getcode");
        type(form, "pd_sdk_user_retrieve_code", sentCode("cat@example.com"));
        type(form, "pd_sdk_user_retrieve_pwd", "newpass22");
        // offline, the wait ends with the message
        NetworkInfo online = network(null);
        click(form, "pd_sdk_user_retrieve_commit");
        // The connection-check toast shows that the offline state was noticed before any request
        // was sent.
        assertEquals(string("pd_sdk_error_connect_check"), toast());
        // The waiting dialog is closed again, so the form stays usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        network(online);
        // the screen takes a new tap a second later
        Thread.sleep(MyTimer.getTimer() + 200);
        click(form, "pd_sdk_user_retrieve_commit");

        assertLoggedInAs("cat@example.com");
        // The stub server stores the MD5 of the password, so the new password's digest is
        // compared.
        assertEquals(PassportAccounts.md5("newpass22"), PassportAccounts.of(game.server).find("cat@example.com").passwordMd5);
    }

    @Test
    public void recoverGuestWithItsRecoveryCode() throws Exception {
        Dialog loginScreen = accountLogin();
        // addGuest returns the guest's id, recovery code and token, which the form and the checks
        // below use.
        PassportAccounts.Account guest = PassportAccounts.of(game.server).addGuest("an-old-phone");
        click(loginScreen, "pd_sdk_user_lookfor_account");
        Dialog form = shown("PDSDKLookTemporaryAccount");
        type(form, "pd_sdk_look_account_uid", guest.guestId);
        type(form, "pd_sdk_look_account_pwd", guest.recode);
        click(form, "pd_sdk_look_account_button");

        JSONObject success = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertEquals(300, success.getInt("state_code"));
        assertEquals(guest.token, success.getString("token"));
        // The recovered account is saved locally under "Guest_" plus its guest id.
        assertEquals("Guest_" + guest.guestId, PDDBManager.getInstance().getmPddbMaster().getLoginAcc().getmAcc());
    }

    @Test
    public void loginNeedingCertificationOpensItsScreenAndLogsInAfterIt() throws Exception {
        Dialog loginScreen = accountLogin();
        PassportAccounts.Account dan = PassportAccounts.of(game.server).addAccount("dan_player", "danpass1");
        // Set before the login tap, so the server's answer to this login asks for certification.
        dan.needsCertification = true;
        type(loginScreen, "pd_sdk_username", "dan_player");
        type(loginScreen, "pd_sdk_user_password", "danpass1");
        click(loginScreen, "pd_sdk_user_login");
        // The certification screen opens only after the server answers, so the test polls for its
        // fragment instead of looking once.
        until(new Callable<Boolean>() {
            public Boolean call() { return screen.getSupportFragmentManager().findFragmentByTag("PDSDKCertificationFragment") != null; }
        });
        Dialog form = shown("PDSDKCertificationFragment");
        // Committing with empty fields must stop at the name check, which the toast shows.
        click(form, "pd_sdk_certification_commit");
        assertEquals(string("pd_sdk_certification_error_name"), toast());
        type(form, "pd_sdk_certification_name", "Dan Smith");
        type(form, "pd_sdk_certification_idno", "A123456789");
        click(form, "pd_sdk_certification_commit");

        assertLoggedInAs("dan_player");
        // The stub account records what the certification request carried.
        assertEquals("A123456789", dan.certIdno);
        assertEquals("Dan Smith", dan.certName);
    }

    @Test
    public void activationScreenShowsTheServersRefusal() throws Exception {
        Dialog loginScreen = accountLogin();
        // With activation required, the login answer leads to the activation screen.
        PassportAccounts.of(game.server).addAccount("eve_player", "evepass1").needsActivation = true;
        type(loginScreen, "pd_sdk_username", "eve_player");
        type(loginScreen, "pd_sdk_user_password", "evepass1");
        click(loginScreen, "pd_sdk_user_login");
        until(new Callable<Boolean>() {
            public Boolean call() { return screen.getSupportFragmentManager().findFragmentByTag("PDActivationFragment") != null; }
        });
        Dialog form = shown("PDActivationFragment");
        type(form, "pd_sdk_act_input", "ABCDE1234");
        // offline, the button says so and stays usable
        NetworkInfo online = network(null);
        click(form, "pd_sdk_btn_activation");
        assertEquals(string("pd_sdk_error_connect_check"), toast());
        network(online);
        // The second tap, back online, sends the request that the server refuses.
        click(form, "pd_sdk_btn_activation");

        // Polls for the server's refusal text, since it arrives after the request returns.
        until(new Callable<Boolean>() {
            public Boolean call() { return "This activation code does not exist.".equals(ShadowToast.getTextOfLatestToast()); }
        });
        // lastRequest is keyed by endpoint path and holds each request's parameters; card_code
        // must be the typed code.
        assertEquals("ABCDE1234", game.server.lastRequest.get(PDHttpContants.PD_ACTIVITY_ACTIVATION_URL).getString("card_code"));
        // The refusal must not log the player in.
        assertNull(Game.received("onLoginSuccess"));
    }

    @Test
    public void eachFormRefusesBadInputBeforeAnyRequest() throws Exception {
        click(accountLogin(), "pd_sdk_user_regist");
        Dialog email = shown("PDSDKRegisterByEmailFragment");
        type(email, "pd_sdk_email_user_register_email", "not-an-email");
        type(email, "pd_sdk_email_dialog_user_pwd", "annpass1");
        click(email, "pd_sdk_email_user_regist");
        assertEquals(string("pd_sdk_error_email_str"), toast());

        screen.changeDialogFragment("PDSDKRegisterByPhoneFragment", screen.getIntent().getExtras());
        Dialog phone = shown("PDSDKRegisterByPhoneFragment");
        type(phone, "pd_sdk_dialog_user_regist_phone", "0912345678");
        // Phone and code are filled in, so the three-character password is the only field left to
        // refuse.
        type(phone, "pd_sdk_dialog_user_regist_code", "123456");
        type(phone, "pd_sdk_dialog_user_pwd", "abc");
        click(phone, "pd_sdk_dialog_user_regist");
        assertEquals(string("pd_sdk_error_Password"), toast());

        screen.changeDialogFragment("PDSDKRetrievePasswordFragment", screen.getIntent().getExtras());
        Dialog retrieve = shown("PDSDKRetrievePasswordFragment");
        // No code is typed, so the code check is the one that fails.
        type(retrieve, "pd_sdk_user_retrieve_account", "cat@example.com");
        type(retrieve, "pd_sdk_user_retrieve_pwd", "newpass22");
        click(retrieve, "pd_sdk_user_retrieve_commit");
        assertEquals(string("pd_sdk_error_phonecode_str"), toast());

        screen.changeDialogFragment("PDSDKChangePasswordFragment", screen.getIntent().getExtras());
        Dialog change = shown("PDSDKChangePasswordFragment");
        type(change, "pd_sdk_now_password_EditText", "annpass1");
        type(change, "pd_sdk_new_password_EditText", "newpass22");
        // The new and confirm passwords differ by one character, which must be caught before the
        // change request.
        type(change, "pd_sdk_confirm_password_EditText", "newpass23");
        click(change, "pd_sdk_changepassword_Button");
        assertEquals(string("pd_sdk_password_not_same"), toast());

        for (String path : new String[]{PDHttpContants.PD_REGIST_EMAIl_SEND_EMAIL_NEW_URL, PDHttpContants.PD_REGIST_PHONE_URL, PDHttpContants.PD_RETIEVE_RESET_URL,
                PDHttpContants.PD_USER_CENTER_CHANGE_PASSWORD_URL}) {
            assertFalse(path + " was asked", game.server.lastRequest.containsKey(path));
        }
    }
}
