package com.obvanix.sdk.channel.platform.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obvanix.PDUnitySDK.Game;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatFormActivity;
import com.obvanix.sdk.channel.platform.ui.Update.PDSDKActiveContants;
import com.obvanix.stubserver.FileDownloadEndpoint;
import com.obvanix.stubserver.GatewayEndpoints;
import com.obvanix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

/** The SDK's init checks the version published on the stand-in and opens the forced (level 2) update, which downloads and installs the APK (on Try again, when the first try found no file). */
@RunWith(RobolectricTestRunner.class)
public class PDPlatformUpdateManagerTest {

    private final byte[] apk = new byte[10000];
    private Game game;

    @Before
    public void setUp() {
        // A fixed seed gives the same 10000 bytes on every run. They are compared whole after the
        // download.
        new Random(7).nextBytes(apk);
        // a device's mounted storage with free space
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage so that a free-space query gets a
        // non-zero answer.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        game.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        boolean ok = false;
        // Polls for up to 500 × 20 ms, about 10 s, idling the main looper between checks. ok holds
        // the result of the last check.
        for (int i = 0; i < 500 && !(ok = done.call()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", ok);
    }

    /** Publishes version 2.0.0 at level (its APK not yet at its URL), launches the game and shows the update dialog its init opens. */
    private DialogFragment launchWithUpdate(int level) throws Exception {
        StubServer server = StubServer.startAll();
        GatewayEndpoints gateway = (GatewayEndpoints) server.store.get("gateway");
        // Newer than the app's 1.0.0, so the check finds an update.
        gateway.latestVersion = "2.0.0";
        gateway.updateLevel = level;
        game = Game.start(server);
        final Intent[] update = new Intent[1];
        waitFor(() -> {
            // Each call removes one started activity, so any others are skipped until the update
            // screen appears.
            Intent next = shadowOf(game.activity).getNextStartedActivity();
            if (next != null && PDPlatFormActivity.class.getName().equals(next.getComponent().getClassName())) {
                update[0] = next;
            }
            return update[0] != null;
        });
        // The app reports its own version as 1.0.0.
        assertEquals("1.0.0", server.lastRequest.get("/version/getNewVersion.json").getJSONObject("query").getString("app_version"));
        assertEquals(PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE, update[0].getIntExtra("content", 0));
        assertEquals(level, ((ZlDownloadAppInfo) update[0].getSerializableExtra("DownloadAppInfo")).getUpdate_level());
        // Robolectric only records the start, so the update screen is built from the intent.
        PDPlatFormActivity dialogs = Robolectric.buildActivity(PDPlatFormActivity.class, update[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) dialogs.getSupportFragmentManager().findFragmentByTag("PDSDKUpdateFragment");
    }

    private static View view(DialogFragment dialog, String id) {
        return dialog.getDialog().findViewById(ResourcesUtil.getId(id));
    }

    /** One launch a test class: ZlDownloader keeps the context of its first use for the whole process. */
    @Test
    public void initForcesTheUpdateWhichDownloadsToTheEndOnTryAgainAndAsksToInstall() throws Exception {
        DialogFragment dialog = launchWithUpdate(2);
        assertTrue(dialog.getDialog().isShowing());
        // At level 2 this section is gone, and the force-upgrade button is the way on.
        assertEquals(View.GONE, view(dialog, "pd_sdk_platform_dialog_Linear_update").getVisibility());

        // the APK is not at its URL yet: the download fails
        view(dialog, "pd_sdk_platform_dialog_update_force_upgrade_Button").performClick();
        // Try again appears only once the download has failed.
        waitFor(() -> view(dialog, "pd_sdk_platform_dialog_update_try_again_Button").getVisibility() == View.VISIBLE);
        assertEquals("Update failed", ((TextView) view(dialog, "pd_sdk_platform_dialog_update_Title")).getText().toString());
        // once it is there, Try again and Update download it whole
        FileDownloadEndpoint.publish(game.server, "2.0.0.apk", apk);
        // Try again resets the dialog. Update then starts the download anew.
        view(dialog, "pd_sdk_platform_dialog_update_try_again_Button").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view(dialog, "pd_sdk_platform_dialog_update_force_upgrade_Button").performClick();
        // The download is written under PDDownloads in the app's files directory and named after
        // the version.
        final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PDDownloads/2.0.0.apk");
        waitFor(() -> file.exists());
        // then the installer is asked to open it
        waitFor(() -> {
            // Peeks without removing, so every check looks at the same head of the application's
            // queue.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // The APK MIME type marks the request to install.
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
        // the download thread posts its progress to the main thread, which may not have shown it yet
        waitFor(() -> "100%".equals(((TextView) view(dialog, "pd_sdk_platform_dialog_update_progress_TextView")).getText().toString()));
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
    }
}
