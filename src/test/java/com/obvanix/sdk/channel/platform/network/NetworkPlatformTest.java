package com.obvanix.sdk.channel.platform.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.NetErrorCode;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.SignUtils;
import com.obvanix.stubserver.GatewayEndpoints;
import com.obvanix.stubserver.ServiceEndpoints;
import com.obvanix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The gateway jobs (J2 HTTP key, J7 product list, J8 order) through NetworkPlatform, NetworkCenter and Volley, and J18 voice files, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkPlatformTest {

    private StubServer server;
    private GatewayEndpoints gateway;
    private PlatformConfig config;
    private final Object[] result = new Object[3];

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        config = PlatformConfig.build(app);
        InstanceCore.setConfig(config);
        // as GameAccessImpl.init does
        NetworkCenter.getInstance().initialize(app, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());
        server = StubServer.start();
        gateway = GatewayEndpoints.register(server);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void await() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no callback", result[0]);
    }

    @Test
    public void httpKeyIsFetchedOnceAndKept() throws Exception {
        Field key = FWLUtil.class.getDeclaredField("mHttpKey");
        key.setAccessible(true);
        key.set(null, null); // a fresh start: no key yet
        NetworkPlatform.checkForHttpKey(new PdHttpKeyInterface() {
            public void onHandlerResult() {
            }

            public void onHandlerError() {
                result[0] = "error";
            }

            public void onHandlerFinish() {
                result[0] = "finish";
            }
        });
        await();
        assertEquals("finish", result[0]);
        assertTrue(FWLUtil.isKeySet());
        // the four parts, in key-name order, make the key the login's game info is hashed with
        String serverKey = gateway.httpKeys.get(config.getAppKey());
        assertEquals(SignUtils.stringToMD5("oid" + serverKey), FWLUtil.getFile("oid"));
    }

    @Test
    public void productListArrivesAsGoodsList() throws Exception {
        NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
            public void onHandlerResult(Object[] params, HandleStatus status, GoodsList list) {
                result[0] = list;
            }

            public void onHandlerError(Object[] params, HandleStatus status, String errorResult, HandleError error) {
                result[0] = error;
            }

            public void onHandlerFinish(Object[] params, HandleStatus status) {
            }
        });
        await();
        GoodsList list = (GoodsList) result[0];
        assertEquals(2, list.getData().size());
        assertEquals("gift_1002", list.getData().get(1).getGoodsRegisterId());
        assertEquals(4.99, list.getData().get(1).getGoodsPrice(), 0.0001);
    }

    private void createOrder(String registerId, double price) throws Exception {
        ChannelGameInfo game = new ChannelGameInfo("oid", "token", "u1001", "r1", "10", "s1", "Server 1", "Hero", "", "push", 0, 0, 0L, "", "");
        GoodsItem item = new GoodsItem("330 gems", "1", "1002", registerId, price);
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
    public void orderIsCreatedAndItsSignChecked() throws Exception {
        gateway.addGoods("1002", "gift_1002", "330 gems", 4.99);
        createOrder("gift_1002", 4.99);
        assertEquals("success", result[0]);
        JSONObject order = gateway.orders.get((String) result[1]);
        assertEquals("u1001", order.getString("user_id"));
        assertEquals("custom", order.getString("customparams"));

        // the server signs for the channel it knows the app by; a client of another channel refuses the order
        gateway.appChannels.put(config.getAppKey(), "2000000009");
        createOrder("gift_1002", 4.99);
        assertEquals("failed", result[0]);
        assertTrue(new JSONObject(DesUtil.getPdxvReceiveString((String) result[1])).has("orderSign"));

        // an unknown product: the server's code "0" reaches onFailed with its message
        createOrder("gift_9999", 4.99);
        assertEquals("failed", result[0]);
        assertEquals("0", new JSONObject(DesUtil.getPdxvReceiveString((String) result[1])).getString("code"));
    }

    @Test
    public void networkErrorReachesOnHandlerError() throws Exception {
        server.stop();
        server = null;
        NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
            public void onHandlerResult(Object[] params, HandleStatus status, GoodsList list) {
                result[0] = list;
            }

            public void onHandlerError(Object[] params, HandleStatus status, String errorResult, HandleError error) {
                result[0] = error;
            }

            public void onHandlerFinish(Object[] params, HandleStatus status) {
            }
        });
        await();
        assertEquals(NetErrorCode.ERROR_CONNECT, ((HandleError) result[0]).getErrorCode());
    }

    private final OnNetworkCallBack<String, String> keep = new OnNetworkCallBack<String, String>() {
        public void onHandlerResult(Object[] params, HandleStatus status, String data) {
            result[0] = data;
        }

        public void onHandlerError(Object[] params, HandleStatus status, String errorResult, HandleError error) {
            result[0] = "error " + errorResult;
        }

        public void onHandlerFinish(Object[] params, HandleStatus status) {
        }
    };

    /** J18's voice messages: upload with an expiry and a file id, download by the URL answered, delete. */
    @Test
    public void voiceFileIsUploadedDownloadedAndDeleted() throws Exception {
        ServiceEndpoints.register(server);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        File recording = new File(activity.getFilesDir(), "pdRecording.dat");
        Files.write(recording.toPath(), new byte[]{1, 2, 3, (byte) 0xff, 13, 10, 0});
        Map<String, File> files = new HashMap<String, File>();
        files.put(recording.getName(), recording);
        NetworkPlatform.getInstance().uploadfile(activity, files, null, 60L, "f42", keep);
        JSONObject uploaded = new JSONObject((String) result[0]);
        assertEquals(0, uploaded.getInt("retcode"));
        assertEquals("f42", uploaded.getString("fileid"));
        assertEquals("60", uploaded.getString("expireTime"));

        File copy = new File(activity.getFilesDir(), "download/f42");
        NetworkPlatform.getInstance().downfile(activity, uploaded.getString("url"), copy.getPath(), null, keep);
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(copy.toPath()));

        NetworkPlatform.getInstance().deleteVoiceFile(activity, null, "f42", keep);
        assertEquals("OK", new JSONObject((String) result[0]).getString("errormsg"));
        NetworkPlatform.getInstance().deleteVoiceFile(activity, null, "f42", keep);
        assertEquals(1, new JSONObject((String) result[0]).getInt("retcode"));
    }
}
