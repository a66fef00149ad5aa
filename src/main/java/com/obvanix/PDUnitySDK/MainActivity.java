/*
 * Connects a Unity game to a platform game SDK. The activity forwards each Android lifecycle event
 * it overrides to the SDK lifecycle handler. It exposes public methods that game script code calls
 * to start login, payment, sharing, voice, download and other SDK features. It receives SDK
 * results through onCommonResult, which reads a JSON state_code and sends the JSON to a named
 * method on the Unity object "PDSDKMain" with UnitySendMessage. Custom parameter strings given to
 * the login, logout and QR login calls are kept in fields and added to the matching results later.
 * onCreate must run first: it sets mactivity, registers the battery receiver and starts SDK init
 * with this activity as the callback.
 */
package com.obvanix.PDUnitySDK;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.UrlParser;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.mbi.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnGameHandleCallback lets the SDK hand its configuration (onPlatformConfig) and its
 * operation results (onCommonResult) back to this same activity that started the calls.
 */
public class MainActivity extends UnityPlayerActivity implements OnGameHandleCallback {

    /**
     * Static, so it outlives activity re-creation within one process; the splash check in onCreate
     * therefore runs only for the first instance created in that process.
     */
    private static boolean isSDKFirstLogin = true;// sdk是否第一次登录

    /**
     * Written by getPowerMode: true only after POWER_MODE meta-data matched one of the four
     * recognised wake lock names, false for an empty or unrecognised value.
     */
    private boolean power_flag = false;
    private int power_mode;
    private PowerManager pm;
    PowerManager.WakeLock mWakeLock;
    /**
     * Set to this in onCreate and read inside Runnables posted to the UI thread; onCreate must
     * have run before any method that posts such a Runnable.
     */
    private Activity mactivity;
    /**
     * Custom string from the latest Login or LoginWithType call, added as "customparams" to login
     * results 300 to 302; only the latest value is kept, so overlapping login calls share it.
     */
    private String loginCustomparams = "";
    /**
     * Custom string from the latest Logout call, added to results 200 and 202; switchUser resets
     * it to "".
     */
    private String logoutCustomparams = "";
    /**
     * Custom string from doStartQRLogin, with null or empty normalised to "", added to QR login
     * results 1800 to 1802.
     */
    private String QRcodeloginCustomparams = "";
    /**
     * Custom string from the latest DoPay or DoPayWithLimit call; the posted pay Runnable reads it
     * when it runs, not when the pay method was called.
     */
    private String paycustomparams = "";

    /**
     * Filter and receiver are built by doInitBattery, registered in onCreate and unregistered in
     * onDestroy.
     */
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    /**
     * Last raw "level" extra from a battery broadcast; it stays 100 until the first broadcast
     * arrives and is not divided by any scale extra.
     */
    private int battery_scale = 100;
    /**
     * Goods of the latest pay call, shared with the posted Runnable; a second pay call before the
     * first Runnable runs makes both Runnables use the second goods.
     */
    private Goods mgoods;
    /**
     * Configuration handed over by the SDK in onPlatformConfig; null until that callback arrives.
     */
    private PlatformConfigAble mPlatformConfig;
    /**
     * Array parsed from the first-screen network response, written on the network callback's
     * thread.
     */
    private JSONArray mJsonArr = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launcher MAIN intent that reaches an instance which is not the root of its task means
        // the task is already running; finishing here and returning skips every SDK and receiver
        // setup for this extra instance.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                    finish();
                    return;
                }
            }
        }
        mactivity = this;
        // doInitBattery must come first because it creates mReceiver and mFilter; battery-changed
        // broadcasts are sticky, so registering delivers the current level at once.
        doInitBattery();
        registerReceiver(mReceiver, mFilter);
        // Splash is shown at most once per process because the static flag is cleared right after
        // the first check.
        if (isSDKFirstLogin) {
            doSplashScreen(this);
            isSDKFirstLogin = false;
        }
        getComponentName();
        // Passes this activity both as context and as callback; init outcome is expected through
        // onCommonResult, where codes 400 and 401 map to onInitSuccess and onInitFailed.
        PlatformGame.getGameHandle().init(this, true, this);
    }

    // 玩家点击机器的回退按钮，SDK会处理。
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is offered to the SDK; returning true consumes it so the default back
        // handling never runs, otherwise the key falls through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isDone = PlatformGame.getGameLifeCycle().onBackPressed(this);
            if (isDone) {
                PlatformLog.d("sdk 处理 回退按钮");
                return true;
            } else {
                PlatformLog.d("sdk  不处理 回退按钮");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the given component is the base activity of any of up to 10 tasks reported
     * by getRunningTasks; a null component gives false without querying.
     */
    private boolean isExistMainActivity(ComponentName mComponentName) {
        if (mComponentName != null) {
            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningTaskInfo mRunningTaskInfo : mActivityManager.getRunningTasks(10)) {
                if (mRunningTaskInfo.baseActivity.equals(mComponentName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override calls super first and then forwards the same event to the SDK
        // lifecycle handler, so the SDK sees events in the activity's own order.
        PlatformGame.getGameLifeCycle().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PlatformGame.getGameLifeCycle().onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        PlatformGame.getGameLifeCycle().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformGame.getGameLifeCycle().onStop(this);
    }


    @Override
    protected void onDestroy() {
        // Kept in a try because the early-return path of onCreate never registers the receiver,
        // and unregistering one that was never registered throws; catching it lets SDK onDestroy
        // and super.onDestroy still run.
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("pdunity", "catch  unregisterReceiver battery error");
        }
        // SDK teardown runs before super.onDestroy, while the activity is still fully alive.
        PlatformGame.getGameLifeCycle().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformGame.getGameLifeCycle().onRestart(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PlatformGame.getGameLifeCycle().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result, including request code 1 from the first-screen activity
        // started in getJsonData.
        PlatformGame.getGameLifeCycle().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * SDK 配置回调
     *
     * @param config 全部加载完成后，通过这个方法可以获取相关的配置
     */
    @Override
    public void onPlatformConfig(PlatformConfigAble config) {
        // Stored as delivered; it stays null until the SDK calls back.
        mPlatformConfig = config;
    }

    public void Login(final String mcustomparams) {
        // Stored before login starts so that whichever login result arrives can carry it back to
        // Unity.
        loginCustomparams = mcustomparams;
        try {
            // Event logging is wrapped so an exception there cannot stop the login from starting.
            printGameEventLog("5", "");
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // These bridge methods may be called from a non-UI thread, such as Unity's, so SDK calls
        // that show UI are posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().login(mactivity, true);
            }
        });

    }

    public void Logout(final String mcustomparams) {
        // Stored for logout results 200 and 202; result 201 is sent without it.
        logoutCustomparams = mcustomparams;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().logout(mactivity);
            }
        });
    }

    /**
     * Builds a GameInfo from a JSON string; each absent key falls back to "" or 0, and getString
     * also accepts numbers, so "RoleLevel":12 becomes "12".
     */
    public void GameStart(String mparam) {
        GameInfo mgameinfo = new GameInfo();
        // Any parse failure, such as "Balance":"abc" making getInt throw, skips the whole setter
        // chain, so an empty GameInfo is still sent to gameStarted.
        try {
            JSONObject mJsonObj = new JSONObject(mparam);
            String roleId = mJsonObj.has("RoleId") ? mJsonObj.getString("RoleId") : "";
            String gameUid = mJsonObj.has("GameUid") ? mJsonObj.getString("GameUid") : "";
            String roleLevel = mJsonObj.has("RoleLevel") ? mJsonObj.getString("RoleLevel") : "";
            String serverId = mJsonObj.has("ServerId") ? mJsonObj.getString("ServerId") : "";
            String serverName = mJsonObj.has("ServerName") ? mJsonObj.getString("ServerName") : "";
            String gameName = mJsonObj.has("GameName") ? mJsonObj.getString("GameName") : "";
            int balance = mJsonObj.has("Balance") ? mJsonObj.getInt("Balance") : 0;
            String partyName = mJsonObj.has("PartyName") ? mJsonObj.getString("PartyName") : "";
            int vipLevel = mJsonObj.has("VipLevel") ? mJsonObj.getInt("VipLevel") : 0;
            String pushInfo = mJsonObj.has("PushInfo") ? mJsonObj.getString("PushInfo") : "";
            // Boxed Long; absent RoleCreateTime gives 0L.
            Long rolecreatetime = mJsonObj.has("RoleCreateTime") ? mJsonObj.getLong("RoleCreateTime") : 0L;
            mgameinfo.setRoleId(roleId)
                    .setGameUid(gameUid)
                    .setRoleLevel(roleLevel)
                    .setServerId(serverId)
                    .setServerName(serverName)
                    .setGameName(gameName)
                    .setBalance(balance)
                    .setPartyName(partyName)
                    .setVipLevel(vipLevel)
                    .setRolecreatetime(rolecreatetime)
                    .setPushInfo(pushInfo);
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.d("gamestart解析异常");
        }
        PlatformLog.d("gamestart param:" + mparam);
        PlatformGame.getGameHandle().gameStarted(this, mgameinfo);
    }

    /**
     * Only builds the filter and receiver; registration is left to onCreate so it pairs with the
     * unregister in onDestroy.
     */
    private void doInitBattery() {
        mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extra defaults to 100, the same value battery_scale starts with.
                int level = intent.getIntExtra("level", 100);
                battery_scale = level;
            }
        };
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus changes are logged before and after super; nothing is forwarded to the SDK here.
        Log.i("fwl", "onWindowFocusChanged start:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        Log.i("fwl", "onWindowFocusChanged end:" + hasFocus);
    }

    /**
     * Returns the cached level without querying the system, so it is only as fresh as the last
     * broadcast.
     */
    private int GetBattery() {
        return battery_scale;
    }

    /**
     * Product list results come back as codes 800 and 801 in onCommonResult.
     */
    public void GetProductsList() {
        PlatformGame.getGameHandle().goodsData(this);

    }


    /**
     * Goods takes the count as a string, so productcount 3 becomes "3", and the name comes before
     * the id in its constructor.
     */
    public void DoPay(String productid, int productcount, String productname, String productdesc, double amount, final String paycustomparams, String p7) {
        mgoods = new Goods(productname, String.valueOf(productcount), productid, productdesc, amount);
        this.paycustomparams = paycustomparams;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parameter shadows the field of the same name, so the field is qualified with
                // MainActivity.this; both hold the same value at this point.
                PlatformGame.getGameHandle().pay(mactivity, mgoods, MainActivity.this.paycustomparams);
            }
        });
    }

    public void DoPay(String productid, int productcount, String productname, String productdesc, double amount, final String mpaycustomparams) {
        mgoods = new Goods(productname, String.valueOf(productcount), productid, productdesc, amount);
        paycustomparams = mpaycustomparams;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This unqualified name is the final parameter, which holds the same value just
                // stored in the field.
                PlatformGame.getGameHandle().pay(mactivity, mgoods, paycustomparams);
            }
        });
    }


    /**
     * Same flow as DoPay, with productlevel captured by the Runnable and passed to payWithLimit;
     * payment results come back as codes 100, 101 and 102.
     */
    public void DoPayWithLimit(int productlevel,String productid, int productcount, String productname, String productdesc, double amount, final String mpaycustomparams, String p7) {
        mgoods = new Goods(productname, String.valueOf(productcount), productid, productdesc, amount);
        paycustomparams = mpaycustomparams;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().payWithLimit(mactivity,productlevel,mgoods, paycustomparams);
            }
        });
    }

    /**
     * Called directly on the caller's thread, unlike the login, logout and pay methods that post
     * to the UI thread.
     */
    public void floatWindow(boolean show, int side, final int distanceY) {
        PlatformGame.getGameHandle().floatWindow(this, show, side, distanceY);
    }

    public void userCenter() {
        PlatformGame.getGameHandle().userCenter(this);
    }

    /**
     * Pay history results come back as codes 600 and 601.
     */
    public void GetPayHistory(int pay, int game) {
        PlatformGame.getGameHandle().payHistory(this, pay, game);

    }
    /**
     * Posted to the UI thread; exit results come back as codes 1103 and 1104.
     */
    public void exit() {
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlatformGame.getGameHandle().exit(mactivity);
            }
        });
    }
    public void showToast(final String message) {

        // Posted because a Toast must be created on a Looper thread; the application context
        // avoids tying the toast to this activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }


    @Override
    public void onCommonResult(String result) {
        // Any result that is not JSON or lacks an int state_code, and any failing put, ends in the
        // catch, and nothing is sent to Unity.
        try {
            JSONObject mjson = new JSONObject(result);

            // Codes are grouped by feature in hundreds, mostly x00 success, x01 failure and x02
            // cancel; for example, {"state_code":300} gets loginCustomparams added and is sent as
            // onLoginSuccess.
            switch (mjson.getInt("state_code")) {
                case 100:    //支付成功
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onPaySuccess", mjson.toString());
                    break;
                case 101:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onPayFailed", mjson.toString());
                    break;
                case 102:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onPayCancel", mjson.toString());
                    break;
                // Logout success and failure carry logoutCustomparams; the cancel case below sends
                // the JSON unchanged.
                case 200:
                    mjson.put("customparams", logoutCustomparams);
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onLogoutSuccess", mjson.toString());
                    break;
                case 202:
                    mjson.put("customparams", logoutCustomparams);
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onLogoutFailed", mjson.toString());
                    break;
                case 201:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onLogoutCancel", mjson.toString());
                    break;
                case 300:
                    mjson.put("customparams", loginCustomparams);
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onLoginSuccess", mjson.toString());
                    break;
                case 301:
                    mjson.put("customparams", loginCustomparams);
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onLoginFailed", mjson.toString());
                    break;
                case 302:
                    mjson.put("customparams", loginCustomparams);
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onLoginCancel", mjson.toString());
                    break;

                case 400:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onInitSuccess", mjson.toString());
                    break;
                case 401:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onInitFailed", mjson.toString());
                    break;

                // Switch-user results always carry a single space as customparams, not any stored
                // value.
                case 500:
                    mjson.put("customparams", " ");
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onswitchUserSuccess", mjson.toString());
                    break;
                case 501:
                    mjson.put("customparams", " ");
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onswitchUserFailed", mjson.toString());
                    break;
                case 502:
                    mjson.put("customparams", " ");
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onswitchUserCancel", mjson.toString());
                    break;

                case 600:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onGetPayHistorySuccess", mjson.toString());
                    break;
                case 601:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onGetPayHistoryFailed", mjson.toString());
                    break;
                case 800:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onGetProductsListSuccess", mjson.toString());
                    break;
                case 801:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onGetProductsListFailed", mjson.toString());
                    break;
                case 901:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onVerifyTokenSuccess", mjson.toString());
                    break;
                case 902:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onVerifyTokenFailed", mjson.toString());
                    break;
                // Exit results use codes in the thousands, like every feature after 1000.
                case 1103:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onExitSuccess", mjson.toString());
                    break;
                case 1104:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onExitFailed", mjson.toString());
                    break;
                case 1105:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onDoSetExtDataSuccess", mjson.toString());
                    break;
                case 1106:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onDoSetExtDataFailed", mjson.toString());
                    break;
                case 1200:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onShareSuccess", mjson.toString());
                    break;

                case 1201:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onShareFailed", mjson.toString());
                    break;

                case 1202:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onShareCancel", mjson.toString());
                    break;

                case 1300:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onDoQuestionSuccess", mjson.toString());
                    break;
                case 1301:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onDoQuestionFailed", mjson.toString());
                    break;
                case 1400:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onGetImagePathSuccess", mjson.toString());
                    break;
                case 1401:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onGetImagePathFailed", mjson.toString());
                    break;
                case 1500:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onDoSaveImageToPhotoLibrarySuccess", mjson.toString());
                    break;
                case 1501:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onDoSaveImageToPhotoLibraryFailed", mjson.toString());
                    break;
                case 1600:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "oncallWebViewSuccess", mjson.toString());
                    break;
                case 1601:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "oncallWebViewFailed", mjson.toString());
                    break;
                case 1602:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "oncallWebViewCancel", mjson.toString());
                    break;
                case 1700:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onDoPDVoiceCallbackSuccess", mjson.toString());
                    break;
                case 1701:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onDoPDVoiceCallbackFailed", mjson.toString());
                    break;
                // A non-empty QRcodeloginCustomparams is guaranteed by doStartQRLogin's
                // normalisation, so the key is present even when the game passed null.
                case 1800:
                    mjson.put("customparams", QRcodeloginCustomparams);
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onQRLoginSuccess", mjson.toString());
                    break;
                case 1801:
                    mjson.put("customparams", QRcodeloginCustomparams);
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onQRLoginFailed", mjson.toString());
                    break;
                case 1802:
                    mjson.put("customparams", QRcodeloginCustomparams);
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onQRLoginCancel", mjson.toString());
                    break;
                case 1900:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onBindGuestSuccess", mjson.toString());
                    break;
                case 1901:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onBindGuestFailed", mjson.toString());
                    break;
                case 1902:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onBindGuestCancel", mjson.toString());
                    break;
                case 2000:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onLangueChangeSuccess", mjson.toString());
                    break;
                case 2001:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onLangueChangeFailed", mjson.toString());
                    break;
                case 2100:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onUnBindSuccess", mjson.toString());
                    break;
                case 2101:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onUnBindFailed", mjson.toString());
                    break;
                case 2102:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onUnBindCancel", mjson.toString());
                    break;
                case 2200:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onRequestPermissionSuccess", mjson.toString());
                    break;
                case 2201:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onRequestPermissionFailed", mjson.toString());
                    break;
                case 2300:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onNoticeCenterStateSuccess", mjson.toString());
                    break;
                case 2301:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onNoticeCenterStateFailed", mjson.toString());
                    break;
                case 2400:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onCheckGiftCardItemInfoSuccess", mjson.toString());
                    break;
                // In this group 2401 means gift card payment success and 2402 failure, unlike the
                // x01 failure pattern of other features.
                case 2401:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onPayGiftCardSuccess", mjson.toString());
                    break;
                case 2402:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onPayGiftCardFailed", mjson.toString());
                    break;
                case 2500:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onAgreePrivacyProtocolSuccess", mjson.toString());
                    break;
                case 2600:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onOpenBBSSuccess", mjson.toString());
                    break;
                // 2601 falls through, so 2601 and 2602 both reach onOpenBBSCancel.
                case 2601:
                case 2602:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onOpenBBSCancel", mjson.toString());
                    break;
                case 2700:
                    UnityPlayer.UnitySendMessage("PDSDKMain", "onSendPageToChat", mjson.toString());
                    break;
                // Unknown codes are dropped silently; a new SDK code needs its own case to reach
                // Unity.
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //在游戏端保存
    public void doStartQRLogin(final String mcustomparams) {
        QRcodeloginCustomparams = mcustomparams;
        // org.json's put removes a key when given null, so normalising to "" keeps "customparams"
        // present in QR login results.
        if (TextUtils.isEmpty(mcustomparams)) {
            QRcodeloginCustomparams = "";
        }
        PlatformGame.getGameHandle().doStartQRLogin(this, QRcodeloginCustomparams);
    }

    private void doFirstScreen() {
        // A missing channel parameter is treated as "0"; only the exact string "1" starts the
        // first-screen request, so "true" or " 1" do not.
        String flag = PlatformConfig.getChannelParam("first_screen_flag");
        if (flag == null) {
            flag = "0";
        }
        if (flag.equals("1")) {
            getJsonData();
        }
    }

    public void noticeCenterState(int state, String eventId) {
        // Only eventId is passed on; notice state results come back as codes 2300 and 2301.
        PlatformGame.getGameHandle().getNoticeNodeState(this, eventId);
    }

    private void getJsonData() {
        NetworkPlatform.getInstance().requestFirstScreen(new OnNetworkCallBack() {

            @Override
            public void onHandlerError(Object[] arg0, HandleStatus arg1, Object arg2, HandleError arg3) {
                // Error details are only logged; the game is not notified of a failed first-screen
                // request.
                String webMsg = (arg2 == null ? "null" : arg2.toString());
                Log.d("firstscreen", "网络请求失败" + webMsg);

            }

            @Override
            public void onHandlerFinish(Object[] arg0, HandleStatus arg1) {
                Log.d("firstscreen", "网络请求结束");

            }

            @Override
            public void onHandlerResult(Object[] arg0, HandleStatus arg1, Object arg2) {
                try {
                    // A response that is not a JSON array throws and is caught below; an empty
                    // array ends the flow with no screen shown.
                    mJsonArr = new JSONArray(arg2.toString());
                    if (mJsonArr.length() == 0) {
                        return;
                    } else {
                        // The network callback may not run on the main thread, so starting the
                        // activity is posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Looked up by name, so a missing class is caught and logged
                                    // instead of failing to build; request code 1 returns through
                                    // onActivityResult to the SDK.
                                    Class mClass = Class.forName("com.obvanix.sdk.channel.platform.ui.activity.FirstScreenActivity");
                                    Intent i = new Intent(MainActivity.this, mClass);
                                    startActivityForResult(i, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("firstscreen", "解析json失败");
                    return;
                }

            }

        });
    }

    private void WebInvestigation() {
        PlatformGame.getGameHandle().WebInvestigation(this);
    }

    //游戏端直接调用
    private void doShare(String responseJson) {
        PlatformGame.getGameHandle().doShare(this, responseJson);
    }

    /**
     * The SDK receives value before type, the reverse of this method's parameter order; a null SDK
     * result is turned into "" so callers never receive null.
     */
    private String doSetExtData(String dataType, String dataValue) {
        String result = PlatformGame.getGameHandle().doSetExtData(this, dataValue, dataType);
        if (result == null) {
            return "";
        } else {
            return result;
        }
    }

    /**
     * Image path results come back as codes 1400 and 1401.
     */
    private void doGetImagePath(int mtype, int msize) {
        PlatformGame.getGameHandle().getImagePath(this, mtype, msize);
    }

    private void doAddLocalPush(String localTitle, String localContent, String localDate, String localHour, String localMin) {
        // The date and time parts are passed to the SDK as strings unchanged; no parsing or range
        // check happens here.
        Bundle message = new Bundle();
        message.putString("Title", localTitle);
        message.putString("Content", localContent);
        message.putString("Date", localDate);
        message.putString("Hour", localHour);
        message.putString("Min", localMin);
        PlatformGame.getGameHandle().addLocalNotification(this, message);
    }

    private void clearLocalNotifications() {
        PlatformGame.getGameHandle().clearLocalNotifications(this);
    }

    private void verifyToken(String mtoken) {
        // Verify URL is built from the "/superme" path by UrlParser.
        String url = UrlParser.getInstance().getGetVerifyTokenUrl("/superme");
        try {
            // Expects keys token, data, opcode and channel_id; channel_id is sent as "channelid".
            // Any missing key throws, is caught, and the SDK is not called.
            JSONObject mToken = new JSONObject(mtoken);
            String tokens = mToken.getString("token");
            Map<String, String> params = new HashMap<String, String>();
            params.put("data", mToken.getString("data"));
            params.put("opcode", mToken.getString("opcode"));
            params.put("channelid", mToken.getString("channel_id"));
            PlatformGame.getGameHandle().verifyToken(url, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void switchUser() {
        // Cleared first so a logout result after the switch does not carry the previous logout's
        // custom string.
        logoutCustomparams = "";
        PlatformGame.getGameHandle().switchUser(this);

    }

    private String GetDeviceID() {
        String pddeviceid = SystemUtils.getDeviceId(this);
        PlatformLog.d("pd device is [" + pddeviceid + "]");
        return pddeviceid;
    }

    /**
     * Posted to the UI thread and uses mactivity, so it depends on onCreate having run.
     */
    private void printGameEventLog(final String operationName, final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().printGameEvent(mactivity, operationName, status);
            }
        });
    }

    /**
     * Returns null instead of throwing when the package's info cannot be read.
     */
    private ApplicationInfo getAppInfo() {
        ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
            appInfo = null;
        }
        return appInfo;
    }

    private int getPowerMode() {
        int power_tmp = 0;
        try {
            // Default used only when app info is unavailable; otherwise the POWER_MODE meta-data
            // value replaces it.
            String power_data = "PARTIAL_WAKE_LOCK";
            if (null != getAppInfo()) {
                power_data = getAppInfo().metaData.getString("POWER_MODE");
            }
            // A null meta-data value makes trim throw; the catch then returns 0 and leaves
            // power_flag at its previous value.
            String temp_data = power_data.trim();
            // Whitespace-only values such as "  " trim to empty and give -1 with power_flag false.
            if (temp_data.isEmpty()) {
                power_flag = false;
                return -1;
            }
            power_flag = true;
            int data_num = -1;
            // The name maps first to an index 0 to 3 and then to a flag value; for example "
            // FULL_WAKE_LOCK " trims, maps to 2, returns 26 and sets power_flag true.
            switch (temp_data) {
                case "PARTIAL_WAKE_LOCK":
                    data_num = 0;
                    break;
                case "SCREEN_BRIGHT_WAKE_LOCK":
                    data_num = 1;
                    break;
                case "FULL_WAKE_LOCK":
                    data_num = 2;
                    break;
                case "SCREEN_DIM_WAKE_LOCK":
                    data_num = 3;
                    break;

            }

            switch (data_num) {
                case 0:
                    power_tmp = 1;
                    break;
                case 1:
                    power_tmp = 10;
                    break;
                case 2:
                    power_tmp = 26;
                    break;
                case 3:
                    power_tmp = 6;
                    break;
                // An unrecognised name leaves index -1 and lands here, returning 0 with power_flag
                // false.
                default:
                    power_flag = false;
                    power_tmp = 0;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return power_tmp;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PlatformGame.getGameLifeCycle().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PlatformGame.getGameLifeCycle().onSaveInstanceState(outState);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is sent to Unity as a decimal string, for example "15"; it is not
        // forwarded to the SDK lifecycle handler.
        UnityPlayer.UnitySendMessage("PDSDKMain", "onMemoryWarning", Integer.toString(level));
    }

    private void doSplashScreen(Activity mactivity) {
        try {
            // If the property comes back null, equalsIgnoreCase throws and the catch logs it, so
            // no splash is shown.
            String splash_flag = PropertiesUtil.getCommPro(mactivity, "splash_screen_flag");
            if (splash_flag.equalsIgnoreCase("1")) {
                // Looked up by name so that a build without the splash class only logs an error.
                Class mClass = Class.forName("com.obvanix.PDUnitySDK.SplashActivity");
                Intent sp = new Intent(mactivity, mClass);
                startActivity(sp);
                // A zero-duration transition makes the splash appear with no animation.
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("splash", "check commoon for splash_screen_flag");
        }
    }

    private String getPushToken() {
        String pushToken;
        return pushToken = PlatformGame.getGameHandle().getPushToken(this);
    }


    public void callCustomerService() {
        PlatformGame.getGameHandle().callCustomerService(this);
    }

    public void callCustomerServiceWeb() {
        PlatformGame.getGameHandle().callCustomerServiceWeb(this);
    }


    public String getChannelID() {
        return PlatformGame.getGameHandle().getChannelID(this);
    }

    public void reSetGuest() {
        PlatformGame.getGameHandle().reSetGuest(this);
    }

    /**
     * Returns the SDK's Boolean object as is.
     */
    public Boolean getApiAvailable(int device) {
        return PlatformGame.getGameHandle().getApiAvailable(this, device);
    }

    public void doSaveImageToPhotoLibrary(String imageData) {
        PlatformGame.getGameHandle().doSaveImageToPhotoLibrary(this, imageData);
    }

    public void doQQVIP() {
        PlatformGame.getGameHandle().doQQVIP(this);
    }

    public void callWebView(String buttons, int width, int height, String title, String url) {
        PlatformGame.getGameHandle().callWebView(this, buttons, width, height, title, url);
    }

    /**
     * Voice methods forward straight to the voice handle on the caller's thread, with no UI-thread
     * posting.
     */
    public void PGVLoop(){
        PlatformGame.getGameVoiceHandle().PGVLoop();
    }

    public void PGVSetMode(int mode){
        PlatformGame.getGameVoiceHandle().PGVSetMode(mode);
    }
    public void PGVStartRecording(){
        PlatformGame.getGameVoiceHandle().PGVStartRecording();
    }
    public void PGVCancelRecording(){
        PlatformGame.getGameVoiceHandle().PGVCancelRecording();
    }
    public void PGVStopRecording(){
        PlatformGame.getGameVoiceHandle().PGVStopRecording();
    }
    public void PGVPlayServerRecordedFile(String vfileKey,String vvoiceText){
        PlatformGame.getGameVoiceHandle().PGVPlayServerRecordedFile(vfileKey,vvoiceText);
    }
    public void PGVStopPlayRecordedFile(){
        PlatformGame.getGameVoiceHandle().PGVStopPlayRecordedFile();
    }
    public void PGVJoinNationalRoom(String nationId,int level){
        PlatformGame.getGameVoiceHandle().PGVJoinNationalRoom(nationId,level);
    }
    public void PGVJoinTeamRoom(String teamId){
        PlatformGame.getGameVoiceHandle().PGVJoinTeamRoom(teamId);
    }
    public void PGVQuitRoom(String roomId){
        PlatformGame.getGameVoiceHandle().PGVQuitRoom(roomId);
    }
    public void PGVOpenMic(){
        PlatformGame.getGameVoiceHandle().PGVOpenMic();
    }
    public void PGVCloseMic(){
        PlatformGame.getGameVoiceHandle().PGVCloseMic();
    }
    public void PGVOpenSpeaker(){
        PlatformGame.getGameVoiceHandle().PGVOpenSpeaker();
    }
    public void PGVCloseSpeaker(){
        PlatformGame.getGameVoiceHandle().PGVCloseSpeaker();
    }

    /**
     * Bind results come back as codes 1900 to 1902.
     */
    public void doBindGuest(String vcustomparams){
        PlatformGame.getGameHandle().doBindGuest(this,vcustomparams);
    }
    /**
     * Unbind results come back as codes 2100 to 2102.
     */
    public void doUnBind(){
        PlatformGame.getGameHandle().doUnbindGuest(this);
    }
    public String UserLoginType(){
        return PlatformGame.getGameHandle().UserLoginType(this);
    }
    public String getSysCountry(){
        return PlatformGame.getGameHandle().getSysCountry(this);
    }
    public String getSysLangue(){
        return PlatformGame.getGameHandle().getSDKLangue(this);
    }

    /**
     * Language change results come back as codes 2000 and 2001.
     */
    public void setSDKLangue(String country){
        PlatformGame.getGameHandle().setSDKLangue(this,country);
    }
    public void doOpenFBFanPage(){
        PlatformGame.getGameHandle().doOpenFBFanPage(this);
    }
    public String getECID(){
        return PlatformGame.getGameHandle().getECID(this);
    }
    public boolean isEuCountry(){
        return PlatformGame.getGameHandle().isEuCountry(this);
    }
    /**
     * Stores the custom string like Login, but calls the SDK directly on the caller's thread and
     * logs no game event; login results still carry the stored value.
     */
    public void LoginWithType(String vloginType,final String mcustomparams){
        loginCustomparams = mcustomparams;
        PlatformGame.getGameHandle().loginWithType(this,vloginType,true);
    }

    /**
     * Permission results come back as codes 2200 and 2201, and the system reply arrives through
     * onRequestPermissionsResult below.
     */
    public boolean requestPermission(String permissions,String tip){
        return PlatformGame.getGameHandle().requestPermission(this,permissions,tip);
    }

    public boolean checkPermission(String permissions,String tip){
        return PlatformGame.getGameHandle().checkPermission(this,permissions,tip);
    }
    public void doOpenRequestReview(){
        PlatformGame.getGameHandle().callStoreReview(this);
    }

    /**
     * Gift card results come back as codes 2401 and 2402.
     */
    public void payGiftCard(String vcardNo,String vcardPwd){
        PlatformGame.getGameHandle().payGiftCard(this,vcardNo,vcardPwd);
    }

    public int checkSystemPushFlag(){
        // Converts the SDK's boolean to 1 or 0 for the game, so true becomes 1.
        int rs = PlatformGame.getGameHandle().checkSystemPushFlag(this)?1:0;
        PlatformLog.d("unity checkSystemPushFlag int values:"+rs);
        return rs;
    }
    public void openAppSetting(){
        PlatformGame.getGameHandle().openAppSetting(this);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super so the SDK sees every permission reply the activity receives.
        PlatformGame.getGameHandle().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so wrapping the context here makes the SDK
        // language apply to this activity's resources from the start.
        super.attachBaseContext(LangueManager.UpdateLangue(newBase));
    }

    public int getHorizontalOffset(){
        return PlatformGame.getGameHandle().getHorizontalOffset(this);
    }
    public int getVerticalOffset(){
        return PlatformGame.getGameHandle().getVerticalOffset(this);
    }
    public int getSignalStrength(){
        return PlatformGame.getGameHandle().getSignalStrength(this);
    }

    public void bindPushAccount(String userId){
        // Only logs; no binding request reaches the SDK.
        PlatformLog.d("bindPushAccount is not supported!");
    }

    /**
     * Posted to the UI thread; agreement comes back as code 2500.
     */
    public void showPrivacyProtocol(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().showPrivacyProtocol(mactivity);
            }
        });
    }

    public void initBBS(String customParams){
        PlatformGame.getGameHandle().initBBS(this,customParams);
    }

    /**
     * BBS results come back as codes 2600 to 2602.
     */
    public void openBBS(int type,String specificBoardID,String customParams){
        PlatformGame.getGameHandle().openBBS(this,type,specificBoardID,customParams);
    }

    public void doOpenCertification(){
        PlatformGame.getGameHandle().opencertification(this);
    }

    public String getAppKey(){
        return PlatformGame.getGameHandle().getAppKey(this);
    }

    /**
     * Returns whatever int the SDK gives for the download; no meaning is added here.
     */
    public int singleFileDownload(String vfileURL){
        return PlatformGame.getGameHandle().singleFileDownload(this,vfileURL);
    }

    public void downloadFullRes(boolean luna){
        PlatformGame.getGameHandle().downloadFullRes(this,luna);
    }

    /**
     * The download size, progress and status getters all return SDK values unchanged and run on
     * the caller's thread.
     */
    public long getTotalSize(boolean withCrc){
        return PlatformGame.getGameHandle().getTotalSize(this,withCrc);
    }
    public long getCurrentDlSize(){
        return PlatformGame.getGameHandle().getCurrentDlSize(this);
    }

    public void openDownload(){
        PlatformGame.getGameHandle().openDownload(this);
    }

    public void closeDownload(){
        PlatformGame.getGameHandle().closeDownload(this);
    }

    public int getDownloadStatus(){
        return PlatformGame.getGameHandle().getDownloadStatus(this);
    }

}
