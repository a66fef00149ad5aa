package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.stubserver.PassportAccounts;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * J2 by area: with PD_DOMAIN_AREA set (ChannelAccessImpl hands it to PDInfo.setDomainArea at init), MainActivity.Login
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
        if (game == null) {
            game = Game.start();
            assertNotNull(game.waitFor("onInitSuccess"));
        }
        for (PdAccBean saved : PDDBManager.getInstance().getmPddbMaster().getAccList(100)) {
            PDDBManager.getInstance().getmPddbMaster().delete(saved);
        }
        UnityPlayer.messages.clear();
        PDManager.getInstance().getPdInfo().setDomainArea(area);
        game.activity.Login("");
        idle();
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        screen = Robolectric.buildActivity(PDSDKMainActivity.class, intent).setup().get();
        Dialog main = shown(area, "PDSDKMainFragment");
        for (String entry : entries) {
            tap(main, entry);
        }
        return main;
    }

    /** The fragment tag shows, of area's class (the default one for "other"), and the player can use it. */
    private Dialog shown(String area, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is not shown", fragment);
        assertEquals("com.obvanix.pd.UI." + ("other".equals(area) ? "" : area + ".") + "Account." + tag, fragment.getClass().getName());
        return usable(fragment.getDialog());
    }

    /** dialog as the phone lays it out: each control its code wires lies whole in the window, each button shown does something. */
    private static Dialog usable(Dialog dialog) {
        assertTrue(dialog.isShowing());
        idle();
        check(dialog.getWindow().getDecorView());
        return dialog;
    }

    private static void check(View view) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        Rect whole = new Rect();
        if (view.hasOnClickListeners() || view instanceof EditText) {
            assertTrue(name + " is not seen whole", view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(whole)
                    && whole.width() == view.getWidth() && whole.height() == view.getHeight());
        }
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

    /** The guest confirmation (area's tag fragment, or else the dialog the main screen opened): ok logs a new guest in. */
    private void guestLogsIn(String area, String tag, String ok) throws Exception {
        tap(tag != null ? shown(area, tag) : usable(ShadowDialog.getLatestDialog()), ok);
        JSONObject success = game.waitFor("onLoginSuccess", "onLoginFailed");
        assertNotNull("the game got no login result", success);
        assertEquals(300, success.getInt("state_code"));
        assertTrue(PDDBManager.getInstance().getLoginAcc().getmAcc().startsWith("Guest_"));
    }

    @Test
    public void defaultScreensFitTheirDialogs() throws Exception {
        // the default screens' logins are MainActivityLoginTest's and MainActivityAccountExtrasTest's
        mainScreen("other", "pd_login_phone_button");
        seen(shown("other", "PDSDKLoginFragment"), "pd_sdk_user_login");
        mainScreen("other", "pd_sdk_dialog_login_gu");
        seen(usable(ShadowDialog.getLatestDialog()), "pd_sdk_guest_login_ok");
    }

    @Test
    public void asScreensLogInAnAccountAndAGuest() throws Exception {
        mainScreen("as", "pd_sdk_dialog_login_email");
        accountLogsIn("as");
        mainScreen("as", "pd_sdk_dialog_login_gu");
        guestLogsIn("as", null, "pd_sdk_guest_login_confirm");
    }

    @Test
    public void jpScreensLogInAnAccountAndAGuest() throws Exception {
        mainScreen("jp", "pd_sdk_dialog_login_email");
        accountLogsIn("jp");
        mainScreen("jp", "pd_sdk_dialog_login_gu");
        guestLogsIn("jp", null, "pd_sdk_guest_login_confirm");
    }

    @Test
    public void krScreensLogInAnAccountAndAGuest() throws Exception {
        mainScreen("kr", "pd_sdk_dialog_login_email_iv");
        accountLogsIn("kr");
        mainScreen("kr", "pd_sdk_login_guest_iv");
        guestLogsIn("kr", "PDSDKGuestConfirmFragment", "pd_sdk_guest_login_confirm");
    }

    @Test
    public void twScreensLogInAnAccountAndAGuestOnceTheTermsAreTicked() throws Exception {
        mainScreen("tw", "pd_sdk_email_user_ConfirmAgreement", "pd_login_phone_button");
        accountLogsIn("tw");
        mainScreen("tw", "pd_sdk_email_user_ConfirmAgreement", "pd_sdk_dialog_login_gu");
        guestLogsIn("tw", "PDSDKGuestConfirmFragment", "pd_sdk_guest_not_save");
    }

    @Test
    public void usScreensLogInAnAccountAndAGuest() throws Exception {
        mainScreen("us", "pd_sdk_dialog_login_email");
        accountLogsIn("us");
        mainScreen("us", "pd_sdk_dialog_login_gu");
        guestLogsIn("us", null, "pd_sdk_guest_login_confirm");
    }

    @Test
    public void vnScreenLogsInAGuest() throws Exception {
        // vn's main screen has no account entry (its code wires none)
        mainScreen("vn", "pd_sdk_dialog_login_gu");
        guestLogsIn("vn", null, "pd_sdk_guest_login_confirm");
    }
}
