/*
 * Client-side wrapper that reads and writes scheduled push records through PDPushProvider using
 * the ContentResolver. The constructor must run before any method, since it sets the static
 * resolver and URI. Because both are static, the most recently constructed instance supplies them
 * for all instances. Records are filtered by PUSH_TIME, and query rows are mapped into PDPushDAO
 * objects.
 */
package com.obvanix.sdk.third.push.Provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.ArrayList;
import java.util.List;

import static com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper.PUSH_CONTENT;
import static com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper.PUSH_ID;
import static com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper.PUSH_TIME;
import static com.obvanix.sdk.third.push.sqlite.PDPushSQLiteHelper.PUSH_TITLE;

/**
 * <p>Title: PDPushResolverHelper.java<／p>
 * <p>Description:app 进程操作 的provider 工具类，通过他可以在用户进程使用推送的信息<／p>
 */
public class PDPushResolverHelper {
    /**
     * Static and shared across instances; it is null until the first constructor call.
     */
    private static ContentResolver contentResolver;
    private static Uri PDPUSH_URI;

    public PDPushResolverHelper(Context context) {
        contentResolver = context.getContentResolver();
        String uri_path = "content://"+context.getPackageName()+PDPushProvider.AUTH_PRIX;
        PushLog.d("uri_path is :"+uri_path);
        PDPUSH_URI = Uri.parse("content://"+context.getPackageName()+PDPushProvider.AUTH_PRIX);
    }

    /**
     * 删除发送时间小于等于outtime 的推送
     * @param outtime
     */
    public void deleteOutTimeNotify(Long outtime) {

        // The comparison is inclusive: with outtime 1000, rows timed 1000 and every earlier row
        // are removed.
        String strWhere = String.format("%s <= ? ", PUSH_TIME);
        String[] delargs = {String.valueOf(outtime)};
        contentResolver.delete(PDPUSH_URI, strWhere, delargs);
    }

    /**
     * 增加待建立通知的推送
     * @param pdPushDAO
     */
    public void addNotifyItem(PDPushDAO pdPushDAO) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(PUSH_TITLE, pdPushDAO.getTitle());
        contentValues.put(PUSH_CONTENT, pdPushDAO.getContent());
        // Only title, content and time are written; the DAO's id is not put into the values.
        contentValues.put(PUSH_TIME, pdPushDAO.getTime());

        contentResolver.insert(PDPUSH_URI, contentValues);
    }

    /**
     * 删除时间和ID都足以区分的结果
     * @param pushInfo
     */
    public void deleteSelectNotify(PDPushDAO pushInfo) {
        // Both the time and the id must match, so of two pushes sharing one time, only the one
        // with this id is removed.
        String strWhere = String.format("%s = ? and %s = ?", PUSH_TIME, PUSH_ID);
        String[] delargs = {String.valueOf(pushInfo.getTime()), String.valueOf(pushInfo.getId())};
        contentResolver.delete(PDPUSH_URI, strWhere, delargs);
    }

    // 删除所有推送数据
    public void deleteAllNotifys() {
        String strwhere = "";
        String[] delargs = {};
        contentResolver.delete(PDPUSH_URI, strwhere, delargs);
    }

    /**
     * 查找最近这次需要推送的推送
     * @param curtime
     * @return null 代表没找到
     *
     */
    public PDPushDAO getNextPushNotify(Long curtime) {
        PDPushDAO pdPushDAO = null;
        Cursor cursor = null;
        String[] projection = new String[]{PUSH_TITLE, PUSH_CONTENT, PUSH_TIME, PUSH_ID};

        // Inclusive lower bound, and PUSH_TIME is passed as the sort order so rows come back
        // ascending. For example, with rows timed 50, 120 and 200 and curtime 100, the method
        // returns the row timed 120.
        String strWhere = String.format("%s >= ? ", PUSH_TIME);
        String[] selectargs = {String.valueOf(curtime)};
        // 排序推送要从小到大
        try {
            cursor = contentResolver.query(PDPUSH_URI, projection, strWhere, selectargs, PUSH_TIME);
            // 这次推送只要第一个就行。如果没有就返回空值
            if (cursor.moveToNext()) {
                PushLog.d("find cursor!");
                pdPushDAO = new PDPushDAO();
                pdPushDAO.setContent(cursor.getString(cursor.getColumnIndex(PUSH_CONTENT)));
                pdPushDAO.setTitle(cursor.getString(cursor.getColumnIndex(PUSH_TITLE)));
                pdPushDAO.setTime(cursor.getLong(cursor.getColumnIndex(PUSH_TIME)));
                pdPushDAO.setId(cursor.getInt(cursor.getColumnIndex(PUSH_ID)));
            }
        } catch (Exception e) {
            PushLog.e("query 推送失败");
            PushLog.e(e);
        }finally {
            // Closing in finally releases the cursor on both success and failure.
            if (cursor != null) cursor.close();
        }
        return pdPushDAO;
    }

    /**查找在paramdate 和 curtime之间的推送数据
     * @param paramdate
     * @param curtime
     */
    public List<PDPushDAO> queryNeedPushNotify(Long paramdate, Long curtime) {
        List<PDPushDAO> all_local_push = new ArrayList<PDPushDAO>();
        PDPushDAO pdPushDAO = null;
        Cursor cursor = null;
        String[] projection = new String[]{PUSH_TITLE, PUSH_CONTENT, PUSH_TIME, PUSH_ID};

        // BETWEEN includes both ends: with paramdate 100 and curtime 200, rows timed 100 and 200
        // are both returned, in ascending time order.
        String strWhere = String.format("%s BETWEEN ?  AND ? ", PUSH_TIME);
        String[] selectargs = {String.valueOf(paramdate), String.valueOf(curtime)};
        try {
            cursor = contentResolver.query(
                    PDPUSH_URI, projection, strWhere, selectargs, PUSH_TIME);
            // A null cursor throws on this call, and the catch then leaves the list empty.
            PlatformLog.d(cursor.toString());
            while (cursor.moveToNext()) {
                PushLog.d("find cursor!");
                pdPushDAO = new PDPushDAO();
                pdPushDAO.setContent(cursor.getString(cursor.getColumnIndex(PUSH_CONTENT)));
                pdPushDAO.setTitle(cursor.getString(cursor.getColumnIndex(PUSH_TITLE)));
                pdPushDAO.setTime(cursor.getLong(cursor.getColumnIndex(PUSH_TIME)));
                pdPushDAO.setId(cursor.getInt(cursor.getColumnIndex(PUSH_ID)));
                all_local_push.add(pdPushDAO);
            }
        } catch (Exception e) {
            PushLog.e("query 推送失败");
            PushLog.e(e);
        }finally {
            if (cursor != null) cursor.close();
        }
        // Never null: the list is empty when nothing matches or when the query fails.
        return all_local_push;
    }
}
