/*
 * Shared settings for the download component: the default storage folder, state codes, a handler
 * message code, reserved space limits, the suffix for unfinished files and a thread limit.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants;

/**
 * 下载组件通用常量.
 */
public class ZlDownloadConstants {
    /**
     * 缺省下载存储文件夹.
     */
    public static String DEFAULT_STORAGE_FOLDER = "PDDownloads";
    /**
     * 下载状态.
     */
    public static class DownloadState {
        /**
         * Codes 0 to 9 are the values held in ZlDownloadAppInfo.downloadStatus and in the
         * download_tab status column.
         */
        public static final int NOTSTART = 0; // 未开始下载
        public static final int WAITING = 1; // 等待下载
        public static final int DOWNLOADING = 2; // 下载中
        public static final int PAUSE = 3; // 暂停下载
        public static final int RESUME = 4;// 重新下载
        public static final int FINISHED = 5; // 下载完成
        public static final int INSTALLED = 6; // 已安装，完成
        public static final int UPDATABLE = 7; // 可更新
        public static final int FAILED = 8; // 下载失败
        public static final int UNINSTALLED = 9;// 卸载完成或未安装
    }
    /**
     * handler消息通知状态
     */
    public static class DownloadHandlerMsg {
        /**
         * Handler message code for a progress bar update.
         */
        public static final int NOTIFY_PROGRESSBAR_INCREASE = 1;
    }
    /**
     * 保留的最小ROM存储空间.
     */
    public static int MIN_ROM_SIZE = 1 * 1024 * 1024;
    /**
     * 保留的最小sdcard存储空间.
     */
    public static int MIN_SDCARD_SIZE = MIN_ROM_SIZE;
    /**
     * 未完成文件后缀
     */
    public static String UNFINISHED_SUFFIX = ".temp";
    /**
     * 最大下载线程数.
     */
    public static int MAX_DOWNLOADING_THREAD = 2;
}
