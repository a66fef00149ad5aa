package com.obvanix.sdk.channel.platform.tools.LangueUtils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** J21: the game switches the SDK language; it is kept and applied to the screens made later. */
@RunWith(RobolectricTestRunner.class)
public class LangueManagerTest {

    @Test
    public void setSDKLangueKeepsAndAppliesTheLanguage() {
        Locale.setDefault(Locale.US);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // first start: the system language becomes the SDK language
        LangueManager.initLangue(activity);
        assertEquals("en", LangueManager.getSDKLangue(activity));

        LangueManager.setSDKLangue(activity, "zh-hant");
        assertEquals("zh-hant", LangueManager.getSDKLangue(activity));
        assertEquals(Locale.TRADITIONAL_CHINESE, activity.getResources().getConfiguration().getLocales().get(0));

        // a context made later (attachBaseContext) gets the stored language
        LangueManager.setSDKLangue(activity, "ko");
        Context updated = LangueManager.UpdateLangue(RuntimeEnvironment.getApplication());
        assertEquals("ko", updated.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
