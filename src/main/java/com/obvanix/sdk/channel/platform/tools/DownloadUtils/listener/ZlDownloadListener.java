/*
 * Callback contract for download events as the caller sees them. Unlike the inner listener it has
 * no start event, and it reports progress as a ZlProgressInfo instead of a byte count.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;

/**
 * app下载回调
 */
public interface ZlDownloadListener {

    void onDownloadWaiting(ZlDownloadAppInfo downloadAppInfo);

    void onDownloadPaused(ZlDownloadAppInfo downloadAppInfo);

    boolean onDownloadResume(ZlDownloadAppInfo downloadAppInfo);

    void onDownloadSuccess(ZlDownloadAppInfo downloadAppInfo);

    void onDownloadFailed(ZlDownloadAppInfo downloadAppInfo, String errorInfo);

    void onDownloading(ZlDownloadAppInfo downloadAppInfo, ZlProgressInfo progressInfo);
}
