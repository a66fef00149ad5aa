package com.obvanix.sdk.channel.platform.tools.LangueUtils;

import static org.junit.Assert.*;

import android.content.Context;

import com.obvanix.PDUnitySDK.Game;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The game switches the SDK language; it is kept and applied to the screens made later; a code that makes no locale fails. */
@RunWith(RobolectricTestRunner.class)
public class LangueManagerTest {

    @Test
    public void setSDKLangueKeepsAndAppliesTheLanguage() throws Exception {
        // Fixes the system locale so that the first start takes "en" as the SDK language and "US"
        // as the country.
        Locale.setDefault(Locale.US);
        Game game = Game.start();
        try {
            assertNotNull(game.waitFor("onInitSuccess"));
            // first start: the system language becomes the SDK language
            assertEquals("en", LangueManager.getSDKLangue(game.activity));
            assertEquals("US", game.activity.getSysCountry());

            game.activity.setSDKLangue("zh-hant");
            // 2000 is the success code of a language change.
            assertEquals(2000, game.waitFor("onLangueChangeSuccess").getInt("state_code"));
            assertEquals("zh-hant", LangueManager.getSDKLangue(game.activity));
            assertEquals(Locale.TRADITIONAL_CHINESE, game.activity.getResources().getConfiguration().getLocales().get(0));

            // a code that cannot be turned into a locale fails and leaves the language as it was
            UnityPlayer.messages.clear();
            game.activity.setSDKLangue("zh-hant-tw");
            // 2001 is the failure code.
            assertEquals(2001, game.waitFor("onLangueChangeFailed").getInt("state_code"));
            assertNull(Game.received("onLangueChangeSuccess"));
            assertEquals("zh-hant", LangueManager.getSDKLangue(game.activity));
            // getSysLangue answers the SDK's language
            assertEquals("zh-hant", game.activity.getSysLangue());

            // a context made later (attachBaseContext) gets the stored language
            game.activity.setSDKLangue("ko");
            // A context made from the plain application also gets the stored language, as one made
            // in attachBaseContext would.
            Context updated = LangueManager.UpdateLangue(RuntimeEnvironment.getApplication());
            assertEquals("ko", updated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            game.stop();
        }
    }
}
