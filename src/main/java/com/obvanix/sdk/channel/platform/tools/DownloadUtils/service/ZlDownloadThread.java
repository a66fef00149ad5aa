/*
 * Downloads one byte range of a file over HTTP into a shared local file, resuming from the
 * progress saved for this thread. The constructor copies the range, saved progress and URL from a
 * thread-info record. run then requests the remaining bytes with a Range header, writes them at
 * the matching file offset, and reports start, progress, pause, failure or success to the inner
 * listener. Another thread can set state 3 through the synchronized setter to stop the read loop
 * between reads. After run's try or catch, the finally block writes the progress back through the
 * DAO so a later thread can resume.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.service;

import android.content.Context;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadThreadInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants.ZlDownloadConstants;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBDao;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInnerListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description: 下载线程
 */


public class ZlDownloadThread extends Thread {
    private File localfile;
    private static final int BUFFER_SIZE = 4096;
    private ZlDownloadInnerListener mInnerListener;
    private int startPos;//开始位置
    private int endPos;//结束位置
    /**
     * Bytes of this range already written, counted from startPos; it is both the resume offset and
     * the value saved to the database.
     */
    private int compeleteSize;//完成度
    private String path;//下载路径
    private int mThreadId;//线程id
    private int mDownloadState = 0;// 0，1数据库中没有，默认为0 2下载中 3暂停 4，恢复 5完成
    private Context mContext;
    private ZlDownloadDBDao mDao;
    private boolean mIsComepleted = false;
    private ZlDownloadAppInfo mAppInfo;
    ZlLogger mZlLogger = new ZlLogger("ZlDownloadThread");
    /**
     * Set once the response code is accepted; it decides whether a later exception is reported as
     * a pause or as a failure.
     */
    private boolean isThreadDownloaded = false;//线程是否已经连接成功，默认false


    public ZlDownloadThread(Context context, ZlDownloadThreadInfo info, ZlDownloadAppInfo appInfo, File file, ZlDownloadDBDao dbDao, ZlDownloadInnerListener downloadListener) {
        this.path = info.getUrl();
        this.mContext = context;
        this.localfile = file;
        this.mInnerListener = downloadListener;
        this.mThreadId = info.getThreadId();
        this.startPos = info.getStartPos();
        this.endPos = info.getEndPos();
        this.compeleteSize = info.getCompeleteSize();
        this.mDao = dbDao;
        this.mAppInfo = appInfo;

    }

    /**
     * @return 当前线程是否完成
     */
    public boolean isIsComepleted() {
        return mIsComepleted;
    }


    /**
     * @param downloadState 当前线程的下载状态
     */
    public synchronized void setDownloadState(int downloadState) {
        this.mDownloadState = downloadState;
    }

    /**
     * 获取当前线程的下载状态
     *
     * @return 当前线程的下载状态
     */
    public synchronized int getDownloadState() {
        return mDownloadState;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        RandomAccessFile randomAccessFile = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(8 * 1000);
            conn.setRequestMethod("GET");
            // Requests only the bytes still missing, e.g. startPos 0, compeleteSize 200 and endPos
            // 999 give "bytes=200-999".
            conn.setRequestProperty("Range", "bytes=" + (startPos + compeleteSize) + "-" + endPos);
            int response = conn.getResponseCode();
            // Partial content is required, except that a plain 200 is accepted when reading from
            // offset zero, where a full body starts at the right byte; any other code raises an
            // IOException handled in the catch below.
            if (response != HttpURLConnection.HTTP_PARTIAL
                    && !(response == HttpURLConnection.HTTP_OK && startPos + compeleteSize == 0)) {
                throw new IOException("unexpected response code: " + response);
            }
            isThreadDownloaded = true;
            System.out.println("responseCode:" + response);
            bis = new BufferedInputStream(conn.getInputStream());
            // The "rwd" mode makes each write of file content reach the storage device before it
            // returns.
            randomAccessFile = new RandomAccessFile(localfile, "rwd");
            //定义文件的开始数据
            randomAccessFile.seek(startPos + compeleteSize);
            //缓冲区
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            if (compeleteSize == 0 && mInnerListener != null) {
                if (mInnerListener != null) {
                    mZlLogger.infoLog("线程: " + mThreadId + " #下载开始#");
                    mInnerListener.onDownloadStart(mAppInfo);
                }
            }
            // Runs until the absolute position reaches endPos; the pause state is checked before
            // each read, so a pause takes effect after at most one 4096-byte buffer.
            while (startPos + compeleteSize < endPos) {
                //暂停下载，关闭输入流和随机访问文件
                if (this.getDownloadState() == 3) {
                    bis.close();
                    randomAccessFile.close();
                    mZlLogger.infoLog("线程: " + mThreadId + " #下载暂停#");
                    if (mInnerListener != null) {
                        mInnerListener.onDownloadPaused(mAppInfo);
                    }
                    return;
                }
                length = bis.read(buffer, 0, BUFFER_SIZE);
                // A stream that ends early is treated as an error, so the progress so far is saved
                // in finally and, since the connection was accepted, a pause is reported.
                if (length == -1) {
                    throw new IOException("stream ended before chunk end");
                }
                randomAccessFile.write(buffer, 0, length);
                compeleteSize += length;
                if (mInnerListener != null) {
                    //回调当前的下载进度
                    mInnerListener.onDownloading(mAppInfo, compeleteSize);
                }
            }
            if (mInnerListener != null) {
                mIsComepleted = true;
                mZlLogger.debugLog("线程：" + mThreadId + "#下载成功！#");

                // The success callback fires only after renameFile, which strips the unfinished
                // suffix and deletes the stored thread records for this URL.
                if (renameFile()){
                    mInnerListener.onDownloadSuccess(mAppInfo);
                }

            }

        } catch (Exception e) {
            if (mInnerListener != null) {
                // Errors after the response was accepted are reported as pauses so the download
                // can be resumed; errors before that, such as a bad URL or response code, are
                // reported as failures with the exception message.
                if (isThreadDownloaded) {
                    mZlLogger.errorLog("线程：" + mThreadId + " #下载暂停#，原因：" + e.getMessage());
                    mInnerListener.onDownloadPaused(mAppInfo);
                } else {
                    mZlLogger.errorLog("线程：" + mThreadId + " #下载失败#，原因：" + e.getMessage());
                    mInnerListener.onDownloadFailed(mAppInfo, e.getMessage());
                }
                mIsComepleted = false;
            }
            e.printStackTrace();
        } finally {
            try {
                // Saves compeleteSize under this thread id and URL on the way out of run,
                // including pause and error, so the next run resumes at startPos + compeleteSize.
                mDao.updateDownloadThreadInfo(mThreadId, compeleteSize, path);
                if (bis != null) {
                    bis.close();
                }
                if (randomAccessFile != null) {
                    randomAccessFile.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 下载完成以后，去掉文件名称的未完成后缀
     *
     * @return 始终返回true
     */
    private boolean renameFile() {
        String filename = localfile.getAbsolutePath();
        // A path without the unfinished suffix is neither renamed nor removed from the database.
        if (filename.endsWith(ZlDownloadConstants.UNFINISHED_SUFFIX)) {
            filename = filename.substring(0, filename.length() - ZlDownloadConstants.UNFINISHED_SUFFIX.length());
            File newFile = new File(filename);
            localfile.renameTo(newFile);
            mZlLogger.debugLog("下载完成，把xx.temp文件重命名去掉后缀");
            //删除下载信息
            mDao.delDownloadThreadInfoByUrl(path);
        }
        return true;
    }

}
