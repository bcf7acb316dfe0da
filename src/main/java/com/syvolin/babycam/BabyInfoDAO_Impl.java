/*
 * Runs the BabyInfo queries against the Room table baby_info. Writes go through adapters and a
 * shared statement that the constructor prepares once. Each write runs inside its own transaction
 * on the calling thread. Reads return a Single that runs the query at subscription time and copies
 * each row into a new BabyInfo. The insert and update adapters bind the same six columns in the
 * same order. Update also binds the id a second time for its WHERE clause.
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

public final class BabyInfoDAO_Impl implements BabyInfoDao {
  private final RoomDatabase __db;

  /**
   * Insertion, deletion and update adapters each compile their SQL once and reuse that statement
   * on later calls.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBabyInfo;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBabyInfo;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBabyInfo;

  /**
   * Shared delete statement. acquire must be paired with release so that another caller can reuse
   * it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBabyById;

  public BabyInfoDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBabyInfo = new EntityInsertionAdapter<BabyInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that conflicts on a unique or primary-key constraint is removed
        // and the new one written, so inserting an existing baby overwrites it rather than
        // failing.
        return "INSERT OR REPLACE INTO `baby_info`(`headpath`,`name`,`gender`,`birthtime`,`id`,`userid`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyInfo value) {
        // Nullable strings are bound with bindNull, since bindString does not accept null. The
        // gender, birth day and id fields are primitives and are always bound as longs.
        if (value.getAvatarPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAvatarPath());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickName());
        }
        stmt.bindLong(3, value.getGender());
        stmt.bindLong(4, value.getBirthDay());
        stmt.bindLong(5, value.getBabyId());
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
      }
    };
    this.__deletionAdapterOfBabyInfo = new EntityDeletionOrUpdateAdapter<BabyInfo>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound, so the other fields of the BabyInfo passed to deleteBaby have no
        // effect on which row is removed.
        return "DELETE FROM `baby_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyInfo value) {
        stmt.bindLong(1, value.getBabyId());
      }
    };
    this.__updateAdapterOfBabyInfo = new EntityDeletionOrUpdateAdapter<BabyInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT rolls back this statement and throws on a constraint conflict, unlike the
        // insert's replace behaviour.
        return "UPDATE OR ABORT `baby_info` SET `headpath` = ?,`name` = ?,`gender` = ?,`birthtime` = ?,`id` = ?,`userid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyInfo value) {
        if (value.getAvatarPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAvatarPath());
        }
        if (value.getNickName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickName());
        }
        stmt.bindLong(3, value.getGender());
        stmt.bindLong(4, value.getBirthDay());
        stmt.bindLong(5, value.getBabyId());
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
        // The seventh parameter is the WHERE id, bound from the same getBabyId as column 5. The id
        // column is therefore rewritten with its own value, and an update can never move a row to
        // a new id.
        stmt.bindLong(7, value.getBabyId());
      }
    };
    this.__preparedStmtOfDeleteBabyById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from baby_info where id = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteBaby(final BabyInfo baby) {
    // Room throws if the caller is inside a coroutine-based transaction, where a blocking call
    // would be unsafe.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row matching the baby's id. If no row matches, nothing is removed and no error
      // is raised.
      __deletionAdapterOfBabyInfo.handle(baby);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBabyById(final String babyId) {
    __db.assertNotSuspendingTransaction();
    // Binds the id as a string against the numeric id column, so SQLite's type affinity decides
    // whether it matches. A null id binds NULL, which matches no row.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBabyById.acquire();
    if (babyId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, babyId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, including on failure, so the
      // shared statement is never left held.
      __preparedStmtOfDeleteBabyById.release(_stmt);
    }
  }

  @Override
  public Single<List<BabyInfo>> getAllBabyAsync(final String userId) {
    final String _sql = "select * from baby_info where userid = ?";
    // Parameters are bound now, when the method is called, but the query runs only when the Single
    // is subscribed. Every new subscription runs it again with the same bound user id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return Single.fromCallable(new Callable<List<BabyInfo>>() {
      @Override
      public List<BabyInfo> call() throws Exception {
        // Room's query checks the calling thread, so subscribe off the main thread unless the
        // database allows main-thread queries.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are looked up by name, so their order in the table does not matter, but a
          // missing column throws IllegalArgumentException.
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "headpath");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthDay = CursorUtil.getColumnIndexOrThrow(_cursor, "birthtime");
          final int _cursorIndexOfBabyId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
          // Sized from the row count; a user with no babies gives an empty list, not an error.
          final List<BabyInfo> _result = new ArrayList<BabyInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BabyInfo _item;
            final String _tmpAvatarPath;
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            final String _tmpNickName;
            _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            final long _tmpBirthDay;
            _tmpBirthDay = _cursor.getLong(_cursorIndexOfBirthDay);
            final long _tmpBabyId;
            _tmpBabyId = _cursor.getLong(_cursorIndexOfBabyId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item = new BabyInfo();
            _item.setAvatarPath(_tmpAvatarPath);
            _item.setNickName(_tmpNickName);
            _item.setGender(_tmpGender);
            _item.setBirthDay(_tmpBirthDay);
            _item.setBabyId(_tmpBabyId);
            _item.setUserId(_tmpUserId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object is returned to Room's pool only when this callable is garbage collected,
      // which keeps it valid for repeated subscriptions.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<BabyInfo> getBabyByIdAsync(final long babyId) {
    final String _sql = "select * from baby_info where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, babyId);
    return Single.fromCallable(new Callable<BabyInfo>() {
      @Override
      public BabyInfo call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "headpath");
          final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfBirthDay = CursorUtil.getColumnIndexOrThrow(_cursor, "birthtime");
          final int _cursorIndexOfBabyId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
          final BabyInfo _result;
          // Only the first row is read; id is expected to identify one baby, and any extra rows
          // are ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpAvatarPath;
            _tmpAvatarPath = _cursor.getString(_cursorIndexOfAvatarPath);
            final String _tmpNickName;
            _tmpNickName = _cursor.getString(_cursorIndexOfNickName);
            final int _tmpGender;
            _tmpGender = _cursor.getInt(_cursorIndexOfGender);
            final long _tmpBirthDay;
            _tmpBirthDay = _cursor.getLong(_cursorIndexOfBirthDay);
            final long _tmpBabyId;
            _tmpBabyId = _cursor.getLong(_cursorIndexOfBabyId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _result = new BabyInfo();
            _result.setAvatarPath(_tmpAvatarPath);
            _result.setNickName(_tmpNickName);
            _result.setGender(_tmpGender);
            _result.setBirthDay(_tmpBirthDay);
            _result.setBabyId(_tmpBabyId);
            _result.setUserId(_tmpUserId);
          } else {
            _result = null;
          }
          // A missing id ends the Single with EmptyResultSetException instead of emitting null,
          // which Single does not allow.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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
  public void insertBaby(final BabyInfo baby) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the INSERT OR REPLACE above. The row id that insert produces is discarded because
      // this method returns void.
      __insertionAdapterOfBabyInfo.insert(baby);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBaby(final BabyInfo baby) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If no row has the given id, nothing is written and no error is raised. A constraint
      // conflict throws, and endTransaction then rolls back.
      __updateAdapterOfBabyInfo.handle(baby);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
