/*
 * Keeps a local SQLite cache of advertisement records behind a lazily created singleton. init must
 * run once with a Context before any data method, because it creates the open helper they all use.
 * Writes replace any row with the same id. Reads return only ads whose start-to-expiry window
 * contains the current time. Cleanup removes expired rows, or rows missing from a fresh list. The
 * public data methods are synchronized on the instance and open a database handle through the
 * helper on each call.
 */
package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.gson.AdsInfo;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class AdsDbManager {
    public static final String TAG = "AdsDbManager";
    private AdsDbHelper dbHelper;
    private Context context;
    /**
     * The single shared instance, created on the first getInstance call.
     */
    private static AdsDbManager instance;

    private AdsDbManager() {

    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static AdsDbManager getInstance() {
        if (instance == null) {
            synchronized (AdsDbManager.class) {
                if (instance == null) {
                    instance = new AdsDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first context is kept, and later calls leave the existing helper in place; the data
     * methods all use dbHelper, so they need this to have run first.
     */
    public void init(Context aContext) {
        if (this.context == null) {
            this.context = aContext;
            this.dbHelper = new AdsDbHelper(this.context);
        }
    }

    /**
     * Column names shared by the schema, the ContentValues mapping and the hand-built SQL, so a
     * rename here affects all three.
     */
    private final class AdsTable {
        public static final String TABLE_NAME = "ads";
        public static final String ID = "id";
        public static final String POSITION = "position";
        public static final String TYPE = "type";
        public static final String ADS_URL = "ads_url";
        public static final String IMG_URL = "img_url";
        public static final String START_DATE = "start_date";
        public static final String EXPIRE_DATE = "expire_date";
        public static final String START_DATE_TIMESTAMP = "start_date_timestamp";
        public static final String EXPIRE_DATE_TIMESTAMP = "expire_date_timestamp";
        public static final String SLIDE_SHOW_INDEX = "slide_show_index";
        public static final String LOCAL_PATH = "local_path";
        public static final String UPDATE_DATE = "update_date";
    }

    /**
     * Every column is filled, including localPath and slideshowIndex, so a replace on conflict
     * overwrites the whole stored row rather than merging with it.
     */
    private ContentValues toContentValues(AdsInfo ads) {
        ContentValues values = new ContentValues();
        values.put(AdsTable.ID, ads.id);
        values.put(AdsTable.POSITION, ads.position);
        values.put(AdsTable.TYPE, ads.type);
        values.put(AdsTable.ADS_URL, ads.adsUrl);
        values.put(AdsTable.IMG_URL, ads.imgUrl);
        values.put(AdsTable.START_DATE, ads.startDate);
        values.put(AdsTable.EXPIRE_DATE, ads.expireDate);
        values.put(AdsTable.START_DATE_TIMESTAMP, ads.startDateTimestamp);
        values.put(AdsTable.EXPIRE_DATE_TIMESTAMP, ads.expireDateTimestamp);
        values.put(AdsTable.UPDATE_DATE, ads.updateDate);
        values.put(AdsTable.LOCAL_PATH, ads.localPath);
        values.put(AdsTable.SLIDE_SHOW_INDEX, ads.slideshowIndex);
        return values;
    }

    /**
     * An ad counts as live when startDateTimestamp <= now < expireDateTimestamp, with now in
     * milliseconds. For example, with now = 1000, an ad with start 1000 and expiry 1001 is
     * returned, while one with expiry 1000 is not.
     */
    public synchronized List<AdsInfo> queryByPosition(int position) {
        long currentTime = System.currentTimeMillis();
        String sql = " select * from " + AdsTable.TABLE_NAME + " where " + AdsTable.POSITION + " = " + position
                + " and " + AdsTable.EXPIRE_DATE_TIMESTAMP + " > " + currentTime + " and " + AdsTable.START_DATE_TIMESTAMP
                + " <= " + currentTime + " order by ";
        // Position 6 is sorted by slideshow index ascending; every other position lists the most
        // recently updated ad first.
        if (position == 6) {
            sql += AdsTable.SLIDE_SHOW_INDEX;
        } else {
            sql += AdsTable.UPDATE_DATE + " desc";
        }
        AntsLog.d(TAG, " querySql: " + sql);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<AdsInfo> list = new ArrayList<>();
        // Each row becomes a new AdsInfo; a query with no matches gives an empty list, not null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AdsInfo adsInfo = new AdsInfo();
                adsInfo.id = cursor.getInt(cursor.getColumnIndex(AdsTable.ID));
                adsInfo.position = cursor.getInt(cursor.getColumnIndex(AdsTable.POSITION));
                adsInfo.type = cursor.getInt(cursor.getColumnIndex(AdsTable.TYPE));
                adsInfo.imgUrl = cursor.getString(cursor.getColumnIndex(AdsTable.IMG_URL));
                adsInfo.adsUrl = cursor.getString(cursor.getColumnIndex(AdsTable.ADS_URL));
                adsInfo.startDate = cursor.getString(cursor.getColumnIndex(AdsTable.START_DATE));
                adsInfo.expireDate = cursor.getString(cursor.getColumnIndex(AdsTable.EXPIRE_DATE));
                adsInfo.startDateTimestamp = cursor.getLong(cursor.getColumnIndex(AdsTable.START_DATE_TIMESTAMP));
                adsInfo.expireDateTimestamp = cursor.getLong(cursor.getColumnIndex(AdsTable.EXPIRE_DATE_TIMESTAMP));
                adsInfo.updateDate = cursor.getLong(cursor.getColumnIndex(AdsTable.UPDATE_DATE));
                adsInfo.localPath = cursor.getString(cursor.getColumnIndex(AdsTable.LOCAL_PATH));
                adsInfo.slideshowIndex = cursor.getInt(cursor.getColumnIndex(AdsTable.SLIDE_SHOW_INDEX));
                list.add(adsInfo);
            }
            // The handle is closed after reading, so the next call reopens it through the helper.
            cursor.close();
            db.close();
        }
        return list;
    }

    /**
     * Null input is ignored. Because id is the primary key, CONFLICT_REPLACE makes an ad with an
     * existing id replace the stored row instead of failing.
     */
    public synchronized void insert(AdsInfo ads) {
        if (ads == null) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = toContentValues(ads);
            db.insertWithOnConflict(AdsTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * All rows are written inside one transaction, so either the whole batch lands or none of it
     * does. When ids repeat, in the list or against stored rows, the last row written wins.
     */
    public synchronized void insertAll(List<AdsInfo> adsList) {
        if (adsList == null || adsList.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (AdsInfo info : adsList) {
                    ContentValues values = toContentValues(info);
                    db.insertWithOnConflict(AdsTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                // endTransaction commits only because setTransactionSuccessful ran first; a failure
                // inside the loop skips that call, so the batch is rolled back.
                db.endTransaction();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 删除过期的广告，并返回需要删除的广告图片list
     */
    public synchronized List<String> deleteExpired() {
        // remove the one whose expireDateTimestamp < now timestamp
        long currentTime = System.currentTimeMillis();
        // Both statements share one currentTime, so the paths collected belong to exactly the rows
        // deleted. An ad whose expiry equals now is neither deleted here nor returned by
        // queryByPosition, since that needs expiry > now.
        String sqlQuery = "select " + AdsTable.LOCAL_PATH + " from " + AdsTable.TABLE_NAME + " where " + AdsTable.EXPIRE_DATE_TIMESTAMP + " < " + currentTime;
        String sqlDelete = "delete from " + AdsTable.TABLE_NAME + " where " + AdsTable.EXPIRE_DATE_TIMESTAMP + " < " + currentTime;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getWritableDatabase();
            cursor = database.rawQuery(sqlQuery, null);
            List<String> list = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(AdsTable.LOCAL_PATH));
                    // Rows with no local path are skipped, so the list holds only files that exist
                    // to be removed.
                    if (!TextUtils.isEmpty(path)) {
                        list.add(path);
                    }
                }
            }
            // The delete runs only after the paths are read, since the rows are gone once it
            // executes.
            database.execSQL(sqlDelete);
            return list;
        } catch (SQLException e) {
            // After an SQLException the method falls through to return null, so callers must tell
            // null apart from an empty list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return null;
    }

    /**
     * Removes every row whose id is absent from the given list; a null or empty list adds no where
     * clause, so the whole table is cleared.
     */
    public synchronized void deleteNotIn(List<AdsInfo> ads) {
        String sqlDelete = "delete from " + AdsTable.TABLE_NAME;
        if (ads != null && !ads.isEmpty()) {
            StringBuilder builder = new StringBuilder(" ( ");
            for (AdsInfo info : ads) {
                // For example, ids 3 and 7 build " ( 3,7, ", and the next two steps turn it into "
                // ( 3,7 ) ", giving delete from ads where id not in ( 3,7 ).
                builder.append(info.id).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append(" ) ");
            sqlDelete += " where " + AdsTable.ID + " not in " + builder.toString();
        }
        AntsLog.d(TAG, " sqlDelete: " + sqlDelete);
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.execSQL(sqlDelete);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Owns the ads.db schema; the primary key on id is what lets the replace-on-conflict inserts
     * act as upserts.
     */
    private class AdsDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "ads.db";
        private static final int DB_VERSION = 3;

        private static final String CREATE_TABLE_SQL = "CREATE TABLE " + AdsTable.TABLE_NAME + "("
                + AdsTable.ID + " VARCHAR(50) NOT NULL PRIMARY KEY, "
                + AdsTable.POSITION + " INTEGER ,"
                + AdsTable.TYPE + " INTEGER ,"
                + AdsTable.ADS_URL + " VARCHAR(100) ,"
                + AdsTable.IMG_URL + " VARCHAR(100) ,"
                + AdsTable.START_DATE + " VARCHAR(20)  ,"
                + AdsTable.EXPIRE_DATE + " VARCHAR(20)  ,"
                + AdsTable.START_DATE_TIMESTAMP + " INTEGER  ,"
                + AdsTable.EXPIRE_DATE_TIMESTAMP + " INTEGER  ,"
                + AdsTable.UPDATE_DATE + " INTEGER  ,"
                + AdsTable.LOCAL_PATH + " VARCHAR(100)  ,"
                + AdsTable.SLIDE_SHOW_INDEX + " INTEGER" + ");";
        private final String drop = "drop table if exists " + AdsTable.TABLE_NAME + ";";

        public AdsDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        /**
         * A downgrade is handled the same way as an upgrade: the table is dropped and recreated
         * empty.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onDowngrade from " + oldVersion + " to " + newVersion);
                db.execSQL(drop);
                onCreate(db);
            }
        }

        /**
         * Any version change drops the table and recreates it without migrating, so all cached ads
         * are discarded.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
                db.execSQL(drop);
                onCreate(db);
            }
        }
    }
}
