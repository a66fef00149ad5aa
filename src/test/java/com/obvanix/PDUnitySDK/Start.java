package com.obvanix.PDUnitySDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): Android, here Robolectric, launches the launcher activity MainActivity
 * with the server stand-in up, and the SDK's init runs; what the game receives through
 * UnityPlayer.UnitySendMessage is printed. Not part of the test suite (surefire runs *Test classes).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() throws Exception {
        Game game = Game.start();
        try {
            // Returns on whichever of the two init results the game gets first, so the launch ends
            // whether init succeeds or fails.
            game.waitFor("onInitSuccess", "onInitFailed");
        } finally {
            game.stop();
        }
    }
}
