/*
 * Stores per-day traffic amounts in a SQLite table by reusing ScoreEntry fields as columns: title
 * is _id, subtitle is mUid, url is mDid, timestamp is mTime, score is mMB, and count is isWifi.
 * The singleton's init creates the helper and must run before any other method. Each synchronized
 * method opens the database, runs one statement and closes it. Statement errors are logged and
 * turned into an empty list, 0 or false, but a failure to open the database reaches the caller.
 */
package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvania.yicamera.bean.ScoreEntry;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class TrafficDbManager {
	private static final String TAG = "TrafficDbManager";
    private static TrafficDbManager instance;
    /**
     * Methods that open and close the database here hold the instance lock, like the video manager.
     */
    private static final String TABLE_NAME = "traffic";

    private TrafficDbHelper dbHelper;

    private TrafficDbManager() {
    }

    public static TrafficDbManager getInstance() {
        if (instance == null) {
            instance = new TrafficDbManager();
        }
        return instance;
    }

    /**
     * 通过startTime、endTime查询一段时间内的所有mTime的数据，如果没有则返回空的list
     * @param startTime 该时段的开始时间
     * @param endTime    该时段的截止时间
     * @param isWifi      查询的流量是否来自于WIFI
     * @param userAccount    用户的userAccount
     * @return 查询到的记录列表
     */
    public synchronized List<ScoreEntry> queryDaysTraffic(long startTime, long endTime, int isWifi, String userAccount) {
    	// Both ends of the range are inclusive. The account is bound as a LIKE pattern with % on
    	// each side, so any _id containing the account text anywhere matches. The times and isWifi
    	// are concatenated into the SQL directly.
    	List<ScoreEntry> list = new ArrayList<ScoreEntry>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // 指定时间段内、_id包含该用户的所有数据
        String sql = "select * from " + TABLE_NAME + " where mTime >= " + startTime + " and mTime <= " + endTime + " and isWifi = " + isWifi 
        		+ " and _id like ?";
        AntsLog.d(TAG, "getDaysTraffic sql :" + sql);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{"%" + userAccount + "%"});
            ScoreEntry entry = null;
            // Reads back every column except _id, so entry.title stays unset on returned entries.
            while (cursor.moveToNext()) {
            	entry = new ScoreEntry();
            	entry.subtitle = cursor.getString(cursor.getColumnIndex("mUid"));
            	entry.url = cursor.getString(cursor.getColumnIndex("mDid"));
            	entry.timestamp = cursor.getLong(cursor.getColumnIndex("mTime"));
            	entry.score = cursor.getDouble(cursor.getColumnIndex("mMB"));
            	entry.count = cursor.getInt(cursor.getColumnIndex("isWifi"));
            	list.add(entry);
            }
        } catch (Exception e) {
        	AntsLog.d(TAG, "getDaysTraffic throw exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }


    private class TrafficDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "traffic.db";
        /**
         * Version 2: opening a version-1 file runs onUpgrade, which drops the old table and its
         * data before recreating it.
         */
        private static final int DB_VERSION = 2;

        private static final String CREATE_TABLE_SQL = "CREATE TABLE "
                + TABLE_NAME
                + "(_id VARCHAR(50) NOT NULL PRIMARY KEY, mUid VARCHAR(20) NULL, "
                + "mDid VARCHAR(30) NULL, mTime INTEGER(8) NULL, mMB DOUBLE, isWifi INTEGER)";

        private static final String DROP_TABLE_SQL = "drop table if exists traffic";

        public TrafficDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
            	AntsLog.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
            	AntsLog.d(TAG, "onDowngrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }
    }

    /**
     * Only the first Context creates the helper, and later calls are ignored.
     */
    public void init(Context context) {
        if (dbHelper == null) {
            dbHelper = new TrafficDbHelper(context);
        }
    }
    /**
     * 更新&插入该数据（会自动判断，如果已经存在（_id相同），则更新）
     */
    public synchronized void saveTraffic(ScoreEntry entry) {
    	// Because _id is the primary key, CONFLICT_REPLACE overwrites the whole row for that id,
    	// including isWifi. An _id therefore holds one isWifi value at a time.
    	AntsLog.d(TAG, "updateOrInsertTrafficInfo: " + entry);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("_id", entry.title);
            values.put("mUid", entry.subtitle);
            values.put("mDid", entry.url);
            values.put("mTime", entry.timestamp);
            values.put("mMB", entry.score);
            values.put("isWifi", entry.count);
            db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.close();
        } catch (Exception e) {
        	AntsLog.d(TAG, "updateOrInsertTrafficInfo throw exception:" + e.getMessage());
        }
    }
    
    /**
     * 删除这部分时间内的流量数据。
     * @param start  该段时间的开始时间
     * @param end  该段时间的截止时间
     * @return 是否删除成功
     */
    public synchronized boolean deleteTrafficBetween(long start, long end) {
        // Both ends are inclusive. Returns false only when the delete statement fails. An error
        // while opening the database is thrown to the caller instead.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "delete from " + TABLE_NAME + " where mTime >= " + start + " and mTime <= " + end;
        AntsLog.d(TAG, "deleteTraffic sql :" + sql);
        try {
            db.execSQL(sql);
            db.close();
            return true;
        } catch (Exception e) {
        	AntsLog.d(TAG, "deleteTraffic throw exception:" + e.getMessage());
        }
        return false;
    }

    /**
     * 返回该记录（_id与isWifi相同）已经记录的流量mb
     * @param entry 要查询的记录
     * @return 已记录的流量mb，没有则为0
     */
    public synchronized double getCurrentTraffic(ScoreEntry entry) {
    	// Returns 0 both when no row has this _id with entry.count as its isWifi value and when
    	// the query fails.
    	double mb = 0;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "select mMB from " + TABLE_NAME + " where _id = ? and isWifi = " + entry.count;
        AntsLog.d(TAG, "getCurrentTraffic sql :" + sql);
        try {
            Cursor cursor = db.rawQuery(sql, new String[]{entry.title});
            if (cursor.moveToFirst()) {
            	mb = cursor.getDouble(cursor.getColumnIndex("mMB"));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
        	AntsLog.d(TAG, "getCurrentTraffic throw exception:" + e.getMessage());
        }
        return mb;
    }

}
