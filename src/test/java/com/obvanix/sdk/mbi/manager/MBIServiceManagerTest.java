package com.obvanix.sdk.mbi.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.stubserver.MBIUploadEndpoint;
import com.obvanix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** The MBI logs: the init GameAccessImpl runs, its callback, and the uploads the server stand-in receives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MBIServiceManagerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.register(MBIUploadEndpoint.PATH, new MBIUploadEndpoint(server));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The upload of each type, split into its U+0001 fields (the last one of a type wins). */
    private Map<String, String[]> byType(List<Map<String, String>> uploads, String appKey) {
        Map<String, String[]> types = new HashMap<String, String[]>();
        for (Map<String, String> upload : uploads) {
            assertEquals(appKey, upload.get("appkey"));
            types.put(upload.get("type"), upload.get("log").split("\u0001", -1));
        }
        return types;
    }

    @Test
    public void initEndsInOnFinishedAndUploadsActiveStartAndGameEvent() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).create().get();
        Properties config = new Properties();
        try (InputStream in = act.getAssets().open("common.properties")) {
            config.load(in);
        }
        final boolean[] finished = {false};
        // as GameAccessImpl.init calls it
        MBIServiceManager.getInstance().init(act, "NEWMBI", true, "1.0", new MBICallBack() {
            @Override
            public void onFinished() {
                finished[0] = true;
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "SDKgamelanguage", "en");
            }
        });
        Map<String, String[]> types = new HashMap<String, String[]>();
        for (int i = 0; i < 200 && !(finished[0] && types.containsKey("gameevent") && types.containsKey("event")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            types = byType(MBIUploadEndpoint.uploads(server), config.getProperty("app_key"));
        }
        assertTrue("MBICallBack.onFinished", finished[0]);

        String[] active = types.get("active");
        String[] start = types.get("start");
        assertNotNull("active log", active);
        assertNotNull("start log", start);
        // time, deviceid, channel, version, operator, system, device, resolution, net, root, gaid, code, sdk version
        assertEquals(13, start.length);
        assertEquals("1001", active[11]);
        assertEquals("1000", start[11]);
        assertEquals("1.0", start[12]);
        assertFalse("device id", start[1].isEmpty());
        assertEquals(config.getProperty("cmbi_channel_id"), start[2]);
        assertFalse("advertising id", start[10].isEmpty());
        assertTrue(start[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // appid, sdk version, os, realm, channel, device, userid, version, time, event, device type, remark, gaid
        String[] event = types.get("gameevent");
        assertNotNull("game event", event);
        assertEquals(config.getProperty("cmbi_app_key"), event[0]);
        assertEquals("1.0", event[1]);
        assertEquals("android", event[2]);
        assertEquals(start[1], event[5]);
        assertEquals("SDKgamelanguage", event[9]);
        assertEquals("en", event[11]);
        assertEquals("110001", types.get("event")[2]);
    }
}
