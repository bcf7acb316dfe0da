/*
 * Keeps a local SQLite table of UploadRecord entries keyed by local path, with the upload, share
 * and download URLs and the creation time. The manager is a process-wide singleton, and init must
 * be called with a Context before any database method, because init creates the helper. Each
 * public operation is synchronized on the instance and opens the database for one statement. It
 * closes the database in a finally block, so connections never outlive a call. Failures are
 * printed rather than thrown, and come back as -1 from delete and insert or null from query.
 */
package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.UploadRecord;
import com.syvolin.log.AntsLog;

public class TimelapsedVideoDbManager {
    private static final String TAG = "TimelapsedVideoDbManager";

	private static TimelapsedVideoDbManager instance;
    private Context context;

    private TimelapsedVideoDbHelper dbHelper;

    private TimelapsedVideoDbManager() {}

    /**
     * Double-checked locking: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads from both creating one.
     */
    public static TimelapsedVideoDbManager getInstance() {
        if (instance == null) {
            synchronized (TimelapsedVideoDbManager.class) {
                if (instance == null) {
                    instance = new TimelapsedVideoDbManager();
                }
            }
        }

        return instance;
    }

    /**
     * Only the first Context is kept, and later calls change nothing.
     */
    public void init(Context c) {
        if (context == null) {
            context = c;
            dbHelper = new TimelapsedVideoDbHelper(context);
        }
    }

    /**
     * Table and column names shared by the schema, toContentValues and query.
     */
    public class TimelapsedVideoColumns {
        public static final String TABLE_NAME = "local_timelapsed_video";

        public static final String COLUMN_LOCAL_PATH = "local_path";
        public static final String COLUMN_UPLOAD_URL = "upload_url";
        public static final String COLUMN_VIDEO_SHARE_URL = "video_share_url";

        public static final String COLUMN_VIDEO_DOWNLOAD_URL = "video_download_url";
        public static final String COLUMN_CREATE_TIME = "create_time";
    }

    private class TimelapsedVideoDbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "local_timelapsed_video.db";
        private static final int DB_VERSION = 1;

        /**
         * local_path is the primary key, so each file has at most one row, and a replacing insert
         * overwrites the earlier row for the same path.
         */
        private static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TimelapsedVideoColumns.TABLE_NAME + "("
                        + TimelapsedVideoColumns.COLUMN_LOCAL_PATH + " VARCHAR(100)" + " NOT NULL PRIMARY KEY, "
                        + TimelapsedVideoColumns.COLUMN_UPLOAD_URL + " VARCHAR(100)" + ", "
                        + TimelapsedVideoColumns.COLUMN_VIDEO_SHARE_URL + " VARCHAR(100)" + ", "
                        + TimelapsedVideoColumns.COLUMN_CREATE_TIME + " INTEGER" + ", "
                        + TimelapsedVideoColumns.COLUMN_VIDEO_DOWNLOAD_URL + " VARCHAR(100)" + ");";

        private static final String DROP_TABLE_SQL = "drop table if exists " + TimelapsedVideoColumns.TABLE_NAME + ";";

        public TimelapsedVideoDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, so every stored record is
            // lost rather than migrated.
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);

                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Opening with a lower version than the file on disk takes the same drop-and-recreate
            // path as an upgrade.
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onDowngrade from " + oldVersion + " to " + newVersion);

                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }
    }

    /**
     * fileName becomes the primary-key column, so two records with the same fileName map to the
     * same row.
     */
    private ContentValues toContentValues(UploadRecord item) {
        ContentValues values = new ContentValues();
        values.put(TimelapsedVideoColumns.COLUMN_LOCAL_PATH, item.fileName);

        values.put(TimelapsedVideoColumns.COLUMN_VIDEO_DOWNLOAD_URL, item.downloadUrl);
        values.put(TimelapsedVideoColumns.COLUMN_VIDEO_SHARE_URL, item.shareUrl);
        values.put(TimelapsedVideoColumns.COLUMN_UPLOAD_URL, item.uploadUrl);
        values.put(TimelapsedVideoColumns.COLUMN_CREATE_TIME, item.createdTime);

        return values;
    }

    /**
     * Removes every row but keeps the table. Only SQLException is caught here, unlike the other
     * methods, which catch Exception.
     */
    public synchronized void clearTable() {
        SQLiteDatabase db = null;

        try {
            db = dbHelper.getWritableDatabase();
            db.execSQL("delete from " + TimelapsedVideoColumns.TABLE_NAME);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Returns the number of rows removed: 0 or 1, given the primary key. Returns -1 for a null or
     * empty id, or when the delete fails.
     */
    public synchronized long delete(String fileId) {
        long result = -1;
        if (TextUtils.isEmpty(fileId)) {
            return result;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            result = db.delete(TimelapsedVideoColumns.TABLE_NAME, TimelapsedVideoColumns.COLUMN_LOCAL_PATH + "=?", new String[]{fileId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * CONFLICT_REPLACE makes this an upsert on local_path. The return value is the new row id, or
     * -1 for a null record or a failure.
     */
    public synchronized long insert(UploadRecord record) {
        long result = -1;
        if (record == null) {
            return result;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            result = db.insertWithOnConflict(TimelapsedVideoColumns.TABLE_NAME, null, toContentValues(record), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    /**
     * Returns null when no row matches or the query fails, so callers cannot tell a miss from an
     * error.
     */
    public synchronized UploadRecord query(String fileId) {
        UploadRecord record = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();

            cursor = db.rawQuery("select * from " + TimelapsedVideoColumns.TABLE_NAME
                    + " where " + TimelapsedVideoColumns.COLUMN_LOCAL_PATH + " = ?", new String[]{fileId});

            // Only the first row is read. Since local_path is the primary key, there is at most
            // one.
            if (cursor != null && cursor.moveToFirst()) {
                record = new UploadRecord();
                record.fileName = cursor.getString(cursor.getColumnIndex(TimelapsedVideoColumns.COLUMN_LOCAL_PATH));
                record.uploadUrl = cursor.getString(cursor.getColumnIndex(TimelapsedVideoColumns.COLUMN_UPLOAD_URL));
                record.shareUrl = cursor.getString(cursor.getColumnIndex(TimelapsedVideoColumns.COLUMN_VIDEO_SHARE_URL));
                record.downloadUrl = cursor.getString(cursor.getColumnIndex(TimelapsedVideoColumns.COLUMN_VIDEO_DOWNLOAD_URL));;
                record.createdTime = cursor.getLong(cursor.getColumnIndex(TimelapsedVideoColumns.COLUMN_CREATE_TIME));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return record;
    }
}
