/*
 * Wraps one shared SQLite database in static state. createOrOpeanData must run first: it builds
 * the SqliteHelper and opens a writable handle. After that, queryItems, getCount and the two
 * doUpdate overloads run raw SQL strings against the database. Each of these calls fetches a
 * handle again from the helper and stores it back in the shared mSQLiteDatabase field. queryItems
 * and doUpdate catch and log errors, whereas getCount lets them propagate.
 */
package com.ht.saae.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

/**
 * 数据库操作简单封装
 *
 */
public class DBHelper {
    private static final String TAG = DBHelper.class.getSimpleName();
    /**
     * Shared by every method; each query or update overwrites it with the handle the helper
     * returns.
     */
    public static SQLiteDatabase mSQLiteDatabase;     // 数据库
    public static SqliteHelper dbOpenHelper;          // 创建数据库帮助类对象



    private static String DB_NAME = "HtPV.db";        // 数据库名称
    private static int DB_VERSION = 1;                // 数据库版本

    /**
     * 创建或打开数据库
     *
     * @param context
     */
    public synchronized static void createOrOpeanData(Context context) {
        // The null check and the class lock make repeated calls reuse the first helper, so the
        // Context passed on any later call is ignored.
        if (dbOpenHelper == null) {
            dbOpenHelper = new SqliteHelper(context, DB_NAME, null, DB_VERSION);
            mSQLiteDatabase = dbOpenHelper.getWritableDatabase();
        }
    }

    /**
     * 关闭数据库
     *
     */
    public static void close() {
        // dbOpenHelper stays non-null after closing, so a later createOrOpeanData call will not
        // build a new helper.
        if (dbOpenHelper != null) {
            mSQLiteDatabase.close();
            dbOpenHelper.close();
        }
    }

    /**
     * 查询条目
     *
     * @param sql 查询语句
     * @return
     */
    public static Cursor queryItems(String sql) {
    	Log.i(TAG, "queryItems:" + sql);
        Cursor cursor = null;
        try {
            // Requires createOrOpeanData to have run; otherwise dbOpenHelper is null and this line
            // throws.
            mSQLiteDatabase = dbOpenHelper.getReadableDatabase();
            cursor = mSQLiteDatabase.rawQuery(sql, null);
            Log.i(TAG, "queryItems:" + cursor.getCount());
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log.e(TAG, "queryItems: SQLiteException ;sql:" + sql);
        }
        // Null when rawQuery threw SQLiteException; otherwise the caller owns the cursor and must
        // close it.
        return cursor;
    }

    /**
     * 获取select返回的记录条数
     *
     * @return
     */
    public static int getCount(String querySql) {
        mSQLiteDatabase = dbOpenHelper.getReadableDatabase();
        int count = 0;
        Cursor cursor = mSQLiteDatabase.rawQuery(querySql, null);
        // Only the row count is kept and the cursor is closed here; a SQLiteException from
        // rawQuery reaches the caller.
        if (cursor != null) {
            count = cursor.getCount();
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * @des 用于更新
     */
    public static void doUpdate(String sql, String tableName) {
        // Same steps as doUpdate(String), but not synchronized, so it does not take the class
        // lock.
        Log.e(TAG, "doUpdate: sql = " + sql);
        try {
            mSQLiteDatabase = dbOpenHelper.getWritableDatabase();
            mSQLiteDatabase.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 执行数据库操作
     *
     * @param sql
     */
    public static synchronized void doUpdate(String sql) {
        // Synchronized on the class, sharing the lock with createOrOpeanData.
        Log.e(TAG, "doUpdate: sql = " + sql);
        try {
            mSQLiteDatabase = dbOpenHelper.getWritableDatabase();
            mSQLiteDatabase.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
