/*
 * Keeps a local SQLite cache of share invitation records (InvitationInfoInvitee) in one table,
 * reached through a single lazily created instance. init must run with a Context before any other
 * call, because it creates the DbHelper that every database access goes through. Each database
 * access runs in a method synchronized on the instance, which opens the database, runs its
 * statements and closes it again. Records become rows through toContentValues and are rebuilt from
 * rows in getAllMessages, with every column name taken from MessageColumns. Any change of schema
 * version in either direction drops the table and recreates it empty.
 */
package com.dorvania.yicamera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceShareDbManager {
    private static final String TAG = "DeviceShareDbManager";
    private static DeviceShareDbManager instance = null;
    /**
     * Null until init runs; each database method dereferences it.
     */
    private DbHelper dbHelper;
    private Context context;

    private DeviceShareDbManager() {

    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static DeviceShareDbManager getInstance() {
        if (instance == null) {
            instance = new DeviceShareDbManager();
        }
        return instance;
    }

    /**
     * Only the first Context is kept; later calls change nothing, so the helper and its database
     * file are set up once.
     */
    public void init(Context context) {
        if (this.context == null) {
            this.context = context;
            dbHelper = new DbHelper(context);
        }
    }

    private synchronized void updateColumnById(String id, String columnName, String columnValue) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(columnName, columnValue);

        sqLiteDatabase.update(MessageColumns.TABLE_NAME, values, MessageColumns.ID + "=?", new String[]{id});

        sqLiteDatabase.close();
    }

    /**
     * The autoincrement _id column is left out, so SQLite assigns it on insert and no conflict can
     * arise on it.
     */
    private ContentValues toContentValues(InvitationInfoInvitee invitationInfoInvitee) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(MessageColumns.ID, invitationInfoInvitee.id);
        contentValues.put(MessageColumns.UID, invitationInfoInvitee.uid);
        contentValues.put(MessageColumns.TYPE, invitationInfoInvitee.type);
        contentValues.put(MessageColumns.STATE, invitationInfoInvitee.state);
        contentValues.put(MessageColumns.SHARE_TOKEN, invitationInfoInvitee.shareToken);
        contentValues.put(MessageColumns.SHARE_BY, invitationInfoInvitee.shareBy);
        contentValues.put(MessageColumns.SHARE_TO, invitationInfoInvitee.shareTo);
        contentValues.put(MessageColumns.EXPIRE_IN, invitationInfoInvitee.expireIn);
        contentValues.put(MessageColumns.CREATED_TIME, invitationInfoInvitee.createdTime);
        contentValues.put(MessageColumns.UPDATED_TIME, invitationInfoInvitee.updatedTime);
        contentValues.put(MessageColumns.USER_ID, invitationInfoInvitee.userId);
        contentValues.put(MessageColumns.NICKNAME, invitationInfoInvitee.nickname);
        contentValues.put(MessageColumns.IMG, invitationInfoInvitee.img);
        contentValues.put(MessageColumns.READ, invitationInfoInvitee.read);
        return contentValues;
    }

    /**
     * CONFLICT_REPLACE only replaces a row when a constraint clashes, and the table's only
     * constraint is the _id key, which is never supplied; so rows with the same id are updated
     * first, and a new row is inserted only when none matches.
     */
    public synchronized void insertOrUpdate(InvitationInfoInvitee invitationInfoInvitee) {
        AntsLog.d(TAG, "insertOrUpdateDevice: " + invitationInfoInvitee);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(invitationInfoInvitee);
        // A null id can never match "id=?", so it skips the update and goes straight to insert;
        // otherwise an update count of 0 means no row had this id yet.
        if (invitationInfoInvitee.id == null
                || db.update(MessageColumns.TABLE_NAME, values, MessageColumns.ID + "=?", new String[]{invitationInfoInvitee.id}) == 0) {
            db.insertWithOnConflict(MessageColumns.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        db.close();
    }

    /**
     * Unlike insertOrUpdate, this does not match on id first, so each element becomes a new row
     * even when its id is already stored.
     */
    public synchronized void insertOrUpdateAll(List<InvitationInfoInvitee> list) {
        AntsLog.d(TAG, "insertOrUpdateDevice: " + list);
        if (list == null || list.isEmpty()) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // All inserts commit together: if one throws, setTransactionSuccessful is skipped and
            // endTransaction rolls every insert of this call back.
            db.beginTransaction();
            for (InvitationInfoInvitee message : list) {
                db.insertWithOnConflict(MessageColumns.TABLE_NAME, null, toContentValues(message), SQLiteDatabase.CONFLICT_REPLACE);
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
                    AntsLog.e(TAG, "db error " + e.toString());
                }
            }
        }
    }

    /**
     * A null or empty list empties the table instead of leaving the old rows in place.
     */
    public synchronized void replaceAll(List<InvitationInfoInvitee> list) {
        if (list == null || list.isEmpty()) {
            clearAll();
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            // The delete and the inserts share one transaction, so if an insert throws before
            // setTransactionSuccessful the old rows survive the rollback.
            db.delete(MessageColumns.TABLE_NAME, null, null);
            for (int i = 0; i < list.size(); i++) {
                InvitationInfoInvitee message = list.get(i);
                db.insert(MessageColumns.TABLE_NAME, null, toContentValues(message));
            }
            db.setTransactionSuccessful();
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * A null or empty id removes every row, not just one.
     */
    public void deleteMessage(String id) {
        deleteMessageById(id);
    }


    /**
     * Passes null, which deleteMessageById treats as "delete all rows".
     */
    public void clearAll() {
        deleteMessageById(null);
    }


    /**
     * Sets the read flag on every row whose id matches; with no match nothing changes, and any
     * exception reaches the caller.
     */
    public synchronized void updateMessageRead(String id, Integer read) {
        AntsLog.d(TAG, "updateMessageRead");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MessageColumns.READ, read);

        db.update(MessageColumns.TABLE_NAME, values, MessageColumns.ID + "=?", new String[]{id});

        db.close();
    }

    /**
     * Stores the accept value in the state column, the same column that toContentValues fills from
     * state; exceptions are printed and swallowed.
     */
    public synchronized void updateMessageAccept(String id, Integer accept) {
        AntsLog.d(TAG, "updateMessageAccept");
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(MessageColumns.STATE, accept);

            db.update(MessageColumns.TABLE_NAME, values, MessageColumns.ID + "=?", new String[]{id});

            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // An empty id deletes every message
    private synchronized void deleteMessageById(String id) {
        AntsLog.d(TAG, "deleteMessage: " + id);
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            String[] args = {id};
            // TextUtils.isEmpty is true for null as well as "", which is how clearAll's null
            // reaches the unfiltered delete.
            if (TextUtils.isEmpty(id)) {
                db.delete(MessageColumns.TABLE_NAME, null, null);
            } else {
                db.delete(MessageColumns.TABLE_NAME, MessageColumns.ID + "=?", args);
            }
        } catch (Exception e) {
            // A failed delete is only logged; the caller gets no signal.
            AntsLog.e(TAG, "delete share message error " + e.toString());
        } finally {
            if (db != null) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns an empty list when nothing could be read, and never returns null.
     */
    public synchronized List<InvitationInfoInvitee> getAllMessages() {
        AntsLog.d(TAG, "getAllInvitationMsg");
        List<InvitationInfoInvitee> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // id is a VARCHAR column, so the ordering is textual: "10" sorts before "9".
            cursor = db.rawQuery("select * from " + MessageColumns.TABLE_NAME + " ORDER BY " + MessageColumns.ID + " ASC", null);
            // With no usable cursor the still-empty list is returned.
            if (cursor == null || cursor.isClosed()) {
                return list;
            }

            // Stops early if the database or cursor is closed while reading.
            while (db.isOpen() && !cursor.isClosed() && cursor.moveToNext()) {
                cursor.getLong(cursor.getColumnIndex(MessageColumns.PRIMARY_KEY));
                String id = cursor.getString(cursor.getColumnIndex(MessageColumns.ID));
                String uid = cursor.getString(cursor.getColumnIndex(MessageColumns.UID));
                // For NULL values, getInt and getLong yield 0, so the numeric fields of a row with
                // missing data come back as 0.
                int type = cursor.getInt(cursor.getColumnIndex(MessageColumns.TYPE));
                int state = cursor.getInt(cursor.getColumnIndex(MessageColumns.STATE));
                String shareToken = cursor.getString(cursor.getColumnIndex(MessageColumns.SHARE_TOKEN));
                String shareBy = cursor.getString(cursor.getColumnIndex(MessageColumns.SHARE_BY));
                String shareTo = cursor.getString(cursor.getColumnIndex(MessageColumns.SHARE_TO));
                int expireIn = cursor.getInt(cursor.getColumnIndex(MessageColumns.EXPIRE_IN));
                long createdTime = cursor.getLong(cursor.getColumnIndex(MessageColumns.CREATED_TIME));
                long updatedTime = cursor.getLong(cursor.getColumnIndex(MessageColumns.UPDATED_TIME));
                String userid = cursor.getString(cursor.getColumnIndex(MessageColumns.USER_ID));
                String nickname = cursor.getString(cursor.getColumnIndex(MessageColumns.NICKNAME));
                String img = cursor.getString(cursor.getColumnIndex(MessageColumns.IMG));
                int read = cursor.getInt(cursor.getColumnIndex(MessageColumns.READ));


                InvitationInfoInvitee invitationInfoInvitee = new InvitationInfoInvitee();
                invitationInfoInvitee.id = id;
                invitationInfoInvitee.uid = uid;
                invitationInfoInvitee.type = type;
                invitationInfoInvitee.state = state;
                invitationInfoInvitee.shareToken = shareToken;
                invitationInfoInvitee.shareBy = shareBy;
                invitationInfoInvitee.shareTo = shareTo;
                invitationInfoInvitee.expireIn = expireIn;
                invitationInfoInvitee.createdTime = createdTime;
                invitationInfoInvitee.updatedTime = updatedTime;
                invitationInfoInvitee.userId = userid;
                invitationInfoInvitee.nickname = nickname;
                invitationInfoInvitee.img = img;
                invitationInfoInvitee.read = read;

                list.add(invitationInfoInvitee);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            AntsLog.e(TAG, "get invitation db failed " + e.toString());
        } finally {
            // Closes the cursor when an exception or the early return skipped the close in the try
            // block.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Column and table names shared by the query code and the schema in DbHelper; renaming one
     * here changes both the table that is created and every statement that uses it.
     */
    final class MessageColumns {
        static final String PRIMARY_KEY = "_id";
        static final String TABLE_NAME = "invitation_message";
        static final String ID = "id";
        static final String UID = "uid";
        static final String TYPE = "type";
        static final String STATE = "state";
        static final String SHARE_TOKEN = "share_token";
        static final String SHARE_BY = "share_by";
        static final String SHARE_TO = "share_to";
        static final String EXPIRE_IN = "expire_in";
        static final String CREATED_TIME = "created_time";
        static final String UPDATED_TIME = "updated_time";
        static final String USER_ID = "userid";
        static final String NICKNAME = "nickname";
        static final String IMG = "img";
        static final String READ = "read";
    }

    /**
     * Opens device_share.db and creates or rebuilds the invitation table; no migration keeps rows
     * across versions.
     */
    private class DbHelper extends SQLiteOpenHelper {
        private static final String TAG = "DeviceShareDbHelper";
        private static final String DB_NAME = "device_share.db";
        /**
         * Raising this number makes the next open run onUpgrade, which discards every cached row.
         */
        private static final int DB_VERSION = 4;
        /**
         * The _id key is the only constraint: id has no UNIQUE rule, so several rows can share one
         * id, and CONFLICT_REPLACE never fires for inserts that leave _id out.
         */
        private static final String CREATE_TABLE_SQL = "CREATE TABLE "
                + MessageColumns.TABLE_NAME + "("
                + MessageColumns.PRIMARY_KEY + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + MessageColumns.ID + " VARCHAR(30), "
                + MessageColumns.UID + " VARCHAR(20) , "
                + MessageColumns.TYPE + " INTEGER, "
                + MessageColumns.STATE + " INTEGER, "
                + MessageColumns.SHARE_TOKEN + " VARCHAR(300), "
                + MessageColumns.SHARE_BY + " VARCHAR(30), "
                + MessageColumns.SHARE_TO + " VARCHAR(30), "
                + MessageColumns.EXPIRE_IN + " INTEGER, "
                + MessageColumns.CREATED_TIME + " INTEGER, "
                + MessageColumns.UPDATED_TIME + " INTEGER, "
                + MessageColumns.USER_ID + " VARCHAR(30) NULL, "
                + MessageColumns.NICKNAME + " NVARCHAR(30) NULL, "
                + MessageColumns.IMG + " VARCHAR(300) NULL, "
                + MessageColumns.READ + " INTEGER "
                + ");";
        private static final String DROP_TABLE_SQL = "drop table if exists " + MessageColumns.TABLE_NAME + ";";

        public DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_SQL);
        }

        /**
         * Runs when the file on disk has a higher version than DB_VERSION; the table is rebuilt
         * empty instead of failing to open.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onDowngrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }

        /**
         * For example, a file at version 3 opened with DB_VERSION 4 lands here, and the table is
         * dropped and recreated with no rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                AntsLog.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
                db.execSQL(DROP_TABLE_SQL);
                onCreate(db);
            }
        }
    }
}
