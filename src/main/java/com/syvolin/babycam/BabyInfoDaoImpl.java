/*
 * Implements BabyInfoDao over a Room database by mapping BabyInfo objects to rows of the baby_info
 * table. Insert, update and the two deletes run synchronously on the calling thread, each inside a
 * transaction that is marked successful only if its statement completes without throwing. The two
 * reads return RxJava Singles whose query runs when the Single is subscribed. Each write statement
 * is built once in the constructor and reused. Every bind method depends on the column order
 * written in its SQL string.
 */
package com.syvolin.babycam;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class BabyInfoDaoImpl implements BabyInfoDao {
    private final RoomDatabase database;

    /**
     * INSERT OR REPLACE, so inserting a BabyInfo whose id already exists overwrites that row
     * instead of failing.
     */
    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    /**
     * UPDATE OR ABORT keyed on id; an entity whose id matches no row changes nothing.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * A single compiled statement shared across calls; deleteBabyById acquires it and must release
     * it after each use.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    public BabyInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<BabyInfo>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `baby_info`(`headpath`,`name`,`gender`,`birthtime`,`id`,`userid`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BabyInfo entity) {
                // Nullable string columns get an explicit SQL NULL. Gender, birthtime and id are
                // bound with bindLong and have no null check.
                if (entity.getAvatarPath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getAvatarPath());
                }
                if (entity.getNickName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getNickName());
                }
                // Indices 1 to 6 follow the column list in createQuery: headpath, name, gender,
                // birthtime, id, userid.
                stmt.bindLong(3, entity.getGender());
                stmt.bindLong(4, entity.getBirthDay());
                stmt.bindLong(5, entity.getBabyId());
                if (entity.getUserId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getUserId());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BabyInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `baby_info` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BabyInfo entity) {
                // Only the id is bound, so the other fields of the passed entity have no effect on
                // which row is deleted.
                stmt.bindLong(1, entity.getBabyId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BabyInfo>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `baby_info` SET `headpath` = ?,`name` = ?,`gender` = ?,`birthtime` = ?,`id` = ?,`userid` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BabyInfo entity) {
                if (entity.getAvatarPath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.getAvatarPath());
                }
                if (entity.getNickName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, entity.getNickName());
                }
                // Indices 1 to 6 set the columns in the order of the SET clause.
                stmt.bindLong(3, entity.getGender());
                stmt.bindLong(4, entity.getBirthDay());
                stmt.bindLong(5, entity.getBabyId());
                if (entity.getUserId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.getUserId());
                }
                // The id is bound twice: at index 5 for SET and at 7 for WHERE. The row with this
                // id is therefore rewritten with the same id.
                stmt.bindLong(7, entity.getBabyId());
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String _query = "delete from baby_info where id = ?";
                return _query;
            }
        };
    }

    @Override
    public Single<BabyInfo> getBabyByIdAsync(final long babyId) {
        // The statement is acquired and bound when this method is called, not when the Single is
        // subscribed. It is handed back to Room's pool only in the Callable's finalize, when that
        // object is garbage-collected, so each subscription reruns the same bound query.
        final String _sql = "select * from baby_info where id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, babyId);
        return Single.fromCallable(new Callable<BabyInfo>() {
            @Override
            public BabyInfo call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    // Column positions are looked up by name, so the mapping below does not depend
                    // on the table's column order. A missing column makes the call throw.
                    final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "headpath");
                    final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
                    final int _cursorIndexOfBirthDay = CursorUtil.getColumnIndexOrThrow(_cursor, "birthtime");
                    final int _cursorIndexOfBabyId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
                    final BabyInfo _result;
                    // Only the first row is read; any further rows are ignored.
                    if(_cursor.moveToFirst()) {
                        _result = new BabyInfo();
                        final String _tmpAvatarPath;
                        _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                        _result.setAvatarPath(_tmpAvatarPath);
                        final String _tmpNickName;
                        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                        _result.setNickName(_tmpNickName);
                        final int _tmpGender;
                        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
                        _result.setGender(_tmpGender);
                        final long _tmpBirthDay;
                        _tmpBirthDay = _cursor.getLong(_cursorIndexOfBirthDay);
                        _result.setBirthDay(_tmpBirthDay);
                        final long _tmpBabyId;
                        _tmpBabyId = _cursor.getLong(_cursorIndexOfBabyId);
                        _result.setBabyId(_tmpBabyId);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        _result.setUserId(_tmpUserId);
                    } else {
                        _result = null;
                    }
                    // A Single cannot emit null, so a missing id surfaces as an onError with
                    // EmptyResultSetException rather than an empty value.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when a column lookup or setter
                    // throws.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<BabyInfo>> getAllBabyAsync(final String userId) {
        final String _sql = "select * from baby_info where userid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null userId binds SQL NULL, and `userid = NULL` matches no row in SQL, so the result
        // is an empty list.
        if (userId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, userId);
        }
        return Single.fromCallable(new Callable<List<BabyInfo>>() {
            @Override
            public List<BabyInfo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false);
                try {
                    final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "headpath");
                    final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
                    final int _cursorIndexOfBirthDay = CursorUtil.getColumnIndexOrThrow(_cursor, "birthtime");
                    final int _cursorIndexOfBabyId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
                    // The list is presized to the row count. Zero rows yield an empty list, not an
                    // error.
                    final List<BabyInfo> _result = new ArrayList<BabyInfo>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final BabyInfo _item;
                        _item = new BabyInfo();
                        final String _tmpAvatarPath;
                        _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
                        _item.setAvatarPath(_tmpAvatarPath);
                        final String _tmpNickName;
                        _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
                        _item.setNickName(_tmpNickName);
                        final int _tmpGender;
                        _tmpGender = _cursor.getInt(_cursorIndexOfGender);
                        _item.setGender(_tmpGender);
                        final long _tmpBirthDay;
                        _tmpBirthDay = _cursor.getLong(_cursorIndexOfBirthDay);
                        _item.setBirthDay(_tmpBirthDay);
                        final long _tmpBabyId;
                        _tmpBabyId = _cursor.getLong(_cursorIndexOfBabyId);
                        _item.setBabyId(_tmpBabyId);
                        final String _tmpUserId;
                        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                        _item.setUserId(_tmpUserId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void deleteBaby(BabyInfo babyInfo) {
        // Room's guard against running this blocking write from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Deletes by the entity's id through the shared deletion adapter.
            deletionAdapter.handle(babyInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateBaby(BabyInfo babyInfo) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handle(babyInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteBabyById(final String babyId) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
        int _argIndex = 1;
        // A null id binds NULL, which matches no row, so nothing is deleted.
        if (babyId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, babyId);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // The statement is released after the transaction ends, even if executing it throws,
            // so the shared statement can be acquired again.
            deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public void insertBaby(BabyInfo babyInfo) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Because the insert uses REPLACE, a call with an existing id acts as a full overwrite
            // of that row.
            insertionAdapter.insert(babyInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
