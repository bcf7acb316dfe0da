/*
 * Keeps a local SQLite cache of TimelapsedPhotography records in a single table, reached through
 * one lazily created shared instance. init must run once with a Context to build the helper before
 * the other methods are used. After that, each database method opens the database, does its work
 * and closes it again. Those methods are synchronized on the instance, so two of them never run at
 * once. toContentValues and the cursor loop in queryPhotos are the two halves of the row mapping
 * and must list the same columns. Where create_time is turned into days or compared with the
 * retention bound, it is treated as seconds.
 */
package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorvania.yicamera.bean.TimelapsedPhotography;
import com.dorvania.yicamera.util.DateUtil;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TimelapsedDbManager {

    private static final String TAG = "TimelapsedDbManager";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static TimelapsedDbManager instance;

    /**
     * Set only by the first init call; later calls with another Context are ignored.
     */
    private Context context;
    private TimelapsedDbHelper dbHelper;

    private TimelapsedDbManager() {

    }

    /**
     * Table and column names shared by the schema, the row mapping and every query. An existing
     * database keeps its old columns until DB_VERSION changes, because onCreate runs only for a
     * new file.
     */
    private final class TimelapsedContract {
        public static final String TABLE_NAME = "timelapsed";

        // 延时摄影唯一Id
        public static final String COLUMN_ID = "id";

        // 延时摄影开始时间
        public static final String COLUMN_START_TIME = "start_time";
        // 延时摄影生成时间
        public static final String COLUMN_CREATE_TIME = "create_time";
        /**
         * Stored as INTEGER and read back into updateTime with getLong.
         */
        public static final String COLUMN_UPDATE_TIME = "update_time";
        // 延时摄影结束时间
        public static final String COLUMN_END_TIME = "end_time";
        public static final String COLUMN_ENABLE = "enable";
        // 视频时长
        public static final String COLUMN_DURATION = "duration";
        // 视频播放地址
        public static final String COLUMN_VIDEO_PLAY_URL = "video_play_url";
        public static final String COLUMN_USER_ID = "user_id";
        //视频状态
        public static final String COLUMN_STATE = "state";
        //设备uid
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_TYPE = "type";
        //视频大小
        public static final String COLUMN_VIDEO_SIZE = "video_size";
        //是否已点击
        public static final String COLUMN_IS_CLICKED = "is_clicked";
        // 视频下载
        public static final String COLUMN_DOWNLOAD_STATE = "download_state";
        /**
         * Written from downloadProgress and read back as an int. Like every column, it stays
         * consistent only if toContentValues and queryPhotos both handle it.
         */
        public static final String COLUMN_DOWNLOAD_PROGRESS = "download_progress";
        public static final String COLUMN_VIDEO_LOCAL_PATH = "video_local_path";
    }

    private class TimelapsedDbHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "timelapsed.db";
        /**
         * Raising this number makes onUpgrade drop and rebuild the table, so every cached row is
         * lost.
         */
        private static final int DB_VERSION = 4;
        /**
         * id is the primary key, which lets save and saveAll replace a record with the same id
         * instead of adding a second row.
         */
        private static final String CREATE_TABLE_SQL =
                "CREATE TABLE " + TimelapsedContract.TABLE_NAME + "("
                        + TimelapsedContract.COLUMN_ID + " VARCHAR(50) NOT NULL PRIMARY KEY, "
                        + TimelapsedContract.COLUMN_START_TIME + " INTEGER ,"
                        + TimelapsedContract.COLUMN_CREATE_TIME + " INTEGER ,"
                        + TimelapsedContract.COLUMN_UPDATE_TIME + " INTEGER ,"
                        + TimelapsedContract.COLUMN_END_TIME + " INTEGER ,"
                        + TimelapsedContract.COLUMN_ENABLE + " INTEGER ,"
                        + TimelapsedContract.COLUMN_DURATION + " INTEGER , "
                        + TimelapsedContract.COLUMN_VIDEO_PLAY_URL + " VARCHAR(100) , "
                        + TimelapsedContract.COLUMN_USER_ID + " VARCHAR(20) , "
                        + TimelapsedContract.COLUMN_STATE + " INTEGER , "
                        + TimelapsedContract.COLUMN_UID + " VARCHAR(20), "
                        + TimelapsedContract.COLUMN_VIDEO_LOCAL_PATH + " VARCHAR(100), "
                        + TimelapsedContract.COLUMN_TYPE + " INTEGER , "
                        + TimelapsedContract.COLUMN_VIDEO_SIZE + " INTEGER , "
                        + TimelapsedContract.COLUMN_IS_CLICKED + " INTEGER , "
                        + TimelapsedContract.COLUMN_DOWNLOAD_STATE + " INTEGER , "
                        + TimelapsedContract.COLUMN_DOWNLOAD_PROGRESS + " INTEGER"
                        + ");";

        private static final String DROP_TABLE_SQL = "drop table if exists " + TimelapsedContract.TABLE_NAME + ";";


        public TimelapsedDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        /**
         * Both migration directions drop the table and recreate it empty, so no data survives a
         * version change either way.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                AntsLog.d(TAG,"onDowngrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                AntsLog.d(TAG,"onUpgrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }
    }

    /**
     * The lock is taken only while instance is still null. The second check inside stops two
     * racing callers from each creating an instance.
     */
    public static TimelapsedDbManager getInstance() {
        if (instance == null) {
            synchronized (TimelapsedDbManager.class) {
                if (instance == null) {
                    instance = new TimelapsedDbManager();
                }
            }
        }
        return instance;
    }

    private void logSql(String sql) {
        AntsLog.d(TAG, "sql: " + sql);
    }

    /**
     * Only clearAll guards against a missing helper. The other methods use dbHelper directly, so
     * init has to be called before them.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            dbHelper = new TimelapsedDbHelper(this.context);
        }
    }

    /**
     * A null record is ignored. With CONFLICT_REPLACE, an existing row with the same id is deleted
     * and replaced, so every stored column takes the record's current values. A full disk or an
     * unopenable database is only printed, and the record is not saved.
     */
    public synchronized void save(TimelapsedPhotography photos) {
        if (photos == null) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.insertWithOnConflict(TimelapsedContract.TABLE_NAME, null, toContentValues(photos), SQLiteDatabase.CONFLICT_REPLACE);
        } catch (SQLiteFullException e) {
            e.printStackTrace();
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * All inserts run in one transaction. If any insert throws before setTransactionSuccessful,
     * endTransaction rolls back the whole list, so either all records land or none do. A null or
     * empty list returns without opening the database.
     */
    public synchronized void saveAll(List<TimelapsedPhotography> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            for (TimelapsedPhotography photos : list) {
                database.insertWithOnConflict(TimelapsedContract.TABLE_NAME, null, toContentValues(photos), SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } catch (SQLiteFullException e) {
            e.printStackTrace();
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                database.close();
            }
        }
    }

    /**
     * Removes all rows but keeps the table. Unlike the other methods, it does nothing when init
     * has not run, and any SQLException is only printed.
     */
    public synchronized void clearAll() {
        SQLiteDatabase database = null;
        try {
            if (dbHelper != null) {
                database = dbHelper.getWritableDatabase();
                String deleteAllSql = "delete from " + TimelapsedContract.TABLE_NAME;
                logSql(deleteAllSql);
                database.execSQL(deleteAllSql);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * The boolean is stored as 1 or 0, and queryPhotos turns only 1 back into true. clickTime is
     * written to the video_size column, and queryPhotos reads that column back into clickTime, so
     * the pair must change together.
     */
    private ContentValues toContentValues(TimelapsedPhotography photos) {
        ContentValues values = new ContentValues();
        values.put(TimelapsedContract.COLUMN_ID, photos.recordId);
        values.put(TimelapsedContract.COLUMN_START_TIME, photos.startTime);
        values.put(TimelapsedContract.COLUMN_CREATE_TIME, photos.createTime);
        values.put(TimelapsedContract.COLUMN_UPDATE_TIME, photos.updateTime);
        values.put(TimelapsedContract.COLUMN_END_TIME, photos.endTime);
        values.put(TimelapsedContract.COLUMN_ENABLE, photos.enable);
        values.put(TimelapsedContract.COLUMN_DURATION, photos.duration);
        values.put(TimelapsedContract.COLUMN_VIDEO_PLAY_URL, photos.videoPlayUrl);
        values.put(TimelapsedContract.COLUMN_USER_ID, photos.userId);
        values.put(TimelapsedContract.COLUMN_STATE, photos.state);
        values.put(TimelapsedContract.COLUMN_UID, photos.devUid);
        values.put(TimelapsedContract.COLUMN_TYPE, photos.type);
        values.put(TimelapsedContract.COLUMN_IS_CLICKED, photos.isClicked ? 1 : 0);
        values.put(TimelapsedContract.COLUMN_DOWNLOAD_STATE, photos.downloadState);
        values.put(TimelapsedContract.COLUMN_DOWNLOAD_PROGRESS, photos.downloadProgress);
        values.put(TimelapsedContract.COLUMN_VIDEO_LOCAL_PATH, photos.filePath);
        values.put(TimelapsedContract.COLUMN_VIDEO_SIZE, photos.clickTime);
        return values;
    }

    /**
     * Returns records newest first by create_time. The uids and the time range apply only when
     * endTime is positive; with endTime of 0 or less there is no where clause and every stored row
     * is returned. From and limit act as start and end positions: From 20 with limit 50 becomes
     * limit 30 offset 20, which is rows 20 to 49. Passing -1 for either returns all matching rows.
     * On any failure the error is printed and the rows collected so far are returned.
     */
    public synchronized List<TimelapsedPhotography> queryPhotos(long startTime, long endTime, int From, int limit, List<String> uids) {
        List<TimelapsedPhotography> list = new ArrayList<>();
        if (uids == null || uids.isEmpty()) {
            return list;
        }

        SQLiteDatabase database = null;
        Cursor cursor = null;
        // Builds one ? placeholder per uid, so three uids give (?,?,?); the trailing comma is
        // removed before the bracket is closed. The uids are bound as arguments, while startTime
        // and endTime are concatenated into the SQL as numbers.
        StringBuilder sb = new StringBuilder();
        String[] uidArgs = new String[uids.size()];
        sb.append("(");
        for (int i = 0; i < uids.size(); i++) {
            sb.append("?,");
            uidArgs[i] = String.valueOf(uids.get(i));
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        try {
            if (uids == null || uids.isEmpty()) {
                return list;
            }
            database = dbHelper.getReadableDatabase();
            String sql = " select * from " + TimelapsedContract.TABLE_NAME;
            String[] args = null;
            if (endTime > 0) {
                sql = sql + " where " + "uid in " + sb.toString() + " and " + TimelapsedContract.COLUMN_CREATE_TIME + " >= " + startTime + " and " +
                        TimelapsedContract.COLUMN_CREATE_TIME + " <= " + endTime;
                // The placeholders exist only inside this where clause, so the arguments are
                // passed only when it is added. Otherwise args stays null to match a query with no
                // placeholders.
                args = uidArgs;
            }
            sql = sql + " order by " + TimelapsedContract.COLUMN_CREATE_TIME + " desc ";
            if ((From != -1) && (limit != -1)) {
                sql = sql + " limit " + (limit - From) + " offset " + From;
            }
            logSql(sql);
            cursor = database.rawQuery(sql, args);
            if (cursor != null && !cursor.isClosed()) {
                while (cursor.moveToNext()) {
                    TimelapsedPhotography photos = new TimelapsedPhotography();
                    photos.recordId = cursor.getString(cursor.getColumnIndex(TimelapsedContract.COLUMN_ID));
                    photos.createTime = cursor.getLong(cursor.getColumnIndex(TimelapsedContract.COLUMN_CREATE_TIME));
                    photos.startTime = cursor.getLong(cursor.getColumnIndex(TimelapsedContract.COLUMN_START_TIME));
                    photos.updateTime = cursor.getLong(cursor.getColumnIndex(TimelapsedContract.COLUMN_UPDATE_TIME));
                    photos.endTime = cursor.getLong(cursor.getColumnIndex(TimelapsedContract.COLUMN_END_TIME));
                    photos.duration = cursor.getLong(cursor.getColumnIndex(TimelapsedContract.COLUMN_DURATION));
                    photos.enable = cursor.getInt(cursor.getColumnIndex(TimelapsedContract.COLUMN_ENABLE));
                    photos.state = cursor.getInt(cursor.getColumnIndex(TimelapsedContract.COLUMN_STATE));
                    photos.type = cursor.getInt(cursor.getColumnIndex(TimelapsedContract.COLUMN_TYPE));
                    photos.userId = cursor.getString(cursor.getColumnIndex(TimelapsedContract.COLUMN_USER_ID));
                    photos.devUid = cursor.getString(cursor.getColumnIndex(TimelapsedContract.COLUMN_UID));
                    // Any stored value other than 1 gives false.
                    photos.isClicked = cursor.getInt(cursor.getColumnIndex(TimelapsedContract.COLUMN_IS_CLICKED)) == 1;
                    photos.downloadState = cursor.getInt(cursor.getColumnIndex(TimelapsedContract.COLUMN_DOWNLOAD_STATE));
                    photos.downloadProgress = cursor.getInt(cursor.getColumnIndex(TimelapsedContract.COLUMN_DOWNLOAD_PROGRESS));
                    photos.videoPlayUrl = cursor.getString(cursor.getColumnIndex(TimelapsedContract.COLUMN_VIDEO_PLAY_URL));
                    photos.filePath = cursor.getString(cursor.getColumnIndex(TimelapsedContract.COLUMN_VIDEO_LOCAL_PATH));
                    photos.clickTime = cursor.getLong(cursor.getColumnIndex(TimelapsedContract.COLUMN_VIDEO_SIZE));
                    list.add(photos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return list;
    }

    /**
     * Returns true when a row has both the given uid and id. String.valueOf turns a null argument
     * into the text "null", so a null uid or recordId is matched as that string. Errors are
     * printed and reported as false.
     */
    public synchronized boolean isExist(String uid, String recordId) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        boolean isNeedSync = false;
        try {
            String sql = "select * from " + TimelapsedContract.TABLE_NAME +
                    " where " + TimelapsedContract.COLUMN_UID + " = ? and " +
                    TimelapsedContract.COLUMN_ID + " = ?";
            database = dbHelper.getReadableDatabase();
            cursor = database.rawQuery(sql, new String[]{String.valueOf(uid), String.valueOf(recordId)});
            // moveToFirst succeeds only when the query returned at least one row.
            isNeedSync = cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return isNeedSync;
    }

    /**
     * Collects the distinct days on which any of the given devices have a record. Each create_time
     * is taken as seconds, multiplied by 1000 to get milliseconds and formatted by
     * DateUtil.formatToEventDateStyle, so two records on the same day give one entry. A HashSet
     * removes the duplicates, so the returned list is not sorted.
     */
    public synchronized List<String> queryAlertDays(List<String> uids) {
        List<String> days = new ArrayList<>();
        if (uids == null || uids.isEmpty()) {
            return days;
        }
        StringBuilder sb = new StringBuilder();
        String[] uidArgs = new String[uids.size()];
        sb.append("(");
        for (int i = 0; i < uids.size(); i++) {
            sb.append("?,");
            uidArgs[i] = String.valueOf(uids.get(i));
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        String getDaysSql = "select " + TimelapsedContract.COLUMN_CREATE_TIME + " from " + TimelapsedContract.TABLE_NAME +
                " where " + TimelapsedContract.COLUMN_UID + " in " + sb.toString();
        logSql(getDaysSql);
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = dbHelper.getReadableDatabase();
            Set<String> set = new HashSet<>();
            cursor = database.rawQuery(getDaysSql, uidArgs);
            while (cursor.moveToNext()) {
                String stamp = cursor.getString(0);
                // A NULL or non-numeric create_time makes parseLong throw. The exception is logged
                // and an empty list is returned, because days is replaced only after the loop
                // finishes.
                long time = Long.parseLong(stamp) * 1000;
                String day = DateUtil.formatToEventDateStyle(time);
                set.add(day);
            }
            days = new ArrayList<>(set);
        } catch (Exception e) {
            AntsLog.d(TAG, "getAlertDays throw exception:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return days;
    }

    /**
     * getRetentionStartTime is divided by 1000 so it is compared in the same seconds unit as
     * create_time, and rows created at or before that bound are removed. The number is
     * concatenated into the SQL rather than bound, and any failure is only logged.
     */
    public synchronized void deleteOutOfDate() {
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            String sql = "delete from " + TimelapsedContract.TABLE_NAME + " where " +
                    TimelapsedContract.COLUMN_CREATE_TIME + " <= " + TimelapsedPhotography.getRetentionStartTime() / 1000;
            logSql(sql);
            database.execSQL(sql);
        } catch (Exception e) {
            AntsLog.d(TAG, "retireOutOfDate throw exception:" + e.getMessage());
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Deletes by id only, ignoring uid, with one placeholder per record. A null recordId is bound
     * as the text "null" through String.valueOf. Duplicate ids in the list do no harm, since IN
     * matches each row once.
     */
    public synchronized void deletePhotos(List<TimelapsedPhotography> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getWritableDatabase();
            StringBuilder builder = new StringBuilder();
            Object[] idArgs = new Object[list.size()];
            builder.append("(");
            int index = 0;
            for (TimelapsedPhotography photography : list) {
                builder.append("?,");
                idArgs[index++] = String.valueOf(photography.recordId);
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append(")");
            String deleteSql = "delete from " + TimelapsedContract.TABLE_NAME + " where " +
                    TimelapsedContract.COLUMN_ID + " in " + builder.toString();
            logSql(deleteSql);
            // The placeholder count and the argument array both come from the list size, so they
            // always match. execSQL binds the Object array in order.
            database.execSQL(deleteSql, idArgs);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }
}
