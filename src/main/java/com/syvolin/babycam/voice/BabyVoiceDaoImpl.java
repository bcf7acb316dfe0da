/*
 * Stores and reads BabyVoice rows in the baby_voice SQLite table through Room. The constructor
 * builds three prepared-statement adapters: insert-or-replace, delete by id and update by id. Each
 * adapter binds an entity's fields to the statement's ? placeholders. insert, delete and update
 * each run their adapter inside their own transaction on the shared database. The two queries bind
 * their argument as soon as they are called but defer the read into a Single, so the cursor is
 * opened on every subscription. getById signals an error when no row matches, while getByUserId
 * emits an empty list.
 */
package com.syvolin.babycam.voice;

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

@SuppressWarnings("unchecked")
public final class BabyVoiceDaoImpl implements BabyVoiceDao {
  /**
   * Shared database handle: every write opens its own transaction on it, and both queries read
   * through it.
   */
  private final RoomDatabase database;

  /**
   * Uses INSERT OR REPLACE, so inserting a voice whose id already exists overwrites that row
   * instead of failing.
   */
  private final EntityInsertionAdapter<BabyVoice> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<BabyVoice> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<BabyVoice> updateAdapter;

  public BabyVoiceDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<BabyVoice>(database) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 7 follow the column list order, and bind below must fill them in
        // exactly that order.
        return "INSERT OR REPLACE INTO `baby_voice`(`id`,`name`,`length`,`url`,`userid`,`path`,`createTime`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyVoice value) {
        stmt.bindLong(1, value.getId());
        // Nullable string columns get SQL NULL through bindNull, never bindString with a null
        // value.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getLength());
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getUserid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserid());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        stmt.bindLong(7, value.getCreateTime());
      }
    };
    // Only the id is bound, so a BabyVoice whose other fields are unset is enough to delete its
    // row.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<BabyVoice>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `baby_voice` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyVoice value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<BabyVoice>(database) {
      @Override
      public String createQuery() {
        // Eight placeholders: the first seven overwrite every column and the eighth selects the
        // row, so an update for an id with no row changes nothing.
        return "UPDATE OR ABORT `baby_voice` SET `id` = ?,`name` = ?,`length` = ?,`url` = ?,`userid` = ?,`path` = ?,`createTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BabyVoice value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getLength());
        if (value.getUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUrl());
        }
        if (value.getUserid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUserid());
        }
        if (value.getPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPath());
        }
        stmt.bindLong(7, value.getCreateTime());
        // Placeholder 8 is the WHERE key, taken from the same id written in slot 1.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public void insert(BabyVoice voice) {
    database.assertNotSuspendingTransaction();
    // endTransaction in the finally block rolls back unless setTransactionSuccessful was reached,
    // so an exception from the adapter leaves nothing committed.
    database.beginTransaction();
    try {
      insertAdapter.insert(voice);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(BabyVoice voice) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the affected row count, which is discarded here, so deleting a missing id
      // is not an error.
      deleteAdapter.handle(voice);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(BabyVoice voice) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The row count is discarded here too, so an update that matches no row passes silently.
      updateAdapter.handle(voice);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Single<BabyVoice> getById(final long id) {
    final String _sql = "select * from baby_voice where id=?";
    // The statement is bound now, when getById is called, not when the Single is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return Single.fromCallable(new Callable<BabyVoice>() {
      @Override
      public BabyVoice call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          // Column indexes are looked up by name once, before any row is read; a missing column
          // throws here.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final BabyVoice _result;
          // Only the first row is read; any further matching rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new BabyVoice();
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            _result.setName(_cursor.getString(_cursorIndexOfName));
            _result.setLength(_cursor.getInt(_cursorIndexOfLength));
            _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
            _result.setUserid(_cursor.getString(_cursorIndexOfUserId));
            _result.setPath(_cursor.getString(_cursorIndexOfPath));
            _result.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
          } else {
            _result = null;
          }
          // A Single cannot emit null, so a missing row becomes an EmptyResultSetException error
          // that carries the SQL text.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed on both success and error; the statement stays open for later
          // subscriptions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement goes back to Room only when this callable is garbage collected, so
        // every subscription reuses the same bound query.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<BabyVoice>> getByUserId(final String userId) {
    final String _sql = "select * from baby_voice where userid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds NULL, and `userid = NULL` matches no row in SQL, so the result is an
    // empty list.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return Single.fromCallable(new Callable<List<BabyVoice>>() {
      @Override
      public List<BabyVoice> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
          final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          // The list is presized to the cursor's row count.
          final List<BabyVoice> _result = new ArrayList<BabyVoice>(_cursor.getCount());
          // Starting from before the first row, moveToNext visits each row once; zero rows gives
          // an empty list, not an error.
          while(_cursor.moveToNext()) {
            final BabyVoice _item;
            _item = new BabyVoice();
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            _item.setLength(_cursor.getInt(_cursorIndexOfLength));
            _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
            _item.setUserid(_cursor.getString(_cursorIndexOfUserId));
            _item.setPath(_cursor.getString(_cursorIndexOfPath));
            _item.setCreateTime(_cursor.getLong(_cursorIndexOfCreateTime));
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
}
