package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.facebook.FacebookActivity;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.stubserver.PassportAccounts;
import com.obvanix.stubserver.PassportForms;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Login by area: with PD_DOMAIN_AREA set (ChannelAccessImpl hands it to PDInfo.setDomainArea at init), MainActivity.Login
 * opens the area's own screens with the area's layouts, and on a phone held as the game holds it (landscape) the
 * player logs in by tapping what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
public class MainActivityRegionalLoginTest {

    private Game game;
    private PDSDKMainActivity screen;

    @After
    public void tearDown() {
        if (game != null) {
            game.stop();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Login from the game with no saved account shows area's main screen; the player taps entries on it in turn. */
    private Dialog mainScreen(String area, String... entries) throws Exception {
        // The game starts once per test; later calls reuse it and only reset the accounts, the
        // messages and the area.
        if (game == null) {
            game = Game.start();
            assertNotNull(game.waitFor("onInitSuccess"));
        }
        // Saved accounts are deleted so that Login opens the main screen.
        for (PdAccBean saved : PDDBManager.getInstance().getmPddbMaster().getAccList(100)) {
            PDDBManager.getInstance().getmPddbMaster().delete(saved);
        }
        // Cleared so an earlier login's result is not read as this one's.
        UnityPlayer.messages.clear();
        // Set before Login, so the screens it opens are the area's.
        PDManager.getInstance().getPdInfo().setDomainArea(area);
        game.activity.Login("");
        screen = Game.opened(game.activity, PDSDKMainActivity.class);
        Dialog main = shown(area, "PDSDKMainFragment");
        for (String entry : entries) {
            tap(main, entry);
        }
        return main;
    }

    /** The fragment tag shows, of area's class where the area has one (else the default one), and the player can use it. */
    private Dialog shown(String area, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is not shown", fragment);
        // The expected class is the area's own if its class file is on the test classpath, else
        // the default. For area kr and tag PDSDKLoginFragment it is
        // com.obvanix.pd.UI.kr.Account.PDSDKLoginFragment when that file exists, else
        // com.obvanix.pd.UI.Account.PDSDKLoginFragment.
        String own = "com.obvanix.pd.UI." + area + ".Account." + tag;
        assertEquals(getClass().getClassLoader().getResource(own.replace('.', '/') + ".class") != null ? own
                : "com.obvanix.pd.UI.Account." + tag, fragment.getClass().getName());
        return usable(fragment.getDialog());
    }

    /** dialog as the phone lays it out: each control its code wires lies whole in the window, at least a line of its text high, each button shown does something. */
    private static Dialog usable(Dialog dialog) {
        assertTrue(dialog.isShowing());
        idle();
        check(dialog.getWindow().getDecorView());
        return dialog;
    }

    private static void check(View view) {
        // A hidden view hides its children too, so the whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Views with no id (getId() is View.NO_ID, -1) are named by toString in the messages.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        Rect whole = new Rect();
        if (view.hasOnClickListeners() || view instanceof EditText) {
            // Laid out in the 780x360 dp landscape window the class is configured for, a clickable
            // or editable view must have a size, and its visible rectangle must equal that size,
            // so that nothing clips it.
            assertTrue(name + " is not seen whole", view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(whole)
                    && whole.width() == view.getWidth() && whole.height() == view.getHeight());
            // A text view lower than one line of its own text cannot show it; views that are not
            // text views skip this check.
            assertTrue(name + " is lower than a line of its text", !(view instanceof TextView) || view.getHeight() >= ((TextView) view).getLineHeight());
        }
        // && binds before ||: image buttons and plain buttons need a click listener, while
        // checkboxes and other compound buttons are exempt.
        if (view instanceof ImageButton || view instanceof Button && !(view instanceof CompoundButton)) {
            assertTrue(name + " does nothing", view.hasOnClickListeners());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** id in dialog, shown with a size. */
    private static View seen(Dialog dialog, String id) {
        View view = dialog.findViewById(ResourcesUtil.getId(id));
        // Every tap goes through seen, so tapping a control the layout hides or gives no size
        // fails instead of clicking it unseen.
        assertTrue(id + " is not shown", view != null && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** The player taps id, shown in dialog with a size. */
    private static void tap(Dialog dialog, String id) {
        seen(dialog, id).performClick();
        idle();
    }

    /** On area's account-login screen the player types bob's account and password and logs in: the game gets bob's token. */
    private void accountLogsIn(String area) throws Exception {
        // bob is added on each call, and each test calls accountLogsIn once.
        PassportAccounts.Account bob = PassportAccounts.of(game.server).addAccount("bob_player", "bobpass1");
        Dialog login = shown(area, "PDSDKLoginFragment");
        ((EditText) login.findViewById(ResourcesUtil.getId("pd_sdk_username"))).setText("bob_player");
        ((EditText) login.findViewById(ResourcesUtil.getId("pd_sdk_user_password"))).setText("bobpass1");
        tap(login, "pd_sdk_user_login");
        JSONObject success = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertNotNull("the game got no login result", success);
        assertEquals(300, success.getInt("state_code"));
        assertEquals(bob.token, success.getString("token"));
    }

    /** The fragment tag is no longer shown: its screen went back to the one under it. */
    private void gone(String tag) {
        idle();
        assertNull(tag + " is still shown", screen.getSupportFragmentManager().findFragmentByTag(tag));
    }

    /** The code the stand-in sent to target (at most 20 s). */
    private String sentCode(String target) throws Exception {
        // Up to 1000 tries 20 ms apart, about 20 s; on timeout null is returned rather than
        // failing, and callers check it.
        for (int i = 0; i < 1000 && PassportForms.sentCode(game.server, target) == null; i++) {
            idle();
            Thread.sleep(20);
        }
        return PassportForms.sentCode(game.server, target);
    }

    /** From area's account-login screen: e-mail registration, its code dialog and retrieval each fit, and their back arrows go back. */
    private void formsGoBack(String area) throws Exception {
        Dialog code = codeDialog(area, "ann@example.com");
        tap(code, "pd_sdk_login_bain_back");
        // The back arrow closes only the code dialog; the registration form stays under it.
        assertFalse(code.isShowing());
        tap(shown(area, "PDSDKRegisterByEmailFragment"), "pd_sdk_email_user_regist_back");
        gone("PDSDKRegisterByEmailFragment");
        tap(shown(area, "PDSDKLoginFragment"), "pd_sdk_user_forget_pwd");
        tap(shown(area, "PDSDKRetrievePasswordFragment"), "pd_sdk_user_retrieve_back");
        gone("PDSDKRetrievePasswordFragment");
    }

    /** From area's account-login screen the player registers email by e-mail: the dialog that asks for the code the server mailed. */
    private Dialog codeDialog(String area, String email) throws Exception {
        tap(shown(area, "PDSDKLoginFragment"), "pd_sdk_user_regist");
        Dialog form = shown(area, "PDSDKRegisterByEmailFragment");
        ((EditText) form.findViewById(ResourcesUtil.getId("pd_sdk_email_user_register_email"))).setText(email);
        ((EditText) form.findViewById(ResourcesUtil.getId("pd_sdk_email_dialog_user_pwd"))).setText("regpass1");
        tap(form, "pd_sdk_email_user_regist");
        assertNotNull(sentCode(email));
        // The code dialog is a plain dialog, not a fragment, so it gets the usable check without
        // the class check.
        return usable(ShadowDialog.getLatestDialog());
    }

    /** On area's account-login screen dan registers by e-mail with the mailed code: the game gets dan's new account's token. */
    private void registrationLogsIn(String area) throws Exception {
        Dialog codeDialog = codeDialog(area, "dan@example.com");
        ((EditText) codeDialog.findViewById(ResourcesUtil.getId("pd_sdk_dialog_user_regist_code_dialog"))).setText(sentCode("dan@example.com"));
        Thread.sleep(1100); // the form lets one request through a second
        tap(codeDialog, "pd_sdk_email_user_regist_dialog");
        JSONObject success = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertNotNull("the game got no login result", success);
        assertEquals(PassportAccounts.of(game.server).find("dan@example.com").token, success.getString("token"));
    }

    /** On area's account-login screen cat retrieves the password with the mailed code: the new one logs cat in. */
    private void retrievalLogsIn(String area) throws Exception {
        PassportAccounts.Account cat = PassportAccounts.of(game.server).addAccount("cat@example.com", "forgotten1");
        tap(shown(area, "PDSDKLoginFragment"), "pd_sdk_user_forget_pwd");
        Dialog form = shown(area, "PDSDKRetrievePasswordFragment");
        ((EditText) form.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_account"))).setText("cat@example.com");
        tap(form, "pd_sdk_user_retrieve_getcode");
        ((EditText) form.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_code"))).setText(sentCode("cat@example.com"));
        ((EditText) form.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_pwd"))).setText("newpass22");
        // Only some areas' retrieval forms have a repeat-password field; it is filled only where
        // it exists.
        if (form.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_repwd")) != null) {
            ((EditText) form.findViewById(ResourcesUtil.getId("pd_sdk_user_retrieve_repwd"))).setText("newpass22");
        }
        tap(form, "pd_sdk_user_retrieve_commit");
        JSONObject success = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertNotNull("the game got no login result", success);
        assertEquals(cat.token, success.getString("token"));
        assertEquals(PassportAccounts.md5("newpass22"), cat.passwordMd5);
    }

    /** spinnerUIshow_flag=1 (ChannelAccessImpl hands it to PDInfo): after Logout, Login shows the saved-accounts screen of cls's area. */
    private Dialog savedAccounts(String cls) throws Exception {
        // Logs out first, so the next Login starts with no account logged in.
        game.activity.Logout("");
        game.waitFor("onLogoutSuccess");
        // Set directly, as spinnerUIshow_flag=1 would set it at init; cls names the area whose
        // class is expected, which may differ from the area in force.
        PDManager.getInstance().getPdInfo().setShowSpinnerView(true);
        UnityPlayer.messages.clear();
        game.activity.Login("");
        screen = Game.opened(game.activity, PDSDKMainActivity.class);
        return shown(cls, "PDSDKLoginFragmentSpinner");
    }

    /** The guest confirmation: its ok logs a new guest in. */
    private void guestLogsIn(Dialog confirmation, String ok) throws Exception {
        tap(confirmation, ok);
        JSONObject success = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertNotNull("the game got no login result", success);
        assertEquals(300, success.getInt("state_code"));
        // Guests are saved under account names starting with Guest_.
        assertTrue(PDDBManager.getInstance().getLoginAcc().getmAcc().startsWith("Guest_"));
    }

    @Test
    public void defaultScreensFitTheirDialogsAndRegistrationAndRetrievalLogIn() throws Exception {
        // the default screens' logins are MainActivityLoginTest's and MainActivityAccountExtrasTest's
        mainScreen("other", "pd_login_phone_button");
        seen(shown("other", "PDSDKLoginFragment"), "pd_sdk_user_login");
        formsGoBack("other");
        registrationLogsIn("other");
        mainScreen("other", "pd_login_phone_button");
        retrievalLogsIn("other");
        mainScreen("other", "pd_sdk_dialog_login_gu");
        seen(usable(ShadowDialog.getLatestDialog()), "pd_sdk_guest_login_ok");
    }

    @Test
    public void asScreensLogInAnAccountAndAGuest() throws Exception {
        mainScreen("as", "pd_sdk_dialog_login_email");
        formsGoBack("as");
        accountLogsIn("as");
        // the saved-accounts screen's Facebook button opens Facebook's sign-in
        tap(savedAccounts("as"), "pd_login_facebook");
        boolean signIn = false;
        // Drains every activity started for a result, since Facebook's sign-in need not be the
        // first one.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
            signIn |= FacebookActivity.ACTION_LOGIN.equals(started.intent.getAction());
        }
        assertTrue("no Facebook sign-in opened", signIn);
        // the saved-accounts screen leads to the main screen, and on to retrieval
        tap(savedAccounts("as"), "pd_sdk_dialog_spinner_other");
        tap(shown("as", "PDSDKMainFragment"), "pd_sdk_dialog_login_email");
        retrievalLogsIn("as");
        mainScreen("as", "pd_sdk_dialog_login_gu");
        guestLogsIn(usable(ShadowDialog.getLatestDialog()), "pd_sdk_guest_login_confirm");
    }

    @Test
    public void jpScreensLogInAnAccountAndAGuest() throws Exception {
        mainScreen("jp", "pd_sdk_dialog_login_email");
        // jp's registration and retrieval are the default screens (registered and retrieved in the default test)
        formsGoBack("jp");
        accountLogsIn("jp");
        mainScreen("jp", "pd_sdk_dialog_login_gu");
        guestLogsIn(usable(ShadowDialog.getLatestDialog()), "pd_sdk_guest_login_confirm");
    }

    @Test
    public void krScreensLogInAnAccountAndAGuest() throws Exception {
        mainScreen("kr", "pd_sdk_dialog_login_email_iv");
        formsGoBack("kr");
        accountLogsIn("kr");
        mainScreen("kr", "pd_sdk_dialog_login_email_iv");
        registrationLogsIn("kr");
        mainScreen("kr", "pd_sdk_login_guest_iv");
        guestLogsIn(shown("kr", "PDSDKGuestConfirmFragment"), "pd_sdk_guest_login_confirm");
    }

    @Test
    public void twScreensLogInAnAccountAndAGuestOnceTheTermsAreTicked() throws Exception {
        // tw's terms box is ticked before the phone button on every visit to the main screen.
        mainScreen("tw", "pd_sdk_email_user_ConfirmAgreement", "pd_login_phone_button");
        formsGoBack("tw");
        accountLogsIn("tw");
        mainScreen("tw", "pd_sdk_email_user_ConfirmAgreement", "pd_login_phone_button");
        registrationLogsIn("tw");
        mainScreen("tw", "pd_sdk_email_user_ConfirmAgreement", "pd_login_phone_button");
        retrievalLogsIn("tw");
        // tw has no saved-accounts screen of its own: the default one, with tw's guest dialog
        tap(savedAccounts("other"), "pd_login_guest");
        // its guest dialog wires ok alone (tw's own buttons are the main screen's)
        guestLogsIn(ShadowDialog.getLatestDialog(), "pd_sdk_guest_login_ok");
        mainScreen("tw", "pd_sdk_email_user_ConfirmAgreement", "pd_sdk_dialog_login_gu");
        // tw's own guest confirmation logs a guest in through its not-save button.
        guestLogsIn(shown("tw", "PDSDKGuestConfirmFragment"), "pd_sdk_guest_not_save");
    }

    @Test
    public void usScreensLogInAnAccountAndAGuest() throws Exception {
        mainScreen("us", "pd_sdk_dialog_login_email");
        accountLogsIn("us");
        tap(savedAccounts("us"), "pd_login_guest");
        guestLogsIn(ShadowDialog.getLatestDialog(), "pd_sdk_guest_login_ok");
        // the player picks bob below the guest, deletes the guest, and logs in: bob is logged in
        Dialog saved = savedAccounts("us");
        // Tapping the row opens the saved-account list; position 1 is bob, below the guest at 0.
        tap(saved, "pd_sdk_user_RelativeLayout");
        ListView accounts = saved.findViewById(ResourcesUtil.getId("pd_sdk_spinner_contants"));
        accounts.performItemClick(accounts.getChildAt(1), 1, 1);
        tap(saved, "pd_sdk_user_RelativeLayout");
        // With the list reopened, the first row's delete removes the guest and leaves bob
        // selected.
        accounts.getChildAt(0).findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_delete")).performClick();
        // Cleared so the wait below reads this login's result.
        UnityPlayer.messages.clear();
        tap(saved, "pd_sdk_dialog_spinner_login");
        assertNotNull("the game got no login result", game.waitFor("onLoginSuccess", "onLoginFailed"));
        // The saved login account shows that bob logged in, not the deleted guest.
        assertEquals("bob_player", PDDBManager.getInstance().getLoginAcc().getmAcc());
        tap(savedAccounts("us"), "pd_login_phone_spinner_button");
        retrievalLogsIn("us");
        mainScreen("us", "pd_sdk_dialog_login_gu");
        guestLogsIn(usable(ShadowDialog.getLatestDialog()), "pd_sdk_guest_login_confirm");
    }

    @Test
    public void vnScreenLogsInAGuest() throws Exception {
        // vn's main screen has no account entry (its code wires none)
        mainScreen("vn", "pd_sdk_dialog_login_gu");
        guestLogsIn(usable(ShadowDialog.getLatestDialog()), "pd_sdk_guest_login_confirm");
    }
}
