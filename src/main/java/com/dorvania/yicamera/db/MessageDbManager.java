/*
 * Holds a single process-wide manager that owns a SQLiteOpenHelper for the message_login table and
 * a DAO that reads and writes LoginDevice rows. init must be called with a Context before
 * getLoginDao returns a usable DAO, and only the first call has any effect. Each DAO method opens
 * the database from the helper, does its work and closes it again. Most catch exceptions and only
 * log them, so a failed call returns normally with no change or an empty result. When the schema
 * version changes in either direction, the table is dropped and recreated, and its stored rows are
 * lost.
 */
package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.LoginDevice;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class MessageDbManager {

    private static final String TAG = "MessageDbManager";
    /**
     * Created lazily by getInstance; the constructor is private so no other instance is made in
     * this class.
     */
    private static MessageDbManager instance = null;
    private Context context;
    private MessageDbHelper dbHelper;

    /**
     * Static, yet assigned in init; it stays null until init has run, so getLoginDao returns null
     * before that.
     */
    private static MessageLoginDao loginDao;

    private MessageDbManager() {
    }

    /**
     * Builds the instance on first call and returns the same one afterwards.
     */
    public static MessageDbManager getInstance() {
        if (instance == null)
            instance = new MessageDbManager();
        return instance;
    }


    public void init(Context context) {
        // The context check makes init run once; later calls with another Context are ignored and
        // keep the first helper and DAO.
        if (null == this.context) {
            this.context = context;
            this.dbHelper = new MessageDbHelper(this.context);
            loginDao = new MessageLoginDao();
        }
    }

    public MessageLoginDao getLoginDao() {
        return loginDao;
    }


    /**
     * Opens "ants_message.db" at version 3 and builds the message_login table from the DAO's
     * column constants.
     */
    private static class MessageDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "ants_message.db";
        private static final int DATABASE_VERSION = 3;
        private static final String TAG = "DeviceShareDbHelper";
        /**
         * The id column is UNIQUE, which is what makes the DAO's CONFLICT_REPLACE inserts replace
         * an older row that has the same id.
         */
        private static final String CREATE_TABLE_SQL = "CREATE TABLE " + MessageLoginDao.TABLE_NAME + "(" +
                MessageLoginDao.COLUMN_ROW_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                MessageLoginDao.COLUMN_ID + " VARCHAR(32) UNIQUE, " +
                MessageLoginDao.COLUMN_USER_ID + " VARCHAR(16) , " +
                MessageLoginDao.COLUMN_DEV_ID + " VARCHAR(64) , " +
                MessageLoginDao.COLUMN_DEV_NAME + " VARCHAR(64), " +
                MessageLoginDao.COLUMN_DEV_TYPE + " VARCHAR(64), " +
                MessageLoginDao.COLUMN_DEV_OS_VERSION + " VARCHAR(32), " +
                MessageLoginDao.COLUMN_LOGIN_TIME + " INTEGER, " +
                MessageLoginDao.COLUMN_LOGIN_IP + " VARCHAR(32), " +
                MessageLoginDao.COLUMN_IS_MOBILE + " VARCHAR(16), " +
                MessageLoginDao.COLUMN_ENABLED + " INTEGER, " +
                MessageLoginDao.COLUMN_READ + " INTEGER );";

        private static final String DROP_TABLE_SQL = "drop table if exists " + MessageLoginDao.TABLE_NAME + ";";

        public MessageDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops and recreates the table, so existing login rows are lost.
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
     * An inner class, so each method uses the enclosing manager's dbHelper; the column names below
     * must match CREATE_TABLE_SQL.
     */
    public class MessageLoginDao {
        public static final String TABLE_NAME = "message_login";

        public static final String COLUMN_ROW_ID = "_id";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_USER_ID = "userId";

        public static final String COLUMN_DEV_ID = "devId";
        public static final String COLUMN_DEV_NAME = "devName";
        public static final String COLUMN_DEV_TYPE = "devType";
        public static final String COLUMN_DEV_OS_VERSION = "devOSVersion";

        public static final String COLUMN_LOGIN_TIME = "loginTime";
        public static final String COLUMN_LOGIN_IP = "loginIp";
        public static final String COLUMN_IS_MOBILE = "isMobile";
        public static final String COLUMN_ENABLED = "enabled";
        public static final String COLUMN_READ = "read";

        /**
         * _id is left out so SQLite assigns it; the read column stores message.count, and isMobile
         * stores the boolean as the text "true" or "false", which queryLogins parses back.
         */
        private ContentValues toContentValues(LoginDevice message) {
            ContentValues values = new ContentValues();
            values.put(MessageLoginDao.COLUMN_ID, message.key);
            values.put(MessageLoginDao.COLUMN_USER_ID, message.userId);
            values.put(MessageLoginDao.COLUMN_DEV_ID, message.devId);
            values.put(MessageLoginDao.COLUMN_DEV_NAME, message.devName);
            values.put(MessageLoginDao.COLUMN_DEV_TYPE, message.devType);
            values.put(MessageLoginDao.COLUMN_DEV_OS_VERSION, message.devOSVersion);
            values.put(MessageLoginDao.COLUMN_LOGIN_TIME, message.loginTime);
            values.put(MessageLoginDao.COLUMN_LOGIN_IP, message.loginIp);
            values.put(MessageLoginDao.COLUMN_READ, message.count);
            values.put(MessageLoginDao.COLUMN_ENABLED, message.enabled);
            values.put(MessageLoginDao.COLUMN_IS_MOBILE, "" + message.mobile);
            return values;
        }

        /**
         * A null or empty id removes every row in the table, which is how deleteAll works;
         * otherwise only rows whose id matches are deleted.
         */
        private void deleteById(String id) {
            try {
                AntsLog.d(TAG, "deleteMessage: " + id);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String sql = MessageLoginDao.COLUMN_ID + "=?";
                String[] sqlArgs = {id};
                if (TextUtils.isEmpty(id))
                    db.delete(TABLE_NAME, null, null);
                else
                    db.delete(TABLE_NAME, sql, sqlArgs);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns one user's logins, newest loginTime first; count works as an end position, not a
         * size.
         */
        public List<LoginDevice> queryLogins(String userId, int offset, int count) {
            List<LoginDevice> alarmMessagePreviewList = new ArrayList<>();
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();

                String sql = "select * from " + TABLE_NAME + " where " + MessageLoginDao.COLUMN_USER_ID + " = ? order by "
                        + MessageLoginDao.COLUMN_LOGIN_TIME + " DESC";

                // With offset 10 and count 30 this appends "limit 20 offset 10"; getLatest passes
                // 0 and 1, giving "limit 1 offset 0". A -1 in either argument returns every row.
                if (offset != -1 && count != -1) {
                    sql = sql + " limit " + (count - offset) + " offset " + offset;
                }
                AntsLog.d(TAG, "getAllLoginMsg sql:" + sql);
                // String.valueOf turns a null userId into the text "null", which is then matched
                // as an ordinary string.
                Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
                if (c == null || c.isClosed()) return alarmMessagePreviewList;
                while (c.moveToNext()) {

                    LoginDevice message = new LoginDevice();
                    // userId is taken from the argument rather than from the row; the query has
                    // already filtered on it.
                    message.userId = userId;
                    message.key = c.getString(c
                            .getColumnIndex(MessageLoginDao.COLUMN_ID));
                    message.devId = c.getString(c
                            .getColumnIndex(MessageLoginDao.COLUMN_DEV_ID));
                    message.devName = c.getString(c
                            .getColumnIndex(MessageLoginDao.COLUMN_DEV_NAME));
                    message.devType = c.getString(c
                            .getColumnIndex(MessageLoginDao.COLUMN_DEV_TYPE));
                    message.devOSVersion = c.getString(c
                            .getColumnIndex(MessageLoginDao.COLUMN_DEV_OS_VERSION));
                    message.loginTime = c.getLong(c
                            .getColumnIndex(MessageLoginDao.COLUMN_LOGIN_TIME));
                    message.loginIp = c.getString(c
                            .getColumnIndex(MessageLoginDao.COLUMN_LOGIN_IP));
                    message.count = c.getInt(c
                            .getColumnIndex(MessageLoginDao.COLUMN_READ));
                    message.enabled = c.getInt(c
                            .getColumnIndex(MessageLoginDao.COLUMN_ENABLED));
                    // parseBoolean turns anything other than "true", ignoring case, into false,
                    // including a NULL column.
                    message.mobile = Boolean.parseBoolean(c.getString(c
                            .getColumnIndex(MessageLoginDao.COLUMN_IS_MOBILE)));

                    alarmMessagePreviewList.add(message);
                }
                c.close();
                db.close();
                AntsLog.d(TAG, "getAllLoginMsg message size:" + alarmMessagePreviewList.size());
            } catch (Exception e) {
                AntsLog.d(TAG, "getAllLoginMsg throw exception:" + e.getMessage());
            }
            return alarmMessagePreviewList;
        }

        public void deleteAll() {
            deleteById(null);
        }

        public void insertOrReplace(LoginDevice message) {
            try {
                AntsLog.d(TAG, "insertOrUpdateDevice: " + message);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // CONFLICT_REPLACE deletes any row with the same unique id before inserting, so
                // the row gets a new _id.
                db.insertWithOnConflict(TABLE_NAME, null, toContentValues(message), SQLiteDatabase.CONFLICT_REPLACE);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The caller's text is appended verbatim as the condition: "loginTime < 100" runs "delete
         * from message_login where loginTime < 100".
         */
        public void deleteWhere(String where) {
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                db.execSQL("delete from " + TABLE_NAME
                        + " where " + where);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes count into the read column of the row with this id; a null id becomes the text
         * "null" and matches no real id.
         */
        public void markRead(String id, Integer count) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues messageValue = new ContentValues();
                messageValue.put(MessageLoginDao.COLUMN_READ, count);
                db.update(TABLE_NAME, messageValue,
                        MessageLoginDao.COLUMN_ID + "=?", new String[]{String.valueOf(id)});
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Inserts or replaces every entry in one transaction; an exception skips
         * setTransactionSuccessful, so endTransaction rolls back the whole batch.
         */
        public void insertAll(List<LoginDevice> devList) {
            AntsLog.d(TAG, "insertOrUpdateDevice size:" + devList);
            // A null or empty list returns before the database is opened.
            if (devList == null || devList.isEmpty()) return;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                for (LoginDevice dev : devList) {
                    ContentValues devs = toContentValues(dev);
                    db.insertWithOnConflict(TABLE_NAME, null, devs, SQLiteDatabase.CONFLICT_REPLACE);
                }
                AntsLog.d(TAG, "insertOrUpdateDevice size:" + devList.size());
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                        db.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void deleteByIdPublic(String id) {
            deleteById(id);
        }

        /**
         * In one transaction, sets read = 1 only for entries whose count is 0; entries with any
         * other count are left as they are.
         */
        public void markAllReadList(List<LoginDevice> unredDeviceList) {
            AntsLog.d(TAG, "allMessageListReaded: " + unredDeviceList);
            if (unredDeviceList == null || unredDeviceList.isEmpty()) return;
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                for (LoginDevice message : unredDeviceList) {
                    if (message.count == 0) {
                        ContentValues messageValue = new ContentValues();
                        messageValue.put(MessageLoginDao.COLUMN_READ, 1);
                        db.update(TABLE_NAME, messageValue,
                                MessageLoginDao.COLUMN_ID + "=?", new String[]{String.valueOf(message.key)});
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                        db.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Returns the newest stored loginTime plus one, for example 1000 gives 1001, or -1 when
         * the user has no rows.
         */
        public long getLatestLoginTime(String userId) {
            LoginDevice device = getLatest(userId);
            return device != null ? (device.loginTime + 1) : -1L;
        }

        /**
         * Uses queryLogins with offset 0 and count 1, which yields at most the newest row, or null
         * when the list is empty.
         */
        public LoginDevice getLatest(String userId) {
            List<LoginDevice> devices = queryLogins(userId, 0, 1);
            return devices.isEmpty() ? null : devices.get(0);
        }

    }
}
