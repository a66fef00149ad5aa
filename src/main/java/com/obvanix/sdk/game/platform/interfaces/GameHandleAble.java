/*
 * Contract for every SDK call a game makes: setup, login, payment, account and service screens,
 * sharing, push, permissions, web views, language, BBS and resource downloads. Nearly every method
 * takes the calling Activity. The four exceptions are verifyToken, apiAvailable,
 * onRequestPermissionsResult and handleDeepLinkData. init is the only method that receives an
 * OnGameHandleCallback. Most methods return void; the rest hand back a String, Boolean, int or
 * long directly.
 */
package com.obvanix.sdk.game.platform.interfaces;

import android.app.Activity;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;

import java.util.Map;

/**
 * 游戏调用SDK功能的句柄，由 GameHandleImpl 实现
 */
public interface GameHandleAble {
    /**
     * The callback given here is the only callback parameter in this interface.
     */
    void init(Activity context, boolean orientation, OnGameHandleCallback callback);

    void login(Activity context, boolean autoLogin);

    void loginWithType(Activity context, String type, boolean isRetry);

    void gameStarted(Activity context, GameInfo gameInfo);

    void getHost(Activity context);

    void verifyToken(String token, Map<String, String> kvs);

    void goodsData(Activity context);

    boolean apiAvailable(int type);

    void payHistoryActivity(Activity context);

    void payHistory(Activity context, int page, int pageSize);

    void pay(Activity context, Goods goods, String customparams);

    void payWithLimit(Activity context, int currentUserLevel, Goods goods, String customparams);

    void logout(Activity context);

    void exit(Activity context);

    void userCenter(Activity context);

    void switchUser(Activity context);

    void serviceCenter(Activity context);

    void zdcCenter(Activity context);

    void floatWindow(Activity context, boolean isShow, int x, int y);

    void extCommonAPI(Activity context, Bundle params);

    /**
     * Same signature as GameLifeCycleAble.onRequestPermissionsResult, so a class implementing both
     * interfaces supplies one method for both.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void resourceClear(Activity context);

    String doSetExtData(Activity context, String jsonParam, String customerData);

    void addLocalNotification(Activity context, Bundle bundle);

    void clearLocalNotifications(Activity context);

    void doShare(Activity context, String jsonParam);

    String getPushToken(Activity context);

    void callCustomerService(Activity context);

    void callCustomerServiceWeb(Activity context);

    void bindPushAccountId(Activity context, String accountId);

    String getChannelID(Activity context);

    /**
     * Boxed counterpart of apiAvailable that also takes the Activity. A null result throws
     * NullPointerException if unboxed into a boolean.
     */
    Boolean getApiAvailable(Activity context, int type);

    void getImagePath(Activity context, int type, int datatype);

    void doSaveImageToPhotoLibrary(Activity context, String jsonParam);

    void doQQVIP(Activity context);

    void callWebView(Activity context, String url, int mode, int isfull, String customparams, String clickUrlRegularExpression);

    void WebInvestigation(Activity context);

    void printGameEvent(Activity activity, String eventID, String remark);

    void doStartQRLogin(Activity activity, String customerData);

    String getECID(Activity activity);

    void doBindGuest(Activity activity, String customerData);

    void doUnbindGuest(Activity activity);

    String UserLoginType(Activity activity);

    void doOpenFBFanPage(Activity activity);

    void setSDKLangue(final Activity activity, final String langue);

    String getSDKLangue(Activity activity);

    String getSysCountry(Activity activity);

    /**
     * This and the other Boolean returns below may be null, so check them before unboxing.
     */
    Boolean isEuCountry(Activity activity);

    Boolean requestPermission(Activity activity, String permissionName, String customerData);

    Boolean checkPermission(Activity activity, String permissionName, String customerData);

    void callStoreReview(final Activity activity);

    Boolean checkSystemPushFlag(final Activity activity);

    void openAppSetting(final Activity activity);

    void getNoticeNodeState(final Activity activity, final String noticeKey);

    void doCheckGameForbidden(final Activity activity);

    void reSetGuest(final Activity activity);

    void payGiftCard(Activity activity, String channelParams, String customerData);

    int getHorizontalOffset(Activity activity);

    int getVerticalOffset(Activity activity);

    int getSignalStrength(Activity activity);

    /**
     * Takes no arguments at all, unlike every other getter here.
     */
    String handleDeepLinkData();

    void showPrivacyProtocol(Activity activity);

    void initBBS(Activity activity, String customerData);

    void openBBS(Activity activity, int type, String bbs_name, String data);

    String getAppKey(Activity activity);

    void opencertification(Activity activity);

    int singleFileDownload(Activity activity, String downUrl);

    /**
     * downloadFullRes and getTotalSize both take zstd_enabled, so a size query can name the same
     * mode as the download.
     */
    void downloadFullRes(Activity context, boolean zstd_enabled);

    long getTotalSize(Activity context, boolean zstd_enabled);

    long getCurrentDlSize(Activity activity);

    void openDownload(Activity context);

    void closeDownload(Activity context);

    int getDownloadStatus(Activity activity);
}
