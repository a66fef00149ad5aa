/*
 * Keeps one shared PDFloatWindow and the Activity it was built with in static fields. The first
 * init, show or hide call creates them, and later calls reuse that instance whatever activity they
 * pass. The bubble methods only log and return unless both fields are set. CheckPopWinows sends
 * app, device, channel and game-user fields to the server and turns the first entry of the JSON
 * array reply into a bubble.
 */
package com.obvanix.pd.UI.FloatWindows;

import android.app.Activity;
import android.text.TextUtils;

import com.obvanix.pd.PDManager;
import com.obvanix.pd.config.PDGanmeInfo;
import com.obvanix.pd.httpResquest.PDUserCenterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PDFloatWindowsManger {

    /**
     * Set together with myPDFloatWindows only when the window is first created, so it stays the
     * first activity passed; the bubble methods and CheckPopWinows return early while it is null.
     */
    private static Activity mActivity;
    private static PDFloatWindow myPDFloatWindows;

    /**
     * @功能: 初始化悬浮窗 辅助登陆后一些操作
     * @参数:
     * @结果:
     */
    public static void initFloatWindow(Activity activity) {
        // Only the first call creates the window; a later call with another activity keeps the
        // existing window and activity.
        if (myPDFloatWindows == null) {
            myPDFloatWindows = new PDFloatWindow(activity);
            mActivity = activity;
        }
    }

    /**
     * 展示悬浮窗
     *
     * @param activity
     */
    public static void showFloatWindow(Activity activity, int gravity) {
        try {
            if (activity == null) {
                PDLog.e("showFloatWindow activity is null,please check");
                return;
            }
            // gravity reaches the constructor only when this call creates the window; if a window
            // already exists the value is ignored.
            if (myPDFloatWindows == null) {
                myPDFloatWindows = new PDFloatWindow(activity, gravity);
                mActivity = activity;
            }
            // The activity given here is passed on even when the window was created with a
            // different one.
            myPDFloatWindows.showFloatWindows(activity);
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller gets no failure signal.
            e.printStackTrace();
            PDLog.e(e);
        }
    }

    /**
     * 展示悬浮窗
     *
     * @param activity
     */
    public static void showFloatWindow(Activity activity) {
        try {
            if (activity == null) {
                PDLog.e("showFloatWindow activity is null,please check");
                return;
            }
            if (myPDFloatWindows == null) {
                myPDFloatWindows = new PDFloatWindow(activity);
                mActivity = activity;
            }
            myPDFloatWindows.showFloatWindows(activity);
        } catch (Exception e) {
            e.printStackTrace();
            PDLog.e(e);
        }
    }

    /**
     * @功能: 关闭悬浮窗
     * @参数:
     * @结果:
     */
    public static void hideFloatWindow(Activity activity) {
        try {
            // Hiding before any show still creates the window and stores the activity, so it also
            // initialises the shared state.
            if (myPDFloatWindows == null) {
                myPDFloatWindows = new PDFloatWindow(activity);
                mActivity = activity;
            }
            myPDFloatWindows.hideFloatWindow(activity);
        } catch (Exception e) {
            e.printStackTrace();
            PDLog.e(e);
        }
    }

    /**
     * @功能: 展示公告冒泡
     * @参数:
     * @结果:
     */
    public static void callPopWinows(final String Msg, final Boolean isForceShow) {
        if (mActivity == null || myPDFloatWindows == null) {
            PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
            return;
        }

        // A null or empty message shows only the tip point, so isForceShow is ignored; for example
        // callPopWinows("", true) just calls callTipsPoint.
        if (TextUtils.isEmpty(Msg)) {
            myPDFloatWindows.callTipsPoint();
        } else {
            myPDFloatWindows.callPopWinows(Msg, isForceShow);
        }
    }


    /**
     * @功能: 隐藏气泡
     * @参数:
     * @结果:
     */
    public static void hideTipsPoint() {
        if (mActivity == null || myPDFloatWindows == null) {
            PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
            return;
        }
        myPDFloatWindows.hideTipsPoint();
    }

    /**
     * @功能: 展示气泡
     * @参数:
     * @结果:
     */
    public static void callTipsPoint() {
        if (mActivity == null || myPDFloatWindows == null) {
            PDLog.e("悬浮窗依赖的activity 未初始化,不展现气泡");
            return;
        }
        myPDFloatWindows.callTipsPoint();
    }

    /**
     * 去查询服务器
     */
    public static void CheckPopWinows() {
        Map<String, Object> map = new HashMap<String, Object>();

        PDGanmeInfo gameInfo = PDManager.getInstance().getPdGameInfo();

        map.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        // The appkey is put before this check, but the map is dropped on return, so no request is
        // sent until init, show or hide has stored an activity.
        if (PDFloatWindowsManger.mActivity == null) {
            PDLog.e("CheckPopWinows mactivity is null ,please check !");
            return;
        }
        map.put("deviceid", SystemUtils.getDeviceId(PDFloatWindowsManger.mActivity));

        map.put("channelid", PDManager.getInstance().getPdInfo().getChannelId());


        // User id, token and server id come from PDManager's current game info at the moment of
        // the call.
        map.put("userid", gameInfo.getGameUid());
        map.put("token", gameInfo.getToken());
        map.put("serverid", gameInfo.getServerId());

        PDUserCenterRequest.PDCheckUserPopMsg(PDFloatWindowsManger.mActivity, map, new PDHttpBase.OnRequestListener<String>() {

            @Override
            public void onSuccess(int statusCode, String content) {
                HandJsonRes(content);
            }

            @Override
            public void onStart() {
            }

            // Start and failure callbacks are empty, so a failed request shows nothing and logs
            // nothing here.
            @Override
            public void onFailed(int statusCode, String strErrorMsg, Object content) {
            }
        });
    }

    /**
     * For example, the reply [{"message":"hi","isforceshow":true}] leads to callPopWinows("hi",
     * true), and any later array entries are ignored.
     */
    private static void HandJsonRes(String content) {
        try {
            JSONArray array = new JSONArray(content);
            if (array.length() > 0) {
                JSONObject object = array.getJSONObject(0);
                // This goes through the public method, so the bubble is still dropped if the
                // window fields are not set.
                callPopWinows(object.getString("message"), object.getBoolean("isforceshow"));
            } else {
                PDLog.d("用户查询礼包接口数据为空,不展示");
            }
        } catch (Exception e) {
            // Non-array content, or a missing message or isforceshow key, throws a JSONException
            // that is only printed.
            e.printStackTrace();
        }

    }

}
