/*
 * SQLite storage for the download component: the database file pd_sdk_download.db, at version 1,
 * holds two tables. download_thread_tab keeps start, end and completed positions per thread under
 * a URL. download_tab keeps app records whose columns match ZlDownloadAppInfo's fields.
 * getDBHelper hands out a shared instance, and the constructor opens the writable database at
 * once, so onCreate runs on first use. Column names are kept as constants in the nested classes so
 * callers can build queries from them.
 */
package com.obvanix.sdk.channel.platform.tools.DownloadUtils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * 下载组件对应的数据库操作类
 *
 */
public class ZlDownloadDBHelper extends SQLiteOpenHelper {
    public static final String DOWNLOAD_THREAD_TABLE_NAME = "download_thread_tab";
    public static final String DOWNLOAD_APP_TABLE_NAME = "download_tab";
    /**
     * Raising this runs onUpgrade, which is empty, so databases that already exist keep their old
     * tables.
     */
    static final int DB_VERSION = 1;
    static final String DB_NAME = "pd_sdk_download.db";
    private Context mContext;
    private SQLiteDatabase mDB = null;
    private static ZlDownloadDBHelper sHelper;

    /**
     * The constructor is public, so calling it directly makes a helper separate from the shared
     * one.
     */
    public ZlDownloadDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Opens the database, or creates it and runs onCreate when the file does not exist; this
        // happens before mContext is set, so onCreate must not use mContext.
        mDB = this.getWritableDatabase();
        mContext = context;
    }

    public static synchronized ZlDownloadDBHelper getDBHelper(Context context) {
        if (sHelper == null) {
            sHelper = new ZlDownloadDBHelper(context);
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {


        // Each row covers one thread's byte range of a download; the URL column links the rows of
        // one download.
        String DOWNLOAD_THREAD_TABLE = "CREATE TABLE IF NOT EXISTS "
                + DOWNLOAD_THREAD_TABLE_NAME + " ("
                + DownloadThreadTable.DOWNLOAD_ID + " integer PRIMARY KEY AUTOINCREMENT," + DownloadThreadTable.THREAD_ID
                + " integer," + DownloadThreadTable.START_POS
                + " integer," + DownloadThreadTable.END_POS
                + " integer," + DownloadThreadTable.COMPELETE_SIZE
                + " integer," + DownloadThreadTable.URL + " char)";
        // With IF NOT EXISTS, running this again leaves an existing table untouched.
        db.execSQL(DOWNLOAD_THREAD_TABLE);

        // _app_id is an autoincrement primary key, so a row inserted without an id gets a new one,
        // and inserting an id already in use conflicts.
        String DOWNLOAD_APP_TABLE = "CREATE TABLE IF NOT EXISTS "
                + DOWNLOAD_APP_TABLE_NAME + " ("
                + DownloadAppTable.APP_ID + " integer PRIMARY KEY AUTOINCREMENT,"
                + DownloadAppTable.APP_NAME + " varchar,"
                + DownloadAppTable.APP_SIZE + " integer,"
                + DownloadAppTable.APP_DOWNLOAD_URL + " varchar,"
                + DownloadAppTable.APP_NEW_VERSION + " varchar,"
                + DownloadAppTable.UPDATE_TITLE + " varchar,"
                + DownloadAppTable.UPDATE_DESCRIPTION + " varchar,"
                + DownloadAppTable.UPDATE_LEVEL + " integer,"
                + DownloadAppTable.APP_DOWNLOAD_STATUS + " integer,"
                + DownloadAppTable.APP_COMPLETED_SIZE + " integer,"
                + DownloadAppTable.PACKAGE_ID + " varchar )";
        db.execSQL(DOWNLOAD_APP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
    }

    public static final class DownloadThreadTable implements BaseColumns {

        /**
         * "_id" is the same name as BaseColumns._ID.
         */
        public static final String DOWNLOAD_ID = "_id";

        /**
         * The value ends in a space; in the CREATE statement that space is only whitespace, so the
         * column is named _thread_id.
         */
        public static final String THREAD_ID = "_thread_id ";

        public static final String START_POS = "_start_pos";

        public static final String END_POS = "_end_pos";

        public static final String COMPELETE_SIZE = "_compelete_size";

        public static final String URL = "_url";
    }

    public static final class DownloadAppTable implements BaseColumns {

        public static final String APP_ID = "_app_id";

        public static final String APP_NAME = "_app_name";

        public static final String APP_SIZE = "_app_size";

        public static final String APP_DOWNLOAD_URL = "_app_download_url";

        public static final String APP_NEW_VERSION = "_app_new_version";

        public static final String UPDATE_TITLE = "_update_title";

        public static final String UPDATE_DESCRIPTION = "_update_description";

        public static final String UPDATE_LEVEL = "_update_level";

        public static final String APP_DOWNLOAD_STATUS = "_app_download_status";

        /**
         * The stored column name is "_app_compeleted_size", so queries should use this constant
         * rather than a retyped name.
         */
        public static final String APP_COMPLETED_SIZE = "_app_compeleted_size";

        public static final String PACKAGE_ID = "_package_id";
    }

}
