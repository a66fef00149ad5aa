/*
 * Stores received push messages in a local SQLite table, one row per message with an autoincrement
 * id, a title, a content and an integer time. getInstance hands out one shared helper, and
 * SQLiteOpenHelper builds the table through onCreate the first time the database is opened. After
 * that, query, insert and delete all run against that single table, whose name is the same as the
 * database name.
 */
package com.obvanix.sdk.third.push.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obvanix.sdk.third.push.utils.PushLog;

public class PDPushSQLiteHelper extends SQLiteOpenHelper {
    /**
     * SQLite does not enforce these varchar lengths, so longer titles or contents are stored
     * whole. The static name constants are already set by the time this instance field is built.
     */
    String CREATETABLE = "create table " + PD_PUSH_DATABASE_NAME + "("
            + PUSH_ID + " integer Primary Key autoincrement," + PUSH_TITLE
            + " varchar(100)," + PUSH_CONTENT + " varchar(255)," + PUSH_TIME
            + " INTEGER)";
    String DeleteTABLE = "delete from " + PD_PUSH_DATABASE_NAME + "";
    private static PDPushSQLiteHelper instance;
    public static final String PD_PUSH_DATABASE_NAME = "pdpush";
    private static final int SCHEMA_VERSION = 1;
    public static String PUSH_ID = "_id";
    public static String PUSH_TITLE = "title";
    public static String PUSH_CONTENT = "content";
    public static String PUSH_TIME = "time";

    /**
     * The first call builds the helper from the given context; every later call returns that same
     * object and ignores its argument.
     */
    public static PDPushSQLiteHelper getInstance(Context context) {
        if (instance == null)
            instance = new PDPushSQLiteHelper(context);

        return instance;
    }

    private PDPushSQLiteHelper(Context context) {
        super(context, PD_PUSH_DATABASE_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when the database file does not exist yet, so a changed CREATETABLE reaches
        // existing installs only through a version change.
        sqLiteDatabase.execSQL(CREATETABLE);
    }

    public int update(final ContentValues values, final String selection,
                      final String[] selectionArgs) {
        return 0;
    }

    public Cursor query(final String[] projection,
                        final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        // Rows come back in ascending time order.
        return getReadableDatabase().query(PD_PUSH_DATABASE_NAME, projection, selection,
                selectionArgs, null, null, PUSH_TIME);
    }

    public Uri insert(final ContentValues initialValues) {
        SQLiteDatabase localWritableDatabase = getWritableDatabase();
        // Passing the time column as the null-column hack lets an empty ContentValues still insert
        // a row. SQLiteDatabase.insert returns -1 on failure, and that case is only logged.
        Long localLong = Long.valueOf(localWritableDatabase.insert(
                PD_PUSH_DATABASE_NAME, PUSH_TIME, initialValues));
        if (localLong.longValue() != -1L) {

        } else {
            PushLog.e(PD_PUSH_DATABASE_NAME + " 插入失败");
        }

        return null;
    }

    public int delete(final String where,
                      final String[] whereArgs) {
        SQLiteDatabase localWritableDatabase = getWritableDatabase();
        localWritableDatabase.delete(PD_PUSH_DATABASE_NAME, where, whereArgs);
        return 0;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

}
