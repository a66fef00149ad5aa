/*
 * Static entry points for a push feature, built on Firebase Cloud Messaging and PDPushWithFCM.
 * Most lifecycle hooks are empty. PDPushInit runs once per process; it starts an asynchronous
 * token request and then initializes PDPushWithFCM. The token arrives later in a callback that
 * writes the shared static field mFcmPushToken, which PDPushGetPushToken reads. Local
 * notifications are added and cleared through PDPushWithFCM, and PDPushLogin sets up its push
 * server.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.third.push.utils.PushLog;

public class PushAccessImpl {
    /**
     * Prefixed FCM token from the last successful request, written from the completion callback;
     * it stays empty until a request succeeds.
     */
    private static String mFcmPushToken = "";

    public static void PDPushActivityResult(Activity activity, int requestCode,
                                            int resultCode, Intent data) {
    }

    public static void PDPushDestroy(Activity activity) {
    }

    public static void PDPushExit(Activity activity) {
    }

    public static void PDPushLogout(Activity activity) {
    }

    public static void PDPushPause(Activity activity) {
    }

    public static void PDPushRestart(Activity activity) {
    }

    public static void PDPushResume(Activity activity) {
    }

    public static void PDPushStop(Activity activity) {
    }


    /**
     * Set only after PDPushInit finishes, so later calls log and return without requesting the
     * token or initializing again.
     */
    private static boolean isPsuhInited;

    public static void PDPushInit(Context context, int isDebug) {

        if (isPsuhInited) {
            PlatformLog.d("fcm 推送已经初始化,不用再初始化了");
            return;
        }
        // The token request is asynchronous, so PDPushWithFCM.init runs before any token has
        // arrived.
        getFirebaseToken();
        PushLog.e("init local service start!");
        PDPushWithFCM.init(context);
        isPsuhInited = true;
    }

    public static void PDPushGameStarted(Activity activity, ChannelGameInfo arg1) {
        PlatformLog.d("PDPushGameStarted 获取推送token start");
        getFirebaseToken();
        PlatformLog.d("PDPushGameStarted 获取推送token end");
    }

    public static void PDPushAddLocalNotification(Activity activity, Bundle data) {

        // The Bundle values are passed as strings under the keys Title, Content, Date, Hour and
        // Min. Any exception, such as a null Bundle, is swallowed, and no notification is added.
        try {
            PDPushWithFCM.doAddLocalPush(activity,
                    data.getString("Title"),
                    data.getString("Content"),
                    data.getString("Date"),
                    data.getString("Hour"),
                    data.getString("Min"));
        }catch (Exception e){
        }
    }

    public static void PDPushClearLocalNotifications(Activity activity) {
        PDPushWithFCM.cancelAllAlarmTimer(activity);

    }

    /**
     * Returns "" and starts a new request while no token is stored, so callers must ask again
     * later. For example, a first call returns "", and a call made after the callback succeeds
     * returns "#GPDP#" followed by the token.
     */
    public static String PDPushGetPushToken(Activity activity) {
        if (TextUtils.isEmpty(mFcmPushToken)) {
            getFirebaseToken();
            return "";
        }
        return mFcmPushToken;
    }

    /**
     * Each call starts a fresh request. On failure or exception the stored token keeps its
     * previous value.
     */
    public static void getFirebaseToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {

                try {
                    PlatformLog.d("fcm onComplete!");
                    if (!task.isSuccessful()) {
                        PlatformLog.e("getFirebaseToken fcm is not isSuccessful");
                        return;
                    }
                    PlatformLog.e("fcm 获取token成功!");
                    // Get new FCM registration token
                    String token = task.getResult();
                    PlatformLog.e("fcm token ：" + token);
                    // The fixed prefix is stored with the token, and callers receive it too.
                    mFcmPushToken = "#GPDP#" + token;
                    PlatformLog.e("fcm token(pd_pushserver) ：" + mFcmPushToken);
                } catch (Exception e) {
                    PlatformLog.e("fcm token is null");
                }
            }
        });
    }


    public static void PDPushLogin(Activity activity, boolean isMix) {
        PlatformLog.d("initPDPushServerOnlogin ->start");
        PDPushWithFCM.initPushServer(activity);
        PlatformLog.d("initPDPushServerOnlogin->finish");
    }


}
