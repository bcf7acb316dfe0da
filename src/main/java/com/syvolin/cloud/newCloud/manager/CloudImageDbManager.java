/*
 * Stores per-device cloud image records in one local SQLite table and serves day lists, time-range
 * queries, bulk inserts, updates and deletions on it. init(Context) must run before any other
 * method, because dbHelper is only created there; calls made earlier hit a NullPointerException
 * inside their try blocks and come back as an empty list or false. Each method opens the database,
 * runs its statement and closes it again, so no connection is held between calls. Errors are
 * logged through AppLog and returned as false or an empty list instead of being thrown. Rows are
 * keyed by _id, and image_date holds the day string DateUtil2.formatIsoDate makes from createTime.
 */
package com.syvolin.cloud.newCloud.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syvolin.base.common.AppLog;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;

import java.util.ArrayList;
import java.util.List;

public class CloudImageDbManager {
    private static final String TAG = "CloudImageDbManager";
    /**
     * Created on the first getInstance() call and kept for the life of the process.
     */
    private static CloudImageDbManager instance;

    /**
     * Null until init(Context) runs.
     */
    private DbHelper dbHelper;

    public static CloudImageDbManager getInstance() {
        if (instance == null) {
            instance = new CloudImageDbManager();
        }
        return instance;
    }


    /**
     * Returns each distinct image_date for the device once, ascending; count(*) is selected but
     * only column 0 is read. Example: two rows on day A and one on day B give [A, B]. The id is
     * quoted by sqlEscapeString, and String.valueOf turns a null id into the text null.
     */
    public List<String> getImageDays(String id) {
        List<String> dayList = new ArrayList<>();
        final StringBuilder sb = new StringBuilder();
        sb.append("select image_date, count(*) from ")
                .append(Columns.TABLE_NAME)
                .append(" where uid = ")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(id)))
                .append(" group by ")
                .append(Columns.COLUMN_IMAGE_DATE)
                .append(" order by ")
                .append(Columns.COLUMN_IMAGE_DATE)
                .append(" asc");
        AppLog.debug(TAG, "getImageDays sql:" + sb.toString());
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sb.toString(), null);
            while (cursor.moveToNext()) {
                dayList.add(cursor.getString(0));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            AppLog.debug(TAG, "getImageDays Exception :" + e.toString());
        }
        return dayList;
    }

    /**
     * No time filter, no limit, newest first.
     */
    public List<CloudImageInfo> queryCloudImages(String deviceId, long startMillionSeconds, long endMillionSeconds) {
        return queryCloudImageList(deviceId, startMillionSeconds, endMillionSeconds, -1, false);
    }

    /**
     * Builds the SQL by hand; example: start 1000, end 2000, limit 5, isAsc false gives "...
     * create_time >= 1000 and create_time <= 2000 order by create_time desc limit 5".
     */
    public List<CloudImageInfo> queryCloudImageList(String deviceId, long startMillionSeconds, long endMillionSeconds, int limit, boolean isAsc) {
        List<CloudImageInfo> cloudImageInfos = new ArrayList<>();
        final StringBuilder sb = new StringBuilder();
        sb.append("select * ")
                .append("from ")
                .append(Columns.TABLE_NAME)
                .append(" where ")
                .append(Columns.COLUMN_UID)
                .append(" = ")
                .append(DatabaseUtils.sqlEscapeString(String.valueOf(deviceId)));
        // Both bounds must be positive for the filter to apply; if either is zero or negative,
        // every row for the device is returned. Bounds are inclusive at both ends.
        if (startMillionSeconds > 0 && endMillionSeconds > 0) {
            sb.append(" and ")
                    .append(Columns.COLUMN_CREATE_TIME)
                    .append(" >= ")
                    .append(startMillionSeconds)
                    .append(" and ")
                    .append(Columns.COLUMN_CREATE_TIME)
                    .append(" <= ")
                    .append(endMillionSeconds);
        }
        sb.append(" order by ")
                .append(Columns.COLUMN_CREATE_TIME);
        if (isAsc) {
            sb.append(" asc");
        } else {
            sb.append(" desc");
        }
        // A zero or negative limit adds no limit clause.
        if (limit != -1 && limit > 0) {
            sb.append(" limit ")
                    .append(limit);
        }
        AppLog.debug(TAG, "queryCloudImageList sql :" + sb.toString());
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sb.toString(), null);
            while (cursor.moveToNext()) {
                CloudImageInfo cloudImageInfo = new CloudImageInfo();
                // Columns are looked up by name, so the column order of select * does not matter;
                // image_date is not copied into the object.
                cloudImageInfo.id = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_ID));
                cloudImageInfo.uid = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_UID));
                cloudImageInfo.imageUrl = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_IMAGE_URL));
                cloudImageInfo.imagePassword = cursor.getString(cursor.getColumnIndex(Columns.COLUMN_IMAGE_PASSWORD));
                cloudImageInfo.createTime = cursor.getLong(cursor.getColumnIndex(Columns.COLUMN_CREATE_TIME));
                cloudImageInfo.type = cursor.getInt(cursor.getColumnIndex(Columns.COLUMN_CLOUD_TYPE));
                cloudImageInfo.expireTime = cursor.getLong(cursor.getColumnIndex(Columns.COLUMN_EXPIRE_TIME));
                cloudImageInfo.headerId = cursor.getLong(cursor.getColumnIndex(Columns.COLUMN_HEADER_ID));
                cloudImageInfos.add(cloudImageInfo);
            }
            cursor.close();
            db.close();
            AppLog.debug(TAG, "queryCloudImageList uid:" + deviceId + ", startMillionSeconds:" + startMillionSeconds + ",endMillionSeconds:" + endMillionSeconds + ",limit:" + limit + ",cloudImageInfos size:" + cloudImageInfos.size());
        } catch (Exception e) {
            AppLog.debug(TAG, "queryCloudImageList Exception:" + e.toString());
        }
        return cloudImageInfos;

    }

    /**
     * Only the first call creates the helper; later calls, even with another Context, change
     * nothing.
     */
    public void init(Context context) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context);
        }
    }

    /**
     * Null input returns true without touching the database. The row is matched by id and the
     * update count is ignored, so a missing row still returns true. image_date is not among the
     * written columns and keeps its stored value.
     */
    public boolean updateCloudImage(CloudImageInfo cloudImageInfo) {
        if (cloudImageInfo == null) {
            return true;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(Columns.COLUMN_UID, cloudImageInfo.uid);
            values.put(Columns.COLUMN_IMAGE_URL, cloudImageInfo.imageUrl);
            values.put(Columns.COLUMN_IMAGE_PASSWORD, cloudImageInfo.imagePassword);
            values.put(Columns.COLUMN_CREATE_TIME, cloudImageInfo.createTime);
            values.put(Columns.COLUMN_CLOUD_TYPE, cloudImageInfo.type);
            values.put(Columns.COLUMN_EXPIRE_TIME, cloudImageInfo.expireTime);
            values.put(Columns.COLUMN_HEADER_ID, cloudImageInfo.headerId);
            db.update(Columns.TABLE_NAME, values, Columns.COLUMN_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(cloudImageInfo.id)), null);
            db.close();
            return true;
        } catch (Exception e) {
            AppLog.debug(TAG, "updateCloudImage Exception : " + e.toString());
            return false;
        }
    }

    /**
     * Deletes the device's rows created before now minus the given number of days; uid and cutoff
     * go in as bind arguments.
     */
    public boolean retireOutOfDate(String uid, int days) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        try {
            // The 60L keeps the product in long: for 30 days it is 2,592,000,000 ms, above the int
            // maximum of 2,147,483,647.
            long millionSeconds = days * 60L * 60 * 24 * 1000;
            final String whereClause = "delete from " + Columns.TABLE_NAME +
                    " where " +
                    Columns.COLUMN_UID + " = ? and " +
                    Columns.COLUMN_CREATE_TIME +
                    " < ?";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A negative days value makes millionSeconds negative, which moves the cutoff past the
            // current time.
            db.execSQL(whereClause, new Object[]{uid, System.currentTimeMillis() - millionSeconds});
            db.close();
            return true;
        } catch (Exception e) {
            AppLog.debug(TAG, "retireOutOfDate Exception:" + e.toString());
            return false;
        }
    }

    /**
     * Inserts all records in one transaction; a row whose _id already exists is replaced whole
     * because of CONFLICT_REPLACE. Null or empty input returns true.
     */
    public boolean addCloudImageList(List<CloudImageInfo> cloudImageInfoList) {
        if (cloudImageInfoList == null || cloudImageInfoList.isEmpty()) {
            return true;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
            for (CloudImageInfo cloudImageInfo : cloudImageInfoList) {
                ContentValues values = new ContentValues();
                values.put(Columns.COLUMN_ID, cloudImageInfo.id);
                values.put(Columns.COLUMN_UID, cloudImageInfo.uid);
                values.put(Columns.COLUMN_IMAGE_URL, cloudImageInfo.imageUrl);
                values.put(Columns.COLUMN_IMAGE_PASSWORD, cloudImageInfo.imagePassword);
                values.put(Columns.COLUMN_CLOUD_TYPE, cloudImageInfo.type);
                values.put(Columns.COLUMN_CREATE_TIME, cloudImageInfo.createTime);
                values.put(Columns.COLUMN_EXPIRE_TIME, cloudImageInfo.expireTime);
                values.put(Columns.COLUMN_HEADER_ID, cloudImageInfo.headerId);
                // Computed here from createTime so getImageDays can group rows by day.
                values.put(Columns.COLUMN_IMAGE_DATE, DateUtil2.formatIsoDate(cloudImageInfo.createTime));
                db.insertWithOnConflict(Columns.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
            } finally {
                // Commits only if setTransactionSuccessful ran; an exception in the loop skips it,
                // rolling back every insert, and the outer catch then returns false.
                db.endTransaction();
                db.close();
            }
            AppLog.debug(TAG, "addCloudImageList add size " + cloudImageInfoList.size() + " when time is " + System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            AppLog.debug(TAG, "addCloudImageList Exception : " + e.toString());
            return false;
        }
    }

    /**
     * Deletes every row for every device; the table itself remains.
     */
    public boolean removeAllCloudImage() {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(Columns.TABLE_NAME, null, null);
            db.close();
            return true;
        } catch (Exception e) {
            AppLog.debug(TAG, "removeAllCloudImage Exception:" + e.toString());
            return false;
        }
    }

    /**
     * Empty uid, negative start or end before start return true without deleting anything. Both
     * bounds are inclusive, so start equal to end removes rows with exactly that createTime.
     */
    public boolean deleteCloudImageRange(String uid, long startMillionSeconds, long endMillionSeconds) {
        if (TextUtils.isEmpty(uid) || startMillionSeconds < 0 || endMillionSeconds < startMillionSeconds) {
            return true;
        }
        try {
            final String whereClause = new StringBuilder()
                    .append("delete from ")
                    .append(Columns.TABLE_NAME)
                    .append(" where ")
                    .append(Columns.COLUMN_UID)
                    .append(" = ")
                    .append(DatabaseUtils.sqlEscapeString(uid))
                    .append(" and ")
                    .append(Columns.COLUMN_CREATE_TIME)
                    .append(" >= ")
                    .append(startMillionSeconds)
                    .append(" and ")
                    .append(Columns.COLUMN_CREATE_TIME)
                    .append(" <= ")
                    .append(endMillionSeconds).toString();
            AppLog.debug(TAG, "deleteCloudImageList sql:" + whereClause);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(whereClause);
            db.close();
            return true;
        } catch (Exception e) {
            AppLog.debug(TAG, "deleteCloudImageList Exception : " + e.toString());
            return false;
        }
    }

    /**
     * Applies the same column updates as updateCloudImage to each record inside one transaction,
     * and also rewrites image_date from createTime. An id with no stored row updates zero rows and
     * is not inserted; any exception rolls back the whole batch and returns false.
     */
    public boolean updateCloudImageList(List<CloudImageInfo> cloudImageInfos) {
        if (cloudImageInfos == null || cloudImageInfos.isEmpty()) {
            return true;
        }
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
            for (CloudImageInfo cloudImageInfo : cloudImageInfos) {
                ContentValues values = new ContentValues();
                values.put(Columns.COLUMN_UID, cloudImageInfo.uid);
                values.put(Columns.COLUMN_IMAGE_URL, cloudImageInfo.imageUrl);
                values.put(Columns.COLUMN_IMAGE_PASSWORD, cloudImageInfo.imagePassword);
                values.put(Columns.COLUMN_CREATE_TIME, cloudImageInfo.createTime);
                values.put(Columns.COLUMN_CLOUD_TYPE, cloudImageInfo.type);
                values.put(Columns.COLUMN_EXPIRE_TIME, cloudImageInfo.expireTime);
                values.put(Columns.COLUMN_HEADER_ID, cloudImageInfo.headerId);
                values.put(Columns.COLUMN_IMAGE_DATE, DateUtil2.formatIsoDate(cloudImageInfo.createTime));
                int count = db.update(Columns.TABLE_NAME, values, Columns.COLUMN_ID + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(cloudImageInfo.id)), null);
                AppLog.debug(TAG, "count:" + count);
            }
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
            return true;
        } catch (Exception e) {
            AppLog.debug(TAG, "updateCloudImageList Exception:" + e.toString());
            return false;
        }
    }

    /**
     * Builds one IN list of quoted ids; ids a and b give ('a','b'). The early return guarantees at
     * least one entry, so deleteCharAt always removes a trailing comma.
     */
    public boolean deleteCloudImagesByIds(List<CloudImageInfo> cloudImageInfos) {
        if (cloudImageInfos == null || cloudImageInfos.isEmpty()) {
            return true;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("(");
        for (CloudImageInfo cloudImageInfo : cloudImageInfos) {
            buffer.append(DatabaseUtils.sqlEscapeString(String.valueOf(cloudImageInfo.id)) + ",");
        }
        buffer.deleteCharAt(buffer.length() - 1);
        buffer.append(")");
        try {
            final String whereClause = new StringBuilder()
                    .append("delete from ")
                    .append(Columns.TABLE_NAME)
                    .append(" where ")
                    .append(Columns.COLUMN_ID)
                    .append(" in ")
                    .append(buffer)
                    .toString();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(whereClause);
            db.close();
            return true;
        } catch (Exception e) {
            AppLog.debug(TAG, "deleteCloudImageList Exception : " + e.toString());
            return false;
        }
    }

    /**
     * 云端图片列表管理数据库
     *
     */
    private class DbHelper extends SQLiteOpenHelper {
        private static final String DB_NAME = "cl_cloud_image.db";
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database the next time
         * it is opened.
         */
        private static final int DB_VERSION = 1;

        /**
         * SQLite applies type affinity, so the VARCHAR and INTEGER lengths here are not enforced
         * limits.
         */
        private static final String CREATE_TABLE_SQL = "CREATE TABLE "
                + Columns.TABLE_NAME + "(" + Columns.COLUMN_ID + " VARCHAR(50) NOT NULL PRIMARY KEY, " + Columns.COLUMN_UID + " VARCHAR(32), "
                + Columns.COLUMN_IMAGE_URL + " VARCHAR(128), " + Columns.COLUMN_IMAGE_PASSWORD + " VARCHAR(64), "
                + Columns.COLUMN_CREATE_TIME + " INTEGER(8), " + Columns.COLUMN_HEADER_ID + " INTEGER(8), "
                + Columns.COLUMN_EXPIRE_TIME + " INTEGER(8), " + Columns.COLUMN_IMAGE_DATE + " VARCHAR(20) , " + Columns.COLUMN_CLOUD_TYPE + " INTEGER "
                + ")";

        private static final String DROP_TABLE_SQL = "drop table if exists cloud_record";


        public DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
            if (oldVersion != newVersion) {
                AppLog.debug(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);

                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                AppLog.debug(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);

                sqLiteDatabase.execSQL(DROP_TABLE_SQL);
                onCreate(sqLiteDatabase);
            }
        }
    }

    /**
     * Column names shared by the schema and the queries; getImageDays writes image_date and uid
     * partly as literal text, so a rename must change it too.
     */
    final class Columns {
        final static String TABLE_NAME = "cloud_image";

        final static String COLUMN_ID = "_id";

        final static String COLUMN_UID = "uid";

        final static String COLUMN_IMAGE_URL = "image_url";

        final static String COLUMN_IMAGE_PASSWORD = "image_password";

        final static String COLUMN_CREATE_TIME = "create_time";

        final static String COLUMN_CLOUD_TYPE = "cloud_type";

        final static String COLUMN_EXPIRE_TIME = "expire_time";

        final static String COLUMN_HEADER_ID = "header_id";

        final static String COLUMN_IMAGE_DATE = "image_date";
    }
}
