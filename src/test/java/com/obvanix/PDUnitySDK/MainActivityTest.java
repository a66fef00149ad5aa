package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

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

/** J1 start, J14 exit, J31 back key, and showToast, from MainActivity as the game calls it. */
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
        JSONObject init = game.waitFor("onInitSuccess", "onInitFailed");
        assertEquals(400, init.getInt("state_code"));
        // the gateway handed out the HTTP key, and the MBI server got the start logs
        assertTrue(game.server.lastRequest.containsKey("/version/update.json"));
        assertFalse(MBIUploadEndpoint.uploads(game.server).isEmpty());

        // splash_screen_flag=1: the launch opened the game's splash, which fades in its three frames, two seconds each, then ends
        Intent started = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, started).create().start().postCreate(null).resume();
        assertFalse(splash.get().isFinishing());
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
    public void backKeyIsTakenByTheInGameWebView() throws Exception {
        assertNotNull(game.waitFor("onInitSuccess"));
        ViewGroup content = game.activity.findViewById(android.R.id.content);
        int before = content.getChildCount();
        game.activity.callWebView("", 0, 0, "notice", "");
        game.waitFor();
        assertEquals("webview_ingame_flag 1 lays the web view over the game", before + 1, content.getChildCount());

        assertTrue(game.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNotNull(game.waitFor("oncallWebViewCancel"));
        assertEquals(before, content.getChildCount());
        assertFalse(game.activity.isFinishing());
    }

    @Test
    public void showToastShowsTheMessage() throws Exception {
        game.activity.showToast("hello from the game");
        game.waitFor();
        assertEquals("hello from the game", ShadowToast.getTextOfLatestToast());
    }
}
