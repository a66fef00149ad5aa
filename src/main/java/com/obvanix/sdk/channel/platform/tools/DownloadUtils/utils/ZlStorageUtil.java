/*
 * Decides where downloaded app packages are stored and whether a download may start. The
 * constructor caches the activity's StorageManager and looks up its getVolumePaths method by
 * reflection, and the private getVolumePaths invokes it to get the volume list used as a fallback.
 * getStoragePath picks a folder from the API level and mount state, and getFilePath appends the
 * package id. isEnvironmentAllow checks the network, the declared size and the free space, reports
 * each failure through the listener, and creates the storage folder only when every check passes.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants.ZlDownloadConstants;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ZlStorageUtil {

    private Activity mActivity;
    private ZlDownloadAppInfo mAppInfo;
    private ZlDownloadListener mZlDownloadListener;
    private StorageManager mStorageManager;
    /**
     * Stays null when the activity is null or the lookup throws NoSuchMethodException.
     */
    private Method mMethodGetPaths;

    public ZlStorageUtil(Activity activity,ZlDownloadAppInfo appInfo, ZlDownloadListener zlDownloadListener) {
        mActivity = activity;
        mAppInfo = appInfo;
        mZlDownloadListener = zlDownloadListener;
        if(activity != null){
            mStorageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            try {
                mMethodGetPaths = mStorageManager.getClass().getMethod("getVolumePaths");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    private String[] getVolumePaths(){
        try {
            // Reflection failures are logged and yield null, so callers must handle a null array.
            return (String[]) mMethodGetPaths.invoke(mStorageManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 判断sdcard是否存在
     *
     * @return true 存在, false 不存在
     */
    public boolean isSdPresent() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public String getStoragePath() {
        String path;
        // From API 24 the folder sits under the app's private files directory whatever the
        // external storage state; below that, mounted external storage is preferred, otherwise the
        // second entry of the volume list is used.
        if (Build.VERSION.SDK_INT >= 24) {
            path = mActivity.getFilesDir().getPath() + File.separator + ZlDownloadConstants.DEFAULT_STORAGE_FOLDER +File.separator;
        } else {
            if (isSdPresent()) {//sd卡是否存在
                path = Environment.getExternalStorageDirectory() + File.separator + ZlDownloadConstants.DEFAULT_STORAGE_FOLDER + File.separator;
            } else {//不存在则使用内置存储
                path = getVolumePaths()[1] + File.separator + ZlDownloadConstants.DEFAULT_STORAGE_FOLDER + File.separator;
            }
        }
        PlatformLog.d("getStoragePath is" + path);
        return path;
    }

    public String getFilePath(Context activity, ZlDownloadAppInfo appInfo) {
        // The package id is appended after the trailing separator, so the result names an entry
        // inside the storage folder; only appInfo is used, not the context parameter.
        String path = getStoragePath() + appInfo.getPackage_id();
        return path;
    }

    /**
     * 判断可以下载安装环境是否满足
     *
     * @return
     */
    public boolean isEnvironmentAllow() {
        // Computed up front, but the folder is created only after the space check succeeds, so
        // failure paths leave it uncreated.
        String storagePath = getStoragePath();
        // 判断网络

        if (!ZlDownloadUtil.isNetworkConnected(mActivity)) {

            // Every failure sets the same status 8 before notifying the listener, so the causes
            // differ only by their message text.
            mAppInfo.setDownloadStatus(8);
            mZlDownloadListener.onDownloadFailed(mAppInfo, "网络不可用");
            return false;
        }
        // 判断内容大小
        if (mAppInfo.getApp_size() < 0) {
            mAppInfo.setDownloadStatus(8);
            mZlDownloadListener.onDownloadFailed(mAppInfo, "App包异常");
            return false;
        }
        // 判断环境剩余空间
        if (isSdPresent()) {
            StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());

            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();

            // Free bytes are block size times available blocks, e.g. 4096 × 25,000 = 102,400,000.
            // The check fails when that is at most the package size plus the external margin, so
            // exact equality counts as too little here, while the internal-storage branch below
            // uses a strict comparison.
            if ((blockSize * blockCount) <= (mAppInfo.getApp_size() + ZlDownloadConstants.MIN_SDCARD_SIZE)) {
                mAppInfo.setDownloadStatus(8);
                mZlDownloadListener.onDownloadFailed(mAppInfo, "SD卡空间不足");

                return false;
            }
            // sdcard可用
            ZlDownloadUtil.mkdir(storagePath);
            return true;
        } else
        {
            String[] volumePaths = getVolumePaths();
            // Falls back to the data directory when reflection yields no second volume, so the
            // space check still runs.
            StatFs sf = new StatFs(volumePaths != null && volumePaths.length > 1
                    ? volumePaths[1] : Environment.getDataDirectory().getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            if ((blockSize * blockCount) < (mAppInfo.getApp_size() + ZlDownloadConstants.MIN_ROM_SIZE)) {
                mAppInfo.setDownloadStatus(8);
                mZlDownloadListener.onDownloadFailed(mAppInfo, "rom空间不足");

                return false;
            }

            // 内置存储可用
            ZlDownloadUtil.mkdir(storagePath);
            return true;
        }
    }
}
