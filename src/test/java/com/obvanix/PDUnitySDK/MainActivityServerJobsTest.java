package com.obvanix.PDUnitySDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.tools.ActCodeUtils;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.stubserver.ActCodeEndpoint;
import com.obvanix.stubserver.GatewayEndpoints;
import com.obvanix.stubserver.MBIUploadEndpoint;
import com.obvanix.stubserver.PassportAccounts;
import com.obvanix.stubserver.ServiceEndpoints;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/** Server-driven jobs from MainActivity: GameStart/doSetExtData/unpaid orders, notice node, activation gate, doFirstScreen and verifyToken. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityServerJobsTest {
    private static final String ROLE = "{\"RoleId\":\"r-77\",\"GameUid\":\"g-77\",\"RoleLevel\":\"9\",\"ServerId\":\"s1\",\"ServerName\":\"S1\","
            + "\"GameName\":\"Hero\",\"Balance\":10,\"VipLevel\":2,\"PartyName\":\"P\",\"PushInfo\":\"push\"}";
    private Game game;

    @Before
    public void setUp() throws Exception {
        // no saved accounts (PDDBHelper keeps them under common.properties' app_key)
        new File("/data" + Environment.getDataDirectory() + "/" + RuntimeEnvironment.getApplication().getPackageName(), "1000000000001").delete();
        game = Game.start();
        assertNotNull(game.waitFor("onInitSuccess"));
    }

    @After
    public void tearDown() {
        game.stop();
    }

    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** The player logs in with the SDK's account screen, as in MainActivityLoginTest. */
    private PassportAccounts.Account login() throws Exception {
        PassportAccounts.Account bob = PassportAccounts.of(game.server).addAccount("bob_player", "bobpass1");
        game.loginOnTheAccountScreen("bob_player", "bobpass1");
        return bob;
    }

    private static boolean uploaded(Game game, String text) {
        for (Object upload : MBIUploadEndpoint.uploads(game.server)) {
            if (upload.toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    private void waitUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.call());
    }

    @Test
    public void gameStartReportsTheRoleAndExtDataReachesMbi() throws Exception {
        game.activity.GameStart(ROLE);
        waitUntil(() -> game.server.lastRequest.containsKey("/order/orderPayback.json"));
        JSONObject payback = new JSONObject(game.server.lastRequest.get("/order/orderPayback.json").getString("body"));
        assertEquals("r-77", payback.getString("role_id"));
        assertEquals("s1", payback.getString("group_id"));
        waitUntil(() -> uploaded(game, "g-77"));
        // the gabriel log carries the app's activity info (FWLUtil.getActivityInfo), its META-INF digest
        waitUntil(() -> uploaded(game, "\u00019666\u0001" + FWLUtil.getApkMetaInfMd5() + "\u0001"));

        // the game names the type first: doSetExtData("RoleLevelUp", json)
        String level = "{\"RoleLevel\":\"12\",\"GameUid\":\"g-77\",\"RoleId\":\"r-77\",\"RoleName\":\"Bob\",\"ServerId\":\"s1\",\"ServerName\":\"S1\"}";
        call(game.activity, "doSetExtData", "RoleLevelUp", level);
        assertEquals("12", InstanceCore.getGameInfo().getRoleLevel());
        waitUntil(() -> uploaded(game, "levelup_12"));
        assertEquals("False", call(game.activity, "doSetExtData", "isGooglePC", ""));
    }

    @Test
    public void unpaidOrdersAtGameStartShowTheRecoveryDialogAndConfirmPaysTheFirst() throws Exception {
        // the game's uid (GameUid) has a refunded order
        GatewayEndpoints gw = (GatewayEndpoints) game.server.store.get("gateway");
        gw.orders.put("17000000000001", new JSONObject().put("order_id", "17000000000001").put("user_id", "g-77").put("status", "refund")
                .put("goods_id", "1001").put("goods_register_id", "gift_1001").put("goods_name", "60 gems").put("goods_number", "1").put("goods_price", "0.99"));

        game.activity.GameStart(ROLE);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Refunded purchases must be paid back"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the first unpaid order went to the channel's payment
        Object channel = InstanceCore.getChannelAccessible();
        Field orderId = channel.getClass().getDeclaredField("morderId");
        orderId.setAccessible(true);
        assertEquals("17000000000001", orderId.get(channel));
    }

    @Test
    public void noticeCenterStateAnswersWithTheNoticeNode() throws Exception {
        ServiceEndpoints services = (ServiceEndpoints) game.server.store.get("services");
        services.notices.put("mail", Arrays.asList(new JSONObject().put("id", "n1").put("title", "Gift").put("level", 5),
                new JSONObject().put("id", "n2").put("title", "Later").put("level", 50)));
        game.activity.GameStart(ROLE);
        game.activity.noticeCenterState(0, "mail");
        JSONObject state = game.waitFor("onNoticeCenterStateSuccess", "onNoticeCenterStateFailed");
        assertEquals(2300, state.getInt("state_code"));
        assertTrue(state.toString().contains("\\\"count\\\":1") || state.toString().contains("\"count\":1"));
    }

    /** act_code_flag 1, as a game that uses activation codes sets it in common.properties (the shipped file has 0). */
    private static void activationCodesOn() throws Exception {
        Field flag = ActCodeUtils.class.getDeclaredField("mActFlag");
        flag.setAccessible(true);
        flag.set(ActCodeUtils.getInstance(), "1");
    }

    @Test
    public void notActivatedLoginShowsTheActivationDialogAndARefusedCodeDoesNotLogIn() throws Exception {
        activationCodesOn();
        PassportAccounts.Account bob = login();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getId("pd_sdk_act_input")) != null);
        Dialog act = ShadowDialog.getLatestDialog();
        ((EditText) act.findViewById(ResourcesUtil.getId("pd_sdk_act_input"))).setText("ABCDE1234");
        act.findViewById(ResourcesUtil.getId("pd_sdk_btn_activation")).performClick();
        ActCodeEndpoint activation = (ActCodeEndpoint) game.server.store.get("actcode");
        waitUntil(() -> "The activation code ABCDE1234 is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(bob.userid, activation.tries.get(0).getString("userid"));
        assertTrue(act.isShowing());
        assertNull(Game.received("onLoginSuccess"));
    }

    @Test
    public void activationCheckThatFailsEndsInOnLoginFailed() throws Exception {
        activationCodesOn();
        // the gateway's activation check is down
        game.server.register("/cs/verifyToken.json", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        login();
        JSONObject failed = game.waitFor("onLoginFailed", "onLoginSuccess");
        assertNotNull("the game got no login result", failed);
        assertEquals(301, failed.getInt("state_code"));
    }

    @Test
    public void doFirstScreenOpensTheStandInsNotices() throws Exception {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        com.obvanix.stubserver.GatewayEndpoints.register(game.server).screens.add(new JSONObject().put("id", "1")
                .put("title", "notice").put("url", "http://127.0.0.1:18080/notice/1.html").put("showType", "1")
                .put("orderId", "1").put("startDate", today).put("endDate", today).put("startTime", "00:00:00")
                .put("endTime", "23:59:59").put("nowDateTime", today + " 00:00:00").put("messageType", "1")
                .put("context", "").put("desc", "").put("controlType", "2"));
        call(game.activity, "doFirstScreen");
        String opened = null;
        long end = System.currentTimeMillis() + 20000;
        while (!com.obvanix.sdk.channel.platform.ui.activity.FirstScreenActivity.class.getName().equals(opened)
                && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            android.content.Intent started = org.robolectric.Shadows.shadowOf(game.activity).getNextStartedActivity();
            if (started != null) {
                opened = started.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        assertEquals(com.obvanix.sdk.channel.platform.ui.activity.FirstScreenActivity.class.getName(), opened);
    }

    @Test
    public void verifyTokenAsksTheServerWithTheLoginResult() throws Exception {
        login();
        JSONObject loggedIn = game.waitFor("onLoginSuccess");
        call(game.activity, "verifyToken", loggedIn.toString());
        assertEquals(901, game.waitFor("onVerifyTokenSuccess", "onVerifyTokenFailed").getInt("state_code"));

        UnityPlayer.messages.clear();
        call(game.activity, "verifyToken", loggedIn.put("data", "{\"validateInfo\":\"00ff\"}").toString());
        assertEquals(902, game.waitFor("onVerifyTokenSuccess", "onVerifyTokenFailed").getInt("state_code"));
    }
}
