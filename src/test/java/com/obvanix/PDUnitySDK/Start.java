package com.obvanix.PDUnitySDK;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.obvanix.stubserver.StubServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README): Android, here Robolectric, launches the launcher activity MainActivity
 * with the server stand-in up, and the SDK's init runs; what the game receives through
 * UnityPlayer.UnitySendMessage is printed. Not part of the test suite (surefire runs *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        StubServer server = StubServer.startAll();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the storage permission that common.properties asks for at init, as a player who granted it before
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, MainActivity.class.getName());
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end && !initAnswered()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    private static boolean initAnswered() {
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                if (m.contains(" onInitSuccess ") || m.contains(" onInitFailed ")) {
                    return true;
                }
            }
        }
        return false;
    }
}
