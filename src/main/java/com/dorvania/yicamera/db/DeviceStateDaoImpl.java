/*
 * Reads and writes rows of the device_state_message table as AccountRecord objects through Room's
 * generated-style helpers. Each query acquires a pooled RoomSQLiteQuery, binds its arguments, runs
 * it through DBUtil.query, then closes the cursor and releases the statement in a finally block.
 * Writes go through two objects built once in the constructor: an insertion adapter for batches
 * and a shared update statement. The field-to-column mapping is fixed: uniqueKey↔mid, type↔type,
 * status↔sub_type, timestamp↔time, name↔message, deviceId↔uid, content↔device_name,
 * account↔userid, flag↔read. Every write runs inside its own database transaction.
 */
package com.dorvania.yicamera.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DeviceShareDao against the RoomDatabase given at construction; all reads and writes
 * are synchronous on the calling thread.
 */
public final class DeviceStateDaoImpl implements DeviceShareDao {
    private final RoomDatabase database;
    /**
     * Reused for every batch insert; its SQL and binding order are defined once in the
     * constructor.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Pooled statement that sets read = 1 for one user; it must be acquired and then released
     * after each use.
     */
    private final SharedSQLiteStatement updateReadStatement;

    public DeviceStateDaoImpl(RoomDatabase database) {
        this.database = database;
        // The bind order here must match the column order in createQuery, so reordering one
        // without the other writes values into the wrong columns.
        insertAdapter = new EntityInsertionAdapter<com.dorvania.yicamera.bean.AccountRecord>(database) {
            public String createQuery() {
                // OR IGNORE makes a row that would break a table constraint get skipped silently
                // instead of failing the whole batch.
                return "INSERT OR IGNORE INTO `device_state_message`(`mid`,`type`,`sub_type`,`time`,`message`,`uid`,`device_name`,`userid`,`read`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, com.dorvania.yicamera.bean.AccountRecord value) {
                // Nullable string fields are bound as SQL NULL; the int and long fields are always
                // bound as numbers.
                if (value.uniqueKey == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.uniqueKey);
                }
                stmt.bindLong(2, value.type);
                stmt.bindLong(3, value.status);
                stmt.bindLong(4, value.timestamp);
                if (value.name == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.name);
                }
                if (value.deviceId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.deviceId);
                }
                if (value.content == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.content);
                }
                if (value.account == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.account);
                }
                stmt.bindLong(9, value.flag);
            }
        };
        // SharedSQLiteStatement compiles this SQL once and hands out the same statement, so
        // callers must release it when finished.
        updateReadStatement = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "update device_state_message SET read = 1 WHERE userid = ?";
            }
        };
    }

    @Override
    public int countMessages(String userId, int type, int subtype) {
        // Counts only unread rows (read = 0) for one user, type and sub_type; the 3 passed to
        // acquire is the number of placeholders.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) from device_state_message where userid = ? and type = ? and sub_type = ? and read = 0", 3);
        // A null user id is bound as NULL, and "userid = NULL" is never true in SQL, so the count
        // is 0 in that case.
        if (userId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userId);
        }
        _statement.bindLong(2, type);
        _statement.bindLong(3, subtype);
        // Room's guard that stops a blocking query from running inside a suspending transaction on
        // this thread.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            int result;
            // count(*) returns exactly one row even when nothing matches, so reading column 0
            // gives 0 for no matches.
            if (_cursor.moveToFirst()) {
                result = _cursor.getInt(0);
            } else {
                result = 0;
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<com.dorvania.yicamera.bean.AccountRecord> getMessages(String userid) {
        // Because of LIMIT 1, the list holds at most one record: the user's row with the largest
        // time value.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from device_state_message where userid = ? order by time desc LIMIT 1", 1);
        if (userid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userid);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            // Column positions are looked up by name once, before the loop; a missing column
            // throws here instead of on each row.
            int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
            int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
            int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
            // getCount only presizes the list; rows are still read one at a time with moveToNext.
            List<com.dorvania.yicamera.bean.AccountRecord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                com.dorvania.yicamera.bean.AccountRecord _item = new com.dorvania.yicamera.bean.AccountRecord();
                _item.uniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.account = _cursor.getString(_cursorIndexOfAccount);
                _item.flag = _cursor.getInt(_cursorIndexOfFlag);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<com.dorvania.yicamera.bean.AccountRecord> queryMessages(String userid, long from_time, long to_time, int type, int subtype) {
        // Returns the user's rows of one type and sub_type, newest first, inside a time window.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from device_state_message where userid = ? and time >= ? and time <= ? and type = ? and sub_type = ? order by time desc", 5);
        if (userid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userid);
        }
        // Both ends of the window are inclusive: from 100 to 200 matches rows whose time is 100,
        // 150 or 200.
        _statement.bindLong(2, from_time);
        _statement.bindLong(3, to_time);
        _statement.bindLong(4, type);
        _statement.bindLong(5, subtype);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            int _cursorIndexOfUniqueKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
            int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type");
            int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "device_name");
            int _cursorIndexOfAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
            int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "read");
            List<com.dorvania.yicamera.bean.AccountRecord> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                com.dorvania.yicamera.bean.AccountRecord _item = new com.dorvania.yicamera.bean.AccountRecord();
                _item.uniqueKey = _cursor.getString(_cursorIndexOfUniqueKey);
                _item.type = _cursor.getInt(_cursorIndexOfType);
                _item.status = _cursor.getInt(_cursorIndexOfStatus);
                _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                _item.content = _cursor.getString(_cursorIndexOfContent);
                _item.account = _cursor.getString(_cursorIndexOfAccount);
                _item.flag = _cursor.getInt(_cursorIndexOfFlag);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void saveMessages(List<com.dorvania.yicamera.bean.AccountRecord> accountRecords) {
        this.database.assertNotSuspendingTransaction();
        // The whole list is inserted in one transaction, so either all accepted rows are committed
        // or, if an exception escapes, none are.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(accountRecords);
            // If insert throws, this line is skipped and endTransaction rolls the batch back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long getLatestTime(String userid) {
        // Yields the largest stored time for the user, read as a long from column 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select max(time) from device_state_message where userid = ? ", 1);
        if (userid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userid);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            long result;
            // An aggregate with no GROUP BY always produces one row, so moveToFirst normally
            // succeeds here.
            if (_cursor.moveToFirst()) {
                result = _cursor.getLong(0);
            } else {
                result = 0;
            }
            return result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteMessages(String userid) {
        this.database.assertNotSuspendingTransaction();
        // Runs the shared update that sets read = 1 on every row of the given user; no rows are
        // removed.
        SupportSQLiteStatement _stmt = this.updateReadStatement.acquire();
        if (userid == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, userid);
        }
        // The update is committed only when executeUpdateDelete returns without throwing.
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The statement goes back to the shared pool even if the update failed, so the next
            // caller can acquire it.
            this.updateReadStatement.release(_stmt);
        }
    }
}
