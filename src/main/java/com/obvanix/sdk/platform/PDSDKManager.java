/*
 * Exposes the game-facing platform API as a single eagerly created instance that forwards each
 * call to PlatformGame's game handle, lifecycle handler or voice handle. init must run first: it
 * stores the main activity and callback, and most methods pass that stored activity to the handle,
 * while lifecycle, permission, guest and several other methods pass the Activity given by the
 * caller. login, pay, logout, exit and showPrivacyProtocol post their work to the stored
 * activity's UI thread and return at once; the rest run on the caller's thread. Return values from
 * the handle are passed back unchanged.
 */
package com.obvanix.sdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.PlatformGame;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.PlatformConfigAble;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.SystemUtils;
import com.obvanix.sdk.platform.interfaces.PdPlatformServiceInterface;

public class PDSDKManager implements PdPlatformServiceInterface {

    /**
     * Kept from init; the same callback is also handed to the platform handle there.
     */
    private OnGameHandleCallback game_callback;
    /**
     * Set only in init; before that it is null, so methods that call runOnUiThread on it throw
     * NullPointerException.
     */
    private Activity main_activity;
    private PlatformConfigAble mPlatformConfig;
    /**
     * Created when the class loads, so getInstance needs no locking and always returns this one
     * object.
     */
    private static final PDSDKManager ourInstance = new PDSDKManager();
    private String loginCustomparams = "";
    private String logoutCustomparams = "";

    public static PDSDKManager getInstance() {
        return ourInstance;
    }

    /**
     * Private so ourInstance stays the only instance.
     */
    private PDSDKManager() {
    }


    /**
     * 初始化方法
     *
     * @param activity        主线程Activity
     * @param callback        回调接口
     */

    @Override
    public void init(Activity activity, boolean log, OnGameHandleCallback callback) {
        // Stored before the platform init runs, so methods called from inside that init already
        // see the stored activity.
        main_activity = activity;
        game_callback = callback;
        PlatformGame.getGameHandle().init(activity, true, callback);

    }

    /**
     * 登录接口
     * 参数： 自定义参数
     */
    @Override
    public void login(String customParams) {
        loginCustomparams = customParams;

        // Logs game event "5" with an empty remark; any exception from logging is printed and
        // swallowed so login still goes ahead.
        try {
            String eventId = "5";
            String srcMsg = "";
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), eventId, srcMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted to the UI thread, so this method returns before the platform login starts.
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().login(main_activity, true);
            }
        });
    }

    /**
     * 上报游戏信息
     * 参数： 角色id 游戏用户账号id 角色等级 区服id 区服名称 角色名称 元宝或钻石余额 帮派名称 vip等级 推送信息 角色创建时间
     */
    @Override
    public void gameStarted(String strRole, String strGameUid, String RoleLevel, String ServerId, String ServerName, String RoleName, int Balance, String PartyName, int VipLevel, String PushInfo, Long RoleCreateTime) {
        GameInfo gameInfo = new GameInfo();
        // Setters chain on the same GameInfo; RoleName is stored through setGameName, and
        // RoleCreateTime is a boxed Long passed on as given, possibly null.
        gameInfo.setRoleId(strRole)
                .setGameUid(strGameUid)
                .setRoleLevel(RoleLevel)
                .setServerId(ServerId)
                .setServerName(ServerName)
                .setGameName(RoleName)
                .setBalance(Balance)
                .setPartyName(PartyName)
                .setVipLevel(VipLevel)
                .setRolecreatetime(RoleCreateTime)
                .setPushInfo(PushInfo);

        PlatformGame.getGameHandle().gameStarted(main_activity, gameInfo);
    }

    /**
     * 获取商品接口
     * 参数： 无
     */
    @Override
    public void getProductsList() {
        PlatformGame.getGameHandle().goodsData(main_activity);
    }

    /**
     * 拉起支付接口
     * 参数： 商品名称， 商品描述， 商品数量， 游戏方商品id， 商品注册id， 商品价格， 自定义参数
     */
    @Override
    public void pay(String goodsName, String goodsDescribe, int goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice, final String customparams) {
        // goodsNumber is turned into a string for Goods, for example 3 becomes "3"; the
        // description is set afterwards, and both locals are final so the Runnable can read them.
        final Goods mgoods = new Goods(goodsName, String.valueOf(goodsNumber), goodsId, goodsRegisterId, goodsPrice);
        mgoods.setGoodsDescribe(goodsDescribe);
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().pay(main_activity, mgoods, customparams);
            }
        });
    }

    /**
     * 拉起登出接口
     * 参数： 自定义参数
     */
    @Override
    public void logout(String customParams) {
        // The parameter is kept in a field before the logout is posted; the handle itself receives
        // only main_activity.
        logoutCustomparams = customParams;
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().logout(main_activity);
            }
        });
    }

    /**
     * 拉起退出接口
     * 参数： null
     */
    @Override
    public void exit() {
        // Posted like login and logout, so this returns before the platform exit runs.
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().exit(main_activity);
            }
        });
    }

    /**
     * 获取设备ID
     * 参数： null
     */
    @Override
    public String GetDeviceID() {
        // Reads the id through SystemUtils with main_activity, not through the platform handle.
        return SystemUtils.getDeviceId(main_activity);
    }

    /**
     * 打点上报GameEvent
     * 参数： 打点的事件ID 事件关联数据
     */
    @Override
    public void printGameEventLog(String eventID, String remark) {
        // Goes through the platform handle, unlike the MBILogManager call inside login.
        PlatformGame.getGameHandle().printGameEvent(main_activity, eventID, remark);
    }

    /**
     * 获取用户中心
     */
    @Override
    public void userCenter() {
        PlatformGame.getGameHandle().userCenter(main_activity);
    }

    /**
     * 获取doSetExtData
     * 参数： extData type
     */
    @Override
    public String doSetExtData(String data, String type) {
       // Returns whatever string the handle produces for this data and type.
       return PlatformGame.getGameHandle().doSetExtData(main_activity, data, type);
    }

    /**
     * 清除本地推送消息
     */
    @Override
    public void clearLocalNotifications() {
        PlatformGame.getGameHandle().clearLocalNotifications(main_activity);
    }

    /**
     * 添加本地推送消息
     * @param Title 标题
     * @param Content 内容
     * @param Date 日期
     * @param Hour 小时
     * @param Min 分钟
     */
    @Override
    public void addLocalNotification(String Title, String Content, String Date, String Hour, String Min) {
        // All five values stay raw strings; nothing here checks Date, Hour or Min, and these
        // bundle keys are what the handle receives.
        Bundle bundle = new Bundle();
        bundle.putString("Title", Title);
        bundle.putString("Content", Content);
        bundle.putString("Date", Date);
        bundle.putString("Hour", Hour);
        bundle.putString("Min", Min);
        PlatformGame.getGameHandle().addLocalNotification(main_activity, bundle);
    }

    /**
     * GameLifeCycle 回调
     */
    @Override
    public void onStart(Activity mainActivity) {
        // Lifecycle callbacks forward the Activity they are given rather than main_activity.
        PlatformGame.getGameLifeCycle().onStart(mainActivity);
    }

    @Override
    public void onResume(Activity mainActivity) {
        PlatformGame.getGameLifeCycle().onResume(mainActivity);
    }

    @Override
    public void onPause(Activity mainActivity) {
        PlatformGame.getGameLifeCycle().onPause(mainActivity);
    }

    @Override
    public void onStop(Activity mainActivity) {
        PlatformGame.getGameLifeCycle().onStop(mainActivity);
    }

    @Override
    public void onDestroy(Activity mainActivity) {
        PlatformGame.getGameLifeCycle().onDestroy(mainActivity);
    }

    @Override
    public void onActivityResult(Activity mainActivity, int requestCode, int resultCode, Intent data) {
        PlatformGame.getGameLifeCycle().onActivityResult(mainActivity, requestCode, resultCode, data);
    }

    @Override
    public void onRestart(Activity mainActivity) {
        PlatformGame.getGameLifeCycle().onRestart(mainActivity);
    }

    @Override
    public void onNewIntent(Intent mintent) {
        // Only the Intent is forwarded; no activity is involved.
        PlatformGame.getGameLifeCycle().onNewIntent(mintent);
    }

    /**
     * 获取Push token
     * @return 返回推送Token
     */
    @Override
    public String getPushToken() {
        // Returns the token string from the handle as is; before init, the main_activity passed
        // here is null.
        return PlatformGame.getGameHandle().getPushToken(main_activity);
    }

    /**
     * 拉起问卷调查
     */
    @Override
    public void WebInvestigation() {
        PlatformGame.getGameHandle().WebInvestigation(main_activity);
    }

    /**
     * 分享
     * @param data 分享消息体
     */
    @Override
    public void doShare(String data) {
        PlatformGame.getGameHandle().doShare(main_activity, data);
    }

    /**
     * 拉起联系客服功能
     */
    @Override
    public void callCustomerService(Activity activity) {
        PlatformGame.getGameHandle().callCustomerService(main_activity);
    }

    @Override
    public void callCustomerServiceWeb(Activity activity) {
        PlatformGame.getGameHandle().callCustomerServiceWeb(main_activity);
    }
    /**
     * 获取ChannelID
     * @return 返回渠道ID
     */
    @Override
    public String getChannelID(Activity activity) {
        return PlatformGame.getGameHandle().getChannelID(main_activity);
    }

    /**
     * 查询是否支持对应ID的能力
     * @return 返回对应ID的支持情况
     */
    @Override
    public Boolean getApiAvailable(Activity activity,int api) {
        // Asks the handle about the given api id and returns its Boolean answer as is.
        return PlatformGame.getGameHandle().getApiAvailable(main_activity,api);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        PlatformGame.getGameLifeCycle().onConfigurationChanged(newConfig);
    }

    /**
     * 加载状态存储
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Passes the caller's outState Bundle itself to the lifecycle handler.
        PlatformGame.getGameLifeCycle().onSaveInstanceState(outState);
    }

    /**
     * 保存图片到相册
     * @param path 图片数据
     */
    @Override
    public void doSaveImageToPhotoLibrary(String path) {
        // The path string goes to the handle unchanged together with main_activity.
        PlatformGame.getGameHandle().doSaveImageToPhotoLibrary(main_activity, path);
    }

    /**
     * 启用QQ会员功能
     */
    @Override
    public void doQQVIP(Activity activity) {
        PlatformGame.getGameHandle().doQQVIP(main_activity);
    }

    /**
     * 内置浏览器拉起功能
     */
    @Override
    public void callWebView(Activity activity, String title, int fullscreen_flag, int title_flag, String action, String customparams) {
        // Passes the caller's activity and all display flags through untouched.
        PlatformGame.getGameHandle().callWebView(activity, title, fullscreen_flag, title_flag, action, customparams);
    }

    /**
     * 拉起GVoice服务
     */
    @Override
    public void PGVLoop() {
        // Voice calls go to getGameVoiceHandle and take no activity.
        PlatformGame.getGameVoiceHandle().PGVLoop();
    }

    @Override
    public void PGVSetMode(int nMold) {
        PlatformGame.getGameVoiceHandle().PGVSetMode(nMold);
    }

    @Override
    public void PGVStartRecording() {
        PlatformGame.getGameVoiceHandle().PGVStartRecording();
    }

    @Override
    public void PGVCancelRecording() {
        PlatformGame.getGameVoiceHandle().PGVCancelRecording();
    }

    @Override
    public void PGVStopRecording() {
        PlatformGame.getGameVoiceHandle().PGVStopRecording();
    }

    @Override
    public void PGVPlayServerRecordedFile(String url, String strFileID) {
        PlatformGame.getGameVoiceHandle().PGVPlayServerRecordedFile(url, strFileID);
    }

    @Override
    public void PGVStopPlayRecordedFile() {
        PlatformGame.getGameVoiceHandle().PGVStopPlayRecordedFile();
    }

    /**
     * 获取ECID
     * @return 返回ECID
     */
    @Override
    public String getECID(Activity activity) {
        return PlatformGame.getGameHandle().getECID(main_activity);
    }

    /**
     * 绑定游客账号
     * @param activity 主线程Activity
     */

    @Override
    public void doBindGuest(Activity activity, String bind_type) {
        PlatformGame.getGameHandle().doBindGuest(activity, bind_type);
    }

    /**
     * 获取用户登录类型
     * @param activity 主线程Activity
     * @return 返回当前用户登录类型
     */
    @Override
    public String UserLoginType(Activity activity) {
        return PlatformGame.getGameHandle().UserLoginType(activity);
    }

    /**
     * 拉起FB粉丝页
     * @param activity 主线程Activity
     */
    @Override
    public void doOpenFBFanPage(Activity activity) {
        PlatformGame.getGameHandle().doOpenFBFanPage(activity);
    }

    /**
     * 申请权限
     * @param activity
     * @param permission
     */
    @Override
    public Boolean requestPermission(Activity activity, String permission, String customParams) {
        // Returns the handle's immediate Boolean; the system's answer to a request arrives
        // separately through onRequestPermissionsResult.
        return PlatformGame.getGameHandle().requestPermission(activity, permission, customParams);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Relays the system's permission result arrays unchanged to the lifecycle handler.
        PlatformGame.getGameLifeCycle().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 权限检查
     * @param activity
     * @param permission
     */
    @Override
    public Boolean checkPermission(Activity activity, String permission, String customParams) {
        return PlatformGame.getGameHandle().checkPermission(activity, permission, customParams);
    }

    @Override
    public void doOpenRequestReview(Activity activity) {
        // Maps to callStoreReview on the handle.
        PlatformGame.getGameHandle().callStoreReview(activity);
    }

    @Override
    public void doUnbindGuest(Activity activity) {
        PlatformGame.getGameHandle().doUnbindGuest(activity);
    }

    @Override
    public void payWithLimit(Activity activity, int limitLevel, String goodsName, int goodsNumber, String goodsId, String goodsRegisterId, double goodsPrice, String customparams, String goodsDes){
        // Builds Goods the same way as pay, but runs on the caller's thread with the supplied
        // activity instead of posting to main_activity's UI thread.
        Goods goods = new Goods(goodsName, String.valueOf(goodsNumber), goodsId, goodsRegisterId, goodsPrice);
        PlatformGame.getGameHandle().payWithLimit(activity, limitLevel, goods, customparams);
    }

    @Override
    public void reSetGuest(Activity activity) {
        // reSetGuest and payGiftCard pass the supplied activity straight to the handle.
        PlatformGame.getGameHandle().reSetGuest(activity);
    }

    @Override
    public void payGiftCard(Activity activity, String id, String customParams) {
        PlatformGame.getGameHandle().payGiftCard(activity, id, customParams);
    }

    @Override
    public void doStartQRLogin(String customParams) {
        // Starts QR login with main_activity and the custom params; unlike login, no event is
        // logged and nothing is posted to the UI thread.
        PlatformGame.getGameHandle().doStartQRLogin(main_activity, customParams);
    }

    @Override
    public Boolean isEuCountry(Activity activity) {
        return PlatformGame.getGameHandle().isEuCountry(main_activity);
    }

    @Override
    public String getSysCountry() {
        // The country comes from the handle for main_activity.
        return PlatformGame.getGameHandle().getSysCountry(main_activity);
    }

    @Override
    public String getSysLangue() {
        // The system-language getter reads getSDKLangue on the handle, the counterpart of
        // setSDKLangue below.
        return PlatformGame.getGameHandle().getSDKLangue(main_activity);
    }

    @Override
    public void setSDKLangue(String language) {
        PlatformGame.getGameHandle().setSDKLangue(main_activity, language);
    }

    @Override
    public void getNoticeNodeState(int result, String content) {
         // This overload uses main_activity; the one below takes the activity from the caller.
         PlatformGame.getGameHandle().getNoticeNodeState(main_activity, content);
    }

    @Override
    public void getNoticeNodeState(Activity activity,int result, String content) {
         PlatformGame.getGameHandle().getNoticeNodeState(activity, content);
    }

    @Override
    public int getHorizontalOffset(Activity activity) {
        // Offset values come back from the handle unchanged.
        return PlatformGame.getGameHandle().getHorizontalOffset(activity);
    }

    @Override
    public int getVerticalOffset(Activity activity) {
        return PlatformGame.getGameHandle().getVerticalOffset(activity);
    }

    @Override
    public int getSignalStrength(Activity activity) {
        return PlatformGame.getGameHandle().getSignalStrength(activity);
    }

    @Override
    public void bindPushAccount(String id) {
        // Forwards to bindPushAccountId on the handle.
        PlatformGame.getGameHandle().bindPushAccountId(main_activity, id);
    }

    @Override
    public boolean checkSystemPushFlag() {
        return PlatformGame.getGameHandle().checkSystemPushFlag(main_activity);
    }

    @Override
    public void openAppSetting() {
        // Opening app settings uses main_activity, so init must have run.
        PlatformGame.getGameHandle().openAppSetting(main_activity);
    }

    /**
     * 打开系统相册,裁剪等图片功能实现
     */
    @Override
    public void doGetImagePath(int type, int formtype) {
        // Maps to getImagePath on the handle, with main_activity and both type codes unchanged.
        PlatformGame.getGameHandle().getImagePath(main_activity, type, formtype);
    }

    /**
     * 按类型登录
     * 参数： 登录类型 是否自动登录
     */@Override
    public void loginWithType(String loginType, boolean autoLogin) {
         // Runs on the caller's thread and logs no event, unlike login.
         PlatformGame.getGameHandle().loginWithType(main_activity, loginType, autoLogin);
    }

    /**
     * 显示隐私协议
     * */
    @Override
    public void showPrivacyProtocol(final Activity activity) {
        // Posted on main_activity's UI thread, but the protocol is shown for the activity the
        // caller passed; that parameter is final so the Runnable can read it.
        main_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformGame.getGameHandle().showPrivacyProtocol(activity);
            }
        });
    }
}
