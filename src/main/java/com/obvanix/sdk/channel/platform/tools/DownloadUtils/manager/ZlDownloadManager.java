/*
 * Drives app downloads for one context and listener. doInit restores a saved record from the
 * download database and reports the starting progress. doDownload makes sure the file size is
 * known, then starts the ZlDownloadService for that URL; pause, resume and install are passed on
 * to the same service. Services are created lazily, one per URL, and kept in a map; getService is
 * synchronized so the size-query thread and caller threads share one instance per URL. Running
 * doInit first lets a size saved earlier skip the network size query.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants.ZlDownloadConstants;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBDao;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInitListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.service.ZlDownloadService;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlDownloadUtil;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载管理: 每个下载地址一个 ZlDownloadService, 初始化时恢复数据库中的下载记录
 */
public class ZlDownloadManager {

    private Context mContext;
    private ZlDownloadListener mDownloadListener;
    /**
     * One service per download URL; an entry stays until doDownload discards it to query the size
     * again.
     */
    private final Map<String, ZlDownloadService> mServices = new HashMap<>();

    public ZlDownloadManager(Context context, ZlDownloadListener downloadListener) {
        this.mContext = context;
        this.mDownloadListener = downloadListener;
    }

    public void doInit(ZlDownloadAppInfo appInfo, ZlDownloadInitListener initListener) {
        // A null info or an empty URL fails at once, and initListener receives that same info,
        // which may be null.
        if (appInfo == null || TextUtils.isEmpty(appInfo.getDownload_url())) {
            initListener.onInitFail(appInfo, "download url is empty");
            return;
        }
        try {
            ZlDownloadDBDao dao = ZlDownloadDBDao.getInstance(mContext);
            // Package id and completed bytes come from the saved record. The saved size is used
            // only when the caller's info has no positive size, so a size supplied by the caller
            // wins.
            if (dao.isDownloadAppInfoExist(appInfo.getDownload_url())) {
                // 恢复上次的下载记录
                ZlDownloadAppInfo saved = dao.getDownloadAppInfoByUrl(appInfo.getDownload_url());
                appInfo.setPackage_id(saved.getPackage_id());
                appInfo.setCompleteSize(saved.getCompleteSize());
                if (appInfo.getApp_size() <= 0) {
                    appInfo.setApp_size(saved.getApp_size());
                }
                int status = saved.getDownloadStatus();
                // 上次进程退出时仍在下载的按暂停处理
                appInfo.setDownloadStatus(status == ZlDownloadConstants.DownloadState.DOWNLOADING
                        ? ZlDownloadConstants.DownloadState.PAUSE : status);
            }
            // TextUtils.isEmpty covers both null and empty. With no package id from either source,
            // the last path segment of the URL becomes the name, e.g. a URL ending in
            // files/game.apk gives game.apk.
            if (TextUtils.isEmpty(appInfo.getPackage_id())) {
                appInfo.setPackage_id(ZlDownloadUtil.getPackageName(appInfo.getDownload_url()));
            }
            // For example, 25,000,000 of 100,000,000 bytes gives percent 25.0 and progress 25.
            ZlProgressInfo progressInfo = new ZlProgressInfo();
            progressInfo.setPercent(ZlDownloadUtil.getDownloadPercent(appInfo));
            progressInfo.setProgress(ZlDownloadUtil.getDownloadProgress(appInfo));
            initListener.onInitSuccess(appInfo, progressInfo);
        } catch (Exception e) {
            initListener.onInitFail(appInfo, e.getMessage());
        }
    }

    /**
     * Looks up by URL only, so an existing service is reused even if the info passed now is a
     * different object with other fields.
     */
    private synchronized ZlDownloadService getService(ZlDownloadAppInfo appInfo) {
        ZlDownloadService service = mServices.get(appInfo.getDownload_url());
        if (service == null) {
            service = new ZlDownloadService(appInfo, mContext, mDownloadListener);
            mServices.put(appInfo.getDownload_url(), service);
        }
        return service;
    }

    /**
     * 开始下载; 更新信息里没有文件大小时先在后台向下载地址查询 (Content-Length)
     */
    public void doDownload(final ZlDownloadAppInfo appInfo) {
        // A known size goes straight to the service with no network call.
        if (appInfo.getApp_size() > 0) {
            getService(appInfo).executeDownload();
            return;
        }
        // 大小要重新查询: 丢掉按旧大小建的 Service (如上次查询失败)
        mServices.remove(appInfo.getDownload_url());
        // The HEAD request blocks, so it runs on a new thread rather than on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(appInfo.getDownload_url()).openConnection();
                    // Only the connect timeout is set; waiting for the response uses the
                    // connection's default.
                    conn.setConnectTimeout(8 * 1000);
                    conn.setRequestMethod("HEAD");
                    // getContentLength returns -1 when the server sends no length, and an
                    // exception before this line leaves the size unchanged; either way the size
                    // stays not positive.
                    appInfo.setApp_size(conn.getContentLength());
                } catch (Exception e) {
                    PlatformLog.e(e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Placed after the finally block, so the download starts even when the size query
                // failed.
                getService(appInfo).executeDownload();
            }
        }).start();
    }

    public void doPause(ZlDownloadAppInfo appInfo) {
        // Reads the map directly, so pausing a URL that has no service yet does nothing instead of
        // creating one.
        ZlDownloadService service = mServices.get(appInfo.getDownload_url());
        if (service != null) {
            service.executePause();
        }
    }

    public void doResume(ZlDownloadAppInfo appInfo) {
        // Resume and install create a service if the URL has none yet.
        getService(appInfo).executeResume();
    }

    public void doInstall(ZlDownloadAppInfo appInfo) {
        getService(appInfo).executeInstall();
    }
}
