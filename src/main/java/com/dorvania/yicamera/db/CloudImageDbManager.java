/*
 * Keeps a local SQLite cache of cloud picture records in one table keyed by the url field. Its
 * methods list picture days for a uid, read rows by time range and page, insert or replace,
 * update, delete by id, drop rows older than a number of days and clear the table. The singleton
 * needs a Context through init first; until then dbHelper is null, each database call fails inside
 * its try block, and reads that reach the database return empty lists while writes return false.
 * Each method that touches the database opens its own handle and closes it before returning.
 * CachedPicture fields map onto columns with other names (url to _id, fileId to uid, cacheKey to
 * image_url, cachePath to image_password, timestamp to create_time, status to cloud_type,
 * expireTime to expire_time, size to header_id), and insert, update and query must keep that
 * mapping aligned.
 */
package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.CachedPicture;
import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class CloudImageDbManager {
    private static final String TAG = "CloudImageDbManager";
    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static CloudImageDbManager instance;
    /**
     * Null until init is called; init never replaces an existing helper.
     */
    private CloudImageDbHelper dbHelper;

    public static CloudImageDbManager getInstance() {
        if (instance == null) {
            synchronized (CloudImageDbManager.class) {
                if (instance == null) {
                    instance = new CloudImageDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns each distinct image_date for the uid in ascending order; the count column is
     * computed but only column 0 is read. String.valueOf turns a null uid into the text "null",
     * which sqlEscapeString quotes, so null matches rows stored with that text.
     */
    public List<String> queryImageDays(String uid) {
        List<String> resultList = new ArrayList<>();

        String sql = "select image_date, count(*) from " + CloudImageColumns.TABLE_NAME + " where " + CloudImageColumns.COL_UID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(uid)) + " "
                + "group by image_date order by image_date asc";
        AntsLog.d(TAG, "getImageDays sql:" + sql);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                resultList.add(cursor.getString(0));
            }
        } catch (Exception e) {
            AntsLog.d(TAG, "getImageDays Exception :" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return resultList;
    }

    /**
     * No paging, newest first.
     */
    public List<CachedPicture> queryCloudImages(String uid, long startMillionSeconds, long endMillionSeconds) {
        return queryCloudImagePage(uid, startMillionSeconds, endMillionSeconds, -1, -1, false);
    }

    /**
     * The time filter applies only when both bounds are positive and includes both ends; the
     * values are in create_time units, which retireOutOfDate compares with currentTimeMillis.
     */
    public List<CachedPicture> queryCloudImagePage(String uid, long startMillionSeconds, long endMillionSeconds, int start, int end, boolean isAsc) {
        List<CachedPicture> cloudImageInfos = new ArrayList<>();
        String sql = "select * from " + CloudImageColumns.TABLE_NAME + " where " + CloudImageColumns.COL_UID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(uid));
        if (startMillionSeconds > 0 && endMillionSeconds > 0) {
            sql = sql
                    + " and "
                    + CloudImageColumns.COL_CREATE_TIME + " >= " + startMillionSeconds
                    + " and "
                    + CloudImageColumns.COL_CREATE_TIME + " <= " + endMillionSeconds;
        }
        sql = sql + " order by " + CloudImageColumns.COL_CREATE_TIME;
        if (isAsc) {
            sql += " asc";
        } else {
            sql += " desc";
        }

        // end is exclusive: start 20 and end 50 give limit 30 offset 20, rows 20 to 49. end equal
        // to start gives limit 0 and no rows, and either value at -1 or end before start turns
        // paging off.
        if (start != -1 && end != -1 && end >= start) {
            sql = sql + " limit " + (end - start) + " offset " + start;
        }
        AntsLog.d(TAG, "queryCloudImageList sql :" + sql);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CachedPicture cloudImageInfo = new CachedPicture();
                // Columns are looked up by name, so their order in the table does not matter.
                cloudImageInfo.url = cursor.getString(cursor.getColumnIndex(CloudImageColumns.COL_ID));
                cloudImageInfo.fileId = cursor.getString(cursor.getColumnIndex(CloudImageColumns.COL_UID));
                cloudImageInfo.cacheKey = cursor.getString(cursor.getColumnIndex(CloudImageColumns.COL_IMAGE_URL));
                cloudImageInfo.cachePath = cursor.getString(cursor.getColumnIndex(CloudImageColumns.COL_IMAGE_PASSWORD));
                cloudImageInfo.timestamp = cursor.getLong(cursor.getColumnIndex(CloudImageColumns.COL_CREATE_TIME));
                cloudImageInfo.status = cursor.getInt(cursor.getColumnIndex(CloudImageColumns.COL_CLOUD_TYPE));
                cloudImageInfo.expireTime = cursor.getLong(cursor.getColumnIndex(CloudImageColumns.COL_EXPIRE_TIME));
                cloudImageInfo.size = cursor.getLong(cursor.getColumnIndex(CloudImageColumns.COL_HEADER_ID));
                cloudImageInfos.add(cloudImageInfo);
            }

            AntsLog.d(TAG, "queryCloudImageList uid:" + uid
                    + ", startMillionSeconds:" + startMillionSeconds
                    + ",endMillionSeconds:" + endMillionSeconds
                    + ",start:" + start
                    + ",size:" + (end - start)
                    + ",cloudImageInfos size:" + cloudImageInfos.size()
            );

        } catch (Exception e) {
            // Rows read before an error stay in the returned list.
            AntsLog.d(TAG, "queryCloudImageList Exception:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return cloudImageInfos;
    }

    public void init(Context context) {
        if (dbHelper == null) {
            dbHelper = new CloudImageDbHelper(context);
        }
    }

    /**
     * A null record counts as success. The row is matched on _id by url, and the result is true
     * even when no row matched; image_date is not written here, so it keeps its stored value.
     */
    public boolean updateCloudImage(CachedPicture cloudImageInfo) {
        if (cloudImageInfo == null) {
            return true;
        }

        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CloudImageColumns.COL_UID, cloudImageInfo.fileId);
            values.put(CloudImageColumns.COL_IMAGE_URL, cloudImageInfo.cacheKey);
            values.put(CloudImageColumns.COL_IMAGE_PASSWORD, cloudImageInfo.cachePath);
            values.put(CloudImageColumns.COL_CREATE_TIME, cloudImageInfo.timestamp);
            values.put(CloudImageColumns.COL_CLOUD_TYPE, cloudImageInfo.status);
            values.put(CloudImageColumns.COL_EXPIRE_TIME, cloudImageInfo.expireTime);
            values.put(CloudImageColumns.COL_HEADER_ID, cloudImageInfo.size);
            db.update(CloudImageColumns.TABLE_NAME, values, CloudImageColumns.COL_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(cloudImageInfo.url)), null);
            return true;
        } catch (Exception e) {
            AntsLog.d(TAG, "updateCloudImage Exception : " + e.toString());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Deletes this uid's rows whose create_time is earlier than now minus the given days; an empty
     * uid returns false without touching the table. Example: 7 days subtracts 604,800,000 ms from
     * the current time.
     */
    public boolean retireOutOfDate(String uid, int days) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            // The arithmetic is done in long. For example, 30 days gives
            // 2,592,000,000, which is beyond the int range.
            long expire = 60L * 60 * 24 * days * 1000;
            String sql = "delete from " + CloudImageColumns.TABLE_NAME + " where " + CloudImageColumns.COL_CREATE_TIME
                    + " < ? and " + CloudImageColumns.COL_UID + " = ?";
            db = dbHelper.getWritableDatabase();
            // Bound arguments carry the cutoff and uid, so neither needs escaping.
            db.execSQL(sql, new Object[]{System.currentTimeMillis() - expire, uid});
        } catch (Exception e) {
            AntsLog.d(TAG, "retireOutOfDate Exception:" + e.toString());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * Writes all records in one transaction; CONFLICT_REPLACE makes a record with an existing _id
     * replace that row, so inserting a list again refreshes it rather than failing.
     */
    public boolean insertCloudImageList(List<CachedPicture> cloudImageInfos) {
        if (cloudImageInfos == null || cloudImageInfos.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (CachedPicture cloudImageInfo : cloudImageInfos) {
                ContentValues values = new ContentValues();
                values.put(CloudImageColumns.COL_ID, cloudImageInfo.url);
                values.put(CloudImageColumns.COL_UID, cloudImageInfo.fileId);
                values.put(CloudImageColumns.COL_IMAGE_URL, cloudImageInfo.cacheKey);
                values.put(CloudImageColumns.COL_IMAGE_PASSWORD, cloudImageInfo.cachePath);
                values.put(CloudImageColumns.COL_CLOUD_TYPE, cloudImageInfo.status);
                values.put(CloudImageColumns.COL_CREATE_TIME, cloudImageInfo.timestamp);
                values.put(CloudImageColumns.COL_EXPIRE_TIME, cloudImageInfo.expireTime);
                values.put(CloudImageColumns.COL_HEADER_ID, cloudImageInfo.size);
                // image_date is derived from the timestamp so that queryImageDays can group rows
                // by this value.
                values.put(CloudImageColumns.COL_IMAGE_DATE, AppDateUtil.formatToEventDateStyle(cloudImageInfo.timestamp));
                db.insertWithOnConflict(CloudImageColumns.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this call, endTransaction in finally rolls back, so any exception, a null
            // element included, leaves the table unchanged and returns false.
            db.setTransactionSuccessful();
            AntsLog.d(TAG, "addCloudImageList add size " + cloudImageInfos.size() + " when time is " + System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            AntsLog.d(TAG, "addCloudImageList Exception : " + e.toString());
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Clears the rows of every uid, not just one.
     */
    public boolean removeAllCloudImages() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.delete(CloudImageColumns.TABLE_NAME, null, null);
            return true;
        } catch (Exception e) {
            AntsLog.d(TAG, "removeAllCloudImage Exception:" + e.toString());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Updates each record by _id in one transaction; records with no matching row log a count of 0
     * and are not inserted. Unlike updateCloudImage, this also refreshes image_date.
     */
    public boolean updateCloudImageList(List<CachedPicture> cloudImageInfos) {
        if (cloudImageInfos == null || cloudImageInfos.isEmpty()) {
            return true;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for (CachedPicture cloudImageInfo : cloudImageInfos) {
                ContentValues values = new ContentValues();
                values.put(CloudImageColumns.COL_UID, cloudImageInfo.fileId);
                values.put(CloudImageColumns.COL_IMAGE_URL, cloudImageInfo.cacheKey);
                values.put(CloudImageColumns.COL_IMAGE_PASSWORD, cloudImageInfo.cachePath);
                values.put(CloudImageColumns.COL_CREATE_TIME, cloudImageInfo.timestamp);
                values.put(CloudImageColumns.COL_CLOUD_TYPE, cloudImageInfo.status);
                values.put(CloudImageColumns.COL_EXPIRE_TIME, cloudImageInfo.expireTime);
                values.put(CloudImageColumns.COL_HEADER_ID, cloudImageInfo.size);
                values.put(CloudImageColumns.COL_IMAGE_DATE, AppDateUtil.formatToEventDateStyle(cloudImageInfo.timestamp));
                int count = db.update(CloudImageColumns.TABLE_NAME, values, CloudImageColumns.COL_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(cloudImageInfo.url)), null);
                AntsLog.d(TAG, "count:" + count);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            AntsLog.d(TAG, "updateCloudImageList Exception:" + e.toString());
            return false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Builds a quoted IN list of ids and deletes them all in one statement.
     */
    public boolean deleteCloudImageList(List<CachedPicture> cloudImageInfos) {
        if (cloudImageInfos == null || cloudImageInfos.isEmpty()) {
            return true;
        }
        StringBuffer urlBuffer = new StringBuffer("(");
        for (CachedPicture cloudImageInfo : cloudImageInfos) {
            urlBuffer.append(DatabaseUtils.sqlEscapeString(String.valueOf(cloudImageInfo.url)) + ",");
        }
        // Drops the trailing comma, which is always present because the list is non-empty here.
        // Example: ids a and b give ('a','b').
        urlBuffer.deleteCharAt(urlBuffer.length() - 1);
        urlBuffer.append(")");
        String sql = "delete from " + CloudImageColumns.TABLE_NAME + " where " + CloudImageColumns.COL_ID + " in " + urlBuffer;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            AntsLog.d(TAG, "deleteCloudImageList Exception : " + e.toString());
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    private class CloudImageDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "cloud_image.db";

        /**
         * Any change to this number reaches onUpgrade or onDowngrade, and both drop the table, so
         * every cached row is lost.
         */
        private static final int DB_VERSION = 2;

        /**
         * _id is the primary key that CONFLICT_REPLACE and the updates rely on; SQLite does not
         * enforce the VARCHAR lengths.
         */
        private static final String CREATE_TABLE_SQL = "CREATE TABLE "
                + CloudImageColumns.TABLE_NAME + "("
                + CloudImageColumns.COL_ID + " VARCHAR(50) NOT NULL PRIMARY KEY, "
                + CloudImageColumns.COL_UID + " VARCHAR(32), "
                + CloudImageColumns.COL_IMAGE_URL + " VARCHAR(128), "
                + CloudImageColumns.COL_IMAGE_PASSWORD + " VARCHAR(64), "
                + CloudImageColumns.COL_CREATE_TIME + " INTEGER(8), "
                + CloudImageColumns.COL_HEADER_ID + " INTEGER(8), "
                + CloudImageColumns.COL_EXPIRE_TIME + " INTEGER(8), "
                + CloudImageColumns.COL_IMAGE_DATE + " VARCHAR(20) NULL, "
                + CloudImageColumns.COL_CLOUD_TYPE + " INTEGER"
                + " )";

        private static final String DROP_TABLE_SQL = "drop table if exists " + CloudImageColumns.TABLE_NAME;

        public CloudImageDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The base onDowngrade throws, so it is not called; the table is dropped and recreated.
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops and recreates instead of migrating, so the cache restarts empty and is filled
            // again by later inserts.
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }

    }

    /**
     * Define database columns
     */
    final class CloudImageColumns {
        static final String TABLE_NAME = "cloud_image";
        static final String COL_ID = "_id";
        static final String COL_UID = "uid";
        static final String COL_IMAGE_URL = "image_url";
        static final String COL_IMAGE_PASSWORD = "image_password";
        static final String COL_CREATE_TIME = "create_time";
        static final String COL_CLOUD_TYPE = "cloud_type";
        static final String COL_EXPIRE_TIME = "expire_time";
        static final String COL_HEADER_ID = "header_id";
        /**
         * Filled only by the list insert and update methods; the column allows NULL.
         */
        static final String COL_IMAGE_DATE = "image_date";
    }
}
