/*
 * Tests the encrypted account POST end to end. setUp fills the app-info singleton and starts a
 * local StubServer with a login endpoint. post sends one login through
 * PDResultConvertHttpRequest.PDDoPostEncryptAccountResult, then runs the main looper until the
 * listener answers, and each test checks the shared result array. The tests cover success, an
 * error status from the server and no server at all. Each test starts its own server, and tearDown
 * stops it unless the test has already stopped it and set the field to null.
 */
package com.obvanix.utils.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obvanix.pd.httpResquest.PDResultConvertHttpRequest;
import com.obvanix.stubserver.AccountEndpoint;
import com.obvanix.stubserver.StubServer;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.config.PDHttpContants;
import com.sun.net.httpserver.Headers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** The account requests' transport: the encrypted account POST the pd requests send (PDResultConvertHttpRequest -> PDHttpBase), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDHttpBaseTest {

    private Application app;
    private StubServer server;
    /**
     * Filled by the listener: [0] is the code (the success value or the failure info), [1] is the
     * reply data as a string on success or the error message on failure, and [2] is the failure
     * data. post clears only [0], so [1] and [2] can still hold values from an earlier call.
     */
    private final Object[] result = new Object[3];

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Initialised before the assets are opened; the verify-code public key comes from the
        // common.properties asset rather than being written into the test.
        ResourcesUtil.init(app);
        Properties config = new Properties();
        try (InputStream in = app.getAssets().open("common.properties")) {
            config.load(in);
        }
        // as ChannelAccessImpl hands the channel params to PDInfo, whose setters forward them
        PDAppInfoUtils.getInstance().setPDAppKey("test_app_key");
        PDAppInfoUtils.getInstance().setPDChannelId("1000000001");
        PDAppInfoUtils.getInstance().setPDVerifyCodePublicKey(config.getProperty("verifyCodePublicKey"));
        server = StubServer.start();
        // a login endpoint for this test: known accounts get their user id, others an error with data
        server.register(PDHttpContants.PD_LOGIN_URL, new AccountEndpoint(server) {
            @Override
            protected Reply answer(JSONObject params, Headers headers) throws Exception {
                // A known account gets status 1, code 0 and data that echo the stored user id and
                // the appkey request header, so a test can see that the app key set above travels
                // as a header. An unknown account gets status 0, info code 10112110, message "not
                // activated" and its account id as data, which the failure test expects back
                // through onFailed.
                String account = params.getString("account");
                if (server.store.containsKey(account)) {
                    return new Reply(1, 0, new JSONObject().put("userid", server.store.get(account))
                            .put("appkey", headers.getFirst("appkey")), "");
                }
                return new Reply(0, 10112110, new JSONObject().put("accountid", account), "not activated");
            }
        });
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void post(String account) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", account);
        params.put("password", "5f933566e6a228758725650790720349");
        result[0] = null;
        PDResultConvertHttpRequest.PDDoPostEncryptAccountResult(app, PDHttpContants.getAccountDomain(PDHttpContants.PD_LOGIN_URL), params,
                new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(int success, HttpMoudleBase info) {
                        result[0] = success;
                        result[1] = info.getData().toString();
                    }

                    @Override
                    public void onFailed(int info, String error, Object data) {
                        result[0] = info;
                        result[1] = error;
                        result[2] = data;
                    }
                });
        // The loop idles the main looper every 10 ms so callbacks posted there get run. It ends
        // once onSuccess or onFailed sets result[0], or after 15 s, when assertNotNull fails the
        // test.
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", result[0]);
    }

    @Test
    public void encryptedPostReachesServerAndReplyIsDecrypted() throws Exception {
        server.store.put("alice", "10001");
        post("alice");
        assertEquals(PDHttpBase.NET_SUCCESS, result[0]);
        JSONObject data = new JSONObject((String) result[1]);
        assertEquals("10001", data.getString("userid"));
        assertEquals("test_app_key", data.getString("appkey"));
        // lastRequest keeps, per path, the parameters the server read from the latest request.
        // This shows the password arrives as sent and that a "t" field was added on the way.
        JSONObject received = server.lastRequest.get(PDHttpContants.PD_LOGIN_URL);
        assertEquals("5f933566e6a228758725650790720349", received.getString("password"));
        assertTrue("the time stamp the requests add", received.has("t"));
    }

    @Test
    public void failedStatusGivesServerInfoCodeAndData() throws Exception {
        post("bob");
        assertEquals(10112110, result[0]);
        assertEquals("not activated", result[1]);
        assertEquals("bob", ((JSONObject) result[2]).getString("accountid"));
    }

    @Test
    public void noServerGives404() throws Exception {
        // Stopping the server and clearing the field leaves nothing listening and keeps tearDown
        // from stopping it a second time; the listener is then expected to report NET_ERROR.
        server.stop();
        server = null;
        post("alice");
        assertEquals(PDHttpBase.NET_ERROR, result[0]);
    }
}
