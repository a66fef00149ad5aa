/*
 * Carries download progress both as a one-decimal percentage and as an integer from 0 to 100;
 * ZlDownloadManager fills both from ZlDownloadUtil.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean;

/**
 * 下载进度
 */
public class ZlProgressInfo {

    /** 百分比, 保留一位小数 */
    private float percent;
    /** 进度 0-100 */
    private int progress;

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
