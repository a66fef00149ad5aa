/*
 * Downloads one app file in byte ranges on several threads into a temporary file, and reports each
 * stage to an outer listener. executeDownload checks the environment, then checkIsDownloaded
 * either splits the file size into per-thread ranges and saves them to the database, or reloads
 * saved ranges and the completed size to resume. One ZlDownloadThread is started per range; all of
 * them share the temp file and call back into this object through ZlDownloadInnerListener. Each
 * callback sets a numeric status on the app info, forwards to the outer listener and, for most
 * stages, persists mAppInfo. Status codes used are 0 reset, 1 waiting, 2 downloading, 3 paused, 4
 * resumed, 5 complete and 8 failed.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadThreadInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlProgressInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants.ZlDownloadConstants;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.db.ZlDownloadDBDao;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadInnerListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.listener.ZlDownloadListener;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlDownloadUtil;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlLogger;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * @Description: 下载Service类
 */


public class ZlDownloadService implements ZlDownloadInnerListener {
    ZlLogger mZlLogger = new ZlLogger("ZlDownloadService");
    private ZlDownloadAppInfo mAppInfo;//所要下载的应用
    /**
     * Per-thread byte-range records, built or loaded in checkIsDownloaded. They stay null until
     * then, and executeDownload starts no threads while they are null.
     */
    private List<ZlDownloadThreadInfo> infos;
    /**
     * Set this before executeDownload. It must be positive, because checkIsDownloaded divides the
     * file size by it; the default of 1 puts the whole file in one range.
     */
    private int threadCount = 1;//线程数
    /**
     * Loaded from the database on resume and set back to 0 on success.
     */
    private int mCompeleteSize = 0;//当前已经下载的大小
    private List<ZlDownloadThread> mThreadList;//下载线程集合
    private String download_url;//下载应用地址
    private int fileSize;//下载的文件大小
    private Context mContext;
    private ZlDownloadListener mZlDownloadListener;
    private ZlDownloadDBDao mDao;
    private ZlProgressInfo mZlProgressInfo;
    private boolean isTimerScheduled = false;//定时器是否在执行，默认false
    private File mFile;
    private String mFilePath;
    private String mFullStoragePath;
    private Timer mTimer;
    private ZlStorageUtil mZlStorageUtil;
    private static final String TAG = "ZlDownloadService";


    /*下载Service类构造方法
     * zlDownloadAppInfo:所要下载的应用信息
     * context:文件上下文
     * zlDownloadListener:外部关于app文件下载的回调监听*/
    public ZlDownloadService(ZlDownloadAppInfo zlDownloadAppInfo, Context context, ZlDownloadListener zlDownloadListener) {
        this.mAppInfo = zlDownloadAppInfo;
        this.download_url = zlDownloadAppInfo.getDownload_url();
        this.mContext = context;
        this.mZlDownloadListener = zlDownloadListener;
        mDao = ZlDownloadDBDao.getInstance(context);
        this.fileSize = zlDownloadAppInfo.getApp_size();
        mZlProgressInfo = new ZlProgressInfo();
        mThreadList = new ArrayList<>();
        // The context is cast to Activity here, so callers must pass an Activity or construction
        // throws ClassCastException.
        mZlStorageUtil = new ZlStorageUtil((Activity) context, zlDownloadAppInfo, zlDownloadListener);
    }

    /**
     * 设置线程下载数量
     *
     * @param threadCount 线程下载数量
     */
    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    /**
     * 获取app的文件的当前的下载状态
     *
     * @return 文件当前的下载状态
     */
    public int getDownloadState() {
        return this.mAppInfo.getDownloadStatus();
    }

    /**
     * 判断文件是否已经下载，先判断是否存在xx.temp文件，存在说明下载未完成;如果文件已存在
     * 则删除原始文件重新下载；如果不存在xx.temp文件，说明未下载，直接开始下载，如果存在xx.temp文件
     * 判断数据库中是否存在上次下载的记录，存在说明上次下载暂停或异常退出，继续之前下载；不存在
     * 说明上次未下载完却异常终止，还未记录下载结果，则直接开始下载
     */
    private void checkIsDownloaded() {
        String filename = mZlStorageUtil.getFilePath(mContext, mAppInfo);
        File file = new File(filename);
        //如果文件已存在 则删除原始文件
        if (file.exists()) {
            mZlLogger.debugLog("文件已经下载完成，重新下载，先删除已有文件！");
            file.delete();
        }
        //判断该应用是否之前已经下载过
        File unfinish_filename = new File(filename + ZlDownloadConstants.UNFINISHED_SUFFIX);
        if (!unfinish_filename.exists()) {
            //没下载过，直接开始下载
            mZlLogger.debugLog("该应用未下载过，创建数据库，保存下载记录");
            // Integer division; the remainder goes to the last range. Example: fileSize 1000 with
            // 3 threads gives block 333 and ranges 0-332, 333-665 and 666-999.
            int block = fileSize / this.threadCount;
            infos = new ArrayList<>();
            for (int i = 0; i < threadCount - 1; i++) {
                // Range ends are inclusive, so each range ends one byte before the next one
                // starts; the downloaded count starts at 0.
                ZlDownloadThreadInfo info = new ZlDownloadThreadInfo(i, i * block, (i + 1) * block - 1, 0, download_url);
                infos.add(info);
            }
            // The last range always ends at fileSize - 1 whatever the rounding, so no trailing
            // bytes are lost.
            ZlDownloadThreadInfo info = new ZlDownloadThreadInfo(threadCount - 1, (threadCount - 1) * block, fileSize - 1, 0, download_url);
            infos.add(info);
            //删除该下载，然后保存下载信息
            mDao.delDownloadThreadInfoByUrl(mAppInfo.getDownload_url());
            //保存下载线程信息
            mDao.saveDownloadThreadInfos(infos);
            //保存下载App信息
            mAppInfo.setPackage_id(ZlDownloadUtil.getPackageName(download_url));
            mDao.saveDownloadAppInfos(mAppInfo);
        } else {
            //数据库中存在下载记录，继续之前下载
            if (isDownloadInfoExitsInDB(download_url)) {
                mZlLogger.debugLog("下载未完成的文件，从数据库中读取已下载的长！");
                infos = mDao.getDownloadThreadInfos(download_url);
                mCompeleteSize = mDao.getDownloadAppInfoByUrl(download_url).getCompleteSize();
                mAppInfo.setCompleteSize(mCompeleteSize);//已经下载的大小
            } else {
                //没有下载记录，删除未完成的临时文件
                unfinish_filename.delete();
            }
        }

    }


    /**
     * @param url 下载文件的网络地址
     * @return 数据库是否存在下载文件记录
     */
    private boolean isDownloadInfoExitsInDB(String url) {
        return mDao.isDownloadThreadInfoExist(url);
    }

    /**
     * 判断当前的文件是否是正在下载中的状态
     *
     * @return 文件当前是否是正在下载中的状态
     */
    public boolean isdownloading() {
        return mAppInfo.getDownloadStatus() == 2;//下载中
    }

    /**
     * 开始下载方法
     */


    public void executeDownload() {
        //判断文件状态之前，先判断当前的网络是否可用
        if (mZlStorageUtil.isEnvironmentAllow()) {
            //准备好线程下载必须的信息
            checkIsDownloaded();
            if (infos != null) {//下载
                // Guards against a second start while the status is 2. executeResume sets 4 first
                // so that a resume passes this check.
                if (mAppInfo.getDownloadStatus() == 2) {//下载中，避免重复下载
                    return;
                }
                mAppInfo.setDownloadStatus(2);//下载中
                // Threads write to the final path plus the unfinished suffix, the same name
                // checkIsDownloaded looks for.
                mFilePath = mZlStorageUtil.getFilePath(mContext, mAppInfo) + ZlDownloadConstants.UNFINISHED_SUFFIX;//下载临时文件名称

                mFile = new File(mFilePath);

                // Threads from an earlier run are dropped so that pausing and the completion check
                // only see the current threads.
                if (mThreadList != null && !mThreadList.isEmpty()) {
                    mThreadList.clear();
                }
                for (ZlDownloadThreadInfo info : infos) {//启动多个线程进行下载
                    // Every thread gets the same file, DAO and app info, and this service as its
                    // callback listener.
                    ZlDownloadThread thread = new ZlDownloadThread(mContext, info, mAppInfo, mFile, mDao, this);
                    thread.start();
                    mThreadList.add(thread);
                }

            }
        } else {
            //网络状态不可用，直接返回下载错误
            mZlLogger.debugLog("网络不可用，不能下载");
            // Goes through the own failure callback, so the status becomes 8, the outer listener
            // is told and the record is saved.
            onDownloadFailed(mAppInfo, "网络状态不可用");
        }
    }

    /**
     * 暂停下载方法
     */
    public void executePause() {
        //把线程的下载状态改为暂停，让线程不继续下载，并执行暂停回调
        for (ZlDownloadThread thread : mThreadList) {
            // Only flags the threads. The service status changes when a thread calls
            // onDownloadPaused.
            thread.setDownloadState(3);//暂停
        }
    }

    /**
     * 恢复下载方法
     */
    public void executeResume() {
        mAppInfo.setDownloadStatus(4);//恢复
        executeDownload();
    }

    /**
     * 安装已下载的应用
     */
    public void executeInstall() {
        // Installs from the final path, without the unfinished suffix.
        String target = mZlStorageUtil.getFilePath(mContext, mAppInfo);
        //得到文件的绝对路径
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 第二个参数是provider authorities，安卓7.0及以上通过FileProvider授权访问文件
            Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".ZLfileProvider", new File(target));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予读取该Uri的权限
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            //设置数据和类型
            intent.setDataAndType(Uri.fromFile(new File(target)), "application/vnd.android.package-archive");
            // NEW_TASK is added only on this pre-N branch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    public void reset() {
        // Changes only the in-memory status. Threads and the database are left untouched.
        mAppInfo.setDownloadStatus(0);
    }


    /**
     * 判断所有的下载线程是否已经完成了下载
     */
    private boolean isAllThreadsCompeleted() {
        // Returns true when the list is empty, as well as when every thread reports completion.
        for (ZlDownloadThread downloadThread : mThreadList) {
            if (!downloadThread.isIsComepleted()) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onDownloadStart(ZlDownloadAppInfo zlDownloadAppInfo) {

    }

    @Override
    public void onDownloadWaiting(ZlDownloadAppInfo zlDownloadAppInfo) {
        // Status 1 marks waiting. No database update is made for this stage.
        zlDownloadAppInfo.setDownloadStatus(1);//等待下载
        if (mZlDownloadListener != null) {
            mZlDownloadListener.onDownloadWaiting(zlDownloadAppInfo);
        }



    }




    @Override
    public void onDownloading(ZlDownloadAppInfo zlDownloadAppInfo, int downloadedSize) {
        zlDownloadAppInfo.setDownloadStatus(2);//下载中
        // The reported size replaces the stored complete size. Percent and progress are then
        // derived from the app info by ZlDownloadUtil, and one ZlProgressInfo instance is reused
        // for every update.
        zlDownloadAppInfo.setCompleteSize(downloadedSize);
        if (mZlDownloadListener != null) {
            // The progress values are computed only when an outer listener exists. The status and
            // size above are set either way.
            mZlProgressInfo.setPercent(ZlDownloadUtil.getDownloadPercent(zlDownloadAppInfo));
            mZlProgressInfo.setProgress(ZlDownloadUtil.getDownloadProgress(zlDownloadAppInfo));
            mZlDownloadListener.onDownloading(zlDownloadAppInfo, mZlProgressInfo);
        }




    }

    @Override
    public void onDownloadSuccess(ZlDownloadAppInfo zlDownloadAppInfo) {
        mZlLogger.debugLog("onDownloadSuccess:" + zlDownloadAppInfo.toString());
        zlDownloadAppInfo.setDownloadStatus(5);//下载完成
        if (mZlDownloadListener != null) {
            mZlDownloadListener.onDownloadSuccess(zlDownloadAppInfo);
        }
        // Saves the service's own mAppInfo rather than the object passed to this callback.
        mDao.updateDownloadAppInfo(mAppInfo);
        // Cleared so that a later download of the same file starts counting from 0.
        mCompeleteSize = 0;//重置，可能点击重新下载


    }

    @Override
    public void onDownloadPaused(ZlDownloadAppInfo zlDownloadAppInfo) {
        mZlLogger.debugLog("onDownloadPaused:" + zlDownloadAppInfo.toString());
        zlDownloadAppInfo.setDownloadStatus(3);//暂停
        if (mZlDownloadListener != null) {
            mZlDownloadListener.onDownloadPaused(zlDownloadAppInfo);
        }
        // Saved after the listener is notified, so the paused status is stored with the current
        // complete size.
        mDao.updateDownloadAppInfo(mAppInfo);

    }

    @Override
    public boolean onDownloadResume(ZlDownloadAppInfo zlDownloadAppInfo) {
        mZlLogger.debugLog("onDownloadResume:" + zlDownloadAppInfo.toString());
        zlDownloadAppInfo.setDownloadStatus(4);//恢复
        // Saved before the listener is notified, unlike the pause and success callbacks.
        mDao.updateDownloadAppInfo(mAppInfo);
        if (mZlDownloadListener != null) {
            mZlDownloadListener.onDownloadResume(zlDownloadAppInfo);
        }



        // Always returns false.
        return false;
    }


    @Override
    public void onDownloadFailed(ZlDownloadAppInfo zlDownloadAppInfo, String errInfo) {
        mZlLogger.debugLog("onDownloadFailed#errorInfo:" + errInfo);
        zlDownloadAppInfo.setDownloadStatus(8);//下载失败
        if (mZlDownloadListener != null) {
            mZlDownloadListener.onDownloadFailed(zlDownloadAppInfo, errInfo);
        }

        // Saves mAppInfo, including when the failure came from the network check in
        // executeDownload.
        mDao.updateDownloadAppInfo(mAppInfo);

    }

}
