package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** J1's splash (splash_screen_flag=1): the splash activity fades in its three frames, two seconds each, then ends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashActivityTest {

    @Test
    public void runsItsFramesAndEnds() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null).resume();
        assertFalse(controller.get().isFinishing());
        long shown = SystemClock.uptimeMillis();
        // drawing the shown window runs the fade animations
        controller.visible();
        assertTrue(controller.get().isFinishing());
        assertTrue(SystemClock.uptimeMillis() - shown >= 3 * 2000);
    }
}
