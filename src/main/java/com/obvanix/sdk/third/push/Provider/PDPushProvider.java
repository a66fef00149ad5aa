/*
 * Exposes the push SQLite store to other processes as a ContentProvider. Its authority is the
 * package name plus ".AUTH_PDPUSH", the same form PDPushResolverHelper uses to build its URI.
 * Query, insert, delete and update ignore the Uri and forward their arguments to the singleton
 * helper created in onCreate.
 */
package com.obvanix.sdk.third.push.Provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper;

/**
 * <p>Title: PDPushProvider.java<／p>
 * <p>Description: 推送sqlite 存储Provider，用来进行进程间通信<／p>
 */
public class PDPushProvider extends ContentProvider {
    /**
     * Stays null until onCreate runs initProvider, which builds it from the package name.
     */
    public static String AUTHORITY = null;
    public static final String TAG = "PDPushProvider";
    public static final String AUTH_PRIX = ".AUTH_PDPUSH";
    public static final String STR_GET_PULLUP = "pullupxg";

    private PDPushSQLiteHelper mPDPushSQLiteHelper;

    private Context mContext = null;

    private String mPackageName;

    /**
     * Static, so it is shared by every instance of the provider; its pattern is added during
     * creation.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        // The helper is set up here, so it is ready before the first query or write arrives.
        initProvider();
        return false;
    }


    private void initProvider() {
        mContext = getContext().getApplicationContext();
        mPDPushSQLiteHelper = PDPushSQLiteHelper.getInstance(mContext);
        mPackageName = mContext.getPackageName();
        AUTHORITY = mPackageName + AUTH_PRIX;
        // Registers a numeric path segment under code 10 for this authority.
        mUriMatcher.addURI(AUTHORITY, "#", 10);
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The Uri is not consulted; the projection, selection and sort order pass straight to the
        // helper.
        return mPDPushSQLiteHelper.query(strings, selection, selectionArgs, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // No row URI is built, so callers always get null back.
        mPDPushSQLiteHelper.insert(values);
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] strings) {
        mPDPushSQLiteHelper.delete(where, strings);
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        mPDPushSQLiteHelper.update(contentValues, s, strings);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
