/*
 * Receives the outcome of ZlDownloadManager.doInit: either the app info, with any saved record
 * applied, and its starting progress, or a failure message.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;

/**
 * 下载器初始化结果回调
 */
public interface ZlDownloadInitListener {

    void onInitSuccess(ZlDownloadAppInfo downloadAppInfo, ZlProgressInfo progressInfo);

    /**
     * downloadAppInfo is null here when doInit was given null.
     */
    void onInitFail(ZlDownloadAppInfo downloadAppInfo, String errorInfo);
}
