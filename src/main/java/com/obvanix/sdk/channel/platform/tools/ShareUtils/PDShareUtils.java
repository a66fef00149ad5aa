/*
 * Routes a game's share request, given as a JSON string, to one of three handlers: a third-party
 * plugin manager when sharePlatform is 11, the Android system share chooser when the channel's
 * shareIntent_flag is "1", or a doShare method on the channel implementation reached by reflection
 * otherwise. One eager instance holds static state set by init (the channel object, the enabled
 * switch and the intent flag), so init must run before doShare for the config values to apply.
 * Results reach PlatformCallbackHandle.callBackShare either directly from the intent path or
 * through the PDShareCallBack methods.
 */
package com.obvanix.sdk.channel.platform.tools.ShareUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.impl.platformPlugin.PDThirdPluginManager;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.tools.ClassUtils;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.utils.config.PDShareInfo;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces.PDShareCallBack;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.interfaces.ShareInterfaces;
import com.obvanix.sdk.channel.platform.tools.ShareUtils.tools.PlatformShareProvider;

import java.io.File;

import org.json.JSONObject;

public class PDShareUtils implements ShareInterfaces, PDShareCallBack {

    /**
     * Class name used by doShare to look up and invoke the channel's own doShare(Activity, String)
     * on mChannelAccessible.
     */
    public static String GAME_ACCESS_IMP_PKG_NAME = "com.obvanix.sdk.platform.impl.ChannelAccessImpl";
    /**
     * The "1" default only holds until init, which overwrites it with the channel param or "0"
     * when that param is empty.
     */
    private static String mShareIntent_flag = "1";// 分享类型 ， 1 ：通用分享，0：渠道分享

    private static ChannelAccessible mChannelAccessible;
    private static boolean isNeedShare = true; // 是否启用分享功能，false 时直接回调分享取消

    private static final PDShareUtils ourInstance = new PDShareUtils();

    /**
     * Only ever set to this instance, so the disabled path in doShare reports cancel through this
     * class's own onCancel.
     */
    private static PDShareCallBack mPdShareCallback = null;

    public static PDShareUtils getInstance() {
        return ourInstance;
    }

    private PDShareUtils() {
    }

    @Override
    public void init(Activity activity, PlatformConfig config, ChannelAccessible channelAccessible) {
        PlatformLog.d("PDShareUtils init->start");
        mChannelAccessible = channelAccessible;
        // Only the exact string "1" enables sharing; any other value disables it until init runs
        // again.
        if (config.getShareFlag().equals("1")) {
            PlatformLog.d("doShare need do ,check channel imp");
            isNeedShare = true;
        } else {
            PlatformLog.d("分享功能已经禁用!");
            isNeedShare = false;
        }

        mShareIntent_flag = PlatformConfig.getChannelParam("shareIntent_flag");
        if (TextUtils.isEmpty(mShareIntent_flag)) {
            mShareIntent_flag = "0";
        }

        // Keeps the first assignment, so repeated init calls do not replace an existing callback.
        if (mPdShareCallback == null) {
            mPdShareCallback = this;
        }
    }

    @Override
    public void doShare(Activity activity, String json) {
        if (isNeedShare) {
            // mShareIntent_flag 为0 走的是渠道分享，为1 使用系统分享

            //sharePlatform 为 11 时交给第三方插件分享
            try {
                // Parsed here only to read sharePlatform; a missing or non-integer key lands in
                // the catch, which logs and returns without any share result callback.
                JSONObject jsonObject = new JSONObject(json);
                int sharePlatform = jsonObject.getInt("sharePlatform");
                // For example {"sharePlatform":11,...} goes to the plugin manager regardless of
                // mShareIntent_flag; {"sharePlatform":3,...} with flag "0" goes to the channel's
                // reflective doShare.
                if (sharePlatform == 11) {
                    PDThirdPluginManager.getInstance().onShare(activity, json);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                PlatformLog.e("解析分享json失败,分享失败");
                return;
            }
            //其他平台按通用分享或渠道分享处理
            if (mShareIntent_flag.equals("1")) {
                PlatformLog.e("使用通用shareintent进行分享");
                doShareIntent(activity, json);
            } else {
                PlatformLog.d("doShare need do ,check channel imp");
                // If the lookup fails, only a log line is written and no share result is reported.
                if (ClassUtils.findMethod(GAME_ACCESS_IMP_PKG_NAME, "doShare", new Object[]{activity, json},
                        Activity.class, String.class)) {
                    ClassUtils.invokeMethodOnExistObject(mChannelAccessible, GAME_ACCESS_IMP_PKG_NAME, "doShare", new Object[]{activity, json},
                            Activity.class, String.class);
                } else {
                    PlatformLog.d("没有渠道分享实现");
                }
            }
        } else {
            PlatformLog.d("分享功能已经禁用!");
            // Ensures a cancel is still reported when doShare is called before init.
            if (mPdShareCallback == null) {
                mPdShareCallback = this;
            }
            if (mPdShareCallback != null) {
                // Platform -1 is passed, and onCancel maps it to Result.CANCEL.
                mPdShareCallback.onCancel(-1, "分享取消");
                PlatformLog.d("doShare() don't need share 分享取消");
            }
        }
    }

    private void doShareIntent(Activity activity, String json){
        PlatformLog.d("开始执行doShareIntent分享");
        PDShareInfo pdShareInfo = new PDShareInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each getString/getInt throws on a missing key, so all six keys must be present even
            // for a text share; a failure reports Result.FAILED.
            pdShareInfo.setText(jsonObject.getString("Text"));
            pdShareInfo.setTitle(jsonObject.getString("Title"));
            pdShareInfo.setUrl(jsonObject.getString("Url"));
            pdShareInfo.setImagePath(jsonObject.getString("ImagePath"));
            pdShareInfo.setShareType(jsonObject.getInt("shareType"));
            pdShareInfo.setSharePlatform(jsonObject.getInt("sharePlatform"));
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            if (pdShareInfo.getShareType() == 1) {
                PlatformLog.d("分享类型为文字分享");
                sendIntent.putExtra(Intent.EXTRA_TEXT, pdShareInfo.getText());
                sendIntent.setType("text/plain");
                // Success is reported as soon as the chooser opens, not after the user picks a
                // target or completes the share.
                activity.startActivity(Intent.createChooser(sendIntent, "Share to"));
                PlatformCallbackHandle.callBackShare(Result.SUCCESS);
            }else if (pdShareInfo.getShareType() == 2){
                PlatformLog.d("分享类型为图片分享");
                shareImage(activity,pdShareInfo.getImagePath());
            }else {
                PlatformLog.d("不支持的doShareIntent分享类型");
            }
        } catch (Exception e) {
            e.printStackTrace();
            PlatformLog.e("解析分享json失败,分享失败");
            PlatformCallbackHandle.callBackShare(Result.FAILED);
            return;
        }
    }

    private void shareImage(Activity activity,String iamgeUrl) {
        createInstagramIntent(activity,"image/*", iamgeUrl);
    }

    private void createInstagramIntent(Activity activity,String type, String mediaPath) {
        //Create the new Intent using the 'Send' action.
        Intent share = new Intent(Intent.ACTION_SEND);
        //Set the MIME type
        share.setType(type);
        //Create the URI from the media
        File media = new File(mediaPath);
        Uri uri;
        // From API 24 a content URI from the provider is needed, with read permission granted to
        // the receiver; earlier versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the host package name plus ".PlatformShareProvider" and must match
            // the provider declared for the app.
            uri = PlatformShareProvider.getUriForFile(activity, activity.getPackageName() + ".PlatformShareProvider", media);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }else {
            uri = Uri.fromFile(media);
        }
        //Add the URI to the Intent.
        share.putExtra(Intent.EXTRA_STREAM, uri);
        //Start the chooser.
        activity.startActivity(Intent.createChooser(share, "Share to"));
        // As with text sharing, SUCCESS is sent right after the chooser starts.
        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (isNeedShare) {
            if (mShareIntent_flag.equals("1")){

            }
        }
    }

    /**
     * Maps the platform's completion to Result.SUCCESS; platform and data are not used.
     */
    @Override
    public void onComplete(int platform, String data) {
        PlatformCallbackHandle.callBackShare(Result.SUCCESS);
    }

    @Override
    public void onCancel(int platform, String data) {
        // Also reached from doShare when sharing is disabled.
        PlatformCallbackHandle.callBackShare(Result.CANCEL);
    }

    @Override
    public void onError(int platform, String data) {
        // Errors from any platform are reported as Result.FAILED, ignoring the data message.
        PlatformCallbackHandle.callBackShare(Result.FAILED);
    }
}
