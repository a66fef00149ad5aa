/*
 * Sets up the analytics SDK from an Activity and starts it. init stores the application context,
 * log directory name, debug flag, SDK version and callback, and reads the domain area from
 * common.properties. onCreate then runs MBILogManager.init and MBIInit.init. The context,
 * directory name, debug flag and domain area are static, so every caller of the static getters
 * sees the same values, while the callback belongs to the single instance.
 */
package com.obvanix.sdk.mbi.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SystemUtils;

public class MBIServiceManager {

    private static MBILog log = MBILog.getInstance();

    /**
     * Holds the application context rather than the Activity itself. It is null until setActivity
     * runs, and onCreate stops early while it is null.
     */
    private static Context mContext;

    private static String mLogDirName = null;

    public static boolean isDebug = false;

    //初始化完成后的回调
    private MBICallBack mMBICallBack;

    /**
     * Default area, kept unless PD_DOMAIN_AREA in common.properties gives a non-empty value.
     */
    private static String DomainArea = "tw";

    private Intent intent;

    /**
     * private constructor
     */
    private MBIServiceManager() {

    }

    /**
     * The holder class is loaded on the first getInstance call, and class initialization runs
     * once, so only one instance is ever built, even when several threads call at the same time.
     */
    private static class SingletonHolder {
        private static MBIServiceManager instance = new MBIServiceManager();
    }

    public static MBIServiceManager getInstance() {

        return SingletonHolder.instance;
    }

    /**
     * Order matters: setActivity must run before onCreate, because onCreate only logs an error and
     * returns when the context is null. A null activity makes setActivity throw before anything
     * else is set.
     */
    public void init(Activity activity, String name, boolean isDebug, String sdkVer, MBICallBack mMBICallBack) {
        setActivity(activity);
        setLogDirName(name);
        setDebug(isDebug);
        setSdkVersion(sdkVer);
        setMBICallBack(mMBICallBack);
        setDomainArea(activity);
        onCreate();
    }

    /**
     * onCreate
     */
    public void onCreate() {
        if (mContext == null) {
            log.e("mContext is null");
            return;
        }

        MBILogManager.init();
        MBIInit.init(mContext);
    }

    /**
     * onResume
     */
    @Deprecated
    public void onResume() {
        log.d("onResume is Deprecated");
    }

    /**
     * onPause
     */
    @Deprecated
    public void onPause() {
        log.d("onPause is Deprecated");
    }

    /**
     * onStop
     */
    @Deprecated
    public void onStop() {
        log.d("onStop is Deprecated");
    }

    /**
     * onDestroy
     */
    public void onDestroy() {
        // Clears only the log directory name; the context, debug flag, version and domain area
        // stay set until they are overwritten.
        setLogDirName(null);
        MBILogManager.onDestroy();
    }

    /**
     * setActivity
     *
     * @param activity
     */
    public void setActivity(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * setLogDirName
     *
     * @param name
     */
    public void setLogDirName(String name) {
        log.d("LogDirName:" + name);
        mLogDirName = name;
    }

    /**
     * getLogDirName
     *
     * @return
     */
    public static String getLogDirName() {
        return mLogDirName;
    }

    /**
     * setDebug
     *
     * @param isDebug
     */
    public void setDebug(boolean isDebug) {
        log.d("isDebug:" + isDebug);
        MBIServiceManager.isDebug = isDebug;
    }

    /**
     * setSdkVersion
     *
     * @param sdkVer
     */
    public void setSdkVersion(String sdkVer) {
        log.d("setSdkVersion:" + sdkVer);
        // Writes a static field of MBIConstant, so the version is shared by all of the SDK.
        MBIConstant.SDK_VER = sdkVer;
    }

    /**
     * getDomainArea
     *
     * @return
     */
    public static String getDomainArea() {
        return DomainArea;
    }

    /**
     * setDomainArea
     *
     * @param context
     */
    public void setDomainArea(Activity context) {
        String mDomainArea = PropertiesUtil.getString(context, "common.properties", "PD_DOMAIN_AREA");
        // A missing or empty value keeps the current area; on a first run with no entry it stays
        // "tw".
        if (mDomainArea != null && mDomainArea.length() > 0) {
            MBIServiceManager.DomainArea = mDomainArea;
        }
    }

    /**
     * setApplicationContext
     *
     * @param context
     */
    @Deprecated
    public void setApplicationContext(Context context) {
        log.d("setApplicationContext is Deprecated");
    }

    /**
     * set  isDoubleUp
     *
     * @param isDoubleUp
     */
    @Deprecated
    public void setDoubleUp(boolean isDoubleUp) {

        log.d("setDoubleUp is Deprecated");
    }

    public  void setMBICallBack(MBICallBack mMBICallBack){
        this.mMBICallBack = mMBICallBack;
    }

    public MBICallBack getMBICallBack() {
        return mMBICallBack;
    }


    public static String getDeviceId(Context context) {
        return SystemUtils.getDeviceId(context);
    }

}
