/*
 * Keeps download progress in two SQLite tables reached through ZlDownloadDBHelper. One table holds
 * per-thread rows (thread id, start and end position, completed size) keyed by URL. The other
 * holds per-app rows (name, size, version, update text and level, status, completed size, package
 * id) keyed by download URL. A single shared instance is created lazily by getInstance. Each
 * method gets a database from the helper, runs one statement with "?" placeholders, and closes any
 * cursor it opened before returning. The same URL string is what the callers pass to look up,
 * update and delete rows in both tables.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadAppInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.bean.ZlDownloadThreadInfo;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.constants.ZlDownloadConstants;
import com.obvanix.sdk.channel.platform.tools.DownloadUtils.utils.ZlLogger;

import java.util.ArrayList;
import java.util.List;

public class ZlDownloadDBDao {
    private ZlDownloadDBHelper mZlDownloadDBHelper;
    private Context mContext;
    /**
     * The shared instance, set once inside the synchronized getInstance and never cleared by any
     * method here.
     */
    private static ZlDownloadDBDao mDao;
    /**
     * One logger for all instances; it is used only to log the SQL text of app-table statements.
     */
    private static ZlLogger mZlLogger = new ZlLogger("ZlDownloadDBDao");

    private ZlDownloadDBDao(Context context) {
        this.mContext = context;
        this.mZlDownloadDBHelper = ZlDownloadDBHelper.getDBHelper(this.mContext);
    }

    /**
     * Synchronized so two threads calling this at the same time cannot both see null and create
     * two DAOs. The context matters only on the first call; later calls return the existing
     * instance and ignore their argument.
     */
    public static synchronized ZlDownloadDBDao getInstance(Context context) {
        if (mDao == null) {
            mDao = new ZlDownloadDBDao(context);
        }
        return mDao;
    }

    /**
     * 判断线程信息是否存在
     *
     * @param _urlstr
     * @return
     */
    public boolean isDownloadThreadInfoExist(String _urlstr) {
        SQLiteDatabase db = this.mZlDownloadDBHelper.getReadableDatabase();
        // count(*) always yields exactly one row, so the moveToFirst and getInt(0) below always
        // have a value to read; a URL with no rows gives 0.
        String SQL = "select count(*)  from " + ZlDownloadDBHelper.DOWNLOAD_THREAD_TABLE_NAME + " where _url=?";
        Cursor cursor = db.rawQuery(SQL, new String[]{_urlstr});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        // Any positive count is true. For example, three thread rows saved for one URL give 3 > 0.
        return count > 0;
    }

    /**
     * 存储线程信息
     *
     * @param downloadThreadInfos
     */
    public void saveDownloadThreadInfos(List<ZlDownloadThreadInfo> downloadThreadInfos) {
        SQLiteDatabase db = this.mZlDownloadDBHelper.getWritableDatabase();
        // The Object array in the loop must list values in this exact column order: thread id,
        // start, end, completed size, url.
        String SQL = "insert into " + ZlDownloadDBHelper.DOWNLOAD_THREAD_TABLE_NAME + "(_thread_id , _start_pos, _end_pos, _compelete_size, _url) values (?,?,?,?,?)";
        // Each info becomes its own row through a separate execSQL, so an empty list writes
        // nothing. If one insert throws, the rows inserted before it stay in the table.
        for (ZlDownloadThreadInfo info : downloadThreadInfos) {
            db.execSQL(SQL, new Object[]{info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), info.getUrl()});
        }
    }

    /**
     * 获取下载的所有线程信息
     *
     * @param _urlstr
     * @return
     */
    public List<ZlDownloadThreadInfo> getDownloadThreadInfos(String _urlstr) {
        List<ZlDownloadThreadInfo> downloadThreadInfos = new ArrayList<>();
        SQLiteDatabase db = this.mZlDownloadDBHelper.getReadableDatabase();
        // The columns are listed explicitly so that positions 0 to 4 used in the loop below match
        // thread id, start, end, completed size and url.
        String SQL = "select " + ZlDownloadDBHelper.DownloadThreadTable.THREAD_ID + " ,"
                + ZlDownloadDBHelper.DownloadThreadTable.START_POS + ","
                + ZlDownloadDBHelper.DownloadThreadTable.END_POS + ","
                + ZlDownloadDBHelper.DownloadThreadTable.COMPELETE_SIZE + ","
                + ZlDownloadDBHelper.DownloadThreadTable.URL
                + " from " + ZlDownloadDBHelper.DOWNLOAD_THREAD_TABLE_NAME
                + " where " + ZlDownloadDBHelper.DownloadThreadTable.URL + "=?";
        Cursor cursor = db.rawQuery(
                SQL, new String[]{_urlstr});
        // The cursor starts before the first row, so moveToNext visits every match. A URL with no
        // rows returns an empty list, not null.
        while (cursor.moveToNext()) {
            ZlDownloadThreadInfo downloadThreadInfo = new ZlDownloadThreadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4));
            downloadThreadInfos.add(downloadThreadInfo);
        }
        cursor.close();
        return downloadThreadInfos;
    }

    /**
     * 更新线程下载信息
     *
     * @param threadId        线程ID
     * @param compeleteSize   完成度
     * @param _urlstr         下载的地址
     */
    public void updateDownloadThreadInfo(int threadId, int compeleteSize, String _urlstr) {
        // Only the completed size changes. The row is matched on both thread id and URL, so the
        // same thread id under another URL is a different row and is left alone.
        SQLiteDatabase db = this.mZlDownloadDBHelper.getReadableDatabase();
        String SQL = "update " + ZlDownloadDBHelper.DOWNLOAD_THREAD_TABLE_NAME
                + " set " + ZlDownloadDBHelper.DownloadThreadTable.COMPELETE_SIZE + "=?"
                + " where " + ZlDownloadDBHelper.DownloadThreadTable.THREAD_ID + " =? and "
                + ZlDownloadDBHelper.DownloadThreadTable.URL + "=?";
        // The first value fills the SET placeholder; thread id and URL then fill the WHERE
        // placeholders in that order.
        db.execSQL(SQL, new Object[]{compeleteSize, threadId, _urlstr});
    }

    /**
     * 根据url删除线程信息
     *
     * @param _url 下载的url
     */
    public void delDownloadThreadInfoByUrl(String _url) {
        SQLiteDatabase db = this.mZlDownloadDBHelper.getReadableDatabase();
        String where = ZlDownloadDBHelper.DownloadThreadTable.URL + "=?";
        // Deletes every thread row for the URL; a URL with no rows deletes nothing.
        db.delete(ZlDownloadDBHelper.DOWNLOAD_THREAD_TABLE_NAME, where, new String[]{_url});
    }

    /**
     * 判断app记录是否存在
     *
     * @param url
     * @return
     */
    public boolean isDownloadAppInfoExist(String url) {
        boolean isExist = false;
        SQLiteDatabase db = this.mZlDownloadDBHelper.getReadableDatabase();
        String SQL = "select count(*)  from " + ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME
                + " where " + ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_URL + "=?";
        Cursor cursor = db.rawQuery(
                SQL, new String[]{url});
        int count = 0;
        if (null != cursor) {
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        cursor.close();
        // True only for exactly one match. A URL with no row, or saved twice (count 2), gives
        // false here, unlike the count > 0 test used for thread rows.
        if (count == 1) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 根据url获取ZlDownloadAppInfo
     *
     * @param url
     * @return
     */
    public ZlDownloadAppInfo getDownloadAppInfoByUrl(String url) {
        // A new bean is created up front and returned even when no row matches or the database is
        // not open, so callers get a default-valued object rather than null.
        ZlDownloadAppInfo downloadAppInfo = new ZlDownloadAppInfo();
        SQLiteDatabase db = this.mZlDownloadDBHelper.getReadableDatabase();
        if (db.isOpen()) {
            String SQL = "select * "
                    + " from " + ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME
                    + " where " + ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_URL + "=?";
            Cursor cursor = db.rawQuery(
                    SQL, new String[]{url});
            // Only the first matching row is read. Columns are found by name, so the column order
            // produced by select * does not matter.
            if (cursor.moveToFirst()) {
                downloadAppInfo.setApp_id(cursor.getInt(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.APP_ID)));
                downloadAppInfo.setApp_name(cursor.getString(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.APP_NAME)));
                downloadAppInfo.setApp_size(cursor.getInt(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.APP_SIZE)));
                downloadAppInfo.setDownload_url(cursor.getString(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_URL)));
                downloadAppInfo.setApp_new_version(cursor.getString(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.APP_NEW_VERSION)));
                downloadAppInfo.setUpdate_title(cursor.getString(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.UPDATE_TITLE)));
                downloadAppInfo.setUpdate_description(cursor.getString(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.UPDATE_DESCRIPTION)));
                downloadAppInfo.setUpdate_level(cursor.getInt(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.UPDATE_LEVEL)));
                downloadAppInfo.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_STATUS)));
                downloadAppInfo.setCompleteSize(cursor.getInt(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.APP_COMPLETED_SIZE)));
                downloadAppInfo.setPackage_id(cursor.getString(cursor.getColumnIndex(ZlDownloadDBHelper.DownloadAppTable.PACKAGE_ID)));
            }
            cursor.close();
        }
        return downloadAppInfo;
    }

    /**
     * 保存ZlDownloadAppInfo到数据库中
     *
     * @param downloadAppInfo
     */
    public void saveDownloadAppInfos(ZlDownloadAppInfo downloadAppInfo) {
        SQLiteDatabase db = this.mZlDownloadDBHelper.getWritableDatabase();
        // APP_ID is not in the column list, so its value on insert comes from the table definition
        // rather than from the bean.
        String SQL = "insert into " + ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME
                + "(" + ZlDownloadDBHelper.DownloadAppTable.APP_NAME + ", "
                + ZlDownloadDBHelper.DownloadAppTable.APP_SIZE + ", "
                + ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_URL + ", "
                + ZlDownloadDBHelper.DownloadAppTable.APP_NEW_VERSION + ", "
                + ZlDownloadDBHelper.DownloadAppTable.UPDATE_TITLE + ","
                + ZlDownloadDBHelper.DownloadAppTable.UPDATE_DESCRIPTION + ","
                + ZlDownloadDBHelper.DownloadAppTable.UPDATE_LEVEL + ","
                + ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_STATUS + ","
                + ZlDownloadDBHelper.DownloadAppTable.APP_COMPLETED_SIZE + ","
                + ZlDownloadDBHelper.DownloadAppTable.PACKAGE_ID + ""
                + ") values (?,?,?,?,?,?,?,?,?,?)";
        // Logs the statement with its placeholders, not the bound values.
        mZlLogger.debugLog("saveDownloadAppInfos SQL:" + SQL);
        // The values follow the column list above, name first and package id last; reordering
        // either list shifts data into the wrong columns.
        db.execSQL(SQL, new Object[]{downloadAppInfo.getApp_name(), downloadAppInfo.getApp_size(),
                downloadAppInfo.getDownload_url(), downloadAppInfo.getApp_new_version(),
                downloadAppInfo.getUpdate_title(), downloadAppInfo.getUpdate_description(),
                downloadAppInfo.getUpdate_level(), downloadAppInfo.getDownloadStatus(),
                downloadAppInfo.getCompleteSize(), downloadAppInfo.getPackage_id()});
    }

    /**
     * 从数据库中获取所有ZlDownloadAppInfo
     *
     * @return
     */
    public List<ZlDownloadAppInfo> getAllDownloadAppInfos() {
        List<ZlDownloadAppInfo> downloadAppInfos = new ArrayList<>();
        SQLiteDatabase db = this.mZlDownloadDBHelper.getReadableDatabase();
        // The explicit column list fixes the positions 0 to 10 that the loop reads by index;
        // adding a column here means renumbering those reads.
        String SQL = "select " + ZlDownloadDBHelper.DownloadAppTable.APP_ID + ","
                + ZlDownloadDBHelper.DownloadAppTable.APP_NAME + ","
                + ZlDownloadDBHelper.DownloadAppTable.APP_SIZE + ","
                + ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_URL + ","
                + ZlDownloadDBHelper.DownloadAppTable.APP_NEW_VERSION + ","
                + ZlDownloadDBHelper.DownloadAppTable.UPDATE_TITLE + ","
                + ZlDownloadDBHelper.DownloadAppTable.UPDATE_DESCRIPTION + ","
                + ZlDownloadDBHelper.DownloadAppTable.UPDATE_LEVEL + ","
                + ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_STATUS + ","
                + ZlDownloadDBHelper.DownloadAppTable.APP_COMPLETED_SIZE + ","
                + ZlDownloadDBHelper.DownloadAppTable.PACKAGE_ID
                + " from " + ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME;
        mZlLogger.debugLog("getDownloadAppInfos SQL:" + SQL);
        // The query has no placeholders, so the argument array is empty; every app row is
        // returned, and an empty table gives an empty list.
        Cursor cursor = db.rawQuery(
                SQL, new String[]{});
        while (cursor.moveToNext()) {
            ZlDownloadAppInfo downloadAppInfo = new ZlDownloadAppInfo();
            downloadAppInfo.setApp_id(cursor.getInt(0));
            downloadAppInfo.setApp_name(cursor.getString(1));
            downloadAppInfo.setApp_size(cursor.getInt(2));
            downloadAppInfo.setDownload_url(cursor.getString(3));
            downloadAppInfo.setApp_new_version(cursor.getString(4));
            downloadAppInfo.setUpdate_title(cursor.getString(5));
            downloadAppInfo.setUpdate_description(cursor.getString(6));
            downloadAppInfo.setUpdate_level(cursor.getInt(7));
            downloadAppInfo.setDownloadStatus(cursor.getInt(8));
            downloadAppInfo.setCompleteSize(cursor.getInt(9));
            downloadAppInfo.setPackage_id(cursor.getString(10));
            downloadAppInfos.add(downloadAppInfo);
        }
        cursor.close();
        return downloadAppInfos;
    }

    /**
     * 更新数据库中ZlDownloadAppInfo
     *
     * @param downloadAppInfo
     */
    public void updateDownloadAppInfo(ZlDownloadAppInfo downloadAppInfo) {
        // Only completed size and download status are updated, for rows whose download URL
        // matches; name, version and other fields keep their saved values.
        SQLiteDatabase db = this.mZlDownloadDBHelper.getReadableDatabase();
        String SQL = "update " + ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME
                + " set "
                + ZlDownloadDBHelper.DownloadAppTable.APP_COMPLETED_SIZE + "=?,"
                + ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_STATUS + "=? where "
                + ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_URL + "=?";
        mZlLogger.debugLog("updateDownloadAppInfo SQL:" + SQL);
        int downloadStatus = downloadAppInfo.getDownloadStatus();
        // 失败状态按暂停保存
        if (downloadStatus == ZlDownloadConstants.DownloadState.FAILED) {
            // For example, a bean reporting FAILED is written with the PAUSE value, so reading it
            // back with getDownloadAppInfoByUrl gives PAUSE, not FAILED.
            downloadStatus = ZlDownloadConstants.DownloadState.PAUSE;
        }
        // Values are bound in placeholder order: completed size, then the adjusted status, then
        // the URL for the WHERE clause.
        db.execSQL(SQL, new Object[]{downloadAppInfo.getCompleteSize(), downloadStatus, downloadAppInfo.getDownload_url()});

    }

    /**
     * 根据url删除ZlDownloadAppInfo
     *
     * @param _url app下载地址
     */
    public void delDownloadAppInfoByUrl(String _url) {
        SQLiteDatabase db = this.mZlDownloadDBHelper.getReadableDatabase();
        String where = ZlDownloadDBHelper.DownloadAppTable.APP_DOWNLOAD_URL + "=?";
        // Deletes only app rows; thread rows for the same URL are removed separately by
        // delDownloadThreadInfoByUrl.
        db.delete(ZlDownloadDBHelper.DOWNLOAD_APP_TABLE_NAME, where, new String[]{_url});
    }

    /**
     * 关闭数据库连接
     */
    public void closeDb() {
        // Closes the helper only; the shared mDao instance is kept and the next getInstance call
        // returns it unchanged.
        this.mZlDownloadDBHelper.close();
    }
}
