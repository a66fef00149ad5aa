/*
 * Keeps one download object for the whole process, which passes commands out and brings download
 * events back. getInstance builds it on the first call, keeping that call's Context, and creates a
 * ZlDownloadManager that gets this object as its listener. doInit, doDownload, doPause, doResume
 * and doInstall hand their app info to that manager. Events from the manager come back through the
 * listener methods, which pass them to the shared ZlCallbackManager. That manager holds the
 * listeners that registListener adds under each app's download URL.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInitListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager.ZlCallbackManager;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.manager.ZlDownloadManager;

/**
 * 下载器实现类
 *
 */
public class ZlDownloader implements ZlDownloadListener {
    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static ZlDownloader sInstance;
    private Context mContext;
    private ZlDownloadManager mDownloadManager;
    private ZlCallbackManager mCallbackManager;

    private ZlDownloader(Context context) {
        this.mContext = context;
        // Passing this as the listener sends the manager's progress, pause, success and failure
        // events back through the onDownload methods below.
        this.mDownloadManager = new ZlDownloadManager(mContext, this);
        this.mCallbackManager = ZlCallbackManager.getInstance();
    }

    /**
     * 获取下载器实例，本类为单例模式
     *
     * @param context env
     * @return
     */
    public static synchronized ZlDownloader getInstance(Context context) {
        // Only the Context from the first call is stored; contexts passed on later calls are
        // ignored.
        if (sInstance == null) {
            sInstance = new ZlDownloader(context);
        }
        return sInstance;
    }

    /**
     * 初始化下载器
     *
     * @param downloadAppInfo      app下载信息
     * @param downloadInitListener 初始化结果处理器
     */
    public void doInit(ZlDownloadAppInfo downloadAppInfo, ZlDownloadInitListener downloadInitListener) {
        if (this.mDownloadManager != null) {
            this.mDownloadManager.doInit(downloadAppInfo, downloadInitListener);
        }
    }

    /**
     * 注册下载回调
     *
     * @param downloadAppInfo
     * @param downloadListener
     */
    public void registListener(ZlDownloadAppInfo downloadAppInfo, ZlDownloadListener downloadListener) {
        if (mCallbackManager != null) {
            // Listeners are keyed by download URL, so apps with the same URL share listeners; a
            // null downloadAppInfo throws a NullPointerException here.
            mCallbackManager.addListener(downloadAppInfo.getDownload_url(), downloadListener);
        }
    }

    /**
     * 开始下载
     *
     * @param downloadAppInfo
     */
    public void doDownload(ZlDownloadAppInfo downloadAppInfo) {
        if (this.mDownloadManager != null) {
            this.mDownloadManager.doDownload(downloadAppInfo);
        }
    }

    /**
     * 暂停下载
     *
     * @param downloadAppInfo
     */
    public void doPause(ZlDownloadAppInfo downloadAppInfo) {
        if (this.mDownloadManager != null) {
            this.mDownloadManager.doPause(downloadAppInfo);
        }
    }

    /**
     * 重新下载
     *
     * @param downloadAppInfo
     */
    public void doResume(ZlDownloadAppInfo downloadAppInfo) {
        if (this.mDownloadManager != null) {
            this.mDownloadManager.doResume(downloadAppInfo);
        }
    }

    /**
     * 安装app
     *
     * @param downloadAppInfo
     */
    public void doInstall(ZlDownloadAppInfo downloadAppInfo) {
        if (this.mDownloadManager != null) {
            this.mDownloadManager.doInstall(downloadAppInfo);
        }
    }

    // ----------------------app下载相关回调方法---------------------

    @Override
    public void onDownloadWaiting(ZlDownloadAppInfo downloadAppInfo) {
        if (this.mCallbackManager != null) {
            this.mCallbackManager.onDownloadWaiting(downloadAppInfo);
        }
    }

    /**
     * Relays to the callback manager's onDownloadPause, whose name differs from this method's.
     */
    @Override
    public void onDownloadPaused(ZlDownloadAppInfo downloadAppInfo) {
        if (this.mCallbackManager != null) {
            this.mCallbackManager.onDownloadPause(downloadAppInfo);
        }
    }

    @Override
    public boolean onDownloadResume(ZlDownloadAppInfo downloadAppInfo) {
        if (this.mCallbackManager != null) {
            this.mCallbackManager.onDownloadResume(downloadAppInfo);
        }
        // Returns false whatever the callback manager does with the event.
        return false;
    }

    @Override
    public void onDownloadSuccess(ZlDownloadAppInfo downloadAppInfo) {
        if (this.mCallbackManager != null) {
            this.mCallbackManager.onDownloadSuccess(downloadAppInfo);
        }
    }

    @Override
    public void onDownloadFailed(ZlDownloadAppInfo downloadAppInfo, String errorInfo) {
        if (this.mCallbackManager != null) {
            this.mCallbackManager.onDownloadFailed(downloadAppInfo, errorInfo);
        }
    }

    @Override
    public void onDownloading(ZlDownloadAppInfo downloadAppInfo, ZlProgressInfo progressInfo) {
        if (this.mCallbackManager != null) {
            this.mCallbackManager.onDownloading(downloadAppInfo, progressInfo);
        }
    }

}
