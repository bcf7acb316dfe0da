/*
 * Room-style data access for the _voice table, mapping Voice objects to nine columns. Three
 * statement adapters, built once in the constructor against the shared database, hold the
 * insert-or-replace, delete-by-id and update-by-id SQL and bind a Voice's fields to the
 * placeholders. The lookups return RxJava Singles that bind their arguments immediately but run
 * the query and read the cursor only when subscribed. Writes run at once on the caller's thread,
 * each in its own transaction.
 */
package com.dorvania.yicamera.soundfile;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class VoiceDaoImpl implements VoiceDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public VoiceDaoImpl(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE means a row that breaks a unique constraint is deleted and the new row
        // stored, rather than the insert failing.
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            // Placeholders 1 to 9 follow the column list of createQuery; each nullable string
            // binds SQL NULL when absent, while id, length, createTime and fileSize are always
            // bound as numbers.
            public void bindEntity(SupportSQLiteStatement statement, Voice value) {
                statement.bindLong(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                statement.bindLong(3, value.getLength());
                if (value.getUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getUrl());
                }

                if (value.getUserid() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getUserid());
                }

                if (value.getPath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getPath());
                }

                statement.bindLong(7, value.getCreateTime());
                if (value.getDescription() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getDescription());
                }

                statement.bindLong(9, value.getFileSize());

            }

            // The raw adapter type hands over an Object, so this cast assumes every value is a
            // Voice; anything else throws ClassCastException.
            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (Voice) value);
            }

            public String createQuery() {
                return "INSERT OR REPLACE INTO `_voice`(`id`,`name`,`length`,`url`,`userid`,`path`,`createTime`,`description`,`fileSize`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        // Only the id is bound, so deletion matches purely on id and the other fields of the
        // passed Voice are ignored.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, Voice value) {
                statement.bindLong(1, value.getId());
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (Voice) value);
            }

            public String createQuery() {
                return "DELETE FROM `_voice` WHERE `id` = ?";
            }
        };
        // Binds the same nine fields in the same order as the insertion adapter, so a new column
        // has to be added to both.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindEntity(SupportSQLiteStatement statement, Voice value) {
                statement.bindLong(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }

                statement.bindLong(3, value.getLength());
                if (value.getUrl() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getUrl());
                }

                if (value.getUserid() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getUserid());
                }

                if (value.getPath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getPath());
                }

                statement.bindLong(7, value.getCreateTime());
                if (value.getDescription() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getDescription());
                }

                statement.bindLong(9, value.getFileSize());
                // Placeholder 10 repeats the id for the WHERE clause, so the row updated is the
                // one with the Voice's own id and the id column is rewritten to the same value.
                statement.bindLong(10, value.getId());

            }

            @Override
            public void bind(SupportSQLiteStatement statement, Object value) {
                bindEntity(statement, (Voice) value);
            }

            public String createQuery() {
                return "UPDATE OR ABORT `_voice` SET `id` = ?,`name` = ?,`length` = ?,`url` = ?,`userid` = ?,`path` = ?,`createTime` = ?,`description` = ?,`fileSize` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    public Single<Voice> findById(final long id) {
        // The statement comes from Room's shared pool and is bound now; it goes back to the pool
        // only in the callable's finalize, so every subscription reuses the same bound query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from _voice where id=?", 1);
        _statement.bindLong(1, id);
        return Single.fromCallable(new Callable<Voice>() {
            public Voice call() throws Exception {
                // Runs on the subscribing thread, and each subscription queries afresh.
                Cursor _cursor = DBUtil.query(VoiceDaoImpl.this.database, _statement, false);

                Voice voice;
                try {
                    // Columns are found by name, so the order produced by select * does not
                    // matter; a missing column throws.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
                    int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
                    int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
                    int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
                    Voice _result = null;
                    // Only the first row is read; if id matches several rows, the rest are
                    // ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new Voice();
                        _result.setId(_cursor.getLong(_cursorIndexOfId));
                        _result.setName(_cursor.getString(_cursorIndexOfName));
                        _result.setLength(_cursor.getInt(_cursorIndexOfLength));
                        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
                        _result.setUserid(_cursor.getString(_cursorIndexOfUserid));
                        _result.setPath(_cursor.getString(_cursorIndexOfPath));
                        _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                        _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
                        _result.setFileSize(_cursor.getInt(_cursorIndexOfFileSize));
                    }

                    // No row becomes EmptyResultSetException, which the Single delivers as onError
                    // rather than as a null value.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }

                    voice = _result;
                } finally {
                    // The cursor is closed in every case, including when a column lookup or the
                    // empty-result check throws.
                    _cursor.close();
                }

                return voice;
            }

            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<Voice>> findByUserId(String userid) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from _voice where userid = ?", 1);

        // A null userid binds SQL NULL, and since userid = NULL is never true in SQL, that call
        // yields an empty list.
        if (userid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, userid);
        }

        return Single.fromCallable(new Callable<List<Voice>>() {
            public List<Voice> call() throws Exception {
                Cursor _cursor = DBUtil.query(VoiceDaoImpl.this.database, _statement, false);

                List<Voice> voices;
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
                    int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    int _cursorIndexOfUserid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
                    int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
                    int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
                    int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
                    // Presized to the row count; no match gives an empty list, not an error as in
                    // findById.
                    List<Voice> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        Voice _item = new Voice();
                        _item.setId(_cursor.getLong(_cursorIndexOfId));
                        _item.setName(_cursor.getString(_cursorIndexOfName));
                        _item.setLength(_cursor.getInt(_cursorIndexOfLength));
                        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
                        _item.setUserid(_cursor.getString(_cursorIndexOfUserid));
                        _item.setPath(_cursor.getString(_cursorIndexOfPath));
                        _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
                        _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
                        _item.setFileSize(_cursor.getInt(_cursorIndexOfFileSize));
                        _result.add(_item);
                    }

                    voices = _result;
                } finally {
                    _cursor.close();
                }

                return voices;
            }

            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Asserts no suspending transaction is active, then wraps the insert so it commits only if it
     * returns normally; an exception skips setTransactionSuccessful and endTransaction rolls it
     * back.
     */
    @Override
    public void insert(Voice voice) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(voice);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * Deleting a Voice whose id is absent changes no rows and raises no error; the affected count
     * from handle is discarded.
     */
    @Override
    public void delete(Voice voice) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            this.deletionAdapter.handle(voice);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    /**
     * Same transaction pattern; UPDATE OR ABORT turns a constraint violation into an exception
     * that rolls the transaction back, and an id that is not present updates nothing without
     * error.
     */
    @Override
    public void update(Voice voice) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            this.updateAdapter.handle(voice);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }
}
