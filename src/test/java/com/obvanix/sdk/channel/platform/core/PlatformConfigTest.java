package com.obvanix.sdk.channel.platform.core;

import static org.junit.Assert.*;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1 rests on the shipped common.properties: PlatformConfig.build reads it through PropertiesUtil. */
@RunWith(RobolectricTestRunner.class)
public class PlatformConfigTest {

    @Test
    public void buildsConfigFromShippedProperties() {
        Context context = RuntimeEnvironment.getApplication();
        PlatformConfig config = PlatformConfig.build(context);
        assertNotNull("a required key is missing", config);
        assertEquals(1, config.getDebugMode());
        assertTrue(config.isLandscape());
        assertEquals("1000000001", config.getChannelId());
        assertEquals(1, config.getSdkVersionCode());
        assertEquals("1", config.getShareFlag());
        // init asks for these types; without them it stops with no callback
        assertEquals("storage", PropertiesUtil.getCommPro(context, "request_permission_type"));
        // absent and empty keys read as null
        assertNull(PlatformConfig.getChannelParam("no_such_key"));
        assertNull(PropertiesUtil.getCommPro(context, "platform_property_filename"));
        assertEquals(0, PropertiesUtil.getInteger(context, "common.properties", "no_such_key"));
    }
}
