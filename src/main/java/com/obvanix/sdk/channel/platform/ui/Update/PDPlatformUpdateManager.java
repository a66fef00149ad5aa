/*
 * Runs the client version check and, when the server reports an update, launches
 * PDPlatFormActivity with a bundle describing it. OnDoUpdate stores the caller's Activity and
 * callback, then requests the latest version for the app's current version name. On reply it
 * switches to the UI thread to decode and parse the JSON. The numeric update_level picks which
 * "content" code from PDSDKActiveContants goes into the bundle, and so which fragment the activity
 * shows. onSuccess is called after a handled result, a parse failure or a network error alike. The
 * single shared instance keeps the stored Activity for onExitThisApp.
 */
package com.obvanix.sdk.channel.platform.ui.Update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.SystemUtils;
import com.obvanix.sdk.channel.platform.ui.Update.Fragment.OnUpdateCallback;

import org.json.JSONObject;

public class PDPlatformUpdateManager {
    /**
     * Set by OnDoUpdate; onExitThisApp must not be called before OnDoUpdate has stored it.
     */
    private Activity mSupperActivity;
    public OnUpdateCallback onUpdateCallback;

    /**
     * Returns the one instance created by SingletonHolder.
     */
    public static PDPlatformUpdateManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setOnUpdateCallback(OnUpdateCallback onUpdateCallback) {
        this.onUpdateCallback = onUpdateCallback;

    }
    /**
     * Finishes the stored activity, then ends the whole process with System.exit(0).
     */
    public void onExitThisApp(){
        mSupperActivity.finish();
        System.exit(0);

    }

    /**
     * context must be an Activity, because it is cast and kept for runOnUiThread and
     * onExitThisApp. The callback passed here also replaces onUpdateCallback.
     */
    public void OnDoUpdate(final Context context, final OnUpdateCallback callback) {
        onUpdateCallback = callback;
        final Activity myactivity = mSupperActivity = (Activity) context;

        NetworkPlatform.getInstance()
                .requestNewClientVersion(SystemUtils.getAppVersionName(context), new OnNetworkCallBack() {
                    @Override
                    public void onHandlerResult(Object[] objects, HandleStatus handleStatus, final Object resultStr) {
                        // Parsing, startActivity and the callback all run on the activity's UI
                        // thread.
                        myactivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String string = resultStr.toString();
                                    // The raw reply is passed through DesUtil.getPdxvReceiveString
                                    // before it is parsed as JSON.
                                    string = DesUtil.getPdxvReceiveString(string);
                                    PlatformLog.i("onHandlerResult " + string);
                                    JSONObject jsonObject = new JSONObject(string);
                                    // A level below 1 means no update: no activity is started and
                                    // only onSuccess is reported.
                                    int update_level = jsonObject.getInt("update_level");
                                    //有更新
                                    if (update_level >= 1) {
                                        Intent intent = new Intent(context, PDPlatFormActivity.class);
                                        ZlDownloadAppInfo info = new ZlDownloadAppInfo();
                                        info.setDownload_url(jsonObject.getString("download_url"));
                                        info.setUpdate_level(jsonObject.getInt("update_level"));
                                        info.setApp_new_version(jsonObject.getString("app_new_version"));
                                        info.setUpdate_title(jsonObject.getString("update_title"));
                                        info.setUpdate_description(jsonObject.getString("update_description"));
                                        Bundle mBundle = new Bundle();
                                        // package_size arrives as a string. A non-numeric value,
                                        // or any missing field read above, throws; the catch then
                                        // reports onSuccess and no activity is started.
                                        mBundle.putInt("package_size", Integer.valueOf(jsonObject.getString("package_size")));
                                        mBundle.putSerializable("DownloadAppInfo", info);

                                        // Levels map onto codes in pairs: 1-2 give 1001, 3-4 give
                                        // 1002, 5-6 give 1003, 7-8 give 1004, and 9 gives 1006.
                                        // For example, level 4 stores 1002, so PDPlatFormActivity
                                        // adds PDSDKUpdateUrlFragment. A level above 9 stores no
                                        // content, which the activity reads as 0 and so shows
                                        // nothing.
                                        switch (jsonObject.getInt("update_level")) {
                                            case 1:
                                            case 2://自动升级
                                                mBundle.putInt("content", PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE);
                                                break;
                                            case 3:
                                            case 4://跳转url控制升级
                                                mBundle.putInt("content", PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE_URL);
                                                break;
                                            case 5:
                                            case 6://跳转自定义url控制弹窗升级
                                                mBundle.putInt("content", PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE_CU);
                                                break;
                                            case 7:
                                            case 8:
                                                mBundle.putInt("content", PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE_URL_CU);
                                                break;
                                            case 9://跳转HTML给游戏自定义升级
                                                mBundle.putInt("content", PDSDKActiveContants.ZL_FRAGMENT_TYPE_UPDATE_HTML);
                                                break;
                                            default:
                                                break;
                                        }
                                        intent.putExtras(mBundle);
                                        context.startActivity(intent);
                                    }
                                    callback.onSuccess();
                                } catch (Exception e) {
                                    callback.onSuccess();
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                    @Override
                    public void onHandlerError(Object[] objects, HandleStatus handleStatus, Object o, HandleError handleError) {
                        PlatformLog.e("onHandlerError");
                        callback.onSuccess();
                    }

                    @Override
                    public void onHandlerFinish(Object[] objects, HandleStatus handleStatus) {

                    }
                });

    }

    /**
     * Holder idiom: the JVM initializes this nested class, and with it the instance, once, on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        private static PDPlatformUpdateManager instance = new PDPlatformUpdateManager();
    }


}
