/*
 * Stores and reads account records (acc, token, user id, login state, time stamp, type and account
 * type) in the pd_acc SQLite table, fetching a database from the helper on each call. Every public
 * method holds one side of a single ReentrantReadWriteLock owned by the instance, so reads can
 * overlap each other while inserts, deletes and updates run alone. Each call opens a database,
 * runs one statement or query, logs any exception through PDLog instead of throwing, and closes
 * the database and statement through closeSafely in a finally block. Reads order rows by
 * time_stamp descending, and insert and most update paths stamp the current time, so the most
 * recently written account comes back first.
 */
package com.obvanix.pd.DB;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obvanix.utils.LogUtils.PDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PDAccDao {
    public static final String TABLE_NAME = "pd_acc";

    private PDDBHelper mHelper;
    /**
     * Guards only calls made through this instance; the read side is shared by contain and the
     * select and get methods, the write side by insert, delete and the update methods.
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock();
    private Lock mReadLock = mLock.readLock();
    private Lock mWriteLock = mLock.writeLock();


    public PDAccDao(PDDBHelper helper) {
        mHelper = helper;
    }

    /**
     * 是否包含数据
     */
    public boolean contain(String userid) {
        // Taken before the try so the finally block always releases a lock that was actually
        // acquired, even when the query throws.
        mReadLock.lock();

        SQLiteStatement stm = null;
        SQLiteDatabase db = null;
        try {
            db = mHelper.getReadDatabase();

            // COUNT (1) returns the number of rows with this user id; any nonzero count,
            // duplicates included, yields true, while a failed query falls through to false.
            stm = db.compileStatement("SELECT COUNT (1) FROM " + TABLE_NAME + " WHERE "
                    + Properties.USERID + " = ?");
            stm.bindString(1, userid);
            if (stm.simpleQueryForLong() != 0) {
                return true;
            }
        } catch (Exception e) {
            PDLog.e(e);
        } finally {

            mReadLock.unlock();
            closeSafely(db, stm);
        }
        return false;
    }

    /**
     * 增加账号信息
     */
    public boolean insert(PdAccBean account) {
        // contain releases its read lock before returning, which matters because
        // ReentrantReadWriteLock cannot upgrade a held read lock to the write lock and would block
        // here. An existing user id makes insert return false without writing.
        if (contain(account.getmUserID())) {
            return false;
        }

        mWriteLock.lock();

        SQLiteStatement stm = null;
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWriteableDatabase();

            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO ").append(TABLE_NAME);
            // The seven placeholders follow the column order of Properties.ALL: acc, token,
            // userid, state, time_stamp, type, account_type.
            sql.append(" (").append(Properties.ALL).append(") VALUES (?,?,?,?,?,?,?)");

            stm = db.compileStatement(sql.toString());
            stm.bindString(1, account.getmAcc());
            stm.bindString(2, account.getmToken());
            stm.bindString(3, account.getmUserID());
            // New rows start in state 1 with the current time, so getLoginBean and
            // getLastLoginBean both return the freshly inserted account first.
            stm.bindLong(4, 1);
            stm.bindLong(5, System.currentTimeMillis());
            stm.bindString(6, account.getmType());
            // A null account type is stored as an empty string, because Android's bindString
            // rejects null values.
            if (account.getAccountType() != null) {
                stm.bindString(7, account.getAccountType());
            } else {
                stm.bindString(7, "");
            }
            return stm.executeInsert() != 0;
        } catch (Exception e) {
            // Any failure, such as a null acc, token or type reaching bindString, is only logged
            // and the caller receives false.
            PDLog.e(e);
        } finally {

            mWriteLock.unlock();
            closeSafely(db, stm);
        }
        return false;
    }

    /**
     * 删除账号信息，account为空时删除全部
     *
     */
    public void delete(PdAccBean account) {
        mWriteLock.lock();

        SQLiteStatement stm = null;
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWriteableDatabase();

            // A null account deletes every row in the table; otherwise only rows whose userid
            // equals the account's user id are removed.
            if (account != null) {
                stm = db.compileStatement("DELETE FROM " + TABLE_NAME + " WHERE " + Properties.USERID + " = ?");
                stm.bindString(1, account.getmUserID());
            } else {
                stm = db.compileStatement("DELETE FROM " + TABLE_NAME);
            }
            stm.execute();
        } catch (Exception e) {
            PDLog.e(e);
        } finally {

            mWriteLock.unlock();
            closeSafely(db, stm);
        }
    }

    /**
     * 读取全部账号信息
     *
     * @param count 条数
     */
    public List<PdAccBean> selectList(int count) {
        mReadLock.lock();

        List<PdAccBean> list = new ArrayList<PdAccBean>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mHelper.getWriteableDatabase();

            // A count of -1 means no limit; any other value is appended to the SQL as is, so 5
            // returns the five newest rows.
            if (count != -1) {
                cursor = db.rawQuery("SELECT " + Properties.ALL + " FROM " + TABLE_NAME
                        + " ORDER BY " + Properties.TIME_STAMP + " DESC" + " LIMIT " + count, null);
            } else {
                cursor = db.rawQuery("SELECT " + Properties.ALL + " FROM " + TABLE_NAME
                        + " ORDER BY " + Properties.TIME_STAMP + " DESC", null);
            }
            // Columns are read by position in Properties.ALL order, so changing that constant
            // requires changing these indexes as well.
            while (cursor.moveToNext()) {
                PdAccBean account = new PdAccBean();
                account.setmAcc(cursor.getString(0));
                account.setmToken(cursor.getString(1));
                account.setmUserID(cursor.getString(2));
                account.setmState(cursor.getInt(3));
                account.setmTimeStamp(cursor.getLong(4));
                account.setmType(cursor.getString(5));
                // A null account_type is turned into an empty string so callers of this list never
                // see a null account type.
                if (cursor.getString(6) != null) {
                    account.setAccountType(cursor.getString(6));
                } else {
                    account.setAccountType("");
                }
                list.add(account);
            }
        } catch (Exception e) {
            // On failure the list keeps whatever rows were added before the error, so the result
            // may be partial or empty but is never null.
            PDLog.e(e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
            closeSafely(db, null);
            // The cursor and database are closed before the read lock is released, so no other
            // thread can take the write lock while they are still open.
            mReadLock.unlock();
        }

        return list;
    }

    /**
     * 读取全部信息 不读取账号类型字段
     *
     * @param count 条数
     */
    public List<PdAccBean> selectListOld(int count) {
        // Same as selectList but selects only the six columns in ALLOld, leaving the bean's
        // account type unset; useful for tables that lack the account_type column.
        mReadLock.lock();

        List<PdAccBean> list = new ArrayList<PdAccBean>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mHelper.getWriteableDatabase();

            if (count != -1) {
                cursor = db.rawQuery("SELECT " + Properties.ALLOld + " FROM " + TABLE_NAME
                        + " ORDER BY " + Properties.TIME_STAMP + " DESC" + " LIMIT " + count, null);
            } else {
                cursor = db.rawQuery("SELECT " + Properties.ALLOld + " FROM " + TABLE_NAME
                        + " ORDER BY " + Properties.TIME_STAMP + " DESC", null);
            }
            while (cursor.moveToNext()) {
                PdAccBean account = new PdAccBean();
                account.setmAcc(cursor.getString(0));
                account.setmToken(cursor.getString(1));
                account.setmUserID(cursor.getString(2));
                account.setmState(cursor.getInt(3));
                account.setmTimeStamp(cursor.getLong(4));
                account.setmType(cursor.getString(5));
                list.add(account);
            }
        } catch (Exception e) {
            PDLog.e(e);
        } finally {

            if (cursor != null) {
                cursor.close();
            }
            closeSafely(db, null);
            mReadLock.unlock();
        }

        return list;
    }

    /**
     * 更新登录状态
     *
     * @param state 状态
     */
    public void updateState(int state, PdAccBean bean) {
        mWriteLock.lock();

        SQLiteStatement stm = null;
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWriteableDatabase();
            // With a token, the row matching the bean's user id gets every field rewritten and a
            // fresh time stamp; without one, the statement has no WHERE clause and sets the given
            // state on every row, e.g. updateState(0, beanWithNullToken) puts all rows in state 0.
            if (bean.getmToken() != null) {
                stm = db.compileStatement("UPDATE " + TABLE_NAME + " SET " + Properties.STATE
                        + " = ? ," + Properties.ACC + " = ? ," + Properties.TOKEN + " = ? ,"
                        + Properties.USERID + " = ? ," + Properties.ACCOUNTYPE + " = ? ," + Properties.TIME_STAMP
                        + " = ? WHERE " + Properties.USERID + " = ?");
                // Bind indexes follow the placeholders in SQL text order; index 7 is the user id
                // in the WHERE clause, which equals index 4, so the user id itself stays the same.
                stm.bindLong(1, state);
                stm.bindString(2, bean.getmAcc());
                stm.bindString(3, bean.getmToken());
                stm.bindString(4, bean.getmUserID());
                if (bean.getAccountType() != null) {
                    stm.bindString(5, bean.getAccountType());
                } else {
                    stm.bindString(5, "");
                }
                stm.bindLong(6, System.currentTimeMillis());
                stm.bindString(7, bean.getmUserID());
                stm.execute();
            } else {
                stm = db.compileStatement("UPDATE " + TABLE_NAME + " SET " + Properties.STATE + " = ?");
                stm.bindLong(1, state);
                stm.execute();
            }

        } catch (Exception e) {
            PDLog.e(e);
        } finally {

            // Unlike the insert and delete paths, the database and statement are closed here
            // before the write lock is released.
            closeSafely(db, stm);
            mWriteLock.unlock();
        }
    }

    /**
     * 更新登录状态及账号信息
     *
     * @param state 状态
     */
    public void BindCn(int state, PdAccBean bean) {
        mWriteLock.lock();

        SQLiteStatement stm = null;
        SQLiteDatabase db = null;
        try {
            db = mHelper.getWriteableDatabase();
            // The row to update is chosen by the first non-null key on the bean: user id, then
            // token, then type.
            if (bean.getmUserID() != null) {
                stm = db.compileStatement("UPDATE " + TABLE_NAME + " SET " + Properties.STATE
                        + " = ? ," + Properties.ACCOUNTYPE + " = ? ," + Properties.TOKEN + " = ? ,"
                        + Properties.USERID + " = ? ," + Properties.TIME_STAMP
                        + " = ?," + Properties.ACC + " = ?" + " WHERE " + Properties.USERID + " = ?");
                // Indexes refer to placeholder positions, so binding index 2 (account type) last
                // still fills the second placeholder.
                stm.bindLong(1, state);
                stm.bindString(3, bean.getmToken());
                stm.bindString(4, bean.getmUserID());
                stm.bindLong(5, System.currentTimeMillis());
                stm.bindString(6, bean.getmAcc());
                stm.bindString(7, bean.getmUserID());
                stm.bindString(2, bean.getAccountType() != null ? bean.getAccountType() : "");
                stm.execute();
            } else {
                // Same columns as the user id branch, but the match is on token; index 7 repeats
                // the token so the token value itself is unchanged.
                if (bean.getmToken() != null) {
                    stm = db.compileStatement("UPDATE " + TABLE_NAME + " SET " + Properties.STATE
                            + " = ? ," + Properties.ACCOUNTYPE + " = ? ," + Properties.TOKEN + " = ? ,"
                            + Properties.USERID + " = ? ," + Properties.TIME_STAMP
                            + " = ?," + Properties.ACC + " = ?" + " WHERE " + Properties.TOKEN + " = ?");
                    stm.bindLong(1, state);
                    stm.bindString(3, bean.getmToken());
                    stm.bindString(4, bean.getmUserID());
                    stm.bindLong(5, System.currentTimeMillis());
                    stm.bindString(6, bean.getmAcc());
                    stm.bindString(7, bean.getmToken());
                    stm.bindString(2, bean.getAccountType() != null ? bean.getAccountType() : "");
                    stm.execute();
                } else {
                    // With neither user id nor token, only state, account type and acc change on
                    // rows whose type equals the bean's type; the time stamp is not touched, so
                    // these rows keep their place in the time ordering.
                    stm = db.compileStatement("UPDATE " + TABLE_NAME + " SET " + Properties.STATE
                            + " = ? ," + Properties.ACCOUNTYPE + " = ? ," + Properties.ACC + " = ?"
                            + " WHERE " + Properties.TYPE + " = ?");
                    stm.bindLong(1, state);
                    stm.bindString(3, bean.getmAcc());
                    // A null type here makes bindString throw, which the catch only logs, so no
                    // row changes.
                    stm.bindString(4, bean.getmType());
                    stm.bindString(2, bean.getAccountType() != null ? bean.getAccountType() : "");
                    stm.execute();
                }
            }
        } catch (Exception e) {
            PDLog.e(e);
        } finally {

            closeSafely(db, stm);
            mWriteLock.unlock();
        }
    }

    /**
     * 获取登录状态为1的用户信息
     */
    public PdAccBean getLoginBean() {
        mReadLock.lock();
        // Starts with an empty bean so the method never returns null; with no state 1 row or a
        // failed query the caller gets a bean with unset fields.
        PdAccBean loginBean = new PdAccBean();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mHelper.getWriteableDatabase();

            // When several rows are in state 1, only the one with the newest time stamp is
            // returned.
            cursor = db.rawQuery("SELECT " + Properties.ALL + " FROM " + TABLE_NAME
                    + " WHERE " + Properties.STATE + " = 1" + " ORDER BY " + Properties.TIME_STAMP + " DESC" + " LIMIT 1", null);
            // LIMIT 1 means this loop body runs at most once; the while form just skips the empty
            // case.
            while (cursor.moveToNext()) {
                loginBean = new PdAccBean();
                loginBean.setmAcc(cursor.getString(0));
                loginBean.setmToken(cursor.getString(1));
                loginBean.setmUserID(cursor.getString(2));
                loginBean.setmState(cursor.getInt(3));
                loginBean.setmTimeStamp(cursor.getLong(4));
                loginBean.setmType(cursor.getString(5));
                if (cursor.getString(6) != null) {
                    loginBean.setAccountType(cursor.getString(6));
                } else {
                    loginBean.setAccountType("");
                }
            }
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeSafely(db, null);
            mReadLock.unlock();
        }

        return loginBean;
    }

    /**
     * 获取数据库中最近一次登录的bean,不判断状态
     */
    public PdAccBean getLastLoginBean() {
        mReadLock.lock();
        // Same empty-bean default as getLoginBean; the query ignores state and returns the newest
        // row of all.
        PdAccBean loginBean = new PdAccBean();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mHelper.getWriteableDatabase();

            cursor = db.rawQuery("SELECT " + Properties.ALL + " FROM " + TABLE_NAME
                    + " " + " ORDER BY " + Properties.TIME_STAMP + " DESC" + " LIMIT 1", null);
            while (cursor.moveToNext()) {
                loginBean = new PdAccBean();
                loginBean.setmAcc(cursor.getString(0));
                loginBean.setmToken(cursor.getString(1));
                loginBean.setmUserID(cursor.getString(2));
                loginBean.setmState(cursor.getInt(3));
                loginBean.setmTimeStamp(cursor.getLong(4));
                loginBean.setmType(cursor.getString(5));
                if (cursor.getString(6) != null) {
                    loginBean.setAccountType(cursor.getString(6));
                } else {
                    loginBean.setAccountType("");
                }
            }
        } catch (Exception e) {
            PDLog.e(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeSafely(db, null);
            mReadLock.unlock();
        }

        return loginBean;
    }


    /**
     * 关闭数据连接
     */
    private void closeSafely(SQLiteDatabase db, SQLiteStatement stm) {
        // Null arguments are skipped, which is why the cursor-based reads pass null for the
        // statement and close the cursor themselves.
        if (db != null) {
            db.close();
        }
        if (stm != null) {
            stm.close();
        }
    }

    /**
     * Column names of pd_acc; the read methods index cursor columns by the order fixed in ALL and
     * ALLOld.
     */
    public static class Properties {
        public static final String ID = "_id";
        public static final String ACC = "acc";
        public static final String TOKEN = "token";
        public static final String USERID = "userid";
        public static final String STATE = "state";
        public static final String TIME_STAMP = "time_stamp";
        public static final String TYPE = "type";
        /**
         * ACCOUNTYPE is declared below, but as a compile-time constant accessed through its class
         * name its value is already available here.
         */
        public static final String ALL = ACC + "," + TOKEN + "," + USERID + "," + STATE + "," + TIME_STAMP + "," + TYPE + "," + Properties.ACCOUNTYPE;
        /**
         * The six columns without account_type, read only by selectListOld.
         */
        public static final String ALLOld = ACC + "," + TOKEN + "," + USERID + "," + STATE + "," + TIME_STAMP + "," + TYPE;
        public static final String ACCOUNTYPE = "account_type";
    }
}
