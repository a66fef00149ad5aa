/*
 * Acts as the game-facing layer of the SDK. It forwards each game call and lifecycle event to a
 * channel object created by reflection, to the third-party plugin manager, and to the push,
 * customer-service, voice and crash plugins. Startup runs in order: init builds the configuration
 * and the channel object, an optional permission request follows, then sdkInit. sdkInit loads
 * plugins, starts MBI logging and networking, and fetches server properties before the channel's
 * own init and the success callback. Many requests first wait for an HTTP key from
 * NetworkPlatform. Static fields hold shared state: the payment gates, the last order ids, the
 * deep link query and the BBS parameters. Results reach the game through PlatformCallbackHandle.
 */
package com.obvanix.sdk.channel.platform.core.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvanix.sdk.channel.platform.ReflectResultToGame;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.GoodsList;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.callback.OnBaseCallBack;
import com.obvanix.sdk.channel.platform.core.callback.OnCheckBillingValuesCallback;
import com.obvanix.sdk.channel.platform.core.callback.OnCreateOrderCallBack;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.BBSWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.QuestionWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.PlatformWebview.UserDefinedWebviewBaseImpl;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCrashServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDCustomerServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDPushServicePlugin;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.VoiceServicePlugin;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.BasePluginCallback;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.interfaces.GameAccessible;
import com.obvanix.sdk.channel.platform.interfaces.LifeCycleAble;
import com.obvanix.sdk.channel.platform.interfaces.PdHttpKeyInterface;
import com.obvanix.sdk.channel.platform.interfaces.ThirdPluginlAccessible;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleGPDRCallback;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.NetworkCenter;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.network.impl.ErrorParsableImpl;
import com.obvanix.sdk.channel.platform.network.impl.RequestHeadersImpl;
import com.obvanix.sdk.channel.platform.network.impl.ResultParserImpl;
import com.obvanix.sdk.channel.platform.tools.ActCodeUtils;
import com.obvanix.sdk.channel.platform.tools.AdeventUtils;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.EuCountryUtils;
import com.obvanix.sdk.channel.platform.tools.FWLUtil;
import com.obvanix.sdk.channel.platform.tools.ImageFilePath;
import com.obvanix.sdk.channel.platform.tools.LangueUtils.LangueManager;
import com.obvanix.sdk.channel.platform.tools.PermissionCheckUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.PrivacyProtocolUtil;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.channel.platform.tools.SharePreferenceUtils.PlatformPropertySP;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.PDShareUtils;
import com.obvanix.sdk.channel.platform.tools.SignalManagerUtils;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;
import com.obvanix.sdk.channel.platform.tools.outcutUtils.NotchScreenManager;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;
import com.obvanix.sdk.channel.platform.ui.Update.PDPlatformUpdateManager;
import com.obvanix.sdk.channel.platform.ui.activity.BBSWebActivity;
import com.obvanix.sdk.channel.platform.ui.activity.PlatformBaseWebActivity;
import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most methods dereference channelAccessible or platformConfig without a null check. They
 * therefore rely on init having completed Platfrominit; when init reported failure, those calls
 * throw NullPointerException.
 */
public class GameAccessImpl implements GameAccessible, LifeCycleAble {
    /**
     * Filled once in sdkInit, with one entry for each comma-separated name in
     * platform_third_plugin_list. The list is then handed to PDThirdPluginManager, and every later
     * plugin call goes through that manager rather than this list.
     */
    private ArrayList<ThirdPluginlAccessible> thirdPluginList = new ArrayList<>();
    /**
     * Used for the reflective lookups and invocations of optional channel methods. It holds the
     * same class name as GAME_ACCESS_IMP_PKG_NAME, which is the name actually used to instantiate
     * the channel object.
     */
    public static String GAMEACCESSIMPPKGNAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";
    /**
     * Both of these names are passed to ClassUtils.createNewInstance together with each configured
     * plugin entry when sdkInit builds the plugin list.
     */
    public String THIRDPLUGIN_EMPTYIMPL_NAME = "com.obvanix.sdk.channel.platform.core.impl.base.ThirdPluginEmptyImpl";
    public String THIRDPLUGIN_IMPL_NAME = "com.obvanix.sdk.third.plugin.ThirdPluginImpl";

    /**
     * Created reflectively in Platfrominit and published through InstanceCore in sdkInit. It stays
     * null when that creation fails, and init then returns before permissions or sdkInit.
     */
    private ChannelAccessible channelAccessible;
    /**
     * Activity captured by init. Callbacks that fire later use it instead of the activity passed
     * to the current call: the update check, the permission dialog texts, preference writes, the
     * gift card toast and every voice call.
     */
    private Activity myActivity;

    /**
     * Built from the common properties in Platfrominit. It stays null when that build fails, and
     * getAppKey then logs an error and returns an empty string.
     */
    private PlatformConfig platformConfig;
    private static ResourcesUtil mResourcesUtil = null;
    /**
     * Loaded with Class.forName and a no-argument newInstance. The class must therefore be on the
     * classpath, implement ChannelAccessible and have an accessible no-argument constructor.
     */
    public static String GAME_ACCESS_IMP_PKG_NAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";
    /**
     * Last server order id handed to the channel for each payment kind. A create-order response
     * that repeats the stored id is refused with a failed callback instead of paying again. Only
     * the most recent id is kept, and it lives for the whole process because it is static.
     */
    public static String mTempNormalOrderid = "";
    public static String mTempLimitOrderid = "";
    public static String mTempOOAPOrderid = "";
    /**
     * Re-entry gates, one for each payment kind. Each is set false when a payment starts and set
     * back to true 1600 ms later on the main looper, so any further call of the same kind inside
     * that window fails immediately.
     */
    public static boolean canNormalPay = true;
    public static boolean canLimitPay = true;
    public static boolean canOOAPPay = true;
    /**
     * Query part of the data URI from the launch intent or a later new intent. It is replaced only
     * by a non-empty query, and handleDeepLinkData returns it without clearing it.
     */
    private static String deepLinkData = "";

    /**
     * Resource, permission and language helpers are set up first because the permission dialogs
     * and later failure paths read strings through them. Platfrominit reports its own failures to
     * the game, so the null check only stops the flow. On success, permissions are requested, or
     * skipped, before sdkInit runs.
     */
    @Override
    public void init(Activity act, boolean test) {
        PlatformLog.i("init() -> start");
        myActivity = act;
        FWLUtil.initManger(myActivity);
        FWLUtil.startNativeThread();
        //初始化资源
        mResourcesUtil = ResourcesUtil.getInstance();
        ResourcesUtil.init(myActivity);
        //权限检查工具初始化
        PermissionCheckUtils.getInstance().initPermissionUtils(act);
        LangueManager.initLangue(act);
        Platfrominit(myActivity);
        if (platformConfig == null || channelAccessible == null) {
            return;
        }
        getInitNeedPermission(act,test);
    }

    /**
     * Stores the query string of the intent's data URI. An intent without data makes the getQuery
     * call throw, which is only logged. An empty query keeps the previous value. Example: a URI
     * ending in ?from=mail&id=7 stores from=mail&id=7.
     */
    private void getDeepLinkData(Intent intent){
        try{
            Uri uri = intent.getData();
            String data = uri.getQuery();
            if(!TextUtils.isEmpty(data)){
                deepLinkData = data;
            }
        }catch (Exception e){
            e.printStackTrace();
            PlatformLog.d("getDeepLinkData error "+e.getMessage());
        }

    }

    /**
     * Builds the configuration, then aligns the screen orientation with it. It installs the game
     * callback, publishes the configuration through InstanceCore, and then creates the channel
     * object. Each failure path first installs a fresh ReflectResultToGame and then calls
     * callBackInit with FAILED, so the game hears of the failure even when no callback was set
     * before.
     */
    private void Platfrominit(Activity act) {
        PlatformLog.d("Platfrominit() ->start");
        platformConfig = PlatformConfig.build(act);
        if (platformConfig == null) {
            PlatformLog.e("platform param init failed,please check common.properties");
            PlatformCallbackHandle.setCallback(new ReflectResultToGame());
            PlatformCallbackHandle.callBackInit(Result.FAILED);
            return;
        }
        // Only debug mode 1 turns debug logging on. Any other value passes false and turns it off.
        boolean isDebug = platformConfig.getDebugMode() == 1;
        PlatformLog.setDebugLog(isDebug);//debug mode

        //屏幕方向检查
        Configuration config = act.getResources().getConfiguration();
        // 横竖屏检查
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && platformConfig.isLandscape()) {
            PlatformLog.d("this activity is fit landscape,go on !");
        } else if ((config.orientation == Configuration.ORIENTATION_PORTRAIT && !platformConfig.isLandscape())) {
            PlatformLog.d("this activity is fit portrait,go on !");
        } else { // 方向不对，切换到配置的方向
            PlatformLog.e("pd orientation is not fit ,change activity orientation");
            // Reached when the current orientation does not match the configuration, including an
            // undefined orientation, and the configured orientation is then requested. Example: a
            // landscape configuration while the device is in portrait requests
            // SCREEN_ORIENTATION_LANDSCAPE.
            int mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (!platformConfig.isLandscape()) {
                mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            act.setRequestedOrientation(mOrientation);
        }
        // The same callback object first receives the built configuration. InstanceCore then keeps
        // the configuration so that getChannelID, getECID and other classes can read it later.
        OnHandleCallback callback = new ReflectResultToGame();
        //接口回调统一设置
        PlatformCallbackHandle.setCallback(callback);
        callback.onPlatformConfig(platformConfig);
        InstanceCore.setConfig(platformConfig); //单例模式

        //反射获得渠道的实例
        try {
            //默认实现类
            channelAccessible = (ChannelAccessible) Class.forName(GAME_ACCESS_IMP_PKG_NAME).newInstance();
        } catch (Exception e) {
            // Any failure here (class missing, wrong type, no usable constructor) leaves
            // channelAccessible null. The FAILED init callback is sent, and init then stops before
            // the permission step.
            PlatformLog.e(e);
            PlatformCallbackHandle.setCallback(new ReflectResultToGame());
            PlatformCallbackHandle.callBackInit(Result.FAILED);
            return;
        }

        PlatformLog.d("Platfrominit() ->end");
    }

    /**
     * Runs after the permission step is granted or skipped. Plugins are built and registered, and
     * MBI and networking are started, right away. Everything else waits until checkBillingValues
     * finishes: the channel's own init, the HTTP key fetch, analytics, repair, signal, share and
     * plugin initialisation, and the success callback. As a result, the game sees SUCCESS only
     * after the property request has ended.
     */
    private void sdkInit(Activity act,boolean test){
        PlatformLog.d("sdkInit() ->start");
        //初始化客户中心
        onDoCSMInit(act);
        //初始化配置的第三方插件
        String thirdPlugin_list = PropertiesUtil.getCommPro(act, "platform_third_plugin_list");
        //如果第三方不为空
        try {
            // An empty or absent list skips plugin creation. An exception while building one entry
            // abandons the remaining entries, but the ones already added are kept and still
            // registered below.
            if (!TextUtils.isEmpty(thirdPlugin_list)) {
                String[] plugin_list = thirdPlugin_list.split(",");
                for (String item : plugin_list) {
                    // Each entry is passed exactly as split by commas, so any spaces around a name
                    // stay part of it.
                    ThirdPluginlAccessible tp = (ThirdPluginlAccessible) ClassUtils.createNewInstance(THIRDPLUGIN_IMPL_NAME, THIRDPLUGIN_EMPTYIMPL_NAME, item);
                    thirdPluginList.add(tp);
                }
            }
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        // From here on other classes can reach the channel object through InstanceCore, although
        // its own init only runs later in the onFinish callback.
        InstanceCore.setChannelAccessible(channelAccessible);
        PDThirdPluginManager.getInstance().setThirdPluginlAccessibleArrayList(thirdPluginList);

        //初始化ＭＢＩ
        PlatformLog.i("cmbi", "init cmbi ->start");
        // The game language event is printed only after MBI reports that its initialisation has
        // finished.
        MBIServiceManager.getInstance().init(act, "NEWMBI", true/**MBI log*/, "1.0"/**MBIversion*/, new MBICallBack() {
            @Override
            public void onFinished() {
                PlatformLog.i("cmbi", " CMBI INIT IS OK");
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "SDKgamelanguage", LangueManager.getSDKLangue(act));
            }
        });
        PlatformLog.i("cmbi", "init cmbi ->end");
        // The network stack must be ready before checkBillingValues, because the property request
        // is sent through NetworkPlatform. Verbose network mode follows debug mode 1 in the same
        // way logging does.
        NetworkCenter.getInstance().initialize(act, new RequestHeadersImpl(), new ResultParserImpl(), new ErrorParsableImpl());
        NetworkCenter.getInstance()
                .configNetwork(platformConfig.getDebugMode() == 1 ? true : false, "platform network");
        // The property file name from the common properties decides whether server properties are
        // fetched. Either way onFinish is called, and the startup chain continues there.
        checkBillingValues(PropertiesUtil.getCommPro(act, "platform_property_filename"), platformConfig, new OnCheckBillingValuesCallback() {
            @Override
            public void onFinish() {
                // The channel's init is deferred until the property request has ended, so any
                // server properties it returned are already stored in preferences.
                channelAccessible.init(act, platformConfig);
                //获取 http key 后检查更新
                NetworkPlatform.checkForHttpKey(
                        new PdHttpKeyInterface() {
                            @Override
                            public void onHandlerFinish() {
                                // The update check starts only once the HTTP key is available. If
                                // the key fetch fails, the update check silently never runs.
                                doUpdate(myActivity);
                            }

                            @Override
                            public void onHandlerError() {

                            }

                            @Override
                            public void onHandlerResult() {

                            }
                        }
                );
                //初始化Adjust上报
                AdeventUtils.getInstance().init(myActivity, platformConfig);
                //修复工具类初始化
                ActCodeUtils.getInstance().init(myActivity, platformConfig, channelAccessible);
                //初始化信号检测监听
                SignalManagerUtils.getInstance().init(myActivity, channelAccessible);
                //初始化第三方分享品台
                PDShareUtils.getInstance().init(myActivity, platformConfig, channelAccessible);
                //第三方插件初始化
                PDThirdPluginManager.getInstance().init(act, platformConfig);
                // The single SUCCESS init report. Permission refusal ends the process before
                // sdkInit, so this line is reached only after the permission step passed or was
                // skipped.
                PlatformCallbackHandle.callBackInit(Result.SUCCESS);

            }
        });
        PlatformLog.d("sdkInit() ->end");
    }

    /**
     * check  value
     */
    private void checkBillingValues(String platform_propery_file, PlatformConfig platformConfig, final OnCheckBillingValuesCallback valuesCallback) {

        // An empty file name skips the server request and calls onFinish at once, so startup still
        // completes without server properties.
        if (!TextUtils.isEmpty(platform_propery_file)) {
            //检查支付配置
            checkPLatformProperty(platform_propery_file, platformConfig, valuesCallback);
        } else {
            PlatformLog.e("客户端没有配置服务器请求开关");
            valuesCallback.onFinish();
        }
    }


    /**
     * A missing or empty request_permission_flag counts as 0, which skips the dialog and runs
     * sdkInit directly. Any other value asks for the configured permission type first. When
     * granted, the launch intent's deep link is read, sdkInit runs, and the notification request
     * may follow. Refusal or either settings outcome finishes the activity and exits the process.
     * The launch deep link is read only on the granted path.
     */
    private void getInitNeedPermission(final Activity act,final boolean test) {
        String permission_flag = (TextUtils.isEmpty(PropertiesUtil.getCommPro(act, "request_permission_flag"))) ? "0" : PropertiesUtil.getCommPro(act, "request_permission_flag");
        String permission_type = PropertiesUtil.getCommPro(act, "request_permission_type");
        String permission_notice_flag = PropertiesUtil.getCommPro(act, "request_permission_notication_flag");
        if (!permission_flag.equalsIgnoreCase("0")) {
            // The permission result comes back through the onRequestPermissionsResult and
            // onActivityResult forwarding below, which hands it to PermissionCheckUtils.
            PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_tips")), myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_warning")), 1987101403, permission_type, new PermissionCheckUtils.CheckLoginPermissionCallback() {
                @Override
                public void onSuccess(String res) {
                    PlatformLog.d("checkAndrequestPermission res:" + res);
                    getDeepLinkData(act.getIntent());
                    sdkInit(act,test);
                    // Any non-empty notification flag value, including 0, triggers the
                    // notification request, because only emptiness is tested.
                    if (!TextUtils.isEmpty(permission_notice_flag)) {
                        checkNotifacation(act);
                    }
                }

                @Override
                public void onFailed(String res) {
                    PlatformLog.d("checkAndrequestPermission res:" + res);
                    myActivity.finish();
                    // Finishing the activity alone would keep the process alive. The exit call
                    // ends it, so the game never runs without the required permissions.
                    System.exit(0);
                }

                @Override
                public void onPermissionSetting(String type, String permission) {
                    myActivity.finish();
                    System.exit(0);
                }

                @Override
                public void onPermissionSettingExit(String type, String permission) {
                    myActivity.finish();
                    System.exit(0);
                }

            });
        }else{
            PlatformLog.e("授权开关未开启，直接调用sdk相关的init操作");
            sdkInit(act,test);
        }


    }

    /**
     * The preference key is written before the dialog is shown, so the notification request is
     * offered at most once for as long as the preference survives, whatever the user answers.
     * Results are only logged.
     */
    private void checkNotifacation(Activity act) {
        if (PlatformPropertySP.HasKeyFormSP(act, "pdsdk_notication_flag")) {
            PlatformLog.e("已经申请过推送权限，不再提示");
        } else {
            PlatformPropertySP.SetValueFormSP(act, "pdsdk_notication_flag", "1");
            PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_notification_tips")), myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_notification_warning")), 1987101301, "notification", new PermissionCheckUtils.CheckLoginPermissionCallback() {
                @Override
                public void onSuccess(String res) {
                    PlatformLog.d("checkAndrequestPermission res:" + res);
                }

                @Override
                public void onFailed(String res) {
                    PlatformLog.d("checkAndrequestPermission res:" + res);
                }

                @Override
                public void onPermissionSetting(String type, String permission) {

                }

                @Override
                public void onPermissionSettingExit(String type, String permission) {

                }
            });
        }

    }

    /**
     * Passes the raw debug mode value to the push plugin. Only gameStarted calls this, so push is
     * initialised once a game session starts, not during startup.
     */
    public void onDoPushInit(Activity act) {
        PDPushServicePlugin.onPushInit(act, platformConfig.getDebugMode());
    }

    /**
     * Called from sdkInit and again from gameStarted, so the customer service plugin is
     * initialised at least twice in a normal session.
     */
    public void onDoCSMInit(Activity act) {
        PDCustomerServicePlugin.init(act, platformConfig.getDebugMode());
    }

    /**
     * Called from gameStarted, after the channel and plugins have been told about the game start.
     */
    public void onDoPDVoiceInit(Activity act) {
        VoiceServicePlugin.PGVInit(act, platformConfig.getDebugMode());
    }

    /**
     * Passing an empty login type makes pdlogin use the channel's standard login instead of a
     * reflective typed login.
     */
    @Override
    public void login(final Activity act, final boolean showCloseBtn) {
        loginWithType(act, "", showCloseBtn);
    }

    /**
     * A null flag counts as 1 here, while an empty value stays empty, and the dialog appears only
     * when the flag is exactly 0. This is the opposite setting from the startup request. Both
     * paths run the EU check before pdlogin. A failed EU check is only logged and sends no login
     * callback. Permission refusal, or going to settings, reports CANCEL with an empty bundle;
     * leaving settings finishes the activity without exiting.
     */
    @Override
    public void loginWithType(final Activity act, final String mLoginType, final boolean showCloseBtn) {
        PlatformLog.d("login() -> start");
        String permission_flag = (PropertiesUtil.getCommPro(act, "request_permission_flag") == null) ? "1" : PropertiesUtil.getCommPro(act, "request_permission_flag");
        String permission_type = PropertiesUtil.getCommPro(act, "request_permission_type");
        if(permission_flag.equalsIgnoreCase("0")) {
            PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_tips")), myActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_all_warning")), 1987101405, permission_type, new PermissionCheckUtils.CheckLoginPermissionCallback() {
                @Override
                public void onSuccess(String res) {
                    PlatformLog.d("登陆时授权成功[" + res + "]");
                    //检查EU区域
                    EuCountryUtils.getInstance().checkEUCountry(act, new OnHandleGPDRCallback() {
                        @Override
                        public void onSuccess() {
                            PlatformLog.d("检查EU成功，开始调用登陆");
                            pdlogin(act, showCloseBtn, mLoginType);

                        }

                        @Override
                        public void onFailed() {
                            PlatformLog.d("检查EU失败");

                        }
                    });
                }

                @Override
                public void onFailed(String res) {
                    //回调取消当前登陆
                    PlatformCallbackHandle.callBackLogin(Result.CANCEL, new Bundle());
                    PlatformLog.d("登陆时授权失败[" + res + "]");
                }

                @Override
                public void onPermissionSetting(String type, String permission) {
                    //回调用户退出登陆过程
                    PlatformCallbackHandle.callBackLogin(Result.CANCEL, new Bundle());
                }

                @Override
                public void onPermissionSettingExit(String type, String permission) {
                    myActivity.finish();
                }
            });
        }else {
            //检查EU区域
            EuCountryUtils.getInstance().checkEUCountry(act, new OnHandleGPDRCallback() {
                @Override
                public void onSuccess() {
                    PlatformLog.d("检查EU成功，开始调用登陆");
                    pdlogin(act, showCloseBtn, mLoginType);

                }

                @Override
                public void onFailed() {
                    PlatformLog.d("检查EU失败");

                }
            });
        }
        PlatformLog.d("login() -> finish");
    }

    /**
     * An empty type uses the channel's login. A non-empty type calls doLoginWithType only if the
     * channel class declares it with a boxed Boolean third parameter; otherwise nothing logs in
     * through the channel. Plugins and push are told about the login in every case.
     */
    public void pdlogin(Activity act, Boolean showCloseBtn, String mLoginType) {

        if (TextUtils.isEmpty(mLoginType)) {
            //渠道登陆接口
            channelAccessible.login(act, showCloseBtn);
        } else {
            PlatformLog.d("调用渠道快速登录");
            //检查是否存在该方法
            boolean hasFastLoginFuction = ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doLoginWithType", new Object[]{act, mLoginType, showCloseBtn},
                    Activity.class, String.class, Boolean.class);
            if (hasFastLoginFuction) {
                ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doLoginWithType", new Object[]{act, mLoginType, showCloseBtn},
                        Activity.class, String.class, Boolean.class);
            } else {
                PlatformLog.d("没有渠道分享实现");
            }
        }
        //第三方插件
        PDThirdPluginManager.getInstance().login(act, showCloseBtn);
        //推送插件
        PDPushServicePlugin.onPushlogin(act, showCloseBtn);
    }

    /**
     * Calls the channel, plugins, push and customer service in that order. Nothing here waits for
     * results or reports back to the game.
     */
    @Override
    public void logout(Activity act) {
        PlatformLog.d("logout() -> start");
        //渠道登出接口
        channelAccessible.logout(act);
        //第三方插件
        PDThirdPluginManager.getInstance().logout(act);
        //推送插件
        PDPushServicePlugin.onPushlogout(act);
        //客服中心关闭
        PDCustomerServicePlugin.logout(act);
        PlatformLog.d("logout() -> finish");
    }

    /**
     * Unlike logout, exit does not notify the customer service plugin.
     */
    @Override
    public void exit(Activity act) {
        PlatformLog.d("exit() -> start");
        //渠道退出接口
        channelAccessible.exit(act);
        //第三方插件
        PDThirdPluginManager.getInstance().exit(act);
        //推送插件
        PDPushServicePlugin.onPushexit(act);
        PlatformLog.d("exit() -> finish");
    }

    /**
     * Stores the game info in InstanceCore first, because pay, updateGameInfo and
     * doCheckGameForbidden read it back from there. Customer service and push are then
     * initialised, the MBI account is filled and the login logs printed, and only then are the
     * channel, plugins and push told. The HTTP key request is started but not awaited. gameInfo
     * must not be null, as its getters are called directly.
     */
    @Override
    public void gameStarted(final Activity act, ChannelGameInfo gameInfo) {
        PlatformLog.d("gameStarted() -> start");
        InstanceCore.setGameInfo(gameInfo);
        checkStartGameProperty();

        NetworkPlatform.checkForHttpKey(
                new PdHttpKeyInterface() {
                    @Override
                    public void onHandlerFinish() {

                    }

                    @Override
                    public void onHandlerError() {

                    }

                    @Override
                    public void onHandlerResult() {

                    }
                }
        );

        //游戏开始统计log_level
        MBILogManager.mAccount.setAccountid(gameInfo.getGameUid());
        MBILogManager.mAccount.setRoleid(gameInfo.getRoleId());
        MBILogManager.mAccount.setUserid(gameInfo.getGameUid());
        MBILogManager.mAccount.setGamerealm(gameInfo.getServerId());
        MBILogManager.printLoginLog(act);
        MBILogManager.printGabrielLog(act);
        //渠道游戏开始接口
        channelAccessible.gameStarted(act, gameInfo);
        //第三方插件
        PDThirdPluginManager.getInstance().gameStarted(act, gameInfo);
        //推送插件
        PDPushServicePlugin.onPushgameStarted(act, gameInfo);
        PlatformLog.i("gameStart gameinfo is :" + gameInfo.toString());
        //检查游戏禁用状态
        doCheckGameForbidden(act);
        PlatformLog.d("gameStarted() -> finish");
        onDoPDVoiceInit(act);
        // Crash reporting treats any debug mode other than 0 as debug, whereas logging turns on
        // only for exactly 1.
        PDCrashServicePlugin.reportUserInfo(act, platformConfig.getDebugMode() == 0 ? false : true, gameInfo, platformConfig);
        //Adeven统计
        AdeventUtils.getInstance().gameStarted(act, gameInfo);

    }

    /**
     * Uses the activity captured by init rather than the one passed to gameStarted.
     */
    private void checkStartGameProperty() {
        onDoCSMInit(myActivity);
        onDoPushInit(myActivity);
    }

    @Override
    public void zdcCenter(Activity act) {
        PlatformLog.d("zdcCenter() -> start");
        //渠道接口
        channelAccessible.zdcCenter(act);
        //第三方插件
        PDThirdPluginManager.getInstance().zdcCenter(act);
        PlatformLog.d("zdcCenter() -> finish");
    }

    @Override
    public void userCenter(Activity act) {
        PlatformLog.d("userCenter() -> start");
        //渠道用户中心
        channelAccessible.userCenter(act);
        //第三方插件
        PDThirdPluginManager.getInstance().userCenter(act);
        PlatformLog.d("userCenter() -> finish");
    }

    /**
     * The show flag and both offsets are passed unchanged to the channel and then to every plugin.
     */
    @Override
    public void floatWindow(Activity act, boolean isShow, int xOffset, int yOffset) {
        PlatformLog.d("floatWindow() -> start" + "   show?" + isShow + "  x=" + xOffset + "  y" + yOffset);
        //渠道悬浮窗
        channelAccessible.floatWindow(act, isShow, xOffset, yOffset);
        //第三方插件
        PDThirdPluginManager.getInstance().floatWindow(act, isShow, xOffset, yOffset);
        PlatformLog.d("floatWindow() -> finish");
    }

    /**
     * Customer service is notified here as it is in logout, while zdcCenter and userCenter reach
     * only the channel and the plugins.
     */
    @Override
    public void switchUser(Activity act) {
        PlatformLog.d("switchUser() -> start");
        //渠道切换用户
        channelAccessible.switchUser(act);
        //第三方插件
        PDThirdPluginManager.getInstance().switchUser(act);
        //客服中心关闭切题
        PDCustomerServicePlugin.switchUser(act);
        PlatformLog.d("switchUser() -> finish");
    }

    /**
     * The product list is requested only after the HTTP key is ready, so a key error produces no
     * product callback at all. If the channel class declares handleGoodsListData(String), it
     * receives the list text and nothing is sent to the game from here. Otherwise the game gets
     * SUCCESS with the list text. Request errors report FAILED with the error text, or [] when
     * that text is null.
     */
    @Override
    public void goodsData(final Activity act) {
        PlatformLog.d("goodsData() -> start");
        /**
         * 先获取 http key 再请求商品列表
         */
        NetworkPlatform.checkForHttpKey(
                new PdHttpKeyInterface() {
                    @Override
                    public void onHandlerFinish() {
                        NetworkPlatform.getInstance().requestProductList(new OnNetworkCallBack<GoodsList, String>() {
                                    @Override
                                    public void onHandlerResult(Object[] contents, HandleStatus status, GoodsList result) {
                                        String data = result.toString();
                                        boolean hasGoodsDataByChannel = ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "handleGoodsListData", new Object[]{data},
                                                String.class);
                                        if (hasGoodsDataByChannel) {
                                            PlatformLog.d("find  handleGoodsListData method");
                                            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "handleGoodsListData",
                                                    new Object[]{data}, String.class);
                                        } else {
                                            PlatformCallbackHandle.callBackProductData(Result.SUCCESS, null == result ? "[]" : result.toString());
                                        }
                                    }

                                    @Override
                                    public void onHandlerError(Object[] contents, HandleStatus status, String errorResult, HandleError errorPars) {
                                        PlatformCallbackHandle.callBackProductData(Result.FAILED, errorResult == null ? "[]" : errorResult);
                                    }

                                    @Override
                                    public void onHandlerFinish(Object[] contents, HandleStatus status) {

                                    }

                                });

                    }

                    @Override
                    public void onHandlerError() {

                    }

                    @Override
                    public void onHandlerResult() {

                    }
                });
        PlatformLog.d("goodsData() -> end");
    }

    /**
     * Only the first call in any 1600 ms window goes ahead; the others log an event and report
     * FAILED at once. A call that goes ahead waits for the HTTP key, creates an order using the
     * stored game info, and passes the returned order id to the channel. An id equal to the
     * previous one is refused. Example: calls at 0 ms and 900 ms give one attempt and one
     * immediate failure; a call at 1700 ms goes ahead.
     */
    @Override
    public void pay(final Activity act, final GoodsItem item, final String customParams) {
        PlatformLog.d("pay() -> start");
        //逻辑处理 pay() -> 多次调用只有第一次是正常的，后面的调用视为无效
        if (canNormalPay) {
            canNormalPay = false;
            PlatformLog.d("pay() ->canPay start ");
            // The handler is bound to the main looper, so the gate is reset on the UI thread
            // whatever thread called pay. It reopens after 1600 ms even if the order request has
            // not answered yet.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlatformLog.d("pay() ->set canpay true ");
                    canNormalPay = true;
                }
            }, 1600);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"964",item.getGoodsRegisterId());
            /**
             * 先获取 http key 再创建订单
             */
            NetworkPlatform.checkForHttpKey(
                    new PdHttpKeyInterface() {
                        @Override
                        public void onHandlerFinish() {
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"965",item.getGoodsRegisterId());
                            // Game info is read from InstanceCore, where gameStarted and
                            // updateGameInfo store it, so the order reflects the latest role data.
                            NetworkPlatform.getInstance().requestCreateOrder(InstanceCore.getGameInfo(), item, null, customParams, new OnCreateOrderCallBack() {

                                @Override
                                public void onSuccess(String data, String sequenceId) {
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"966",item.getGoodsRegisterId()+"||"+data+"||"+sequenceId);
                                    //第三方插件
                                    PDThirdPluginManager.getInstance().pay(act, "orderid", item);

                                    //Adeven统计
                                    AdeventUtils.getInstance().pay(act, "orderid", item);

                                    // Only the last id is remembered. Example: the server
                                    // returning A and then A again sends the first to the channel
                                    // and reports FAILED for the second. The sequence A, B, A
                                    // passes all three, because B replaced A.
                                    if (!TextUtils.equals(data, mTempNormalOrderid)) {
                                        mTempNormalOrderid = data;
                                        //渠道内购
                                        InstanceCore.getChannelAccessible().pay(act, data, item);
                                    } else {//如果是重复刷的一个订单号；返回失败
                                        PlatformLog.d("重复订单号,不再进行支付");
                                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"901",item.getGoodsRegisterId()+"||"+data+"||"+sequenceId);
                                        PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", item);
                                    }

                                }

                                @Override
                                public void onFailed(String data, String sequenceId) {
                                    // The failure body is decoded with
                                    // DesUtil.getPdxvReceiveString and parsed as JSON. Code 0
                                    // shows the server msg, or a local fallback string, in a
                                    // dialog. Other codes, a missing code or a parse error show
                                    // nothing. Every path then reports FAILED.
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"967",item.getGoodsRegisterId()+"||"+sequenceId);
                                    try {
                                        JSONObject jsonObject = new JSONObject(DesUtil.getPdxvReceiveString(data));
                                        if (jsonObject.has("code")) {
                                            String code = jsonObject.getString("code");
                                            if (!code.isEmpty()) {
                                                if (code.equalsIgnoreCase("0")) {
                                                    String msg = "";
                                                    if (jsonObject.has("msg")) {
                                                        msg = jsonObject.getString("msg");
                                                    } else {
                                                        msg = act.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str"));
                                                    }
                                                    PlatformLog.e(" find pay msg :" + msg);
                                                    showAlterDialog(act, msg);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", item);
                                }

                                @Override
                                public void onFinish() {

                                }
                            });

                        }

                        @Override
                        public void onHandlerError() {

                        }

                        @Override
                        public void onHandlerResult() {

                        }
                    });
        } else {
            PlatformLog.d("pay() ->sdk can't pay ");
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"902",item.getGoodsRegisterId());
            PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", item);
        }

        PlatformLog.d("pay() -> finish");
    }


    @Override
    public boolean apiAvailable(int type) {
        return channelAccessible.apiAvailable(type);
    }

    /**
     * Uses the same gate and duplicate-id scheme as pay, but with its own flag and its own last
     * id. A normal payment and a limited payment therefore do not block each other. The limit
     * level is sent as limitType inside a JSON object. Unlike pay, the start event is logged even
     * when the gate is closed.
     */
    @Override
    public void payWithLimit(final Activity act, final int pay_limt_level, final GoodsItem item, final String customParams) {
        PlatformLog.d("payWithLimit() -> start");
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"903",item.getGoodsRegisterId());
        //逻辑处理 pay() -> 多次调用只有第一次是正常的，后面的调用视为无效
        if (canLimitPay) {
            canLimitPay = false;
            PlatformLog.d("payWithLimit() ->canPay start ");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlatformLog.d("payWithLimit() ->set canpay true ");
                    canLimitPay = true;
                }
            }, 1600);
            /**
             * 先获取 http key 再创建订单
             */
            NetworkPlatform.checkForHttpKey(
                    new PdHttpKeyInterface() {
                        @Override
                        public void onHandlerFinish() {
                            JSONObject mJsonObject = new JSONObject();
                            // If building the request body fails, the method returns without any
                            // pay callback, and only the timer reopens the gate.
                            try {
                                mJsonObject.put("limitType", pay_limt_level);
                            } catch (Exception e) {
                                e.printStackTrace();
                                PlatformLog.e("limitLevel 字段为空，无法组建数据,返回失败");
                                return;
                            }
                            //获得SEQ订单号
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"904",item.getGoodsRegisterId());
                            NetworkPlatform.getInstance().requestCreateOrderWithLimit(InstanceCore.getGameInfo(),mJsonObject, item, null, customParams, new OnCreateOrderCallBack() {

                                @Override
                                public void onSuccess(String data, String sequenceId) {
                                    //第三方插件
                                    PDThirdPluginManager.getInstance().pay(act, "orderid", item);

                                    //Adeven统计
                                    AdeventUtils.getInstance().pay(act, "orderid", item);

                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"905",item.getGoodsRegisterId()+"||"+data+"||"+sequenceId);
                                    if (!TextUtils.equals(data, mTempLimitOrderid)) {
                                        mTempLimitOrderid = data;
                                        //渠道内购
                                        InstanceCore.getChannelAccessible().pay(act, data, item);
                                    } else {//如果是重复刷的一个订单号；返回失败
                                        PlatformLog.d("重复订单号,不再进行支付");
                                        PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", item);
                                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"906",item.getGoodsRegisterId()+"||"+data+"||"+sequenceId);
                                    }
                                }

                                // Besides code 0, which shows a dialog, code 3 shows a
                                // payment-limit toast on the UI thread and code 4 is only logged.
                                // Every case ends with a FAILED pay callback.
                                @Override
                                public void onFailed(String data, String sequenceId) {
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(),"907",item.getGoodsRegisterId()+"||"+sequenceId);
                                    try {
                                        JSONObject jsonObject = new JSONObject(DesUtil.getPdxvReceiveString(data));
                                        if (jsonObject.has("code")) {
                                            String code = jsonObject.getString("code");
                                            if (!code.isEmpty()) {
                                                PlatformLog.e(" pay code :" + code);
                                                if (code.equalsIgnoreCase("0")) {
                                                    String msg = "";
                                                    if (jsonObject.has("msg")) {
                                                        msg = jsonObject.getString("msg");
                                                    } else {
                                                        msg = act.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str"));
                                                    }
                                                    PlatformLog.e(" find pay msg :" + msg);
                                                    showAlterDialog(act, msg);

                                                } else if (code.equalsIgnoreCase("3")) {
                                                    PlatformLog.e("支付超过限额,无法支付");
                                                    act.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            Toast.makeText(act, act.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_limit_error_str")), Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                } else if (code.equalsIgnoreCase("4")) {
                                                    PlatformLog.e("其他错误");
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", item);
                                }

                                @Override
                                public void onFinish() {

                                }
                            });

                        }

                        @Override
                        public void onHandlerError() {

                        }

                        @Override
                        public void onHandlerResult() {

                        }
                    });
        } else {
            PlatformLog.d("payWithLimit() ->sdk can't pay ");
            PlatformCallbackHandle.callBackPay(Result.FAILED, "", "", item);
        }

        PlatformLog.d("payWithLimit() -> finish");
    }

    /**
     * The channel's payHistory is called only while building this log message. Removing or
     * changing that log line would drop the call itself.
     */
    @Override
    public void payHistoryActivity(Activity act) {
        PlatformLog.d("payHistory() -> start" + "  channel is impl = " + channelAccessible.payHistory(act));
        PlatformLog.d("payHistory() -> finish");
    }

    /**
     * Page and page size pass through unchanged. The game receives the raw result text on success
     * and the raw error text on failure.
     */
    @Override
    public void payHistory(Activity act, int page, int pageSize) {
        NetworkPlatform.getInstance().requestBuyHistory(page, pageSize, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] contents, HandleStatus status, String result) {
                PlatformCallbackHandle.callbackPayHistory(Result.SUCCESS, result);
            }

            @Override
            public void onHandlerError(Object[] contents, HandleStatus status, String errorResult, HandleError errorPars) {
                PlatformCallbackHandle.callbackPayHistory(Result.FAILED, errorResult);
            }

            @Override
            public void onHandlerFinish(Object[] contents, HandleStatus status) {

            }

        });
    }


    @Override
    public void serviceCenter(Activity act) {
        PlatformLog.d("serviceCenter() -> start");
        //渠道客户中心
        channelAccessible.serviceCenter(act);
        //第三方渠道
        PDThirdPluginManager.getInstance().serviceCenter(act);
        PlatformLog.d("serviceCenter() -> finish");
    }

    /**
     * params must not be null, because it is turned into a string for the log before anything is
     * forwarded.
     */
    @Override
    public void extCommonAPI(Activity act, Bundle params) {
        PlatformLog.d("extCommonAPI() -> start" + "   bundle:" + params.toString());
        channelAccessible.extCommonAPI(act, params);
        //第三方渠道
        PDThirdPluginManager.getInstance().extCommonAPI(act, params);
        PlatformLog.d("extCommonAPI() -> finish");
    }

    /**
     * Status 1 and status -1 both count as success; any other status reports FAILED with the JSON
     * text. A null result reports FAILED with an empty string, and a parse error reports FAILED
     * with the raw text. Example: a body of {"status":-1} gives SUCCESS.
     */
    @Override
    public void getHost(final Activity act) {
        PlatformLog.d("getHost() -> start");
        NetworkPlatform.getInstance().requestHost(new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] contents, HandleStatus status, Object result) {
                try {
                    if (null != result) {
                        JSONObject object = new JSONObject(result.toString());
                        int code = object.getInt("status");
                        if ((code == 1) || (code == -1)) {
                            PlatformCallbackHandle.callBackHost(Result.SUCCESS, object.toString());
                        } else {
                            PlatformCallbackHandle.callBackHost(Result.FAILED, object.toString());
                        }
                    } else {
                        PlatformCallbackHandle.callBackHost(Result.FAILED, "");
                    }
                } catch (Exception e) {
                    PlatformLog.e(e);
                    PlatformCallbackHandle.callBackHost(Result.FAILED, result == null ? "" : result.toString());
                }

            }

            @Override
            public void onHandlerError(Object[] contents, HandleStatus status, Object errorResult, HandleError errorPars) {
                PlatformCallbackHandle.callBackHost(Result.FAILED, errorResult == null ? "" : errorResult.toString());
            }

            @Override
            public void onHandlerFinish(Object[] contents, HandleStatus status) {

            }

        });
        PlatformLog.d("getHost() -> finish");
    }

    /**
     * SUCCESS requires data.status to equal 1. The data object's JSON text is sent in both the
     * success and the failure case. An empty result, a missing data object or an unparsable body
     * gives FAILED with an empty string. Request errors pass on their error text.
     */
    @Override
    public void verifyToken(String token, final Map<String, String> data) {
        PlatformLog.d("verifyToken() -> start");
        NetworkPlatform.getInstance().requestVerifyToken(token, data, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] contents, HandleStatus status, String result) {
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject data_json = jsonObject.getJSONObject("data");
                        int flag = data_json.getInt("status");
                        String verifyBack = jsonObject.getString("data");
                        if (flag == 1) {
                            PlatformCallbackHandle.callbackVerifyToken(Result.SUCCESS, verifyBack);
                        } else {
                            PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, verifyBack);
                        }

                    } else {
                        PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
                    }
                } catch (Exception e) {
                    PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, "");
                }
            }

            @Override
            public void onHandlerError(Object[] contents, HandleStatus status, String errorResult, HandleError errorPars) {
                PlatformCallbackHandle.callbackVerifyToken(Result.FAILED, errorResult == null ? "" : errorResult);
            }

            @Override
            public void onHandlerFinish(Object[] contents, HandleStatus status) {

            }

        });
        PlatformLog.d("verifyToken() -> finish");
    }

    /**
     * Reopens the signal listener that onPause closes; the two calls must stay paired.
     */
    @Override
    public void onResume(Activity act) {
        PlatformLog.d("onResume() -> start");
        channelAccessible.onResume(act);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().onResume(act);
        //推送插件
        PDPushServicePlugin.onPushResume(act);
        PDCustomerServicePlugin.onResume(act);
        VoiceServicePlugin.onResume(act);
        //绑定信号监听
        SignalManagerUtils.getInstance().openListener();
        PlatformLog.d("onResume() -> finish");
    }

    @Override
    public void onPause(Activity act) {
        PlatformLog.d("onPause() -> start");
        channelAccessible.onPause(act);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().onPause(act);
        //推送插件
        PDPushServicePlugin.onPushPause(act);
        PDCustomerServicePlugin.onPause(act);
        VoiceServicePlugin.onPause(act);
        //解除信号监听
        SignalManagerUtils.getInstance().stopListener();
        PlatformLog.d("onPause() -> finish");
    }

    @Override
    public void onStop(Activity act) {
        PlatformLog.d("onStop() -> start");
        channelAccessible.onStop(act);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().onStop(act);
        //推送插件
        PDPushServicePlugin.onPushStop(act);
        PlatformLog.d("onStop() -> finish");
    }

    /**
     * Also unregisters the Wi-Fi receiver held by SignalManagerUtils, which none of the other
     * lifecycle methods touch.
     */
    @Override
    public void onDestroy(Activity act) {
        PlatformLog.d("onDestroy() -> start");
        channelAccessible.onDestroy(act);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().onDestroy(act);
        //推送插件
        PDPushServicePlugin.onPushDestroy(act);
        SignalManagerUtils.getInstance().unRegitsterWifiReceiver();
        PlatformLog.d("onDestroy() -> finish");
    }


    /**
     * PermissionCheckUtils sees the result first. After it, the channel, plugins, push, image
     * picker and share helper each receive every result, whatever its request code.
     */
    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        PlatformLog.d("onActivityResult() -> start");
        PlatformLog.d("requestCode = " + requestCode + "  resultCode = " + resultCode + "  Intent = " + (data == null ? "null" : data.toString()));
        PermissionCheckUtils.getInstance().onActivityResult(act,requestCode, resultCode, data);
        channelAccessible.onActivityResult(act, requestCode, resultCode, data);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().onActivityResult(act, requestCode, resultCode, data);
        //推送插件
        PDPushServicePlugin.onPushActivityResult(act, requestCode, resultCode, data);
        ImageFilePath.onActivityResult(act, requestCode, resultCode, data);
        PDShareUtils.getInstance().onActivityResult(act, requestCode, resultCode, data);
        PlatformLog.d("onActivityResult() -> finish");
    }


    /**
     * The channel receives the result only if its class declares onRequestPermissionsResult(int,
     * String[], int[]), found through reflection. PermissionCheckUtils always receives it
     * afterwards.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PlatformLog.d("onRequestPermissionsResult() -> start");
        PlatformLog.d("调用渠道onRequestPermissionsResult");
        boolean hasOnRequestPermissionsResult = ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "onRequestPermissionsResult", new Object[]{requestCode, permissions, grantResults},
                int.class, String[].class, int[].class);
        if (hasOnRequestPermissionsResult) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "onRequestPermissionsResult", new Object[]{requestCode, permissions, grantResults},
                    int.class, String[].class, int[].class);
        }
        PermissionCheckUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        PlatformLog.d("onRequestPermissionsResult() -> end");
    }

    /**
     * Returns true only when PlatformBaseWebActivity reports that it handled the key. An exception
     * gives false, leaving the back press to the game.
     */
    @Override
    public boolean onBackPressed(Activity act) {
        PlatformLog.d("onBackPressed() -> start");
        boolean back = false;
        try {
            back = PlatformBaseWebActivity.HandleBackPressedInGame(act);
        } catch (Exception e) {
            PlatformLog.e("onBackPressed error");
        }
        PlatformLog.d("onBackPressed() -> end");
        return back;
    }


    @Override
    public void resourceClear(Activity act) {
        PlatformLog.d("resourceClear() -> start");
        channelAccessible.resourceClear(act);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().resourceClear(act);
        PlatformLog.d("resourceClear() -> finish");
    }

    /**
     * Plugins and analytics are called first, then the channel, whose result becomes the return
     * value, with null turned into an empty string. The locally stored game info is updated last,
     * from the same type and data.
     */
    @Override
    public String doSetExtData(Activity act, String data, String type) {
        PlatformLog.d("doSetExtData() -> start");
        String result = "";
        //第三方渠道接入
        PDThirdPluginManager.getInstance().doSetExtData(act, data, type);
        //Adeven统计
        AdeventUtils.getInstance().doSetExtData(act, data, type);
        result = channelAccessible.doSetExtData(act, data, type);
        if (result == null) {
            result = "";
        }
        updateGameInfo(type, data);
        PlatformLog.d("doSetExtData() -> finish");
        return result;
    }

    /**
     * type must not be null, since a switch on a null String throws. SetRoleName needs RoleName,
     * RoleId and GameUid; RoleLevelUp needs RoleLevel and GameUid. A missing key aborts that case
     * before anything changes. setResExtracting treats true in any letter case as true and
     * everything else as false. Other types are ignored. Example: RoleLevelUp with
     * {"RoleLevel":"12","GameUid":"u1"} sets the level to 12.
     */
    private void updateGameInfo(String type, String data) {

        PlatformLog.d("updateGameInfo ->start");
        switch (type) {
            case "SetRoleName":
                try {
                    JSONObject mJsonObject = new JSONObject(data);
                    String roleNmae = mJsonObject.getString("RoleName");
                    PlatformLog.d("RoleName :" + roleNmae);
                    String roleId = mJsonObject.getString("RoleId");
                    PlatformLog.d("RoleId :" + roleId);
                    String gameUid = mJsonObject.getString("GameUid");
                    PlatformLog.d("GameUid :" + gameUid);
                    ChannelGameInfo gameInfo = InstanceCore.getGameInfo();
                    if (gameInfo != null) {
                        gameInfo.setGameUid(mJsonObject.getString("GameUid"));
                        gameInfo.setRoleName(mJsonObject.getString("RoleName"));
                        gameInfo.setRoleId(mJsonObject.getString("RoleId"));
                        InstanceCore.setGameInfo(gameInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "RoleLevelUp":
                try {
                    JSONObject mJsonObject2 = new JSONObject(data);
                    String roleLevel = mJsonObject2.getString("RoleLevel");
                    PlatformLog.d("RoleLevel :" + roleLevel);
                    String gameUid2 = mJsonObject2.getString("GameUid");
                    PlatformLog.d("GameUid :" + gameUid2);
                    ChannelGameInfo gameInfo2 = InstanceCore.getGameInfo();
                    if (gameInfo2 != null) {
                        gameInfo2.setRoleLevel(mJsonObject2.getString("RoleLevel"));
                        InstanceCore.setGameInfo(gameInfo2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "setResExtracting":
                PlatformLog.d("setResExtracting data :" + data);
                Boolean flag = false;
                if (data.toLowerCase().equals("true")) {
                    flag = true;
                }
                // The hot-fix accessor may be absent; in that case the flag is dropped without any
                // error.
                if (PDThirdPluginManager.getInstance().getHotFixAccessibleformList() != null) {
                    PDThirdPluginManager.getInstance().getHotFixAccessibleformList().setResExtracting(myActivity, flag);
                }
                break;
        }
    }


    @Override
    public void onRestart(Activity act) {
        PlatformLog.d("onRestart() -> start");
        channelAccessible.onRestart(act);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().onRestart(act);
        //推送插件
        PDPushServicePlugin.onPushonRestart(act);
        PlatformLog.d("onRestart() -> finish");

    }

    @Override
    public void onStart(Activity act) {
        PlatformLog.d("onStart() -> start");
        channelAccessible.onStart(act);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().onStart(act);
        PlatformLog.d("onStart() -> finish");
    }


    @Override
    public void clearLocalNotifications(Activity act) {
        PlatformLog.d("clearLocalNotifications() -> start");
        //推送插件
        PDPushServicePlugin.onPushclearLocalNotifications(act);
        PlatformLog.d("clearLocalNotifications() -> finish");
    }

    @Override
    public void addLocalNotification(Activity act, Bundle params) {
        PlatformLog.d("addLocalNotification() -> start");
        //推送插件
        PDPushServicePlugin.onPushaddLocalNotification(act, params);
        PlatformLog.d("addLocalNotification() -> finish");
    }

    /**
     * A new intent with a non-empty query replaces the stored deep link before the channel and
     * plugins see the intent.
     */
    @Override
    public void onNewIntent(Intent intent) {
        PlatformLog.d("onNewIntent() -> start");
        getDeepLinkData(intent);
        channelAccessible.onNewIntent(intent);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().onNewIntent(intent);
        PlatformLog.d("onNewIntent() -> finish");
    }

    @Override
    public void onConfigurationChanged(Configuration arg0) {
        PlatformLog.d("onConfigurationChanged() -> start");
        channelAccessible.onConfigurationChanged(arg0);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().onConfigurationChanged(arg0);
        PlatformLog.d("onConfigurationChanged() -> finish");
    }

    @Override
    public void onSaveInstanceState(Bundle arg0) {
        PlatformLog.d("onSaveInstanceState() -> start");
        channelAccessible.onSaveInstanceState(arg0);
        //第三方渠道接入
        PDThirdPluginManager.getInstance().onSaveInstanceState(arg0);
        PlatformLog.d("onSaveInstanceState() -> finish");
    }

    /**
     * 分享API
     */
    @Override
    public void doShare(final Activity act, final String data) {
        // Sharing is moved onto the UI thread, so the game may call doShare from any thread.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformLog.d("doShare() -> start" + "---" + data);
                PDShareUtils.getInstance().doShare(act, data);
                PlatformLog.d("doShare() -> finish");
            }
        });

    }

    /**
     * The lookup uses GAME_ACCESS_IMP_PKG_NAME and the invocation uses GAMEACCESSIMPPKGNAME; both
     * hold the same class name. Without the channel method, nothing is reported to the game.
     */
    @Override
    public void doQQVIP(Activity act) {
        PlatformLog.d("doQQVIP() -> start");
        //渠道qqvip接口
        boolean hasQQVIPByChannel = ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "doQQVIP", new Object[]{act},
                Activity.class);
        if (hasQQVIPByChannel) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doQQVIP", new Object[]{act},
                    Activity.class);
        } else {
            PlatformLog.d("这个渠道没有qqvip获取的功能");
        }
        PlatformLog.d("doQQVIP() -> finish");
    }


    /**
     * 增加推送服务的使用
     **/

    @Override
    public String getPushToken(Activity act) {
        PlatformLog.d("getPushToken() -> start");
        String pushToken = PDPushServicePlugin.onPushgetPushToken(act);
        PlatformLog.d("getPushToken() -> finish");
        return pushToken;
    }


    /**
     * 增加客服中心的使用
     **/
    @Override
    public void callCustomerService(final Activity act) {
        PlatformLog.d("callCustomerService() -> start");
        PDCustomerServicePlugin.callCustomerService(act);
        PlatformLog.d("callCustomerService() -> finish");
    }

    /**
     * A channel method callFAQChannelImpl(Activity) takes precedence; otherwise the customer
     * service plugin opens its web page.
     */
    @Override
    public void callCustomerServiceWeb(final Activity act) {
        PlatformLog.d("callCustomerServiceWeb() -> start");
        //如果渠道有定制化CMS功能
        boolean hasFAQ = ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "callFAQChannelImpl", new Object[]{act},
                Activity.class);
        if (hasFAQ) {
            PlatformLog.d("callCustomerServiceWeb() 找到渠道实现，impl ing 。。。");
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "callFAQChannelImpl", new Object[]{act},
                    Activity.class);
        } else {
            PDCustomerServicePlugin.onCallCustomerServiceWeb(act);
        }
        PlatformLog.d("callCustomerService() -> finish");
    }

    @Override
    public void addCustomerServiceListen(Activity act, PDCsmCallback timMessageListener) {
        PDCustomerServicePlugin.addCustomerServiceListen(act, timMessageListener);
    }

    @Override
    public void removeCustomerServiceListen(Activity act, PDCsmCallback timMessageListener) {
        PDCustomerServicePlugin.removeCustomerServiceListen(act, timMessageListener);
    }


    /**
     * Reads the configuration that Platfrominit stored in InstanceCore.
     */
    @Override
    public String getChannelID(Activity act) {
        PlatformLog.d("do getChannelID()");
        return InstanceCore.getConfig().getChannelId();
    }

    /**
     * Codes 1 and 2 are true only when the share flag or the official flag equals 1. Code 3 uses
     * InstanceCore's stored state. Code 4 reads a static Boolean isYSDK on the channel class,
     * where an absent value counts as false. Code 5 asks the channel's apiAvailable. Any other
     * number gives false. Example: api 1 with a share flag of 0 returns false.
     */
    @Override
    public Boolean getApiAvailable(Activity act, int api) {
        PlatformLog.d("do getApiAvailable() ,api:" + api);

        switch (api) {
            case 1:
                if (platformConfig.getShareFlag().equals("1")) {
                    return true;
                } else {
                    return false;
                }
            case 2:
                if (platformConfig.getOfficalFlag().equals("1")) {
                    return true;
                } else {
                    return false;
                }
            case 3:
                if (InstanceCore.isQQVIP()) {
                    return true;

                } else {
                    return false;
                }

            case 4:
                Boolean isYSDKObj = false;
                Object isYSDK = ClassUtils.getStaticField(GAME_ACCESS_IMP_PKG_NAME, "isYSDK");
                if (isYSDK != null) {
                    isYSDKObj = (Boolean) isYSDK;
                }
                if (isYSDKObj) {
                    return true;
                } else {
                    return false;
                }
            case 5:
                return channelAccessible.apiAvailable(api);
            default:
                return false;
        }
    }


    @Override
    public void getImagePath(Activity act, int requestCode, int imgMaxSize) {
        PlatformLog.d("do getImagePath()-> start");
        ImageFilePath.ShowFileChoose(act, requestCode, imgMaxSize);
        PlatformLog.d("do getImagePath()-> end");
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity act, String file) {
        PlatformLog.d("do doSaveImageToPhotoLibrary()-> start");
        ImageFilePath.checkStoragePermissionAndSave(act, file);
        PlatformLog.d("do doSaveImageToPhotoLibrary()-> end");
    }


    /**
     * Both update outcomes are ignored here. The update check runs only after the HTTP key is
     * available, as started from sdkInit.
     */
    private void doUpdate(Activity act) {
        //检查更新
        PlatformLog.d("doUpdate()-> start");
        PDPlatformUpdateManager.getInstance().OnDoUpdate(act, new OnUpdateCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailed() {

            }
        });
        PlatformLog.d("doUpdate()-> end");
    }

    /**
     * 检查平台参数
     */
    private void checkPLatformProperty(String platform_propery_file, PlatformConfig platformConfig, final OnCheckBillingValuesCallback valuesCallback) {
        PlatformLog.d("checkPLatformProperty() ->start");
        if (valuesCallback == null) {
            PlatformLog.d("checkPLatformProperty() valuesCallback is null");
            return;
        }
        try {
            NetworkPlatform.getInstance().requestPlatformProperty(new OnNetworkCallBack<String, String>() {
                @Override
                public void onHandlerResult(Object[] contents, HandleStatus status, String result) {
                    PlatformLog.d("获取到配置文件,解析");
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Iterator keys = jsonObject.keys();
                        String key = null;
                        String value = null;
                        while (keys.hasNext()) {
                            key = (String) keys.next();
                            value = jsonObject.getString(key);
                            PlatformPropertySP.SetValueFormSP(myActivity, key, value);
                        }
                    } catch (Exception e) {
                        PlatformLog.d("配置文件解析错误");
                    }
                }

                @Override
                public void onHandlerError(Object[] contents, HandleStatus status, String errorResult, HandleError errorPars) {

                }

                @Override
                public void onHandlerFinish(Object[] contents, HandleStatus status) {
                    valuesCallback.onFinish();
                }


            }, platform_propery_file);
        } catch (Exception e) {
            PlatformLog.e(e);
            PlatformLog.e("请求数据错误");
            valuesCallback.onFinish();

        }
        PlatformLog.d("checkPLatformProperty() ->finish");
    }


    /**
     * Web view flag 1 forces landscape. Note the constructor takes the custom parameter before the
     * action, the reverse of this method's parameter order.
     */
    @Override
    public void callWebView(Activity act, String title, int fullScreenFlag, int mTitleFlag, String action, String customparam) {
        PlatformLog.d("callWebView() ->start");
        PlatformLog.d("callWebView parm  " + " fullscreen_flag :[" + fullScreenFlag + "]" + " title_flag = [" + mTitleFlag + "]" + " action = [ " + action + "]" + " customparams = [ " + customparam + "]");
        boolean isForceLandscape = platformConfig.getWebviewInGame_flag().equals("1");
        PlatformBaseWebActivity.CreateWebView(act, new UserDefinedWebviewBaseImpl(act, title, fullScreenFlag, mTitleFlag, customparam, action, isForceLandscape), isForceLandscape);
        PlatformLog.d("callWebView() ->finish");
    }

    /**
     * Uses the same landscape flag as callWebView for the questionnaire page.
     */
    @Override
    public void WebInvestigation(Activity act) {
        boolean isForceLandscape = platformConfig.getWebviewInGame_flag().equals("1");
        PlatformBaseWebActivity.CreateWebView(act, new QuestionWebviewBaseImpl(), isForceLandscape);
    }

    /**
     * If the channel does not declare doStartQRLogin(Activity, String), the game receives a FAILED
     * QR-code callback instead.
     */
    @Override
    public void doStartQRLogin(Activity mContext, String customParams) {
        PlatformLog.d("doStartQRLogin() -> start");
        //如果渠道有二维码登陆接口
        boolean hasQrcodeChannelImpl = ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doStartQRLogin", new Object[]{mContext, customParams},
                Activity.class, String.class);
        if (hasQrcodeChannelImpl) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doStartQRLogin", new Object[]{mContext, customParams},
                    Activity.class, String.class);
        } else {
            PlatformLog.d("没有渠道二维码实现,回调游戏调用失败");
            PlatformCallbackHandle.callBackQrcode(Result.FAILED);
        }
        PlatformLog.d("doStartQRLogin() -> finish");

    }

    /**
     * These voice calls all use the activity captured by init instead of taking one, so init must
     * have run before any of them.
     */
    @Override
    public void PGVLoop() {
        VoiceServicePlugin.PGVLoop(myActivity);
    }

    @Override
    public void PGVSetMode(int nMold) {
        VoiceServicePlugin.PGVSetMode(myActivity, nMold);
    }

    @Override
    public void PGVStartRecording() {
        VoiceServicePlugin.PGVStartRecording(myActivity);
    }

    @Override
    public void PGVCancelRecording() {
        VoiceServicePlugin.PGVCancelRecording(myActivity);
    }

    @Override
    public void PGVStopRecording() {
        VoiceServicePlugin.PGVStopRecording(myActivity);
    }

    @Override
    public void PGVPlayServerRecordedFile(String strCloudPath, String strPlayPath) {
        VoiceServicePlugin.PGVPlayServerRecordedFile(myActivity, strCloudPath, strPlayPath);
    }

    @Override
    public void PGVStopPlayRecordedFile() {
        VoiceServicePlugin.PGVStopPlayRecordedFile(myActivity);
    }

    @Override
    public void PGVJoinNationalRoom(String roomName, int forbidChat) {
        VoiceServicePlugin.PGVJoinNationalRoom(myActivity, roomName, forbidChat);
    }

    @Override
    public void PGVQuitRoom(String roomName) {
        VoiceServicePlugin.PGVQuitRoom(myActivity, roomName);
    }

    @Override
    public void PGVOpenMic() {
        VoiceServicePlugin.PGVOpenMic(myActivity);
    }

    @Override
    public void PGVCloseMic() {
        VoiceServicePlugin.PGVCloseMic(myActivity);
    }

    @Override
    public void PGVOpenSpeaker() {
        VoiceServicePlugin.PGVOpenSpeaker(myActivity);
    }

    @Override
    public void PGVCloseSpeaker() {
        VoiceServicePlugin.PGVCloseSpeaker(myActivity);
    }

    @Override
    public void PGVJoinTeamRoom(String playId) {
        VoiceServicePlugin.PGVJoinTeamRoom(myActivity, playId);
    }

    @Override
    public void PGVSetMaxMessageLength(int msTime) {
        VoiceServicePlugin.PGVSetMaxMessageLength(myActivity, msTime);
    }

    @Override
    public void PGVDownRecordedFile(String url, String fileID) {
        VoiceServicePlugin.PGVDownRecordedFile(myActivity, url, fileID);
    }

    @Override
    public void PGVPlayLocalRecordedFile(String fileID) {
        VoiceServicePlugin.PGVPlayLocalRecordedFile(myActivity, fileID);
    }

    @Override
    public void PGVTranslateRecordedFile(String filePath, int language) {
        VoiceServicePlugin.PGVTranslateRecordedFile(myActivity, filePath, language);
    }

    /**
     * Event ids that start with ad_, in any letter case, go to plugins and analytics with the
     * prefix removed. All others, including null, go to MBI unchanged. Example: AD_reward sends
     * reward as the ad id.
     */
    @Override
    public void PDPrintGameEvent(Activity activity, String eventid, String remark) {
        PlatformLog.i("PDPrintGameEvent ->start");
        PlatformLog.i("PDPrintGameEvent eventid:" + eventid + " remark:" + remark);
        if(eventid != null && eventid.toLowerCase().startsWith("ad_")){
            String adId = eventid.substring("ad_".length());
           PDThirdPluginManager.getInstance().onPrintAdGameEvent(activity, adId, remark);
           AdeventUtils.getInstance().onPrintAdGameEvent(activity, adId, remark);
        }else{
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), eventid, remark);
        }
        PlatformLog.i("PDPrintGameEvent ->end");
    }

    @Override
    public String getECID(Activity activity) {
        PlatformLog.d("do getECID()");
        String ecid = InstanceCore.getConfig().getEcid();
        PlatformLog.d("ecid is :" + ecid);
        return ecid;
    }

    /**
     * If the channel does not declare doBindGuest(Activity, String), the game gets FAILED at once.
     * If it does, no callback is sent from here.
     */
    @Override
    public void doBindGuest(Activity act, String credential) {
        PlatformLog.d("doBindGuest() -> start");
        //如果渠道有绑定游客接口
        boolean hasBindGuestByChannel = ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doBindGuest", new Object[]{act, credential},
                Activity.class, String.class);
        if (hasBindGuestByChannel) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doBindGuest", new Object[]{act, credential},
                    Activity.class, String.class);
        } else {
            PlatformLog.d("没有渠道绑定游客实现");
            PlatformCallbackHandle.callBackBindGuest(Result.FAILED);
        }
        PlatformLog.d("doBindGuest() -> finish");
    }

    /**
     * Works like doBindGuest, but for unbinding, with the unbind failure callback.
     */
    @Override
    public void doUnbindGuest(Activity act) {
        PlatformLog.d("doUnbindGuest() -> start");
        //如果渠道有解绑游客接口
        boolean hasUnBindGuestByChannel = ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doUnbindGuest", new Object[]{act},
                Activity.class);
        if (hasUnBindGuestByChannel) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doUnbindGuest", new Object[]{act},
                    Activity.class);
        } else {
            PlatformLog.d("没有渠道绑定游客实现");
            PlatformCallbackHandle.callBackUnBindGuest(Result.FAILED);
        }
        PlatformLog.d("doUnbindGuest() -> finish");
    }

    /**
     * Returns an empty string when the channel lacks UserLoginType(Activity); otherwise it casts
     * the channel's return value to String.
     */
    @Override
    public String UserLoginType(Activity activity) {
        PlatformLog.d("UserLoginType() -> start");
        String loginType = "";
        //如果渠道有登陆类型查询接口
        boolean hascheckLoginType = ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "UserLoginType",
                new Object[]{activity},
                Activity.class);
        if (hascheckLoginType) {
            loginType = (String) ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "UserLoginType",
                    new Object[]{activity},
                    Activity.class);
        } else {
            PlatformLog.d("没有渠道登陆类型查询接口");
        }
        PlatformLog.d("UserLoginType() -> finish");
        return loginType;
    }

    /**
     * Without the channel method only a log line is written, and the game receives no callback.
     */
    @Override
    public void doOpenFBFanPage(Activity activity) {
        PlatformLog.d("doOpenFBFanPage() -> start");
        //如果渠道有打开FB粉丝页接口
        boolean hasFBFanPage = ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "doOpenFBFanPage", new Object[]{activity},
                Activity.class);
        if (hasFBFanPage) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "doOpenFBFanPage",
                    new Object[]{activity},
                    Activity.class);
        } else {
            PlatformLog.d("没有渠道登陆类型查询接口");
        }
        PlatformLog.d("doOpenFBFanPage() -> finish");
    }

    @Override
    public void setSDKLangue(Activity act, String langue) {
        PlatformLog.d("setSDKLangue() -> start");
        LangueManager.setSDKLangue(act, langue);
        PlatformLog.d("setSDKLangue() -> finish");
    }

    @Override
    public String getSDKLangue(Activity act) {
        PlatformLog.d("getSDKLangue() -> start");
        String lang = LangueManager.getSDKLangue(act);
        PlatformLog.d("getSDKLangue() -> finish");
        return lang;
    }

    @Override
    public String getSysCountry(Activity act) {
        PlatformLog.d("getSysCountry() -> start");
        String country = LangueManager.getSysCountry(act);
        PlatformLog.d("getSysCountry() -> finish");
        return country;
    }

    @Override
    public Boolean isEuCountry(Activity act) {
        PlatformLog.d("isEuCountry() -> start");
        Boolean isEU = false;
        isEU = LangueManager.isEuCountry(act);
        PlatformLog.d("isEuCountry() -> finish");
        return isEU;
    }

    /**
     * Returns the stored query without clearing it, so repeated calls give the same value until a
     * new non-empty query arrives.
     */
    @Override
    public String handleDeepLinkData() {
        PlatformLog.d("handleDeepLinkData() :"+deepLinkData);
        return deepLinkData;
    }

    /**
     * Stored in a static field that openBBS reads, so openBBS uses whatever initBBS stored last.
     */
    @Override
    public void initBBS(Activity act, String customParams) {
        PlatformLog.d("initBBS() ->start");
        mBBS_CUSTOMPARAMS = customParams;
        PlatformLog.d("initBBS() ->finish");
    }

    /**
     * Notch offsets are measured at call time and passed along with the orientation, both URLs and
     * the stored BBS parameters.
     */
    @Override
    public void openBBS(Activity activity, int orientation, String url, String itemUrl) {
        PlatformLog.d("openBBS() ->start");
        PlatformLog.d("openBBS parm  " + " type :[" + url + "]" + " data = [" + itemUrl + "]" + " ");
        int mHorizontalOffset = getHorizontalOffset(activity);
        int mVerticalOffset = getVerticalOffset(activity);
        BBSWebActivity.CreateWebView(activity, new BBSWebviewBaseImpl(orientation, url, itemUrl, mBBS_CUSTOMPARAMS, activity, mHorizontalOffset, mVerticalOffset));
        PlatformLog.d("openBBS() ->finish");
    }

    /**
     * Delegates entirely to PermissionCheckUtils and returns its Boolean unchanged.
     */
    @Override
    public Boolean requestPermission(Activity activity, String permission, String customParmas) {
        Boolean result = false;
        PlatformLog.d("requestPermission() -> start");
        PlatformLog.d(String.format("permission[%s]", permission));
        result = PermissionCheckUtils.getInstance().GamecheckAndrequestPermissionWithType(activity, permission, customParmas);
        PlatformLog.d("res:" + result);
        PlatformLog.d("requestPermission() -> finish");
        return result;
    }

    @Override
    public Boolean checkPermission(Activity activity, String permission, String customParmas) {
        Boolean result = false;
        PlatformLog.d("checkPermission() -> start");
        PlatformLog.d(String.format("permission[%s]", permission));
        result = PermissionCheckUtils.getInstance().GamecheckPermissionWithType(activity, permission, customParmas);
        PlatformLog.d("res:" + result);
        PlatformLog.d("checkPermission() -> finish");
        return result;
    }

    @Override
    public void opencertification(Activity act) {
        PlatformLog.d("opencertification() -> start");
        PlatformLog.d("opencertification() 海外没有实现");
        PlatformLog.d("opencertification() -> finish");


    }

    /**
     * If any activity accepts the market URI with the default category, the store app opens.
     * Otherwise the store's web address opens in whatever handles http. Both use this app's
     * package name.
     */
    @Override
    public void callStoreReview(Activity activity) {
        String market_summary = "market://details?id=" + activity.getPackageName();
        String website = "http://play.google.com/store/apps/details?id=" + activity.getPackageName();
        PlatformLog.d("callStoreReview() -> start");
        Uri uri = Uri.parse(market_summary);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // MATCH_DEFAULT_ONLY counts only handlers that accept the default category, which is what
        // startActivity needs for an implicit intent.
        List<ResolveInfo> infos = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        //有应用商店则跳转商店，否则打开网页
        if (infos.size() > 0) {
            activity.startActivity(intent);
        } else {
            Uri website_uri = Uri.parse(website);
            Intent website_intent = new Intent(Intent.ACTION_VIEW, website_uri);
            activity.startActivity(website_intent);
        }

        PlatformLog.d("callStoreReview() -> finish");

    }

    @Override
    public Boolean checkSystemPushFlag(Activity act) {
        PlatformLog.d("checkSystemPushFlag() -> start");
        Boolean systemFlag = SystemUtils.checkSystemPushFlag(act);
        PlatformLog.d("checkSystemPushFlag is :" + systemFlag);
        PlatformLog.d("checkSystemPushFlag() -> finish");
        return systemFlag;
    }

    /**
     * Success needs code 0 and a data object, whose text is sent along with the node name. Any
     * other code, a missing data key or a parse error reports FAILED with empty text. Request
     * errors do the same.
     */
    @Override
    public void getNoticeNodeState(Activity act, final String nodeName) {
        PlatformLog.d("getNoticeNodeState() -> start");
        //获取notice节点状态
        NetworkPlatform.getInstance().requestNoticeNode(nodeName, new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] contents, HandleStatus status, String result) {
                try {
                    JSONObject mJsonData = new JSONObject(result);
                    //0 成功
                    if (mJsonData.getInt("code") != 0) {
                        PlatformLog.e("code error :" + result);
                        PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", nodeName);
                        return;
                    }
                    PlatformLog.d("get noticeNode success!:[" + result + "]");
                    JSONObject mJsonData2 = mJsonData.getJSONObject("data");
                    if (mJsonData2 != null) {
                        PlatformCallbackHandle.callBackNoticeNode(Result.SUCCESS, mJsonData2.toString(), nodeName);
                    } else {
                        PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", nodeName);
                    }
                } catch (Exception e) {
                    PlatformLog.e("getNoticeNodeState error!");
                    PlatformLog.e(e);
                    PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", nodeName);
                }

            }


            @Override
            public void onHandlerError(Object[] contents, HandleStatus status, String errorResult, HandleError errorPars) {
                PlatformLog.d("get notice error ");
                PlatformCallbackHandle.callBackNoticeNode(Result.FAILED, "", nodeName);
            }

            @Override
            public void onHandlerFinish(Object[] contents, HandleStatus status) {

            }


        });
        PlatformLog.d("getNoticeNodeState() -> end");
    }

    @Override
    public void openAppSetting(Activity act) {
        PlatformLog.d("openAppSetting() -> start");
        SystemUtils.openAppSetting(act);
        PlatformLog.d("openAppSetting() -> finish");

    }

    /**
     * If reading the game info throws, an empty ChannelGameInfo is sent so the request still goes
     * out. Every outcome is only logged here.
     */
    @Override
    public void doCheckGameForbidden(Activity act) {
        PlatformLog.d("doCheckGameForbidden() -> start");
        ChannelGameInfo mChannelGameInfo;
        try {
            mChannelGameInfo = InstanceCore.getGameInfo();
        } catch (Exception e) {
            //这边要给一个空的，穿上去请求失败
            mChannelGameInfo = new ChannelGameInfo();
        }
        NetworkPlatform.getInstance().requestGameLimit(mChannelGameInfo,act, new OnBaseCallBack() {
            @Override
            public void onSuccess(String msg, int code) {
                PlatformLog.d("doCheckGameForbidden  success:" + msg);
            }

            @Override
            public void onFailed(String msg) {
                PlatformLog.d("doCheckGameForbidden  failed:" + msg);
            }

            @Override
            public void onFinish() {
                PlatformLog.d("doCheckGameForbidden  onfinish:");
            }
        });
        PlatformLog.d("doCheckGameForbidden() -> end");
    }

    /**
     * Offset comes from NotchScreenManager; openBBS uses it together with the vertical offset.
     */
    @Override
    public int getHorizontalOffset(Activity act) {
        PlatformLog.d("getHorizontalOffset() -> start");
        int offset = NotchScreenManager.getInstance().getHorizontalOffset(act);
        PlatformLog.e("getHorizontalOffset :" + offset);
        PlatformLog.d("getHorizontalOffset() -> end");
        return offset;
    }

    @Override
    public int getVerticalOffset(Activity act) {
        PlatformLog.d("getVerticalOffset() -> start");
        int offset = NotchScreenManager.getInstance().getVerticalOffset(act);
        PlatformLog.e("getVerticalOffset :" + offset);
        PlatformLog.d("getVerticalOffset() -> end");
        return offset;
    }

    /**
     * Delegates to the signal helper that sdkInit set up with the init activity.
     */
    @Override
    public int getSignalStrength(Activity act) {
        return SignalManagerUtils.getInstance().getSignalStrength(act);
    }

    /**
     * Without the channel method only a log line is written, and nothing is reported to the game.
     */
    @Override
    public void reSetGuest(Activity act) {
        PlatformLog.d("reSetGuest() -> start");
        //如果渠道有重置游客接口
        boolean hascheckLoginType = ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "reSetGuest",
                new Object[]{act},
                Activity.class);
        if (hascheckLoginType) {
            ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "reSetGuest",
                    new Object[]{act},
                    Activity.class);
        } else {
            PlatformLog.d("没有渠道登陆类型查询接口");
        }
        PlatformLog.d("reSetGuest() -> finish");
    }

    /**
     * Uses the same 1600 ms gate and duplicate-id check as pay, with its own flag and its own last
     * id. The gift card code goes into a fixed GoodsItem, and plugins are told before the order is
     * created. The channel must declare payGiftCard(Activity, String, GoodsItem); without it a
     * toast is shown and FAILED is reported on the UI thread.
     */
    @Override
    public void payGiftCard(final Activity act, final String giftCardCode, final String customparams) {
        PlatformLog.d("payGiftCard() -> start");
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "908",giftCardCode);
        //逻辑处理 pay() -> 多次调用只有第一次是正常的，后面的调用视为无效
        if (canOOAPPay) {
            canOOAPPay = false;
            PlatformLog.d("payGiftCard() ->canPay start ");
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PlatformLog.d("payGiftCard() ->set canpay true ");
                    canOOAPPay = true;
                }
            }, 1600);
            final GoodsItem goodsItem = new GoodsItem("GOOGLE_OOAP_GOODS", "1", "GOOGLE_OOAP_GOODS", giftCardCode, 1.0);
            //第三方插件
            PDThirdPluginManager.getInstance().pay(act, "orderid", goodsItem);

            /**
             * 先获取 http key 再创建订单
             */
            NetworkPlatform.checkForHttpKey(
                    new PdHttpKeyInterface() {
                        @Override
                        public void onHandlerFinish() {
                            //获得SEQ订单号
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "909",giftCardCode);

                            NetworkPlatform.getInstance().requestCreateOrder(InstanceCore.getGameInfo(), goodsItem, null, customparams, new OnCreateOrderCallBack() {
                            @Override
                            public void onSuccess(String data, String sequenceId) {

                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "910",giftCardCode+"||"+data+"||"+sequenceId);
                                if (!TextUtils.equals(data, mTempOOAPOrderid)) {
                                    mTempOOAPOrderid = data;
                                    boolean hasOOAPByChannel = ClassUtils.findMethod(GAMEACCESSIMPPKGNAME, "payGiftCard", new Object[]{act, data, goodsItem},
                                            Activity.class, String.class, GoodsItem.class);
                                    if (hasOOAPByChannel) {
                                        ClassUtils.invokeMethodOnExistObject(channelAccessible, GAMEACCESSIMPPKGNAME, "payGiftCard", new Object[]{act, data, goodsItem},
                                                Activity.class, String.class, GoodsItem.class);
                                    } else {
                                        PlatformLog.d("没有找到渠道礼品码支付对应实现");
                                        // The toast and the failure callback use the activity
                                        // captured by init, not the one passed to payGiftCard.
                                        myActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(myActivity, "没有找到渠道礼品码支付对应实现", Toast.LENGTH_SHORT).show();
                                                PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                                            }
                                        });

                                    }

                                } else {
                                    PlatformLog.d("重复订单号,不再进行支付");
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "911",giftCardCode+"||"+data+"||"+sequenceId);
                                    PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                                }
                            }

                            // Same decoding as in pay: only code 0 shows a dialog with the server
                            // msg or the fallback text. Every path ends with a FAILED gift card
                            // callback.
                            @Override
                            public void onFailed(String data, String sequenceId) {
                                try {
                                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "912",giftCardCode+"||"+sequenceId);
                                    JSONObject jsonObject = new JSONObject(DesUtil.getPdxvReceiveString(data));
                                    if (jsonObject.has("code")) {
                                        String code = jsonObject.getString("code");
                                        if (!code.isEmpty()) {
                                            if (code.equalsIgnoreCase("0")) {
                                                String msg = "";
                                                if (jsonObject.has("msg")) {
                                                    msg = jsonObject.getString("msg");
                                                } else {
                                                    msg = act.getString(ResourcesUtil.getString("pd_sdk_platform_toast_pay_error_str"));
                                                }
                                                PlatformLog.e(" find pay msg :" + msg);
                                                showAlterDialog(act, msg);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
                            }

                            @Override
                            public void onFinish() {

                            }
                        });

                        }

                        @Override
                        public void onHandlerError() {

                        }

                        @Override
                        public void onHandlerResult() {

                        }
                    });
        } else {
            PlatformLog.d("payGiftCard() ->sdk can't pay ");
            PlatformCallbackHandle.callBackPayGiftCard(Result.FAILED, "");
        }
        PlatformLog.d("payGiftCard() -> finish");
    }

    /**
     * Acceptance reports SUCCESS to the game. Failure or cancellation finishes the activity and
     * exits the process, so the game continues only after acceptance.
     */
    @Override
    public void showPrivacyProtocol(final Activity act) {
        PlatformLog.d("showPrivacyProtocol() -> start");
        PrivacyProtocolUtil.getInstance().checkPolicy(act, new BasePluginCallback() {
            @Override
            public void onSuccess(String msg, int code) {
                PlatformLog.d(msg + "[" + code + "]");
                PlatformCallbackHandle.callBackPrivacyProtocol(Result.SUCCESS);
            }

            @Override
            public void onFailed(String msg, int code) {
                PlatformLog.d(msg + "[" + code + "]");
                act.finish();
                System.exit(0);
            }

            @Override
            public void onCancel(String msg, int code) {
                PlatformLog.d(msg + "[" + code + "]");
                act.finish();
                System.exit(0);
            }
        });
        PlatformLog.d("showPrivacyProtocol() -> finish");
    }

    /**
     * A resource id of 0 shows a fixed fallback text. The toast runs on the UI thread because the
     * callers are network callbacks.
     */
    private void showErrorMsg(final Activity act, final int msg_id) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = msg_id != 0 ? act.getString(msg_id) : "系统异常";
                Toast.makeText(act, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Written by initBBS and read by openBBS; being static, it is shared across instances.
     */
    private static String mBBS_CUSTOMPARAMS = "";

    /**
     * Shows a non-cancelable dialog whose single button only dismisses it. It is built on the UI
     * thread because the pay failure callbacks call it.
     */
    private void showAlterDialog(final Activity act, final String msg) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                alertDialog.setPositiveButton(ResourcesUtil.getString("pd_sdk_permission_commit"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.setMessage(msg);
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });
    }

    /**
     * Returns an empty string until Platfrominit has built the configuration.
     */
    @Override
    public String getAppKey(Activity act) {
        if (platformConfig != null) {
            return platformConfig.getAppKey();
        } else {
            PlatformLog.e("GetAppKey must call after init success");
            return "";
        }

    }

	/**
	 * All hot-fix download calls go to the accessor from the plugin manager. When none is
	 * registered, the getters return 0 and the actions do nothing.
	 */
	@Override
	public int singleFileDownload(Activity activity, String fileName) {
		PlatformLog.d("platform channel singleFileDownload() ->start");
		return PDThirdPluginManager.getInstance().getHotFixAccessibleformList()!=null?PDThirdPluginManager.getInstance().getHotFixAccessibleformList().singleFileDownload(activity, fileName):0;
	}

	@Override
	public void downloadFullRes(Activity activity, boolean isClearRes) {
		PlatformLog.d("platform channel downloadFullRes() ->start");
		if(PDThirdPluginManager.getInstance().getHotFixAccessibleformList()!=null)
		PDThirdPluginManager.getInstance().getHotFixAccessibleformList().downloadFullRes(activity, isClearRes);
	}

	@Override
	public long getTotalSize(Activity activity, boolean isBase) {
		PlatformLog.d("platform channel getTotalSize() ->start");
		return PDThirdPluginManager.getInstance().getHotFixAccessibleformList()!=null?PDThirdPluginManager.getInstance().getHotFixAccessibleformList().getTotalSize(activity, isBase):0;
	}

	@Override
	public long getCurrentDlSize(Activity activity) {
		PlatformLog.d("platform channel getCurrentDlSize() ->start");
		return PDThirdPluginManager.getInstance().getHotFixAccessibleformList()!=null?PDThirdPluginManager.getInstance().getHotFixAccessibleformList().getCurrentDlSize(activity):0;
	}

	@Override
	public void openDownload(Activity activity) {
		PlatformLog.d("platform channel openDownload() ->start");
		if(PDThirdPluginManager.getInstance().getHotFixAccessibleformList()!=null)
		PDThirdPluginManager.getInstance().getHotFixAccessibleformList().openDownload(activity);
		PlatformLog.d("platform channel openDownload() ->end");
	}

	@Override
	public void closeDownload(Activity activity) {
		PlatformLog.d("platform channel closeDownload() ->start");
		if(PDThirdPluginManager.getInstance().getHotFixAccessibleformList()!=null)
		PDThirdPluginManager.getInstance().getHotFixAccessibleformList().closeDownload(activity);
		PlatformLog.d("platform channel closeDownload() ->end");
	}

	@Override
	public int getDownloadStatus(Activity activity) {
		PlatformLog.d("platform channel getDownloadStatus() ->start");
		int downloadstatus = PDThirdPluginManager.getInstance().getHotFixAccessibleformList()!=null?PDThirdPluginManager.getInstance().getHotFixAccessibleformList().getDownloadStatus(activity):0;
		PlatformLog.d("platform channel getDownloadStatus() ->end");
        return downloadstatus;
	}


  @Override
  public void uploadImagePath(Activity activity){
      PlatformLog.d(" uploadImagePath()-> start");
      PDThirdPluginManager.getInstance().uploadImagePath(activity);
      PlatformLog.d(" uploadImagePath()-> end");
  }

    @Override
    public void bindPushAccountId(Activity act, String playerid) {

    }

    /**
     * Success needs code 0. The key is read from data.andriod_key, spelled exactly as in the
     * response, with optString, so a missing key becomes empty and toQQJoinGroup shows the failure
     * message. Other codes, parse errors and request errors show the failure message directly.
     */
    @Override
    public void joinQQGroup(final Activity act) {
        PlatformLog.d("joinQQGroup() -> start");

        NetworkPlatform.getInstance().requestQQgroup(new OnNetworkCallBack<String, String>() {
            @Override
            public void onHandlerResult(Object[] contents, HandleStatus status, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") != 0) {
                        showErrorMsg(act, ResourcesUtil.getString("pd_sdk_join_group_fail"));
                        PlatformLog.e("joinQQGroup code error :" + result);
                        return;
                    }
                    PlatformLog.d("joinQQGroup success!:[" + result + "]");
                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                    String qqKey = dataJsonObject.optString("andriod_key");
                    toQQJoinGroup(act, qqKey);

                } catch (Exception e) {
                    PlatformLog.e("joinQQGroup error!");
                    showErrorMsg(act, ResourcesUtil.getString("pd_sdk_join_group_fail"));
                    PlatformLog.e(e);
                }
            }

            @Override
            public void onHandlerError(Object[] object, HandleStatus status, String errResult, HandleError handleError) {
                PlatformLog.d("joinQQGroup error2 ");
                showErrorMsg(act, ResourcesUtil.getString("pd_sdk_join_group_fail"));
            }

            @Override
            public void onHandlerFinish(Object[] contents, HandleStatus status) {

            }

        });
        PlatformLog.d("joinQQGroup() -> end");

    }

    /**
     * Appends the key to a fixed URL-encoded link and starts an activity for it. If no app handles
     * the link, startActivity throws and the error is only logged, with no message shown to the
     * user.
     */
    private void toQQJoinGroup(Activity act, String qqKey) {
        try {

            if (!TextUtils.isEmpty(qqKey)) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + qqKey));
                act.startActivity(intent);
                PlatformLog.d("toQQJoinGroup() success");
            } else {
                showErrorMsg(act, ResourcesUtil.getString("pd_sdk_join_group_fail"));
            }


        } catch (Exception e) {
            PlatformLog.d("toQQJoinGroup() error " + e.getMessage());

        }

    }


}
