package com.obvanix.PDUnitySDK;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.UI.Account.PDSDKMainActivity;
import com.obvanix.stubserver.StubServer;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The game as the tests drive it: Android (Robolectric) launches MainActivity as the launcher activity,
 * with the whole server stand-in up; what comes back through UnityPlayer.UnitySendMessage is read with waitFor.
 */
public class Game {
    public final StubServer server;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private Game(StubServer server, ActivityController<MainActivity> controller) {
        this.server = server;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Launches MainActivity; the storage permission common.properties asks for at init is already granted. */
    public static Game start() throws Exception {
        return start(StubServer.startAll());
    }

    /** The same against server, which a test may fill before the SDK's init asks it. */
    public static Game start(StubServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the app's data directory, which Android makes at install (PDDBHelper keeps its accounts there)
        File data = new File("/data" + Environment.getDataDirectory() + "/" + app.getPackageName());
        data.mkdirs();
        // Only files directly inside are removed. File.delete fails on a non-empty subdirectory,
        // so those stay.
        for (File f : data.listFiles()) {
            f.delete(); // a fresh install: no accounts database of an earlier run
        }
        // These are granted before the activity is built, so init finds them held and shows no
        // permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared before launch, so waitFor("onInitSuccess") can only see this launch's message.
        UnityPlayer.messages.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        // setup() runs create, start and resume, so the SDK's init begins inside this call.
        Game game = new Game(server, Robolectric.buildActivity(MainActivity.class, launcher).setup());
        return game;
    }

    /** Idles the main looper until the game has received one of methods (at most 20 s); its JSON, or null. */
    public JSONObject waitFor(String... methods) throws Exception {
        // The deadline is 20 s. Each round idles the looper, checks every method, then sleeps 20
        // ms so work on other threads can post back.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String method : methods) {
                JSONObject received = received(method);
                if (received != null) {
                    return received;
                }
            }
            Thread.sleep(20);
        }
        // null on timeout; callers assertNotNull the result.
        return null;
    }

    /**
     * Idles the main looper until the app has started a screen of type (at most 10 s), and runs it.
     * The screens started meanwhile are passed over, such as the splash of the launch, which Robolectric keeps on its list.
     */
    public static <T extends Activity> T opened(Activity host, Class<T> type) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent found = null;
            // The whole list is drained each round and only the first match is kept. Later starts
            // of the same type are dropped.
            for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
                if (found == null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found = i;
                }
            }
            if (found != null) {
                T screen = Robolectric.buildActivity(type, found).setup().get();
                // The looper is idled again so that what the new screen posted from its create and
                // resume runs before it is returned.
                shadowOf(Looper.getMainLooper()).idle();
                return screen;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened");
    }

    /** The game's Login: on the SDK's account screen the player enters user and password and taps login; that screen. */
    public PDSDKMainActivity loginOnTheAccountScreen(String user, String password) throws Exception {
        activity.Login("");
        PDSDKMainActivity screen = opened(activity, PDSDKMainActivity.class);
        shown(screen, "PDSDKMainFragment").findViewById(ResourcesUtil.getId("pd_login_phone_button")).performClick();
        Dialog login = shown(screen, "PDSDKLoginFragment");
        ((EditText) login.findViewById(ResourcesUtil.getId("pd_sdk_username"))).setText(user);
        ((EditText) login.findViewById(ResourcesUtil.getId("pd_sdk_user_password"))).setText(password);
        login.findViewById(ResourcesUtil.getId("pd_sdk_user_login")).performClick();
        return screen;
    }

    private static Dialog shown(PDSDKMainActivity screen, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            throw new AssertionError(tag + " is not shown");
        }
        return fragment.getDialog();
    }

    /** The player taps the web page's close icon, which is shown at a finger's size (24dp at least). */
    public static void tapClose(Activity page) {
        View close = page.findViewById(ResourcesUtil.getId("pd_webview_close_iv"));
        shadowOf(Looper.getMainLooper()).idle();
        // 24dp in pixels. For example, density 1.5 gives 36 px.
        int least = (int) (24 * close.getResources().getDisplayMetrics().density);
        if (!close.isShown() || close.getWidth() < least || close.getHeight() < least) {
            throw new AssertionError("the close icon is " + close.getWidth() + "x" + close.getHeight());
        }
        close.performClick();
    }

    /** The last message the game received for method, or null. */
    public static JSONObject received(String method) throws Exception {
        // The trailing space keeps "onInit" from matching "onInitSuccess".
        String prefix = "UnitySendMessage PDSDKMain " + method + " ";
        // The list is locked while it is scanned, so no message is appended midway.
        synchronized (UnityPlayer.messages) {
            // The scan runs newest first, so a callback sent twice gives its latest JSON.
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                String m = UnityPlayer.messages.get(i);
                if (m.startsWith(prefix)) {
                    return new JSONObject(m.substring(prefix.length()));
                }
            }
        }
        return null;
    }

    public void stop() {
        try {
            // The finally stops the server even when tearing the activity down throws.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
