/*
 * Opens or creates a SQLite file named by the caller under the app's data directory, ensures the
 * pd_acc account table exists, and migrates that table when the schema version stored in
 * SharedPreferences is below DB_VERSION. init must run first: it sets the static path and name
 * that both getters use, and it builds the SQL strings that deleteAcc and the private table
 * methods execute. Migration reads rows through PDAccDao, which is given this helper, then drops
 * and recreates the table and reinserts those rows.
 */
package com.obvanix.pd.DB;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;

import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.util.List;

public class PDDBHelper {
    public static final int DB_VERSION = 2;
    private static final String DATABASE_PATH = android.os.Environment
            .getExternalStorageDirectory() + File.separator + "pdsdk" + File.separator + "DB" + File.separator;
    private static String mDB_name = "";

    private static String DB_PATH = "";
    private SQLiteDatabase mDatabase;
    private PDAccDao pdAccDao;
    String tableName = "pd_acc";
    private StringBuffer createAccTable;
    private StringBuffer deleteAccTable;
    private List<PdAccBean> accList;

    /**
     * 运行环境是否可用
     *
     * @return 是否可用
     */
    public boolean isStorageAvailable() {
        return true;
    }

    /**
     * 初始化数据库
     *
     * @param contex   Context
     * @param db_name  数据库名字
     */
    public boolean init(Context contex, String db_name) {
        boolean isOpenSuccess = true;
        try {
            SharedPreferences spf;
            // Environment.getDataDirectory() normally returns "/data", so for package com.example
            // the path becomes "/data/data/com.example/".
            DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath()
                    + "/" + contex.getApplicationContext().getPackageName() + "/";
            pdAccDao = new PDAccDao(this);
            createAccTable = new StringBuffer();
            createAccTable.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "acc TEXT," + "token TEXT," + "userid TEXT," + "state INTEGER," + "time_stamp LONG," + "type TEXT," + "account_type TEXT )");

            if (isStorageAvailable()) {
                mDB_name = db_name;
                if (null == mDatabase) {
                    mDatabase = SQLiteDatabase.openOrCreateDatabase(DB_PATH + mDB_name, null);
                }
                spf = contex.getSharedPreferences(DB_VERSION_SP_NAME,
                        Context.MODE_PRIVATE);
                // Defaults to 0 when nothing is stored, so on a first run 2 > 0 and the migration
                // always runs.
                int currentVersion = spf.getInt(DB_VERSION_KEY, 0);
                deleteAccTable = new StringBuffer();
                deleteAccTable.append("DROP TABLE IF EXISTS ").append(tableName);
                // The table is created before the version check, so the rows read in updateTable
                // come from a table that exists.
                createAccTable();
                boolean updateResult = false;
                if (DB_VERSION > currentVersion) {
                    updateResult = updateTable();
                }
                // The version is recorded only after a successful migration, so a failed one is
                // retried on the next init.
                if (updateResult) {
                    SharedPreferences.Editor editor = spf.edit();
                    editor.putInt(DB_VERSION_KEY, DB_VERSION);
                    editor.apply();
                }
            } else {
                isOpenSuccess = false;
                PDLog.e("storage :" + Environment.getExternalStorageDirectory() + " unavailable");
            }
        } catch (SQLiteException e) {
            PDLog.e(e);
            isOpenSuccess = false;
            File file = new File(DB_PATH + mDB_name);
            file.delete();
            SharedPreferences spf = contex.getSharedPreferences(DB_VERSION_SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spf.edit();
            editor.putInt(DB_VERSION_KEY, 0);
            editor.apply();
        } finally {
            // Runs whether init succeeded or not; later access goes through the getters, which
            // open their own connections.
            if (mDatabase != null) {
                mDatabase.close();
            }
        }

        return isOpenSuccess;
    }


    /**
     * 删除账号表
     */
    public void deleteAcc() {
        mDatabase.execSQL(deleteAccTable.toString());
    }

    /**
     * 更新数据库
     */
    private boolean updateTable() {
        boolean isUpdateSuccess = true;
        try {
            // Rows are read before the drop, because dropping the table discards them; a null list
            // means nothing is reinserted.
            accList = pdAccDao.selectListOld(5);
            deleteAcc();
            createAccTable();
            if (accList != null) {
                for (int i = 0; i < accList.size(); i++) {
                    pdAccDao.insert(accList.get(i));
                }
            }
        } catch (Exception e) {
            PDLog.e(e);
            isUpdateSuccess = false;
        }
        return isUpdateSuccess;
    }

    /**
     * 建表
     */
    private void createAccTable() {
        mDatabase.execSQL(createAccTable.toString());
    }

    /**
     * Each call opens a new connection on the path set by init; before init both the path and the
     * name are empty strings.
     */
    public SQLiteDatabase getWriteableDatabase() {
        return SQLiteDatabase.openDatabase(DB_PATH + mDB_name, null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    public SQLiteDatabase getReadDatabase() {
        return SQLiteDatabase.openDatabase(DB_PATH + mDB_name, null,
                SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Preferences file and key holding the last schema version that migrated successfully.
     */
    private static final String DB_VERSION_SP_NAME = "pd_db";
    private static final String DB_VERSION_KEY = "version";

}
