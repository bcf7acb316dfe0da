/*
 * Keeps a gallery of video records in a single SQLite table, one row per file path, and converts
 * rows to and from VideoInfo objects. A process-wide manager must be given a Context through init
 * before getVideoInfoDao returns anything but null. init builds the open helper, which creates or
 * migrates the schema on first open, and the DAO. Each public DAO method is synchronized on the
 * DAO, opens a database from the shared helper, runs one statement or transaction, and closes it
 * again. Most failures are caught and printed, so callers see 0, null, an empty list or no change
 * rather than an exception.
 */
package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.VideoInfo;
import com.dorvania.yicamera.transcode.Transcoding;
import com.syvolin.log.AntsLog;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GalleryDbManager {
    private static final String LOG_TAG = "AntsGalleryDbManager";
    private Context context;
    private GalleryDbHelper dbHelper;
    private static GalleryDbManager instance;
    private static VideoInfoDao videoInfoDao;

    /**
     * Creates the manager on the first call while holding the class lock, so concurrent first
     * callers get the same object; the DAO inside it is still null until init runs.
     */
    public static GalleryDbManager getInstance() {
        synchronized (GalleryDbManager.class) {
            if (instance == null) {
                synchronized (GalleryDbManager.class) {
                    if (instance == null) {
                        instance = new GalleryDbManager();
                    }
                }
            }
        }
        return instance;
    }

    private GalleryDbManager() {

    }

    /**
     * Only the first call with a non-null context takes effect, so the helper keeps that first
     * Context and later calls are ignored; a null context leaves everything unset, and a later
     * call can still initialize.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            dbHelper = new GalleryDbHelper(this.context);
            videoInfoDao = new VideoInfoDao();
        }
    }

    /**
     * Returns null until init has been called with a non-null context.
     */
    public synchronized VideoInfoDao getVideoInfoDao() {
        return videoInfoDao;
    }

    /**
     * Owns the schema at version 12. On first open, onCreate builds the full table, and the
     * version checks below decide whether existing rows survive.
     */
    private class GalleryDbHelper extends SQLiteOpenHelper {
        private static final String TAG = "AntsGalleryDbHelper";
        private static final String DB_NAME = "ants_gallery.db";
        private static final int DB_VERSION = 12;
        /**
         * The UNIQUE constraint on video_file_path is what the replace calls below rely on:
         * storing a second record with the same path deletes the old row and inserts a new one,
         * which gets a fresh AUTOINCREMENT id because no id is ever supplied.
         */
        private static final String CREATE_TABLE_SQL = "CREATE TABLE video_information(video_file_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, video_file_path VARCHAR(255) NOT NULL UNIQUE, video_file_create_date VARCHAR(128)," +
                "video_file_duration INTEGER, video_file_create_time INTEGER, video_file_header_id INTEGER, video_file_genre VARCHAR(128), video_file_thumb_path VARCHAR(128), video_file_transcode INTEGER, " +
                "video_file_transcode_service INTEGER); ";
        private static final String DROP_TABLE_SQL = "drop table if exists video_information;";

        /**
         * These two ALTERs add exactly the two trailing columns of CREATE_TABLE_SQL, so a
         * version-9 table ends up with the same columns as a fresh one.
         */
        private static final String ADD_TRANSCODE_COLUMN_SQL = "alter table video_information add column video_file_transcode integer;";
        private static final String ADD_TRANSCODE_SERVICE_COLUMN_SQL = "alter table video_information add column video_file_transcode_service integer;";

        public GalleryDbHelper(Context context) {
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
                AntsLog.d(TAG, "更新数据库 新增了一个字段");
                // Version 9 only lacks the transcode columns; anything else is rebuilt from scratch
                if (oldVersion == 9) {
                    db.execSQL(ADD_TRANSCODE_COLUMN_SQL);
                    db.execSQL(ADD_TRANSCODE_SERVICE_COLUMN_SQL);
                } else {
                    // Any old version other than 9 loses all stored rows here. For example, 11 to
                    // 12 starts empty, while 9 to 12 keeps its rows with the new columns null,
                    // which the queries read back as 0.
                    db.execSQL(DROP_TABLE_SQL);
                    onCreate(db);
                }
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
     * Inner, not static, so every method reaches the enclosing manager's dbHelper. The constants
     * below are the column names that the SQL and ContentValues use.
     */
    public class VideoInfoDao {
        public static final String TABLE_NAME = "video_information";
        public static final String COLUMN_FILE_ID = "video_file_id";
        public static final String COLUMN_FILE_PATH = "video_file_path";
        public static final String COLUMN_CREATE_TIME = "video_file_create_time";
        public static final String COLUMN_CREATE_DATE = "video_file_create_date";
        /**
         * This column stores VideoInfo.modifiedTime, not anything else, in both directions.
         */
        public static final String COLUMN_HEADER_ID = "video_file_header_id";
        public static final String COLUMN_DURATION = "video_file_duration";
        public static final String COLUMN_THUMB_PATH = "video_file_thumb_path";
        /**
         * This column stores VideoInfo.thumbnailName in both directions.
         */
        public static final String COLUMN_GENRE = "video_file_genre";
        public static final String COLUMN_TRANSCODE = "video_file_transcode";
        public static final String COLUMN_TRANSCODE_SERVICE = "video_file_transcode_service";

        /**
         * Maps every field except id, so each insert or replace gets a new AUTOINCREMENT id
         * assigned by SQLite.
         */
        private ContentValues toContentValues(VideoInfo videoInfo) {
            ContentValues values = new ContentValues();
            values.put(COLUMN_FILE_PATH, videoInfo.filePath);
            values.put(COLUMN_CREATE_DATE, videoInfo.createDate);
            values.put(COLUMN_HEADER_ID, videoInfo.modifiedTime);
            values.put(COLUMN_CREATE_TIME, videoInfo.createTime);
            values.put(COLUMN_DURATION, videoInfo.duration);
            values.put(COLUMN_THUMB_PATH, videoInfo.thumbnailPath);
            values.put(COLUMN_GENRE, videoInfo.thumbnailName);
            values.put(COLUMN_TRANSCODE, videoInfo.transcodeState);
            values.put(COLUMN_TRANSCODE_SERVICE, videoInfo.transcodeService);
            // Runs as a side effect each time values are built, so a replaceAll or insertAll with
            // five records in state 2 makes five updataVideoData calls, and each one runs inside
            // the open transaction.
            if (videoInfo.transcodeState == 2) {
                Transcoding.getInstance().updataVideoData();
            }
            return values;
        }

        /**
         * Because the path column is unique, the query matches at most one row.
         */
        public synchronized long getVideoIdByPath(String path) {
            try {
                long id = 0;
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                Cursor cursor = database.rawQuery("select * from video_information WHERE video_file_path=?", new String[]{path});
                if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                    // When no row has this path, moveToFirst fails and 0 is returned. The catch
                    // also returns 0, so 0 means either not found or a failure.
                    int idIndex = cursor.getColumnIndex(COLUMN_FILE_ID);
                    id = cursor.getLong(idIndex);
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
                return id;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Orders rows by video_file_create_time. A null ascending fails on unboxing inside the
         * try, so it yields an empty list.
         */
        public synchronized List<VideoInfo> queryAllVideoInfos(Boolean ascending) {
            List<VideoInfo> results = new LinkedList<VideoInfo>();
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery("select * from " + TABLE_NAME + " ORDER BY " + COLUMN_CREATE_TIME + (ascending ? " ASC" : " DESC"), null);
                if (cursor != null && !cursor.isClosed()) {
                    // Builds one VideoInfo per row and applies the same column-to-field pairing as
                    // toContentValues, so a record reads back with the fields it was written with
                    // plus its id.
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(COLUMN_FILE_PATH));
                        long createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
                        int duration = cursor.getInt(cursor.getColumnIndex(COLUMN_DURATION));
                        String thumbPath = cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_PATH));
                        String createDate = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE));
                        long modifiedTime = cursor.getLong(cursor.getColumnIndex(COLUMN_HEADER_ID));
                        long id = cursor.getLong(cursor.getColumnIndex(COLUMN_FILE_ID));
                        String name = cursor.getString(cursor.getColumnIndex(COLUMN_GENRE));
                        int transcodeState = cursor.getInt(cursor.getColumnIndex(COLUMN_TRANSCODE));
                        int service = cursor.getInt(cursor.getColumnIndex(COLUMN_TRANSCODE_SERVICE));
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.id = id;
                        videoInfo.filePath = path;
                        videoInfo.createDate = createDate;
                        videoInfo.modifiedTime = modifiedTime;
                        videoInfo.createTime = createTime;
                        videoInfo.thumbnailPath = thumbPath;
                        videoInfo.duration = duration;
                        videoInfo.thumbnailName = name;
                        videoInfo.transcodeState = transcodeState;
                        videoInfo.transcodeService = service;
                        results.add(videoInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return results;
        }

        /**
         * Deletes every row but keeps the table. SQLite's AUTOINCREMENT counter is not reset, so
         * new rows continue from the highest id used so far.
         */
        public synchronized void clearAll() {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                database.delete(TABLE_NAME, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Either branch stores the record so that it overwrites any row with the same path. That
         * row is deleted and reinserted, so its id changes.
         */
        public synchronized void insertOrReplace(VideoInfo videoInfo) {
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                if (videoInfo.transcodeState == 1) {
                    database.replace(TABLE_NAME, null, toContentValues(videoInfo));
                } else {
                    database.insertWithOnConflict(TABLE_NAME, null, toContentValues(videoInfo), SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Changes only the transcode column of the row matched by path. When no row has that path,
         * n is 0 and nothing is inserted.
         */
        public synchronized void updateTranscodeState(String videoPath, Integer videoProgress) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(COLUMN_TRANSCODE, videoProgress);
                int n = database.update(TABLE_NAME, values, COLUMN_FILE_PATH + "= ?", new String[]{videoPath});
                AntsLog.d("AntsGalleryDbManager", "updateAntsGallery result=" + n);
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The column name is concatenated into the SQL while the value is bound, so column must be
         * one of the column constants. A null or empty value deletes nothing, although the
         * database is still opened and closed.
         */
        public synchronized void deleteByColumn(String column, String value) {
            SQLiteDatabase database = null;
            try {
                String whereClause = column + "=?";
                String[] whereArgs = {value};
                database = dbHelper.getWritableDatabase();
                if (!TextUtils.isEmpty(value)) {
                    database.delete(TABLE_NAME, whereClause, whereArgs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    try {
                        database.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * A null or empty list empties the table instead of leaving it untouched.
         */
        public synchronized void replaceAll(List<VideoInfo> videoInfoList) {
            if (videoInfoList == null || videoInfoList.isEmpty()) {
                clearAll();
                return;
            }
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                // The delete and all inserts share one transaction. setTransactionSuccessful is
                // reached only if no exception occurs, so endTransaction in finally either commits
                // the new contents or rolls back to the old ones.
                database.beginTransaction();
                database.delete(TABLE_NAME, null, null);
                for (int i = 0; i < videoInfoList.size(); i++) {
                    // Plain insert reports a constraint failure by returning -1 rather than
                    // throwing. If two records in the list share a path, the first is stored and
                    // the second is dropped, while the transaction still commits.
                    database.insert(TABLE_NAME, null, toContentValues(videoInfoList.get(i)));
                }
                database.setTransactionSuccessful();
            } catch (SQLiteFullException e) {
                e.printStackTrace();
            } catch (SQLiteCantOpenDatabaseException e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    try {
                        database.endTransaction();
                        database.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Unlike replaceAll, an empty list leaves the table as it is, and rows whose paths are not
         * in the list are kept.
         */
        public synchronized void insertAll(CopyOnWriteArrayList<VideoInfo> videoInfoList) {
            if (videoInfoList == null || videoInfoList.isEmpty()) {
                return;
            }
            SQLiteDatabase database = null;
            try {
                database = dbHelper.getWritableDatabase();
                database.beginTransaction();
                // The for-each loop walks a snapshot of the CopyOnWriteArrayList, so other threads
                // that add to it during the loop do not affect this batch.
                for (VideoInfo v : videoInfoList) {
                    database.insertWithOnConflict(TABLE_NAME, null, toContentValues(v), SQLiteDatabase.CONFLICT_REPLACE);
                }
                // Commits only if every insert ran without an exception; endTransaction in finally
                // rolls back otherwise.
                database.setTransactionSuccessful();
            } catch (SQLiteFullException e) {
                e.printStackTrace();
            } catch (SQLiteCantOpenDatabaseException e) {
                e.printStackTrace();
            } finally {
                if (database != null) {
                    try {
                        database.endTransaction();
                        database.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Unlike the other methods, nothing here is caught, so a failure to open or query reaches
         * the caller.
         */
        public synchronized int getCount() {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME, null);
            int total = 0;
            if (cursor != null && !cursor.isClosed()) {
                // count(*) always returns exactly one row, so moving to the first row and reading
                // column 0 gives the total, which is 0 for an empty table.
                cursor.moveToFirst();
                total = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            return total;
        }

        /**
         * Returns the stored transcode column for the path; any exception also yields 0.
         */
        public synchronized int getTranscodeStateByPath(String videoPath) {
            try {
                int transcodeState = 0;
                SQLiteDatabase database = dbHelper.getReadableDatabase();
                Cursor cursor = database.rawQuery("select * from video_information WHERE video_file_path=?", new String[]{videoPath});
                if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                    // As in getVideoIdByPath, a path with no row skips this block, so 0 is
                    // returned both for a missing row and for a stored state of 0.
                    int columnIndex = cursor.getColumnIndex(COLUMN_TRANSCODE);
                    transcodeState = cursor.getInt(columnIndex);
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
                return transcodeState;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        public synchronized VideoInfo queryVideoInfo(String column, String value) {
            VideoInfo videoInfo = null;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try {
                // As in deleteByColumn, column is concatenated into the SQL and value is bound, so
                // column must be a column constant.
                String whereClause = " where " + column + "=?";
                String[] whereArgs = {value};
                database = dbHelper.getReadableDatabase();
                // Returning here still runs the finally block, which closes the database that was
                // just opened; the result is null.
                if (TextUtils.isEmpty(value)) {
                    return videoInfo;
                }
                // LIMIT 1 makes the loop below run at most once. When the column is not unique,
                // such as a create date shared by several videos, ORDER BY path picks the match
                // whose path sorts first.
                String sql = "select * from " + TABLE_NAME + whereClause + " ORDER BY " + COLUMN_FILE_PATH + " ASC LIMIT 1 ";
                AntsLog.d("AntsGalleryDbManager", "getVideoInfo sql=" + sql);
                cursor = database.rawQuery(sql, whereArgs);
                if (cursor != null && !cursor.isClosed()) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(COLUMN_FILE_PATH));
                        long createTime = cursor.getLong(cursor.getColumnIndex(COLUMN_CREATE_TIME));
                        long modifiedTime = cursor.getLong(cursor.getColumnIndex(COLUMN_HEADER_ID));
                        int duration = cursor.getInt(cursor.getColumnIndex(COLUMN_DURATION));
                        String thumb = cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_PATH));
                        String createDate = cursor.getString(cursor.getColumnIndex(COLUMN_CREATE_DATE));
                        long id = cursor.getLong(cursor.getColumnIndex(COLUMN_FILE_ID));
                        String name = cursor.getString(cursor.getColumnIndex(COLUMN_GENRE));
                        int transcodeState = cursor.getInt(cursor.getColumnIndex(COLUMN_TRANSCODE));
                        int service = cursor.getInt(cursor.getColumnIndex(COLUMN_TRANSCODE_SERVICE));
                        videoInfo = new VideoInfo();
                        videoInfo.id = id;
                        videoInfo.filePath = path;
                        videoInfo.createDate = createDate;
                        videoInfo.modifiedTime = modifiedTime;
                        videoInfo.createTime = createTime;
                        videoInfo.thumbnailPath = thumb;
                        videoInfo.duration = duration;
                        videoInfo.thumbnailName = name;
                        videoInfo.transcodeState = transcodeState;
                        videoInfo.transcodeService = service;
                    }
                }
            } catch (SQLiteCantOpenDatabaseException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (database != null) {
                        database.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return videoInfo;
        }

        /**
         * Because paths are unique, n is 1 when a row was removed and 0 when the path was absent.
         */
        public synchronized void deleteByPath(String videoPath) {
            try {
                SQLiteDatabase database = dbHelper.getWritableDatabase();
                int n = database.delete(TABLE_NAME, COLUMN_FILE_PATH + "= ?", new String[]{videoPath});
                AntsLog.d("AntsGalleryDbManager", "deteAntsGallery result=" + n);
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
