/*
 * Plain record of one download thread's share of a file: its id, byte range, bytes finished and
 * source URL, all set at construction and read through getters.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean;

/**
 * 单个下载线程负责的区间及进度
 */
public class ZlDownloadThreadInfo {

    private int threadId;
    /**
     * Positions and sizes are int, so offsets beyond Integer.MAX_VALUE (about 2 GB) cannot be
     * held.
     */
    private int startPos;
    private int endPos;
    private int compeleteSize;
    private String url;

    public ZlDownloadThreadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
        this.threadId = threadId;
        this.startPos = startPos;
        this.endPos = endPos;
        this.compeleteSize = compeleteSize;
        this.url = url;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getStartPos() {
        return startPos;
    }

    public int getEndPos() {
        return endPos;
    }

    public int getCompeleteSize() {
        return compeleteSize;
    }

    public String getUrl() {
        return url;
    }
}
