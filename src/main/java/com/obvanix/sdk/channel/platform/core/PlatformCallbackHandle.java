/*
 * Each platform operation's outcome reaches the game through one path here: a Result is turned
 * into a numeric status code by PlatformMessage, then into message text by getContentByCode, then
 * into a JSON string by ResultHandle or a local JSONObject. That string goes to the single
 * registered OnHandleCallback through callBackResult. setCallback must run before any callBack
 * method, because delivery uses the static field with no null check. Some paths also run side
 * effects first: event logs on init, login and switch-user success, plugin and analytics calls on
 * login and pay, and analytics on gift card info.
 */
package com.obvanix.sdk.channel.platform.core;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.core.result.ResultHandle;
import com.obvanix.sdk.channel.platform.interfaces.ActCodeCallback;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.tools.ActCodeUtils;
import com.obvanix.sdk.channel.platform.tools.AdeventUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：回调类
 */

public class PlatformCallbackHandle {

    /**
     * The one listener shared by every callBack method and held statically. It stays null until
     * setCallback runs, and a later setCallback replaces the earlier listener for all operations.
     */
    private static OnHandleCallback callback;

    /**
     * Set this before any platform operation reports back; otherwise callBackResult throws a
     * NullPointerException on the null listener.
     */
    public static void setCallback(OnHandleCallback callback) {
        PlatformCallbackHandle.callback = callback;
    }

    /**
     * msg is used only as the log label, so it may be message text or a fixed tag such as
     * "ProductData"; only result reaches the listener.
     */
    private static void callBackResult(String result, String msg) {
        PlatformLog.d("[" + msg + "] callBackResult = " + result);
        callback.onCommonResult(result);
    }

    //初始化
    public static void callBackInit(Result initResult) {
        // The init code is derived from the Result. The event log below runs only when initResult
        // is exactly Result.SUCCESS, but the result string is delivered for every outcome.
        int code = PlatformMessage.getInitCode(initResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, "");
        if(initResult == Result.SUCCESS){
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "4", "");
        }
        callBackResult(result, msg);
    }

    //获取商品数据
    public static void callBackProductData(Result ProductDataResult, String dataResult) {
        // The JSON is built here rather than by ResultHandle, with data, state_code and message
        // keys. If building it throws, result stays "" and that empty string is still delivered.
        int code = PlatformMessage.getGoodsDataCode(ProductDataResult);
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("data",dataResult);//商品数据
            json.put("state_code",code);//状态值
            json.put("message",PlatformMessage.getContentByCode(code));//提示
            result = json.toString();
        } catch (Exception e) {
            PlatformLog.e(e);
        }
        callBackResult(result, "ProductData");
    }

    //登录
    public static void callBackLogin(Result initResult, final Bundle extras) {
        // The success result is computed and captured as final before the asynchronous account
        // check, so onSuccess delivers exactly this string.
        int code = PlatformMessage.getLoginCode(initResult);
        final String loginMsg = PlatformMessage.getContentByCode(code);
        final String result = ResultHandle.getLoginResult(code, loginMsg, extras);
        // On success, nothing is delivered right away. Delivery waits for ActCodeUtils to call one
        // of the three methods below, so the game hears about the login only after the account
        // check.
        if(initResult == Result.SUCCESS){
            //登陆成功后，进行账号校验
            ActCodeUtils.getInstance().sendActRequest(extras, new ActCodeCallback() {
                @Override
                public void onSuccess(String msg, int code) {
                    // Order on a passed check: event log "7", the plugin notice with (1,1,null),
                    // the analytics call, and then the original success result.
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "7", "");
                    PDThirdPluginManager.getInstance().onCallBackThirdPulgin(1,1,null);
                    //数数分析 登录成功
                    AdeventUtils.getInstance().onCallAnysis(1,null);
                    PlatformCallbackHandle.callBackResult(result, loginMsg);
                }

                @Override
                public void onFailed(String msg, int code) {
                    // The check's own msg and code are ignored. The login result is rebuilt as
                    // Result.FAILED with the same extras, so the game sees a failed login even
                    // though the platform login succeeded.
                    int failCode = PlatformMessage.getLoginCode(Result.FAILED);
                    String failMsg = PlatformMessage.getContentByCode(failCode);
                    String failResult = ResultHandle.getLoginResult(failCode,failMsg,extras);
                    PlatformCallbackHandle.callBackResult(failResult, failMsg);
                }

                // A cancelled check delivers nothing, so the listener gets no result for this
                // login at all.
                @Override
                public void onCancel(String msg, int code) {

                }
            });
        }
        else {
            // Any outcome other than SUCCESS skips the account check and is delivered at once.
            callBackResult(result, loginMsg);
        }

    }

    //切换用户
    public static void callBackSwitchUser(Result initResult, Bundle extras) {
        // Switch user reuses the login result format and logs the same event "7" as login, but it
        // runs no account check and no plugin or analytics calls.
        int code = PlatformMessage.getSwitchUserCode(initResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getLoginResult(code, msg, extras);
        if(initResult == Result.SUCCESS){
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "7", "");
        }
        callBackResult(result, msg);
    }

    //退出
    public static void callBackExit(Result exitResult) {
        int code = PlatformMessage.getExitCode(exitResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, "");
        callBackResult(result, msg);
    }

    //客服中心
    public static void callBackQuestion(Result questionResult) {
        int code = PlatformMessage.getQuestionCode(questionResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, "");
        callBackResult(result, msg);
    }

    //登录/注册
    public static void callBackBaseWebview(Result initResult, String param) {
        // Unlike init or exit, the caller's param becomes the payload of the common result instead
        // of "".
        int code = PlatformMessage.getBaseWebviewCode(initResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, param);
        callBackResult(result, msg);
    }

    //语言切换
    public static void callBackChangeLangue(Result ChangeLangueResult, String param) {
        int code = PlatformMessage.getChangeLangueCode(ChangeLangueResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, param);
        callBackResult(result, msg);
    }

    //支付
    public static void callBackPay(Result payResult,String user_id,String pay_id, GoodsItem goodsItem) {
        int code = PlatformMessage.getPayCode(payResult);
        // The plugin notice and the analytics call run only when getPayCode returns 100. The
        // result is delivered whatever the code.
        if(code == 100){
            //点启台插件方法回调
            PDThirdPluginManager.getInstance().onCallBackThirdPulgin(1,0,goodsItem);
            //数数分析 进行支付
            AdeventUtils.getInstance().onCallAnysis(0,goodsItem);
        }
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getPayResult(code,user_id,pay_id,goodsItem,msg);
        callBackResult(result, msg);
    }

    //支付校验
    public static void callBackPayVerify(Result payResult,String user_id,String pay_id, GoodsItem goodsItem) {
        // Builds the same pay result as callBackPay but runs no plugin or analytics side effects.
        int code = PlatformMessage.getPayCode(payResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getPayResult(code, user_id,pay_id,goodsItem,msg);
        callBackResult(result, msg);
    }

    //分享
    public static void callBackShare(Result shareResult) {
        int code = PlatformMessage.getShareCode(shareResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, "");
        callBackResult(result, msg);
    }

    //Qrcode
    public static void callBackQrcode(Result qrcodeResult) {
        int code = PlatformMessage.getQrcodeCode(qrcodeResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, "");
        callBackResult(result, msg);
    }

    //绑定游客账号
    public static void callBackBindGuest(Result qrcodeResult) {
        int code = PlatformMessage.getBindGuestCode(qrcodeResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, "");
        callBackResult(result, msg);
    }

    //解绑游客账号
    public static void callBackUnBindGuest(Result qrcodeResult) {
        int code = PlatformMessage.getUnBindGuestCode(qrcodeResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, "");
        callBackResult(result, msg);
    }

    //ImagePath
    public static void callBackImagePath(Result qrcodeResult,String path) {
        int code = PlatformMessage.getImagePathCode(qrcodeResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, path);
        callBackResult(result, msg);
    }

    //保存图片到相册
    public static void callBackDoSaveImageToPhotoLibrary(Result code) {
        // Index holds the status code here; it is used the same way as code in the other methods.
        int Index = PlatformMessage.getDosaveImageToPhotoLibrarycode(code);
        String msg = PlatformMessage.getContentByCode(Index);
        String result = ResultHandle.getCommonResult(Index, msg, "");
        callBackResult(result, msg);
    }

    //礼品码信息
    public static void callBackGiftCardInfo(Result giftCardResult,String dataResult) {
        int code = PlatformMessage.getGiftCardInfo(giftCardResult);
        String msg = PlatformMessage.getContentByCode(code);
        // The analytics call below runs for every gift card outcome, not only success, and passes
        // the raw dataResult.
        String result = ResultHandle.getCommonResult(code, msg, dataResult);
        // 数数分析 使用礼品卡兑换成功 code = 2
        AdeventUtils.getInstance().onCallAnysis(2, dataResult);
        callBackResult(result, msg);
    }

    //礼品码支付
    public static void callBackPayGiftCard(Result giftCardResult,String dataResult) {
        int code = PlatformMessage.getGiftCardPayCode(giftCardResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, dataResult);
        callBackResult(result, msg);
    }


    //加急公告
    public static void callBackNoticeNode(Result noticeResult,String dataResult,String rushNoticeId) {
        int code = PlatformMessage.getNoticeNodeCode(noticeResult);
        String msg = PlatformMessage.getContentByCode(code);
        // The notice result also carries rushNoticeId next to the data, so it uses its own
        // ResultHandle builder.
        String result = ResultHandle.getNoticeResult(code, msg, dataResult,rushNoticeId);
        callBackResult(result, msg);
    }

    //获取Host
    public static void callBackHost(Result noticeResult,String host) {
        int code = PlatformMessage.getHostCode(noticeResult);
        String msg = PlatformMessage.getContentByCode(code);
        // Built locally with the same three keys as the product data JSON. On JSONException the
        // trace is printed and the object, holding whatever was put before the failure, is still
        // delivered.
        JSONObject json = new JSONObject();
        try {
            json.put("data",host);
            json.put("state_code",code);//状态值
            json.put("message",msg);//提示
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callBackResult(json.toString(), "Host");
    }

    //注销
    public static void callBackLogout(Result logoutResult) {
        int code = PlatformMessage.getLogoutCode(logoutResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, "");
        callBackResult(result, msg);
    }

    //校验用户
    public static void callbackVerifyToken(Result verifyTokenResult,String msg) {
        // Here the parameter msg is the payload passed through to the result, while msg1 is the
        // text for the status code.
        int code = PlatformMessage.getVerifyTokenCode(verifyTokenResult);
        String msg1 = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg1, msg);
        callBackResult(result, msg1);
    }

    //访问支付历史
    public static void callbackPayHistory(Result goodsResult,String msg) {
        // Pay history takes its status code from getGoodsCode rather than getPayCode.
        int code = PlatformMessage.getGoodsCode(goodsResult);
        String msg1 = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg1, msg);
        callBackResult(result, msg1);
    }

    //角色挂机变化时上报
    public static void callbackDoSetExtData(Result goodsResult,String msg,String callBackType) {
        int code = PlatformMessage.getDoSetextDataCode(goodsResult);
        String msg1 = PlatformMessage.getContentByCode(code);
        // callBackType is added to the result so the listener can tell which kind of report this
        // answers.
        String result = ResultHandle.getExDataResult(code, msg1, msg,callBackType);
        callBackResult(result, msg1);
    }

    //语音接口回调
    public static void callbackPDVoice(int status,String mssage,Result result,Bundle data) {
        // The voice result keeps the caller's mssage text and status instead of text looked up by
        // code, and it is logged under the fixed tag "PDVoice".
        int code = PlatformMessage.getPGVoicecode(result);
        String result1 = ResultHandle.getPFVoiceResult(code,mssage,status,data);
        callBackResult(result1, "PDVoice");
    }

    //权限回调
    public static void callBackRequestPermission(Result requestPermissionResult,String type,String msg) {
        int code = PlatformMessage.getRequestPermissionCode(requestPermissionResult);
        String msg1 = PlatformMessage.getContentByCode(code);
        // Both the permission type and the caller's msg go into the result, next to the code's own
        // text msg1.
        String result = ResultHandle.getpermissionResult(code, msg1, type,msg);
        callBackResult(result, msg1);
    }

    //隐私协议回调
    public static void callBackPrivacyProtocol(Result privacyProtocolResult) {
        int code = PlatformMessage.getPrivacyProtocolCode(privacyProtocolResult);
        String msg = PlatformMessage.getContentByCode(code);
        String result = ResultHandle.getCommonResult(code, msg, "");
        callBackResult(result, msg);
    }

    //论坛打开
    public static void callBackOpenBBS(Result result, String userOpenid) {
        int code = PlatformMessage.getOpenBBSCode(result);
        String msg = PlatformMessage.getContentByCode(code);
        // The user's openid is the payload of the common result.
        String callBackString = ResultHandle.getCommonResult(code, msg, userOpenid);
        callBackResult(callBackString, msg);
    }

    //发送页面到聊天
    public static void callBackSendPageToChatBBS(Result result, String pageId) {
        int code = PlatformMessage.getSendPageToChatCode(result);
        String msg = PlatformMessage.getContentByCode(code);
        // pageId is returned to the listener as the payload.
        String callBackString = ResultHandle.getCommonResult(code, msg, pageId);
        callBackResult(callBackString, msg);
    }

    //上传图片
    public static void callBackUploadImagePath(Result result, String imagePath) {
        int code = PlatformMessage.getUploadImagePathCode(result);
        String msg = PlatformMessage.getContentByCode(code);
        // The uploaded image path is echoed back as the payload.
        String callBackString = ResultHandle.getCommonResult(code, msg, imagePath);
        callBackResult(callBackString, msg);
    }

    //单文件下载
    public static void callBackSingalFileDownload(Result result, String infoText) {
        int code = PlatformMessage.getSingleFileDownloadCode(result);
        String msg = PlatformMessage.getContentByCode(code);
        // infoText from the download is passed through unchanged as the payload.
        String jsonMessage = ResultHandle.getCommonResult(code, msg, infoText);
        callBackResult(jsonMessage, msg);
    }

}
