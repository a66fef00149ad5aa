package com.obvanix.sdk.channel.platform.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.NetErrorCode;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.stubserver.GatewayEndpoints;
import com.obvanix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gateway's refusals of an order and a network error, through NetworkPlatform, NetworkCenter and Volley, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkPlatformTest {

    private StubServer server;
    private GatewayEndpoints gateway;
    private PlatformConfig config;
    /**
     * Slot 0 is what await waits on: "success" or "failed" from order callbacks, or the list or
     * HandleError from the product-list callback; slot 1 holds the order id or error text.
     */
    private final Object[] result = new Object[3];

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Kept as a field because the channel-mismatch case registers its app key with the
        // gateway.
        config = PlatformConfig.build(app);
        InstanceCore.setConfig(config);
        // as GameAccessImpl.init does
        NetworkCenter.getInstance().initialize(app, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());
        server = StubServer.start();
        gateway = GatewayEndpoints.register(server);
    }

    @After
    public void tearDown() {
        // The field is null when networkErrorReachesOnHandlerError has already stopped the server
        // itself, so it is not stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Polls for up to 15 seconds, idling the main looper every 10 ms so callbacks posted to the
     * main thread can run, and fails if slot 0 is still empty.
     */
    private void await() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", result[0]);
    }

    private void createOrder(String registerId, double price) throws Exception {
        // Game info is fixed; only the goods item's registerId and price change between calls.
        ChannelGameInfo game = new ChannelGameInfo("oid", "token", "u1001", "r1", "10", "s1", "Server 1", "Hero", "", "push", 0, 0, 0L, "", "");
        GoodsItem item = new GoodsItem("330 gems", "1", "1002", registerId, price);
        // Clearing slot 0 makes await wait for this call's callback instead of returning at once
        // with the previous outcome.
        result[0] = null;
        NetworkPlatform.getInstance().requestCreateOrder(game, item, null, "custom", new OnCreateOrderCallBack() {
            public void onSuccess(String orderId, String timeseed) {
                result[0] = "success";
                result[1] = orderId;
            }

            public void onFailed(String error, String timeseed) {
                result[0] = "failed";
                result[1] = error;
            }

            public void onFinish() {
            }
        });
        await();
    }

    @Test
    public void orderOfAnotherChannelOrProductIsRefused() throws Exception {
        gateway.addGoods("1002", "gift_1002", "330 gems", 4.99);
        // the server signs for the channel it knows the app by; a client of another channel refuses the order
        gateway.appChannels.put(config.getAppKey(), "2000000009");
        // The registerId and price match the registered goods, so the channel mismatch is the only
        // cause of refusal.
        createOrder("gift_1002", 4.99);
        assertEquals("failed", result[0]);
        // The decoded reply still holds orderSign, so the gateway answered with a signed order and
        // the refusal was made on the client side.
        assertTrue(new JSONObject(DesUtil.getPdxvReceiveString((String) result[1])).has("orderSign"));

        // an unknown product: the server's code "0" reaches onFailed with its message
        createOrder("gift_9999", 4.99);
        assertEquals("failed", result[0]);
        // Parsing the decoded error shows the server's own reply, with its code, is what onFailed
        // receives.
        assertEquals("0", new JSONObject(DesUtil.getPdxvReceiveString((String) result[1])).getString("code"));
    }

    @Test
    public void networkErrorReachesOnHandlerError() throws Exception {
        server.stop();
        server = null;
        NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
            public void onHandlerResult(Object[] params, HandleStatus status, GoodsList list) {
                // Either callback fills slot 0, so await ends on whichever one runs first.
                result[0] = list;
            }

            public void onHandlerError(Object[] params, HandleStatus status, String errorResult, HandleError error) {
                result[0] = error;
            }

            public void onHandlerFinish(Object[] params, HandleStatus status) {
            }
        });
        await();
        // If onHandlerResult ran instead, slot 0 holds a GoodsList or null and this cast or await
        // fails the test.
        assertEquals(NetErrorCode.ERROR_CONNECT, ((HandleError) result[0]).getErrorCode());
    }
}
