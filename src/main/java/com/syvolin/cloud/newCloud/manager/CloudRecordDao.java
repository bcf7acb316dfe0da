/*
 * Stores cloud clip records in a local SQLite table, one row per clip with its owner, camera uid,
 * source URL, output file, time range, size, progress and status. One shared instance wraps a
 * private SQLiteOpenHelper. init must be called with a Context before any read or write, because
 * each method opens the database through that helper and closes it again when done. Rows are
 * listed per user, newest first, and inserted with a database-assigned id. They are updated by
 * camera uid plus creation time and deleted in batches by id. Exceptions are caught and logged, so
 * callers get an empty list, a silent no-op or false instead.
 */
package com.syvolin.cloud.newCloud.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvolin.base.common.AppLog;
import com.syvolin.cloud.newCloud.bean.CloudRecordInfo;

import java.util.ArrayList;
import java.util.List;

public class CloudRecordDao {
    private static final String TAG = CloudRecordDao.class.getSimpleName();

    private static CloudRecordDao instance;

    /**
     * Lazily creates the one shared instance; it is synchronized so two threads calling at once
     * cannot each build their own.
     */
    public static synchronized CloudRecordDao getInstance(){
        if (instance == null)
            instance = new CloudRecordDao();
        return instance;
    }

    /**
     * Null until init runs. Every query and write goes through it, so calling them earlier throws
     * a NullPointerException inside their try blocks, and they end as logged failures.
     */
    private DatabaseHelper dbHelper;

    /**
     * Returns each record whose user_id_with_area equals the given id, newest create_time first.
     * On an exception, the rows read so far are kept and returned, so an empty list can mean
     * either no rows or a failed query.
     */
    public List<CloudRecordInfo> queryRecords(String userIdWithArea){
        List<CloudRecordInfo> list = new ArrayList<>();
        String sql = "select * from "+ Columns.TABLE_NAME + " where "+Columns.COLUMN_USER_ID+" = ?"
                + " order by "+Columns.COLUMN_CREATE_TIME+" desc";
        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{userIdWithArea});

            // Each row is copied column by column into a new CloudRecordInfo; the three time
            // columns are read as long, and size and progress as int.
            while (cursor.moveToNext()) {
                CloudRecordInfo info = new CloudRecordInfo();
                int columnIndex;
                columnIndex = cursor.getColumnIndex(Columns.COLUMN_ID);
                info.id = cursor.getInt(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_USER_ID);
                info.userId = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_DEV_UID);
                info.uid = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_STATUS);
                info.status = cursor.getInt(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_CLOUD_TYPE);
                info.cloudType = cursor.getInt(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_GROUP_ID);
                info.groupId = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_VIDEO_URL);
                info.videoUrl = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_FILE_PATH);
                info.filePath = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_TIMEZONE_ID);
                info.timezoneId = cursor.getString(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_START_TIME);
                info.startTime = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_END_TIME);
                info.endTime = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_CREATE_TIME);
                info.createTime = cursor.getLong(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_SIZE);
                info.size = cursor.getInt(columnIndex);

                columnIndex = cursor.getColumnIndex(Columns.COLUMN_PROGRESS);
                info.progress = cursor.getInt(columnIndex);
                list.add(info);
            }
            cursor.close();
            db.close();
        }catch (Exception e) {
            AppLog.debug(TAG, "queryAllRecords throw exception:" + e.getMessage());
        }

        AppLog.debug(TAG, "queryAllRecords sql:" + sql);
        return list;
    }

    /**
     * 初始化DB
     */
    public void init(Context context) {
        // Only the first Context is kept; later calls leave the existing helper in place.
        if (dbHelper == null)
            dbHelper = new DatabaseHelper(context);
    }

    /**
     * insert info
     */
    public void insertRecord(CloudRecordInfo info){
        // A null record is ignored without logging.
        if (info == null){
            return;
        }

        AppLog.debug(TAG, "insertRecord");
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // _id is left out so SQLite assigns it. The row id returned by insert is not kept, so
            // the caller's info.id is not updated.
            cv.put(Columns.COLUMN_DEV_UID, info.uid);
            cv.put(Columns.COLUMN_USER_ID, info.userId);
            cv.put(Columns.COLUMN_VIDEO_URL, info.videoUrl);
            cv.put(Columns.COLUMN_FILE_PATH, info.filePath);
            cv.put(Columns.COLUMN_START_TIME, info.startTime);
            cv.put(Columns.COLUMN_END_TIME, info.endTime);
            cv.put(Columns.COLUMN_CREATE_TIME, info.createTime);
            cv.put(Columns.COLUMN_TIMEZONE_ID, info.timezoneId);
            cv.put(Columns.COLUMN_SIZE, info.size);
            cv.put(Columns.COLUMN_PROGRESS, info.progress);
            cv.put(Columns.COLUMN_STATUS, info.status);
            cv.put(Columns.COLUMN_CLOUD_TYPE, info.cloudType);
            cv.put(Columns.COLUMN_GROUP_ID, info.groupId);
            db.insert(Columns.TABLE_NAME, null, cv);
            db.close();
        }catch (Exception e){
            AppLog.debug(TAG, "insertRecord throw exception:" + e.getMessage());
        }
    }

    /**
     * 根据id删除记录
     */
    public boolean deleteRecords(List<CloudRecordInfo> infos){
        // An empty or null list counts as success, and no SQL is run.
        if (infos == null || infos.size() == 0){
            return true;
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        // Builds a quoted id list. For example, ids 3 and 7 give "('3','7'," here; the trailing
        // comma is then removed and the bracket closed, giving "('3','7')".
        for (CloudRecordInfo info : infos){
            buffer.append("'"+info.id+"',");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");
        String sql = "delete from " + Columns.TABLE_NAME + " where "
                + Columns.COLUMN_ID + " in " + buffer;
        // Only an exception while opening the database or running the delete makes the result
        // false; ids that match no row still return true.
        boolean result = true;
        try{
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(sql);
            db.close();
        }catch (Exception e){
            result = false;
            AppLog.debug(TAG, "deleteRecord throw exception:" + e.getMessage());
        }
        AppLog.debug(TAG, "deleteRecord sql:" + sql);

        return result;
    }

    /**
     * update info
     */
    public void updateRecord(CloudRecordInfo info) {
        if (info == null)
            return;

        AppLog.debug(TAG, "updateRecord");
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Only the changeable fields are written. user_id, dev_uid and create_time keep their
            // inserted values, and the last two identify the row.
            ContentValues cv = new ContentValues();
            cv.put(Columns.COLUMN_VIDEO_URL, info.videoUrl);
            cv.put(Columns.COLUMN_FILE_PATH, info.filePath);
            cv.put(Columns.COLUMN_START_TIME, info.startTime);
            cv.put(Columns.COLUMN_END_TIME, info.endTime);
            cv.put(Columns.COLUMN_TIMEZONE_ID, info.timezoneId);
            cv.put(Columns.COLUMN_SIZE, info.size);
            cv.put(Columns.COLUMN_PROGRESS, info.progress);
            cv.put(Columns.COLUMN_STATUS, info.status);
            cv.put(Columns.COLUMN_CLOUD_TYPE, info.cloudType);
            cv.put(Columns.COLUMN_GROUP_ID, info.groupId);
            // Rows are matched by camera uid, bound as an argument, and the exact create_time
            // value. Every row sharing both is updated, and a record whose createTime differs from
            // the stored one changes nothing.
            String where = Columns.COLUMN_DEV_UID + " = ?";
            where += " and " + Columns.COLUMN_CREATE_TIME + " = " + info.createTime;
            db.update(Columns.TABLE_NAME, cv, where, new String[]{info.uid});
            db.close();
        } catch (Exception e) {
            AppLog.debug(TAG, "updateRecord throw exception:" + e.getMessage());
        }
    }

    /**
     * Creates and versions the cloud_record.db file. Raising DB_VERSION discards the stored
     * records, because an upgrade drops the table and rebuilds it empty.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "cloud_record.db";
        private static final int DB_VERSION = 3;
        /**
         * _id is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid and fills it on insert.
         * Length hints such as VARCHAR(32) or INTEGER(8) are not enforced; SQLite uses only the
         * type affinity.
         */
        private static final String CREATE_TABLE_SQL = "CREATE TABLE " + Columns.TABLE_NAME
                + "("
                + Columns.COLUMN_ID + " INTEGER NOT NULL PRIMARY KEY "
                + ", " + Columns.COLUMN_USER_ID + " VARCHAR(32)"
                + ", " + Columns.COLUMN_DEV_UID + " VARCHAR(32)"
                + ", " + Columns.COLUMN_FILE_PATH + " VARCHAR(128)"
                + ", " + Columns.COLUMN_VIDEO_URL + " VARCHAR(128)"
                + ", " + Columns.COLUMN_START_TIME + " INTEGER(8)"
                + ", " + Columns.COLUMN_CREATE_TIME + " INTEGER(8)"
                + ", " + Columns.COLUMN_END_TIME + " INTEGER(8)"
                + ", " + Columns.COLUMN_TIMEZONE_ID + " VARCHAR(64) "
                + ", " + Columns.COLUMN_SIZE + " INTEGER(4)"
                + ", " + Columns.COLUMN_PROGRESS + " INTEGER"
                + ", " + Columns.COLUMN_CLOUD_TYPE + " INTEGER"
                + ", " + Columns.COLUMN_GROUP_ID + " VARCHAR(128)"
                + ", " + Columns.COLUMN_STATUS + " INTEGER"
                + ");";

        private static final String DROP_TABLE_SQL = "drop table if exists " + Columns.TABLE_NAME;

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The table is dropped and recreated, so existing records are lost rather than
            // migrated.
            if (oldVersion != newVersion) {
                AppLog.debug(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);

            if (oldVersion != newVersion) {
                AppLog.debug(TAG, "onDowngrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }
    }

    /**
     * Table and column names shared by the queries and the schema, so both use the same names.
     */
    final class Columns {
        static final String TABLE_NAME = "cloud_record";
        static final String COLUMN_ID = "_id";//主键
        static final String COLUMN_USER_ID = "user_id_with_area";//用户ID(带了区域信息)
        static final String COLUMN_DEV_UID = "dev_uid";//产生record的设备uid
        static final String COLUMN_VIDEO_URL = "video_url";//录像地址
        static final String COLUMN_FILE_PATH = "file_path";//保存的文件路径
        static final String COLUMN_START_TIME = "start_time";//开始时间点
        static final String COLUMN_END_TIME = "end_time";//结束时间点
        static final String COLUMN_CREATE_TIME = "create_time";//短片创建时间
        static final String COLUMN_TIMEZONE_ID = "timezone_id";//时区id
        static final String COLUMN_SIZE = "size";//短片大小
        static final String COLUMN_PROGRESS = "progress";//短片录制进度
        static final String COLUMN_STATUS = "status";//短片录制状态  0,录制完成,2,录制失败

        static final String COLUMN_CLOUD_TYPE = "cloud_type";

        static final String COLUMN_GROUP_ID = "group_id";
    }
}
