package com.obvanix.sdk.channel.platform.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.ui.activity.FirstScreenActivity;
import com.obvanix.stubserver.GatewayEndpoints;
import com.obvanix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The first-screen activity shows the stand-in's notices in turn, closes after the last, and skips one marked "not today". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirstScreenActivityTest {

    /**
     * Started inside the test rather than in a setup method; tearDown stops it after the test.
     */
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds one gateway screen entry valid for the whole of the given day: start and end dates
     * are both day, times run from 00:00:00 to 23:59:59, nowDateTime is that day's midnight, and
     * the id doubles as orderId.
     */
    private static JSONObject notice(String id, String url, String controlType, String day) throws Exception {
        return new JSONObject().put("id", id).put("title", "notice " + id).put("url", url).put("showType", "1")
                .put("orderId", id).put("startDate", day).put("endDate", day).put("startTime", "00:00:00")
                .put("endTime", "23:59:59").put("nowDateTime", day + " 00:00:00").put("messageType", "1")
                .put("context", "").put("desc", "").put("controlType", controlType);
    }

    @Test
    public void showsTodaysNoticesInTurnThenCloses() throws Exception {
        server = StubServer.start();
        GatewayEndpoints gateway = GatewayEndpoints.register(server);
        // Formatted like the notice date fields, so both notices fall within the device's current
        // day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Added as 2 then 1, while notice 1 is shown first, so the display order does not follow
        // insertion order.
        gateway.screens.add(notice("2", "http://127.0.0.1:18080/notice/2.html", "2", today));
        gateway.screens.add(notice("1", "http://127.0.0.1:18080/notice/1.html", "3", today));
        // as GameAccessImpl.init does
        Application app = RuntimeEnvironment.getApplication();
        // Both must be in place before the activity is built, since it fetches its notices as it
        // starts.
        InstanceCore.setConfig(PlatformConfig.build(app));
        NetworkCenter.getInstance().initialize(app, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());

        FirstScreenActivity activity = open();
        assertEquals("http://127.0.0.1:18080/notice/1.html", shownUrl(activity));
        // "don't show again today" on the first, then close it
        ((CheckBox) activity.findViewById(ResourcesUtil.getId("mgp_first_screen_close_checkbox"))).setChecked(true);
        activity.findViewById(ResourcesUtil.getId("mgp_first_screen_imagebutton")).performClick();
        assertEquals("http://127.0.0.1:18080/notice/2.html", shownUrl(activity));
        assertFalse(activity.isFinishing());
        activity.findViewById(ResourcesUtil.getId("mgp_first_screen_imagebutton")).performClick();
        // Closing the last remaining notice finishes the activity.
        assertTrue(activity.isFinishing());

        // the next start today skips the first notice, and stays on the one left until it is closed
        FirstScreenActivity next = open();
        // Notice 1 was marked "not today", so this start goes straight to notice 2.
        assertEquals("http://127.0.0.1:18080/notice/2.html", shownUrl(next));
        assertFalse(next.isFinishing());
    }

    /**
     * setup runs the activity through create, start and resume. The loop then waits up to 300
     * rounds of 20 ms, about six seconds, for a loaded URL. It returns even if none loaded,
     * leaving the caller's assertion to fail.
     */
    private static FirstScreenActivity open() throws Exception {
        FirstScreenActivity activity = Robolectric.buildActivity(FirstScreenActivity.class).setup().get();
        for (int i = 0; i < 300 && shownUrl(activity) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    private static String shownUrl(FirstScreenActivity activity) {
        WebView web = activity.findViewById(ResourcesUtil.getId("mgp_first_screen_webview"));
        // Null until the WebView has loaded something, which is the condition open waits on.
        return shadowOf(web).getLastLoadedUrl();
    }
}
