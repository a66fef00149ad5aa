/*
 * Exposes the channel SDK to game code as a static facade: every public method forwards its
 * arguments to one of three instances created when the class is first loaded, so callers never
 * construct or hold an implementation. Business calls go to a GameAccessImpl, and Activity
 * lifecycle callbacks go to that same object viewed as a LifeCycleAble, so both groups reach one
 * shared object. gameStarted, pay and payWithLimit first pack their flat parameter lists into
 * ChannelGameInfo or GoodsItem beans; the rest forward directly. A separate GameTestImpl serves
 * only openTestProductList.
 */
package com.obvanix.sdk.channel.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;
import com.obvanix.sdk.channel.platform.core.impl.GameAccessImpl;
import com.obvanix.sdk.channel.platform.core.impl.GameTestImpl;
import com.obvanix.sdk.channel.platform.interfaces.GameAccessible;
import com.obvanix.sdk.channel.platform.interfaces.LifeCycleAble;

import java.util.Map;

/**
 * 游戏内部调用渠道SDK的API
 *
 */

public class PlatformChannel {

    /**
     * Static final, so it is built once during class initialization and every call, from any
     * caller, reaches the same object.
     */
    private static final GameAccessible GAME_ACCESSIBLE = new GameAccessImpl();
    /**
     * Not a second instance but the same GameAccessImpl cast to its lifecycle interface; the cast
     * runs during class initialization, so if the implementation stopped implementing
     * LifeCycleAble, the first use of PlatformChannel would fail with an
     * ExceptionInInitializerError rather than a later lifecycle call failing.
     */
    private static final LifeCycleAble LIFE_CYCLE_ABLE = (LifeCycleAble) GAME_ACCESSIBLE;
    /**
     * Kept apart from GAME_ACCESSIBLE, so it shares no instance state with it; only
     * openTestProductList uses it.
     */
    private static final GameTestImpl GAME_TEST = new GameTestImpl();

    /**
     * Nothing in this class checks that init ran before the other calls; any ordering between
     * init, login and the rest is left to GameAccessImpl.
     */
    public static void init(Activity activity, boolean isLandscape) {
        GAME_ACCESSIBLE.init(activity, isLandscape);
    }

    public static void login(Activity activity, boolean hide_btn) {
        GAME_ACCESSIBLE.login(activity, hide_btn);
    }

    public static void loginWithType(Activity activity, String type, boolean hide_btn) {
        GAME_ACCESSIBLE.loginWithType(activity, type, hide_btn);
    }

    /**
     * @param rolecreatetime 角色创建时间，单位为毫秒级别时间戳
     */
    public static void gameStarted(Activity activity,
                                   String game_oid,
                                   String game_token,
                                   String game_uid,
                                   String server_id,
                                   String server_name,
                                   String group_id,
                                   String group_name,
                                   String role_id,
                                   String role_name,
                                   String role_level,
                                   int remain_money,
                                   int vipLv,
                                   Long rolecreatetime,
                                   String binary_channel,
                                   String eCID
    ) {


        // Arguments go into the bean by position, in the same order as this method's parameters;
        // because most are Strings, swapping two in either list still compiles but silently
        // mislabels data, for example server_id and server_name. rolecreatetime is a boxed Long in
        // milliseconds and is passed as is, so a null reaches the bean unchanged.
        ChannelGameInfo channelGameInfo = new ChannelGameInfo(game_oid,
                game_token,
                game_uid,
                server_id,
                server_name,
                group_id,
                group_name,
                role_id,
                role_name,
                role_level,
                remain_money,
                vipLv,
                rolecreatetime,
                binary_channel,
                eCID
        );
        // The Activity is passed beside the bean, not through its constructor.
        GAME_ACCESSIBLE.gameStarted(activity, channelGameInfo);
    }


    public static void getHost(Activity activity) {
        GAME_ACCESSIBLE.getHost(activity);
    }

    /**
     * in_authorParams is a raw Map, so its key and value types are not checked at compile time;
     * the reference is handed on as received.
     */
    public static void verifyToken(String in_gamehost, Map in_authorParams) {
        GAME_ACCESSIBLE.verifyToken(in_gamehost, in_authorParams);
    }

    public static void goodsData(Activity activity) {
        GAME_ACCESSIBLE.goodsData(activity);
    }

    /**
     * Returns the implementation's boolean unchanged; no api value is validated or mapped here.
     */
    public static boolean apiAvailable(int api) {
        return GAME_ACCESSIBLE.apiAvailable(api);
    }

    public static void payHistory(Activity activity, int in_page, int in_pageSize) {
        GAME_ACCESSIBLE.payHistory(activity, in_page, in_pageSize);
    }

    public static void payHistoryActivity(Activity activity) {
        GAME_ACCESSIBLE.payHistoryActivity(activity);
    }

    public static void pay(Activity activity,
                           String name,
                           String amount,
                           String proId,
                           String cpOrderNo,
                           double gprice,
                           String icon,
                           String describes,
                           int isSubscribe,
                           String customparams) {

        // Only five fields go through the constructor; description, icon and subscription type are
        // set afterwards, so the item is fully filled before pay receives it. Example: pay(act,
        // "Gems", "100", "p1", "o1", 0.99, icon, desc, 0, extra) builds GoodsItem("Gems", "100",
        // "p1", "o1", 0.99), then sets desc, icon and type 0.
        GoodsItem goodsItem = new GoodsItem(name,
                amount,
                proId,
                cpOrderNo,
                gprice);
        goodsItem.setGoodsDescribe(describes);
        goodsItem.setGoodsIcon(icon);
        // isSubscribe goes to setType as the same int; no range check happens here.
        goodsItem.setType(isSubscribe);
        // customparams is not stored in the bean; it travels as a separate argument.
        GAME_ACCESSIBLE.pay(activity, goodsItem, customparams);

    }


    public static void payWithLimit(Activity activity,
                                    int chargelvl,
                                    String name,
                                    String amount,
                                    String proId,
                                    String cpOrderNo,
                                    double gprice,
                                    String icon,
                                    String describes,
                                    int isSubscribe,
                                    String customparams) {

        // Builds the item exactly as pay does, so a change to how pay fills GoodsItem has to be
        // repeated here to keep both purchase paths sending the same data.
        GoodsItem goodsItem = new GoodsItem(name,
                amount,
                proId,
                cpOrderNo,
                gprice);
        goodsItem.setGoodsDescribe(describes);
        goodsItem.setGoodsIcon(icon);
        goodsItem.setType(isSubscribe);
        // chargelvl is the only extra input compared with pay and goes to the implementation as
        // its own argument, not into the item.
        GAME_ACCESSIBLE.payWithLimit(activity, chargelvl, goodsItem, customparams);

    }

    public static void logout(Activity activity) {
        GAME_ACCESSIBLE.logout(activity);
    }

    public static void exit(Activity activity) {
        GAME_ACCESSIBLE.exit(activity);
    }

    public static void userCenter(Activity activity) {
        GAME_ACCESSIBLE.userCenter(activity);
    }

    public static void switchUser(Activity activity) {
        GAME_ACCESSIBLE.switchUser(activity);
    }

    public static void serviceCenter(Activity activity) {
        GAME_ACCESSIBLE.serviceCenter(activity);
    }

    public static void zdcCenter(Activity activity) {
        GAME_ACCESSIBLE.zdcCenter(activity);
    }

    /**
     * isclose and the centre coordinates are forwarded as given; center_x and center_y are not
     * bounds-checked here.
     */
    public static void floatWindow(Activity activity, boolean isclose, int center_x, int center_y) {
        GAME_ACCESSIBLE.floatWindow(activity, isclose, center_x, center_y);
    }

    /**
     * The Bundle is passed by reference, so any change the implementation makes to it is visible
     * to the caller afterwards.
     */
    public static void extCommonAPI(Activity activity, Bundle params) {
        GAME_ACCESSIBLE.extCommonAPI(activity, params);
    }

    /**
     * The lifecycle hooks from here to onRestart go through LIFE_CYCLE_ABLE; the host Activity has
     * to call each one from its matching Android callback, or the implementation never sees that
     * event.
     */
    public static void onResume(Activity activity) {
        LIFE_CYCLE_ABLE.onResume(activity);
    }

    /**
     * Unlike the other hooks, no Activity is passed, so only the request code and the two parallel
     * arrays reach the implementation.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LIFE_CYCLE_ABLE.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    public static void onStart(Activity activity) {
        LIFE_CYCLE_ABLE.onStart(activity);
    }

    public static void onPause(Activity activity) {
        LIFE_CYCLE_ABLE.onPause(activity);
    }

    public static void onStop(Activity activity) {
        LIFE_CYCLE_ABLE.onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        LIFE_CYCLE_ABLE.onDestroy(activity);
    }

    /**
     * Returns the implementation's boolean unchanged so the calling Activity can act on it.
     */
    public static boolean onBackPressed(Activity activity) {
        return LIFE_CYCLE_ABLE.onBackPressed(activity);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LIFE_CYCLE_ABLE.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Routed to GAME_TEST, not to the shared GAME_ACCESSIBLE instance.
     */
    public static void openTestProductList(Activity activity) {
        GAME_TEST.openTestProductList(activity);
    }

    public static void onRestart(Activity activity) {
        LIFE_CYCLE_ABLE.onRestart(activity);
    }

    public static void resourceClear(Activity activity) {
        GAME_ACCESSIBLE.resourceClear(activity);
    }
    /**
     * The returned String comes straight from the implementation; roleid and servid are not
     * checked here.
     */
    public static String doSetExtData(Activity activity, String roleid, String servid) {
        return GAME_ACCESSIBLE.doSetExtData(activity, roleid, servid);
    }

    public static void addLocalNotification(Activity activity, Bundle infos) {
        GAME_ACCESSIBLE.addLocalNotification(activity, infos);
    }
    public static void clearLocalNotifications(Activity activity) {
        GAME_ACCESSIBLE.clearLocalNotifications(activity);
    }
    /**
     * onNewIntent, onSaveInstanceState and onConfigurationChanged go through GAME_ACCESSIBLE
     * rather than LIFE_CYCLE_ABLE, but both fields hold the same object, so they reach the same
     * implementation as the other lifecycle hooks.
     */
    public static void onNewIntent(Intent intent) {
        GAME_ACCESSIBLE.onNewIntent(intent);
    }
    public static void onSaveInstanceState(Bundle saveInstanceState) {
        GAME_ACCESSIBLE.onSaveInstanceState(saveInstanceState);
    }
    public static void onConfigurationChanged(Configuration config) {
        GAME_ACCESSIBLE.onConfigurationChanged(config);
    }
    public static void doShare(Activity activity, String params) {
        GAME_ACCESSIBLE.doShare(activity, params);
    }
    public static String getPushToken(Activity context) {
        return GAME_ACCESSIBLE.getPushToken(context);
    }
    public static void callCustomerService(Activity activity) {
        GAME_ACCESSIBLE.callCustomerService(activity);
    }

    public static void callCustomerServiceWeb(Activity activity) {
        GAME_ACCESSIBLE.callCustomerServiceWeb(activity);
    }

    public static void addCustomerServiceListen(Activity activity, PDCsmCallback timMessageListener) {
        GAME_ACCESSIBLE.addCustomerServiceListen(activity, timMessageListener);
    }
    public static void removeCustomerServiceListen(Activity activity, PDCsmCallback timMessageListener) {
        GAME_ACCESSIBLE.removeCustomerServiceListen(activity, timMessageListener);
    }
    public static String getChannelID(Activity activity) {
        return GAME_ACCESSIBLE.getChannelID(activity);
    }
    /**
     * Returns a boxed Boolean as received; a caller that unboxes it into a boolean gets a
     * NullPointerException if it is null.
     */
    public static Boolean getApiAvailable(Activity activity,int googleApiAvailability) {
        return GAME_ACCESSIBLE.getApiAvailable(activity, googleApiAvailability);
    }

    public static void getImagePath(Activity activity,int requestCode, int zoom_size) {
        GAME_ACCESSIBLE.getImagePath(activity, requestCode, zoom_size);
    }

    public static void doSaveImageToPhotoLibrary(Activity activity,String picturepath) {
        GAME_ACCESSIBLE.doSaveImageToPhotoLibrary(activity, picturepath);
    }
    public static void doQQVIP(Activity activity) {
        GAME_ACCESSIBLE.doQQVIP(activity);
    }
    public static void callWebView(Activity activity,String title, int fullscreen, int needtitle, String picturepath, String customparams) {
        GAME_ACCESSIBLE.callWebView(activity, title, fullscreen, needtitle, picturepath, customparams);
    }

    public static void WebInvestigation(Activity activity) {
        GAME_ACCESSIBLE.WebInvestigation(activity);
    }
    public static void doStartQRLogin(Activity activity,String ewmstr) {
        GAME_ACCESSIBLE.doStartQRLogin(activity, ewmstr);
    }
    public static void PDPrintGameEvent(Activity activity,String eventid,String cutamount) {
        GAME_ACCESSIBLE.PDPrintGameEvent(activity, eventid, cutamount);
    }
    /* 语音组队接口开始 */
    public static void PGVLoop()
    {
        // The voice team methods take no Activity; each forwards its arguments, if any, to the
        // shared implementation and returns nothing.
        GAME_ACCESSIBLE.PGVLoop();
    }
    public static void PGVSetMode(int mode)
    {
        GAME_ACCESSIBLE.PGVSetMode(mode);
    }
    public static void PGVJoinTeamRoom(String roomdata)
    {
        GAME_ACCESSIBLE.PGVJoinTeamRoom(roomdata);
    }
    public static void PGVJoinNationalRoom(String roomdata,int nPermissionId)
    {
        GAME_ACCESSIBLE.PGVJoinNationalRoom(roomdata, nPermissionId);
    }
    public static void PGVQuitRoom(String roomid)
    {
        GAME_ACCESSIBLE.PGVQuitRoom(roomid);
    }
    public static void PGVOpenMic()
    {
        GAME_ACCESSIBLE.PGVOpenMic();
    }
    public static void PGVCloseMic()
    {
        GAME_ACCESSIBLE.PGVCloseMic();
    }
    public static void PGVOpenSpeaker()
    {
        GAME_ACCESSIBLE.PGVOpenSpeaker();
    }
    public static void PGVCloseSpeaker()
    {
        GAME_ACCESSIBLE.PGVCloseSpeaker();
    }

    public static void PGVStartRecording()
    {
        GAME_ACCESSIBLE.PGVStartRecording();
    }
    public static void PGVCancelRecording()
    {
        GAME_ACCESSIBLE.PGVCancelRecording();
    }
    public static void PGVStopRecording()
    {
        GAME_ACCESSIBLE.PGVStopRecording();
    }
    /**
     * The final modifiers only prevent reassignment inside this method; both strings go on
     * unchanged.
     */
    public static void PGVPlayServerRecordedFile(final String strServerPath, final String strFileID)
    {
        GAME_ACCESSIBLE.PGVPlayServerRecordedFile( strServerPath,  strFileID);
    }
    public static void PGVStopPlayRecordedFile()
    {
        GAME_ACCESSIBLE.PGVStopPlayRecordedFile();
    }
    /**
     * msTime is forwarded unchanged; nothing here converts or bounds it.
     */
    public static void PGVSetMaxMessageLength(int msTime)
    {
        GAME_ACCESSIBLE.PGVSetMaxMessageLength(msTime);
    }
    public static void PGVDownRecordedFile(String url, String fileID)
    {
        GAME_ACCESSIBLE.PGVDownRecordedFile(url, fileID);
    }
    public static void PGVPlayLocalRecordedFile(String fileID)
    {
        GAME_ACCESSIBLE.PGVPlayLocalRecordedFile(fileID);
    }
    public static void PGVTranslateRecordedFile(String filePath, int language)
    {
        GAME_ACCESSIBLE.PGVTranslateRecordedFile(filePath, language);
    }
    /* 语音组队接口结束 */
    public static String getECID(Activity activity)
    {
        return GAME_ACCESSIBLE.getECID( activity);
    }

    public static void doBindGuest(Activity context,String param2)
    {
        GAME_ACCESSIBLE.doBindGuest( context,param2);
    }

    public static void doUnbindGuest(Activity context)
    {
        GAME_ACCESSIBLE.doUnbindGuest( context);
    }


    public static String UserLoginType(Activity context)
    {
        return GAME_ACCESSIBLE.UserLoginType( context);
    }

    public static void doOpenFBFanPage(Activity context)
    {
        GAME_ACCESSIBLE.doOpenFBFanPage(context);
    }

    public static void setSDKLangue(Activity context,String langue)
    {
        GAME_ACCESSIBLE.setSDKLangue(context, langue);
    }

    public static String getSDKLangue(Activity context)
    {
        return GAME_ACCESSIBLE.getSDKLangue(context);
    }

    public static String getSysCountry(Activity context) {return GAME_ACCESSIBLE.getSysCountry(context);}

    /**
     * Same boxed Boolean return as getApiAvailable; requestPermission, checkPermission and
     * checkSystemPushFlag below follow the same rule.
     */
    public static Boolean isEuCountry(Activity context) {
        return GAME_ACCESSIBLE.isEuCountry(context);
    }

    public static Boolean requestPermission(Activity activity,String permissionName,String params)
    {
        return GAME_ACCESSIBLE.requestPermission(activity, permissionName, params);
    }

    public static Boolean checkPermission(Activity activity,String permissionName,String params)
    {
        return GAME_ACCESSIBLE.checkPermission(activity, permissionName, params);
    }


    public static void callStoreReview(Activity activity) {
        GAME_ACCESSIBLE.callStoreReview(activity);
    }

    public static void getNoticeNodeState(Activity activity,String nodename) {
        GAME_ACCESSIBLE.getNoticeNodeState(activity, nodename);
    }

    public static void doCheckGameForbidden(Activity context) {
        GAME_ACCESSIBLE.doCheckGameForbidden(context);
    }

    public static void reSetGuest(Activity context) {
        GAME_ACCESSIBLE.reSetGuest(context);
    }

    public static void payGiftCard(Activity activity,String desc,String dsheetid) {
        GAME_ACCESSIBLE.payGiftCard(activity, desc, dsheetid);
    }

    /**
     * Offsets, signal strength and the other one-line methods here return or forward exactly what
     * the implementation gives, with no conversion.
     */
    public static int getHorizontalOffset(Activity context) {return GAME_ACCESSIBLE.getHorizontalOffset(context);}
    public static int getVerticalOffset(Activity context) {return GAME_ACCESSIBLE.getVerticalOffset(context);}

    public static int getSignalStrength(Activity context) {return GAME_ACCESSIBLE.getSignalStrength(context);}

    public static void opencertification(Activity context) {GAME_ACCESSIBLE.opencertification(context);}

    public static Boolean checkSystemPushFlag(Activity context) {return GAME_ACCESSIBLE.checkSystemPushFlag(context);}

    public static void openAppSetting(Activity activity) {GAME_ACCESSIBLE.openAppSetting(activity);};

    public static void bindPushAccountId(Activity context,String accountId) {GAME_ACCESSIBLE.bindPushAccountId(context, accountId);};

    public static void showPrivacyProtocol(Activity activity) {GAME_ACCESSIBLE.showPrivacyProtocol(activity);};

    public static String handleDeepLinkData() {return GAME_ACCESSIBLE.handleDeepLinkData();};

    public static void initBBS(Activity activity, String obj) {GAME_ACCESSIBLE.initBBS(activity, obj);};

    public static void openBBS(Activity activity, int isselect, String type, String bbsGoodsId) {GAME_ACCESSIBLE.openBBS(activity, isselect, type, bbsGoodsId);};

    public static String getAppKey(Activity activity) {
        return GAME_ACCESSIBLE.getAppKey(activity);
    }

    /**
     * The download methods forward to the implementation, and their int and long results, such as
     * those of getDownloadStatus, getTotalSize and getCurrentDlSize, are returned without
     * interpretation, so their codes and units come from GameAccessImpl.
     */
    public static int singleFileDownload(Activity activity, String fileName) {
        return GAME_ACCESSIBLE.singleFileDownload(activity, fileName);
    }
    public static void downloadFullRes(Activity activity, boolean isPrompt) {
        GAME_ACCESSIBLE.downloadFullRes(activity, isPrompt);
    }
    public static long getTotalSize(Activity activity, boolean isCompress) {
        return GAME_ACCESSIBLE.getTotalSize(activity, isCompress);
    }
    public static long getCurrentDlSize(Activity activity) {
        return GAME_ACCESSIBLE.getCurrentDlSize(activity);
    }

    public static void openDownload(Activity activity) {
        GAME_ACCESSIBLE.openDownload(activity);
    }

    public static void closeDownload(Activity activity) {
        GAME_ACCESSIBLE.closeDownload(activity);
    }

    public static int getDownloadStatus(Activity activity) {
        return GAME_ACCESSIBLE.getDownloadStatus(activity);
    }

    public static void uploadImagePath(Activity activity) {
        GAME_ACCESSIBLE.uploadImagePath(activity);
    }

    public static void joinQQGroup(Activity activity) {
        GAME_ACCESSIBLE.joinQQGroup(activity);
    }


}
