/*
 * Each test starts a fresh Game in setUp and stops it in tearDown, then drives MainActivity as the
 * game would. It checks the JSON the game receives through Game.waitFor, the activities
 * MainActivity starts, and the toast it shows. Init, the splash screen, exit, the back key on a
 * web page and showToast each have one test.
 */
package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.stubserver.MBIUploadEndpoint;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start, exit, back key, and showToast, from MainActivity as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Game game;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    @Test
    public void launchRunsInitThroughConfigNetworkAndMbiToInitSuccess() throws Exception {
        // Both callback names are passed, so an onInitFailed result is also returned and then
        // fails on its state code rather than on a missing result.
        JSONObject init = game.waitFor("onInitSuccess", "onInitFailed");
        assertEquals(400, init.getInt("state_code"));
        // the gateway handed out the HTTP key, and the MBI server got the start logs
        assertTrue(game.server.lastRequest.containsKey("/version/update.json"));
        // Polls up to 500 times at 20 ms, about ten seconds, and stops as soon as the stub server
        // has recorded one MBI upload.
        for (int i = 0; i < 500 && MBIUploadEndpoint.uploads(game.server).isEmpty(); i++) {
            Thread.sleep(20); // the MBI logs go up on a thread of their own
        }
        assertFalse(MBIUploadEndpoint.uploads(game.server).isEmpty());

        // splash_screen_flag=1: the launch opened the game's splash, which fades in its three frames, two seconds each, then ends
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // The splash is taken through create, start, postCreate and resume but is not yet visible,
        // so it must not have finished at this point.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, started).create().start().postCreate(null).resume();
        assertFalse(splash.get().isFinishing());
        // The uptime clock advances as the fade animations run, so at least 3 × 2000 = 6000 ms
        // must pass between this reading and the finish.
        long shown = SystemClock.uptimeMillis();
        splash.visible(); // drawing the shown window runs the fade animations
        assertTrue(splash.get().isFinishing());
        assertTrue(SystemClock.uptimeMillis() - shown >= 3 * 2000);
    }

    @Test
    public void exitEndsInExitSuccess() throws Exception {
        assertNotNull(game.waitFor("onInitSuccess"));
        game.activity.exit();
        assertEquals(1103, game.waitFor("onExitSuccess").getInt("state_code"));
    }

    @Test
    public void backKeyOnTheWebPageCancelsItAndTheGameStays() throws Exception {
        assertNotNull(game.waitFor("onInitSuccess"));
        // The third argument is the title flag, here 0, as the web tests use 3 for the page with a
        // close icon.
        game.activity.callWebView("", 0, 0, "notice", "");
        game.waitFor();
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertEquals("webview_ingame_flag 0 opens the page on its own screen", PlatformBaseWebActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the page through create, start, resume and visible, so its back handling
        // runs on a fully shown activity.
        PlatformBaseWebActivity page = Robolectric.buildActivity(PlatformBaseWebActivity.class, intent).setup().get();

        // The back press must reach the game as oncallWebViewCancel and finish only the page; the
        // activity of the game keeps running.
        page.onBackPressed();
        assertNotNull(game.waitFor("oncallWebViewCancel"));
        assertTrue(page.isFinishing());
        assertFalse(game.activity.isFinishing());
    }

    @Test
    public void showToastShowsTheMessage() throws Exception {
        game.activity.showToast("hello from the game");
        game.waitFor();
        assertEquals("hello from the game", ShadowToast.getTextOfLatestToast());
    }
}
