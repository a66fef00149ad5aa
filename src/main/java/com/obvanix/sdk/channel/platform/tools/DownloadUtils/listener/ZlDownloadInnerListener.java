/*
 * Callback contract from a download worker to its controller. It covers start, waiting, pause,
 * resume, success and failure, and reports progress as a raw byte count.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;

/**
 * 下载线程向下载Service回调
 */
public interface ZlDownloadInnerListener {

    void onDownloadStart(ZlDownloadAppInfo downloadAppInfo);

    void onDownloadWaiting(ZlDownloadAppInfo downloadAppInfo);

    void onDownloadPaused(ZlDownloadAppInfo downloadAppInfo);

    boolean onDownloadResume(ZlDownloadAppInfo downloadAppInfo);

    void onDownloadSuccess(ZlDownloadAppInfo downloadAppInfo);

    void onDownloadFailed(ZlDownloadAppInfo downloadAppInfo, String errorInfo);

    void onDownloading(ZlDownloadAppInfo downloadAppInfo, int downloadedSize);
}
