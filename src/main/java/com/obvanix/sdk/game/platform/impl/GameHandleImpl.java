/*
 * Forwards the calls the game makes through the handle, lifecycle, test and voice interfaces to
 * static methods of the channel class named by className, using ClassUtils.invokeStaticMethod with
 * the method name as a string. Each forwarding method builds an Object array of arguments and a
 * matching list of parameter types. GameInfo and Goods beans are flattened into their getter
 * values along the way. The class keeps no instance state, and init is its only method with an
 * effect of its own: it stores the game's callback in ReflectResultFromChannel before the channel
 * is initialised. Methods without a result let anything thrown by the reflective call reach the
 * caller, while methods that return a value catch any exception and fall back to a fixed default.
 */
package com.obvanix.sdk.game.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.obvanix.sdk.game.platform.ReflectResultFromChannel;
import com.obvanix.sdk.game.platform.bean.GameInfo;
import com.obvanix.sdk.game.platform.bean.Goods;
import com.obvanix.sdk.game.platform.interfaces.GameHandleAble;
import com.obvanix.sdk.game.platform.interfaces.GameLifeCycleAble;
import com.obvanix.sdk.game.platform.interfaces.GamePluginVoiceAble;
import com.obvanix.sdk.game.platform.interfaces.GameTestable;
import com.obvanix.sdk.game.platform.interfaces.callback.OnGameHandleCallback;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;

import java.util.Map;

/**
 * 这个类通过反射把游戏的请求转发给渠道实现
 */
public class GameHandleImpl implements GameHandleAble, GameLifeCycleAble, GameTestable, GamePluginVoiceAble {
    /**
     * Fully qualified name of the channel class whose static methods receive each forwarded call,
     * and the single place that ties this class to it. It is a plain string, so a wrong or moved
     * class name is not caught at compile time and only shows when a call is made.
     */
    private static final String className = "com.obvanix.sdk.channel.platform.PlatformChannel";

    @Override
    public void init(Activity context, boolean orientation, OnGameHandleCallback callback) {
        // The callback is registered with ReflectResultFromChannel before the channel's init is
        // invoked, so it is already in place while that call runs.
        ReflectResultFromChannel.setHandleCallback(callback);
        // orientation is autoboxed to Boolean inside the Object array, while the type list names
        // the primitive boolean.class. The two arrays are paired by position, so both must change
        // together whenever the channel signature changes.
        ClassUtils.invokeStaticMethod(className, "init", new Object[]{context, orientation}, Activity.class, boolean.class);
    }

    @Override
    public void login(Activity context, boolean autoLogin) {
        ClassUtils.invokeStaticMethod(className, "login", new Object[]{context, autoLogin}, Activity.class, boolean.class);
    }

    @Override
    public void loginWithType(Activity context, String type, boolean isRetry) {
        // Three arguments in this order: context, the login type string, then isRetry, each
        // matching its entry in the type list.
        ClassUtils.invokeStaticMethod(className, "loginWithType", new Object[]{context, type, isRetry}, Activity.class, String.class,
                boolean.class);
    }

    @Override
    public void gameStarted(Activity context, GameInfo gameInfo) {
        // Flattens GameInfo into sixteen positional arguments, context first; a null gameInfo
        // throws NullPointerException here, before any reflection, and nothing catches it. The ten
        // values from getChannelOid through getPushInfo are typed String (roleLevel included),
        // getBalance and getVipLevel are typed int, getRolecreatetime is the boxed Long, and the
        // two ext-info values are String. Moving a getter without moving its type entry sends the
        // value to the wrong channel parameter.
        ClassUtils.invokeStaticMethod(className, "gameStarted", new Object[]{
                        context
                        , gameInfo.getChannelOid()
                        , gameInfo.getToken()
                        , gameInfo.getGameUid()
                        , gameInfo.getRoleId()
                        , gameInfo.getRoleLevel()
                        , gameInfo.getServerId()
                        , gameInfo.getServerName()
                        , gameInfo.getGameName()
                        , gameInfo.getPartyName()
                        , gameInfo.getPushInfo()
                        , gameInfo.getBalance()
                        , gameInfo.getVipLevel()
                        , gameInfo.getRolecreatetime()
                        , gameInfo.getExinfo1()
                        , gameInfo.getExinfo2()},
                Activity.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class
                , String.class, String.class, int.class, int.class, Long.class, String.class, String.class);
    }

    @Override
    public void getHost(Activity context) {
        // Nothing is returned to the caller here; whatever the channel produces for getHost does
        // not come back through this method.
        ClassUtils.invokeStaticMethod(className, "getHost", new Object[]{context}, Activity.class);
    }

    @Override
    public void verifyToken(String token, Map<String, String> kvs) {
        // kvs is described as Map.class because generic type arguments are erased at run time, so
        // the channel method is named by its raw Map parameter.
        ClassUtils.invokeStaticMethod(className, "verifyToken", new Object[]{token, kvs}, String.class, Map.class);
    }

    @Override
    public void goodsData(Activity context) {
        ClassUtils.invokeStaticMethod(className, "goodsData", new Object[]{context}, Activity.class);
    }

    @Override
    public boolean apiAvailable(int type) {
        // result starts false, so any failure falls through to false: a null or non-Boolean result
        // makes the cast and unboxing throw, and the catch absorbs it. Unlike the other
        // value-returning methods, this catch prints nothing, so a failed call looks the same as a
        // channel answering false.
        boolean result = false;
        try {
            result = (Boolean) ClassUtils.invokeStaticMethod(className, "apiAvailable", new Object[]{type}, int.class);
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public void payHistoryActivity(Activity context) {
        ClassUtils.invokeStaticMethod(className, "payHistoryActivity", new Object[]{context}, Activity.class);
    }

    @Override
    public void payHistory(Activity context, int page, int pageSize) {
        // page and pageSize are forwarded unchanged; no range check is made here, so a zero or
        // negative pageSize reaches the channel as is.
        ClassUtils.invokeStaticMethod(className, "payHistory", new Object[]{context, page, pageSize}, Activity.class, int.class, int.class);
    }

    @Override
    public void pay(Activity context, Goods goods, String customparams) {
        // Goods is flattened into ten arguments: context, name, number, id, register id, price,
        // icon, description, type and customparams. Price is paired with double.class, type with
        // int.class and the rest with String.class. A null goods throws NullPointerException
        // before the channel is reached.
        ClassUtils.invokeStaticMethod(className, "pay", new Object[]{context,
                        goods.getGoodsName()
                        , goods.getGoodsNumber()
                        , goods.getGoodsId()
                        , goods.getGoodsRegisterId()
                        , goods.getGoodsPrice()
                        , goods.getGoodsIcon()
                        , goods.getGoodsDescribe()
                        , goods.getType()
                        , customparams}
                , Activity.class, String.class, String.class, String.class, String.class
                , double.class, String.class, String.class, int.class, String.class);
    }

    @Override
    public void payWithLimit(Activity context, int currentUserLevel, Goods goods, String customparams) {
        // Same layout as pay, but with currentUserLevel inserted second, giving eleven arguments.
        // That int.class entry shifts the price to seventh place (double.class) and type to tenth
        // (int.class); the two lists must stay aligned.
        ClassUtils.invokeStaticMethod(className, "payWithLimit", new Object[]{context, currentUserLevel,
                        goods.getGoodsName()
                        , goods.getGoodsNumber()
                        , goods.getGoodsId()
                        , goods.getGoodsRegisterId()
                        , goods.getGoodsPrice()
                        , goods.getGoodsIcon()
                        , goods.getGoodsDescribe()
                        , goods.getType()
                        , customparams}
                , Activity.class, int.class, String.class, String.class, String.class, String.class, double.class, String.class, String.class, int.class
                , String.class);
    }

    @Override
    public void logout(Activity context) {
        // As in every method here without a return value, there is no exception handling, so a
        // failure raised by the reflective call reaches the game code that called logout.
        ClassUtils.invokeStaticMethod(className, "logout", new Object[]{context}, Activity.class);
    }

    @Override
    public void exit(Activity context) {
        ClassUtils.invokeStaticMethod(className, "exit", new Object[]{context}, Activity.class);
    }

    @Override
    public void userCenter(Activity context) {
        ClassUtils.invokeStaticMethod(className, "userCenter", new Object[]{context}, Activity.class);
    }

    @Override
    public void switchUser(Activity context) {
        ClassUtils.invokeStaticMethod(className, "switchUser", new Object[]{context}, Activity.class);
    }

    @Override
    public void serviceCenter(Activity context) {
        ClassUtils.invokeStaticMethod(className, "serviceCenter", new Object[]{context}, Activity.class);
    }

    @Override
    public void zdcCenter(Activity context) {
        ClassUtils.invokeStaticMethod(className, "zdcCenter", new Object[]{context}, Activity.class);
    }

    @Override
    public void floatWindow(Activity context, boolean isShow, int x, int y) {
        // isShow, x and y are passed through as given; this layer does no clamping of the
        // coordinates.
        ClassUtils.invokeStaticMethod(className, "floatWindow", new Object[]{context, isShow, x, y}, Activity.class, boolean.class, int.class, int.class);
    }

    @Override
    public void extCommonAPI(Activity context, Bundle params) {
        ClassUtils.invokeStaticMethod(className, "extCommonAPI", new Object[]{context, params}, Activity.class, Bundle.class);
    }

    @Override
    public boolean onBackPressed(Activity context) {
        try {
            // The (boolean) cast first casts to Boolean and then unboxes. A null result therefore
            // throws NullPointerException and any other type throws ClassCastException; both are
            // caught, printed, and the method returns false.
            return (boolean) ClassUtils.invokeStaticMethod(className, "onBackPressed", new Object[]{context}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onStart(Activity context) {
        ClassUtils.invokeStaticMethod(className, "onStart", new Object[]{context}, Activity.class);
    }

    @Override
    public void onResume(Activity context) {
        ClassUtils.invokeStaticMethod(className, "onResume", new Object[]{context}, Activity.class);
    }

    @Override
    public void onPause(Activity context) {
        ClassUtils.invokeStaticMethod(className, "onPause", new Object[]{context}, Activity.class);
    }

    @Override
    public void onStop(Activity context) {
        ClassUtils.invokeStaticMethod(className, "onStop", new Object[]{context}, Activity.class);
    }

    @Override
    public void onDestroy(Activity context) {
        ClassUtils.invokeStaticMethod(className, "onDestroy", new Object[]{context}, Activity.class);
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are boxed into the argument array, and data is placed there
        // as is, null included; the type list, not the value, carries Intent.class.
        ClassUtils.invokeStaticMethod(className, "onActivityResult", new Object[]{context, requestCode, resultCode, data}, Activity.class, int.class
                , int.class, Intent.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each array fills one slot of the Object array, paired with String[].class and
        // int[].class. There is no Activity argument, so the channel receives only the permission
        // result.
        ClassUtils.invokeStaticMethod(className, "onRequestPermissionsResult", new Object[]{requestCode, permissions, grantResults}, int.class
                , String[].class, int[].class);
    }

    @Override
    public void openTestProductList(Activity context) {
        ClassUtils.invokeStaticMethod(className, "openTestProductList", new Object[]{context}, Activity.class);
    }

    @Override
    public void onRestart(Activity context) {
        ClassUtils.invokeStaticMethod(className, "onRestart", new Object[]{context}, Activity.class);
    }

    @Override
    public void resourceClear(Activity context) {
        ClassUtils.invokeStaticMethod(className, "resourceClear", new Object[]{context}, Activity.class);
    }

    @Override
    public String doSetExtData(Activity context, String jsonParam, String customerData) {
        String result = "";
        try {
            // Returns an empty string when the call throws. A null from the channel is returned
            // unchanged because the String cast accepts null, so callers must handle both empty
            // and null.
            result = (String) ClassUtils.invokeStaticMethod(className, "doSetExtData", new Object[]{context, jsonParam, customerData}, Activity.class, String.class
                    , String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void addLocalNotification(Activity context, Bundle bundle) {
        ClassUtils.invokeStaticMethod(className, "addLocalNotification", new Object[]{context, bundle}, Activity.class, Bundle.class);
    }

    @Override
    public void clearLocalNotifications(Activity context) {
        ClassUtils.invokeStaticMethod(className, "clearLocalNotifications", new Object[]{context}, Activity.class);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the Intent is forwarded; no Activity accompanies it.
        ClassUtils.invokeStaticMethod(className, "onNewIntent", new Object[]{intent}, Intent.class);
    }

    @Override
    public void doShare(Activity context, String jsonParam) {
        ClassUtils.invokeStaticMethod(className, "doShare", new Object[]{context, jsonParam}, Activity.class, String.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration is forwarded alone, with no Activity, matching the single-argument
        // platform callback of the same name.
        ClassUtils.invokeStaticMethod(className, "onConfigurationChanged", new Object[]{newConfig}, Configuration.class);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // outState is forwarded alone with Bundle.class, matching the single-argument platform
        // callback of the same name.
        ClassUtils.invokeStaticMethod(className, "onSaveInstanceState", new Object[]{outState}, Bundle.class);
    }

    @Override
    public String getPushToken(Activity context) {
        String result = "";
        try {
            // Same fallback pattern as the other String getters: an empty string if the call
            // throws, otherwise whatever the channel returned, null included.
            result = (String) ClassUtils.invokeStaticMethod(className, "getPushToken", new Object[]{context}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void callCustomerService(Activity context) {
        ClassUtils.invokeStaticMethod(className, "callCustomerService", new Object[]{context}, Activity.class);
    }

    @Override
    public void callCustomerServiceWeb(Activity context) {
        ClassUtils.invokeStaticMethod(className, "callCustomerServiceWeb", new Object[]{context}, Activity.class);
    }

    @Override
    public void bindPushAccountId(Activity context, String accountId) {

    }

    @Override
    public String getChannelID(Activity context) {
        String result = "";
        try {
            result = (String) ClassUtils.invokeStaticMethod(className, "getChannelID", new Object[]{context}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Boolean getApiAvailable(Activity context, int type) {
        // result is a boxed Boolean, so unlike apiAvailable, a null from the channel is returned
        // as null rather than false. Only an exception, for example a ClassCastException from a
        // non-Boolean result, yields false.
        Boolean result = false;
        try {
            result = (Boolean) ClassUtils.invokeStaticMethod(className, "getApiAvailable", new Object[]{context, type}, Activity.class, int.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void getImagePath(Activity context, int type, int datatype) {
        ClassUtils.invokeStaticMethod(className, "getImagePath", new Object[]{context, type, datatype}, Activity.class, int.class, int.class);
    }

    @Override
    public void doSaveImageToPhotoLibrary(Activity context, String jsonParam) {
        ClassUtils.invokeStaticMethod(className, "doSaveImageToPhotoLibrary", new Object[]{context, jsonParam}, Activity.class, String.class);
    }

    @Override
    public void doQQVIP(Activity context) {
        ClassUtils.invokeStaticMethod(className, "doQQVIP", new Object[]{context}, Activity.class);
    }

    @Override
    public void callWebView(Activity context, String url, int mode, int isfull, String customparams, String clickUrlRegularExpression) {
        // Six arguments in order: context, url, mode, isfull, customparams,
        // clickUrlRegularExpression. mode and isfull are int and the remaining four are String;
        // the type list follows the same order.
        ClassUtils.invokeStaticMethod(className, "callWebView", new Object[]{context, url, mode, isfull, customparams, clickUrlRegularExpression}, Activity.class, String.class
                , int.class, int.class, String.class, String.class);
    }

    @Override
    public void WebInvestigation(Activity context) {
        ClassUtils.invokeStaticMethod(className, "WebInvestigation", new Object[]{context}, Activity.class);
    }

    @Override
    public void PGVLoop() {
        // Voice calls without parameters pass an empty argument array and no type list, naming a
        // zero-argument channel method by name alone.
        ClassUtils.invokeStaticMethod(className, "PGVLoop", new Object[]{});
    }

    @Override
    public void PGVSetMode(int nMold) {
        // nMold is boxed into the array and described as int.class; the value is forwarded without
        // a check.
        ClassUtils.invokeStaticMethod(className, "PGVSetMode", new Object[]{nMold}, int.class);
    }

    @Override
    public void PGVJoinTeamRoom(String roomName) {
        ClassUtils.invokeStaticMethod(className, "PGVJoinTeamRoom", new Object[]{roomName}, String.class);
    }

    @Override
    public void PGVJoinNationalRoom(final String roomName, final int nMold) {
        // The room name comes first and nMold second, matching String.class then int.class.
        ClassUtils.invokeStaticMethod(className, "PGVJoinNationalRoom", new Object[]{roomName, nMold}, String.class, int.class);
    }

    @Override
    public void PGVQuitRoom(String id) {
        ClassUtils.invokeStaticMethod(className, "PGVQuitRoom", new Object[]{id}, String.class);
    }

    @Override
    public void PGVOpenMic() {
        ClassUtils.invokeStaticMethod(className, "PGVOpenMic", new Object[]{});
    }

    @Override
    public void PGVCloseMic() {
        ClassUtils.invokeStaticMethod(className, "PGVCloseMic", new Object[]{});
    }

    @Override
    public void PGVOpenSpeaker() {
        ClassUtils.invokeStaticMethod(className, "PGVOpenSpeaker", new Object[]{});
    }

    @Override
    public void PGVCloseSpeaker() {
        ClassUtils.invokeStaticMethod(className, "PGVCloseSpeaker", new Object[]{});
    }

    @Override
    public void PGVSetMaxMessageLength(final int msTime) {
        // msTime is forwarded unchanged as an int, with no lower or upper bound applied here.
        ClassUtils.invokeStaticMethod(className, "PGVSetMaxMessageLength", new Object[]{msTime}, int.class);
    }

    @Override
    public void PGVStartRecording() {
        ClassUtils.invokeStaticMethod(className, "PGVStartRecording", new Object[]{});
    }

    @Override
    public void PGVCancelRecording() {
        ClassUtils.invokeStaticMethod(className, "PGVCancelRecording", new Object[]{});
    }

    @Override
    public void PGVStopRecording() {
        ClassUtils.invokeStaticMethod(className, "PGVStopRecording", new Object[]{});
    }

    @Override
    public void PGVDownRecordedFile(final String fileID, final String filePath) {
        // fileID comes first and filePath second; swapping them would still match the two String
        // types, so the order is checked by nothing but this line.
        ClassUtils.invokeStaticMethod(className, "PGVDownRecordedFile", new Object[]{fileID, filePath}, String.class, String.class);
    }

    @Override
    public void PGVPlayLocalRecordedFile(final String filePath) {
        ClassUtils.invokeStaticMethod(className, "PGVPlayLocalRecordedFile", new Object[]{filePath}, String.class);
    }

    @Override
    public void PGVPlayServerRecordedFile(final String channelParams, final String strFileID) {
        // channelParams comes before strFileID; both are String, so only their position tells them
        // apart on the channel side.
        ClassUtils.invokeStaticMethod(className, "PGVPlayServerRecordedFile", new Object[]{channelParams, strFileID}, String.class, String.class);
    }

    @Override
    public void PGVStopPlayRecordedFile() {
        ClassUtils.invokeStaticMethod(className, "PGVStopPlayRecordedFile", new Object[]{});
    }

    @Override
    public void PGVTranslateRecordedFile(final String filePath, final int language) {
        // filePath and the int language code are forwarded as given.
        ClassUtils.invokeStaticMethod(className, "PGVTranslateRecordedFile", new Object[]{filePath, language}, String.class, int.class);
    }

    @Override
    public void printGameEvent(Activity activity, String eventID, String remark) {
        // The channel method is named PDPrintGameEvent, not printGameEvent. A rename on either
        // side must keep this string in step, since nothing checks it at compile time.
        ClassUtils.invokeStaticMethod(className, "PDPrintGameEvent", new Object[]{activity, eventID, remark}, Activity.class, String.class, String.class);
    }

    @Override
    public void doStartQRLogin(Activity activity, String customerData) {
        ClassUtils.invokeStaticMethod(className, "doStartQRLogin", new Object[]{activity, customerData}, Activity.class, String.class);
    }

    @Override
    public String getECID(Activity activity) {
        String result = "";
        try {
            // Empty string if the call throws; a null from the channel passes through unchanged.
            result = (String) ClassUtils.invokeStaticMethod(className, "getECID", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void doBindGuest(Activity activity, String customerData) {
        ClassUtils.invokeStaticMethod(className, "doBindGuest", new Object[]{activity, customerData}, Activity.class, String.class);
    }

    @Override
    public void doUnbindGuest(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "doUnbindGuest", new Object[]{activity}, Activity.class);
    }

    @Override
    public String UserLoginType(Activity activity) {
        String result = "";
        try {
            // Same String fallback as getECID: empty on an exception, otherwise the channel's
            // value, null included.
            result = (String) ClassUtils.invokeStaticMethod(className, "UserLoginType", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void doOpenFBFanPage(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "doOpenFBFanPage", new Object[]{activity}, Activity.class);
    }

    @Override
    public void setSDKLangue(final Activity activity, final String langue) {
        ClassUtils.invokeStaticMethod(className, "setSDKLangue", new Object[]{activity, langue}, Activity.class, String.class);
    }

    @Override
    public String getSDKLangue(Activity activity) {
        String result = "";
        try {
            // Returns the language string the channel reports, or an empty string if the call
            // throws.
            result = (String) ClassUtils.invokeStaticMethod(className, "getSDKLangue", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getSysCountry(Activity activity) {
        String result = "";
        try {
            result = (String) ClassUtils.invokeStaticMethod(className, "getSysCountry", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Boolean isEuCountry(Activity activity) {
        Boolean result = false;
        try {
            // A null Boolean from the channel is returned as null; false comes back only when the
            // call throws.
            result = (Boolean) ClassUtils.invokeStaticMethod(className, "isEuCountry", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Boolean requestPermission(Activity activity, String permissionName, String customerData) {
        Boolean requestPermission = false;
        try {
            // Returns the channel's Boolean as given, null included; false only when the call
            // throws. permissionName and customerData are forwarded unchanged, in that order.
            requestPermission = (Boolean) ClassUtils.invokeStaticMethod(className, "requestPermission", new Object[]{activity, permissionName, customerData}, Activity.class, String.class
                    , String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestPermission;
    }

    @Override
    public Boolean checkPermission(Activity activity, String permissionName, String customerData) {
        Boolean checkPermission = false;
        try {
            // Same pattern as requestPermission: the three arguments keep the same order and
            // types, and false is returned only on an exception.
            checkPermission = (Boolean) ClassUtils.invokeStaticMethod(className, "checkPermission", new Object[]{activity, permissionName, customerData}, Activity.class, String.class
                    , String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkPermission;
    }

    @Override
    public void callStoreReview(final Activity activity) {
        ClassUtils.invokeStaticMethod(className, "callStoreReview", new Object[]{activity}, Activity.class);
    }

    @Override
    public Boolean checkSystemPushFlag(final Activity activity) {
        Boolean result = false;
        try {
            // null from the channel is passed through; an exception gives false.
            result = (Boolean) ClassUtils.invokeStaticMethod(className, "checkSystemPushFlag", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void openAppSetting(final Activity activity) {
        ClassUtils.invokeStaticMethod(className, "openAppSetting", new Object[]{activity}, Activity.class);
    }

    @Override
    public void getNoticeNodeState(final Activity activity, final String noticeKey) {
        ClassUtils.invokeStaticMethod(className, "getNoticeNodeState", new Object[]{activity, noticeKey}, Activity.class, String.class);
    }

    @Override
    public void doCheckGameForbidden(final Activity activity) {
        ClassUtils.invokeStaticMethod(className, "doCheckGameForbidden", new Object[]{activity}, Activity.class);
    }

    @Override
    public void reSetGuest(final Activity activity) {
        ClassUtils.invokeStaticMethod(className, "reSetGuest", new Object[]{activity}, Activity.class);
    }

    @Override
    public void payGiftCard(Activity activity, String channelParams, String customerData) {
        ClassUtils.invokeStaticMethod(className, "payGiftCard", new Object[]{activity, channelParams, customerData}, Activity.class, String.class, String.class);
    }

    @Override
    public int getHorizontalOffset(Activity activity) {
        int horizontalOffset = 0;
        try {
            // The (int) cast unboxes through Integer, so a null or non-Integer result throws and
            // is caught, leaving the 0 default; callers cannot tell that from a real zero offset.
            horizontalOffset = (int) ClassUtils.invokeStaticMethod(className, "getHorizontalOffset", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return horizontalOffset;
    }

    @Override
    public int getVerticalOffset(Activity activity) {
        int verticalOffset = 0;
        try {
            // Same handling as getHorizontalOffset: 0 on any exception, including a null or
            // non-Integer result.
            verticalOffset = (int) ClassUtils.invokeStaticMethod(className, "getVerticalOffset", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verticalOffset;
    }

    @Override
    public int getSignalStrength(Activity activity) {
        int result = -1;
        try {
            // Defaults to -1 rather than 0, so a failed call reports -1; a channel that itself
            // returns -1 looks the same to the caller.
            result = (int) ClassUtils.invokeStaticMethod(className, "getSignalStrength", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String handleDeepLinkData() {
        String result = "";
        try {
            // Takes no Activity and no parameters; the call uses an empty argument array and no
            // type list, and falls back to an empty string on an exception.
            result = (String) ClassUtils.invokeStaticMethod(className, "handleDeepLinkData", new Object[]{});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void showPrivacyProtocol(Activity activity) {
        ClassUtils.invokeStaticMethod(className, "showPrivacyProtocol", new Object[]{activity}, Activity.class);
    }

    @Override
    public void initBBS(Activity activity, String customerData) {
        ClassUtils.invokeStaticMethod(className, "initBBS", new Object[]{activity, customerData}, Activity.class, String.class);
    }

    @Override
    public void openBBS(Activity activity, int type, String bbs_name, String data) {
        // Four arguments: context, the int type, bbs_name and data, matching Activity, int,
        // String, String in the type list.
        ClassUtils.invokeStaticMethod(className, "openBBS", new Object[]{activity, type, bbs_name, data}, Activity.class, int.class, String.class, String.class);
    }

    @Override
    public String getAppKey(Activity activity) {
        String result = "";
        try {
            // Empty string if the call throws; otherwise the channel's value is returned as is.
            result = (String) ClassUtils.invokeStaticMethod(className, "getAppKey", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void opencertification(Activity activity) {

    }

    @Override
    public int singleFileDownload(Activity activity, String downUrl) {
        int result = 0;
        try {
            // A null or non-Integer result throws inside the cast and leaves 0. That is the same
            // value a channel could return on success, so 0 alone does not show whether the call
            // failed.
            result = (int) ClassUtils.invokeStaticMethod(className, "singleFileDownload", new Object[]{activity, downUrl}, Activity.class, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void downloadFullRes(Activity context, boolean zstd_enabled) {
        ClassUtils.invokeStaticMethod(className, "downloadFullRes", new Object[]{context, zstd_enabled}, Activity.class, boolean.class);
    }

    @Override
    public long getTotalSize(Activity context, boolean zstd_enabled) {
        Long totalSize = 0l;
        try {
            // totalSize is a boxed Long, but it starts at 0L and is assigned from the unboxed
            // (long) cast, so it is never null and the return cannot throw. A result of another
            // boxed type, such as Integer, throws ClassCastException and leaves 0.
            totalSize = (long) ClassUtils.invokeStaticMethod(className, "getTotalSize", new Object[]{context, zstd_enabled}, Activity.class, boolean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    @Override
    public long getCurrentDlSize(Activity activity) {
        long result = 0l;
        try {
            // Uses a primitive long, so a null or non-Long result throws inside the cast and
            // leaves the 0 default.
            result = (long) ClassUtils.invokeStaticMethod(className, "getCurrentDlSize", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void openDownload(Activity context) {
        // zstd settings play no part here; only the Activity is forwarded, unlike downloadFullRes
        // and getTotalSize.
        ClassUtils.invokeStaticMethod(className, "openDownload", new Object[]{context}, Activity.class);

    }

    @Override
    public void closeDownload(Activity context) {
        ClassUtils.invokeStaticMethod(className, "closeDownload", new Object[]{context}, Activity.class);
    }

    @Override
    public int getDownloadStatus(Activity activity) {
        int result = -1;
        try {
            // Defaults to -1 on any exception, including a null or non-Integer result. A channel
            // status of -1 is indistinguishable from that fallback.
            result = (int) ClassUtils.invokeStaticMethod(className, "getDownloadStatus", new Object[]{activity}, Activity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
