package com.obvanix.sdk.channel.platform.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatFormActivity;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;
import com.obvanix.sdk.channel.platform.ui.Update.PDSDKActiveContants;
import com.obvanix.stubserver.FileDownloadEndpoint;
import com.obvanix.stubserver.GatewayEndpoints;
import com.obvanix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

/** J25: the update check against the stand-in opens the optional (level 1) or forced (level 2) dialog; Update downloads and installs the APK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDPlatformUpdateManagerTest {

    private StubServer server;
    private GatewayEndpoints gateway;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        gateway = GatewayEndpoints.register(server);
        server.register(FileDownloadEndpoint.PATH, new FileDownloadEndpoint(server));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // as GameAccessImpl.init does before the update check
        ResourcesUtil.init(game);
        NetworkCenter.getInstance().initialize(game, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());
        // a device's mounted storage with free space
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    /** Runs the update check and opens the dialog activity it starts. */
    private PDPlatFormActivity checkUpdate(int level) throws Exception {
        gateway.latestVersion = "2.0.0";
        gateway.updateLevel = level;
        final boolean[] answered = new boolean[1];
        PDPlatformUpdateManager.getInstance().OnDoUpdate(game, new OnUpdateCallback() {
            public void onSuccess() { answered[0] = true; }
            public void onFailed() { }
        });
        waitFor(() -> answered[0]);
        assertEquals("1.0.0", server.lastRequest.get("/version/getNewVersion.json").getJSONObject("query").getString("app_version"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(PDPlatFormActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE, intent.getIntExtra("content", 0));
        assertEquals(level, ((ZlDownloadAppInfo) intent.getSerializableExtra("DownloadAppInfo")).getUpdate_level());
        PDPlatFormActivity dialogs = Robolectric.buildActivity(PDPlatFormActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialogs;
    }

    private static View view(DialogFragment dialog, String id) {
        return dialog.getDialog().findViewById(ResourcesUtil.getId(id));
    }

    @Test
    public void levelTwoForcesUpdateLevelOneOffersItAndDownloadsTheApk() throws Exception {
        PDPlatFormActivity forced = checkUpdate(2);
        DialogFragment dialog = (DialogFragment) forced.getSupportFragmentManager().findFragmentByTag("PDSDKUpdateFragment");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(View.VISIBLE, view(dialog, "pd_sdk_platform_dialog_update_force_upgrade_Button").getVisibility());
        assertEquals(View.GONE, view(dialog, "pd_sdk_platform_dialog_Linear_update").getVisibility());

        final byte[] apk = new byte[10000];
        new Random(7).nextBytes(apk);
        FileDownloadEndpoint.publish(server, "2.0.0.apk", apk);
        PDPlatFormActivity optional = checkUpdate(1);
        dialog = (DialogFragment) optional.getSupportFragmentManager().findFragmentByTag("PDSDKUpdateFragment");
        assertEquals(View.VISIBLE, view(dialog, "pd_sdk_platform_dialog_Linear_update").getVisibility());
        assertEquals(View.GONE, view(dialog, "pd_sdk_platform_dialog_update_force_upgrade_Button").getVisibility());

        view(dialog, "pd_sdk_platform_dialog_update_upgrade_Button").performClick();
        final File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PDDownloads/2.0.0.apk");
        waitFor(() -> file.exists());
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
        // then the installer is asked to open it
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && "application/vnd.android.package-archive".equals(next.getType());
        });
    }
}
