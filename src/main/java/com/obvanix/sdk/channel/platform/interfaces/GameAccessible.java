/*
 * Declares every operation a game-facing SDK implementation must provide. These run from
 * initialization, login, account switching and payment through customer service, push and local
 * notifications, notices and BBS, resource downloads, permissions, availability checks and voice
 * chat (the PGV methods). Most methods take the current Activity and return void, so their
 * outcomes are not returned through this interface. Only three Android state hooks are declared
 * here; the other lifecycle callbacks are declared in LifeCycleAble.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.callback.PDCsmCallback;

import java.util.Map;

public interface GameAccessible {
    /**
     * 初始化
     */
    public void init(Activity activity, boolean isDebug);
    /**
     * 渠道登录
     */
    public void login(Activity activity, boolean islandscape);

    /**
     * 渠道登出
     */
    public void logout(Activity activity);


    public String UserLoginType(Activity activity);

    /**
     * 切换账号
     * @param activity
     */
    public void switchUser(Activity activity);

    public void showPrivacyProtocol(Activity activity);

    /**
     * Variant of login that also takes a type string before the same trailing boolean.
     */
    public void loginWithType(Activity activity, String type, boolean islandscape);

    /**
     * 支付
     */
    public void pay(Activity activity, GoodsItem goodsItem, String orderid);

    public  void userCenter(Activity activity);

    public  void serviceCenter(Activity activity);

    public  void callCustomerServiceWeb(Activity activity);

    public void callStoreReview(Activity activity);


    /**
     * getAppKey, getChannelID and getECID return their values directly as strings.
     */
    public String getAppKey (Activity act);

    public void callCustomerService(Activity act);

    public void addCustomerServiceListen(Activity act,PDCsmCallback smcl);

    public void removeCustomerServiceListen(Activity act,PDCsmCallback smcl);

    public String getChannelID(Activity act);

    public String getECID(Activity act);


    public void  opencertification (Activity act);


    public void doCheckGameForbidden(Activity act);

    public void doSaveImageToPhotoLibrary(Activity act ,String url);

    public String doSetExtData(Activity content,String s,String data);

    public void addLocalNotification(Activity content, Bundle data);

    public void clearLocalNotifications(Activity content);

    public String getPushToken(Activity content);


    public void callWebView(Activity content, String url, int a, int b, String c, String d);

    public void bindPushAccountId(Activity content, String data);
    public void doUnbindGuest (Activity content);
    public void doBindGuest(Activity content, String type);

    public void doStartQRLogin(Activity content,String type);


    public void getHost(Activity content);

    /**
     * Declared as a Boolean wrapper, as are isEuCountry, requestPermission, checkPermission and
     * getApiAvailable, so callers that unbox the result must allow for null.
     */
    public Boolean checkSystemPushFlag (Activity content);

    /**
     * Takes no Activity; the uid and the map are its only inputs.
     */
    public void verifyToken(String uid, Map<String, String> parmas);

    public void reSetGuest (Activity content);

    //分享
    public void doShare (Activity content,String data);

    public String handleDeepLinkData();

    //公告相关


    public  void openBBS (Activity content,int type,String data,String resource);
    /**
     * Notice and BBS calls pass their options as an int type plus strings, except uploadImagePath,
     * which takes only the Activity.
     */
    public  void getNoticeNodeState(Activity content,String type);
    public void uploadImagePath(Activity content);
    public void getImagePath(Activity content,int type,int from);
    public void initBBS(Activity content,String data);


    public Boolean isEuCountry(Activity content);

    public void openAppSetting(Activity content);

    public String getSDKLangue(Activity content);
    public void      setSDKLangue(Activity content,String data);
    public int getSignalStrength(Activity content);
    public void goodsData(Activity content);

    public String  getSysCountry(Activity content);

    public void joinQQGroup(Activity a);

    public int getHorizontalOffset(Activity act);

    public int getVerticalOffset(Activity act);

    //多渠道存储
    public  void closeDownload(Activity act);

    public  void openDownload(Activity act);

    /**
     * Download status and the two size queries return numbers directly; sizes are long, so they
     * can exceed the int range.
     */
    public  int getDownloadStatus(Activity act);

    public  long getTotalSize(Activity act,boolean flag);

    public  long getCurrentDlSize(Activity act);
    //开始下载
    public int  singleFileDownload(Activity act,String flag);

    public void downloadFullRes (Activity act,boolean flag);

    //申请权限
    public   Boolean requestPermission(Activity act, String permissionBrief, String customparams);
    //检查权限
    public   Boolean checkPermission(Activity act,String permissionBrief, String customparams);

    /**
     * Payment variant that adds an int limit and, like pay, takes the goods item before the order
     * id.
     */
    public void payWithLimit(Activity act, int payMethodLimitformat, GoodsItem dfx, String outOrderId);

    public void  payHistoryActivity(Activity act);

    public  void  WebInvestigation (Activity act);

    //api是否可用
    public Boolean getApiAvailable(Activity act, int api);
    public void PDPrintGameEvent(Activity act, String eventKey, String eventValue);



    /**
     * Paged form of the payment history, taking a page index and a page size.
     */
    public void payHistory (Activity act,int pageIndex ,int pageSize);


    public void  payGiftCard (Activity content,String cardType,String cardCode);

    public void  doOpenFBFanPage (Activity content);

    public void  doQQVIP (Activity content);

    public boolean apiAvailable (int api);


    public void  floatWindow(Activity content, boolean b,int x,int y);



    public void extCommonAPI(Activity activity, Bundle data);

    /**
     * 退出游戏
     */
    public void exit(Activity activity);

    /**
     * ZDC中心
     */
    public void zdcCenter(Activity activity);

    /**
     * 资源清理，起到释放资源的作用
     */
    public void resourceClear(Activity activity);

    public void gameStarted(Activity act, ChannelGameInfo gameinfo);

    //**************************************PGVoice********************************************************

    public void PGVOpenMic();

    /**
     * No voice method takes an Activity, unlike most of this interface.
     */
    public void PGVCloseMic();

    public void PGVOpenSpeaker();

    public void PGVPlayServerRecordedFile(String fileId, String filePath);

    public void PGVLoop();

    public void PGVStartRecording();

    public void PGVStopPlayRecordedFile();

    public void PGVStopRecording();

    public void PGVCancelRecording();

    public void PGVQuitRoom(String roomId);

    public void PGVSetMode(int mode);

    public void PGVJoinTeamRoom(String roomId);
    /**
     * Joining a national room needs a zone id besides the room id; team rooms need only the room
     * id.
     */
    public void PGVJoinNationalRoom(String roomId, int zoneId);
    public void PGVCloseSpeaker();
    public void PGVSetMaxMessageLength(int msTime);
    public void PGVDownRecordedFile(String url, String fileID);
    public void PGVPlayLocalRecordedFile(String fileID);
    public void PGVTranslateRecordedFile(String filePath, int language);

    /**
     * These three hooks receive only the Bundle, Configuration or Intent, with no Activity.
     */
    public void onSaveInstanceState(Bundle outState);

    public void onConfigurationChanged(Configuration newConfig);

    public void onNewIntent(Intent intent);
}
