package com.obvanix.PDUnitySDK;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.obvanix.stubserver.StubServer;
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
        for (File f : data.listFiles()) {
            f.delete(); // a fresh install: no accounts database of an earlier run
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnityPlayer.messages.clear();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, MainActivity.class.getName());
        Game game = new Game(server, Robolectric.buildActivity(MainActivity.class, launcher).setup());
        return game;
    }

    /** Idles the main looper until the game has received one of methods (at most 20 s); its JSON, or null. */
    public JSONObject waitFor(String... methods) throws Exception {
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
        return null;
    }

    /**
     * Idles the main looper until the app has started a screen of type (at most 10 s) and hands back its intent.
     * The screens started meanwhile are passed over, such as the splash of the launch, which Robolectric keeps on its list.
     */
    public static Intent started(Activity host, Class<? extends Activity> type) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent found = null;
            for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
                if (found == null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found = i;
                }
            }
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened");
    }

    /** The last message the game received for method, or null. */
    public static JSONObject received(String method) throws Exception {
        String prefix = "UnitySendMessage PDSDKMain " + method + " ";
        synchronized (UnityPlayer.messages) {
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
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }
}
