/*
 * Maps Alert objects to rows of the alert_info table in a Room SQLite database and back,
 * implementing AlertDAO. Writes go through insertion, update and deletion adapters or shared
 * delete statements built in the constructor. Each write runs in its own transaction, which
 * commits only if every statement finishes without throwing. Reads build SQL with one ? per array
 * element and bind arguments in the order the placeholders appear in the text. Results are copied
 * into Alert objects at once, handed to a paging factory that reloads when alert_info changes, or
 * deferred into an RxJava Single. All members share the single RoomDatabase passed to the
 * constructor, and every row-to-Alert copy reads the same nineteen columns by name.
 */
package com.syvolin.alertmodel;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Silences the unchecked warnings caused by the adapter fields below, which are declared with raw
 * types but created as Alert-typed subclasses.
 */
@SuppressWarnings("unchecked")
public final class AlertDAO_Impl implements AlertDAO {
  /**
   * Database that every statement, adapter and query in this class runs against. Each transaction
   * begun on it is ended in a finally block in the same method.
   */
  private final RoomDatabase __db;

  /**
   * Writes whole Alert objects with INSERT OR IGNORE, so a row that would break a table constraint
   * is skipped silently instead of failing the call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAlert;

  /**
   * Deletes the row whose mid equals the mid of each given Alert; no other field takes part in the
   * match.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlert;

  /**
   * Rewrites every column of the row matched by the Alert's mid, including mid itself, which is
   * set to the same value it is matched on.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAlert;

  /**
   * Reusable statement: acquire hands out the compiled statement and release must follow in a
   * finally block so the next caller can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable delete statement whose single placeholder is rebound on each call, so no value from
   * an earlier call carries over.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDeadline;

  /**
   * Reusable delete statement keyed on the did column only, across all users and times.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceUID;

  /**
   * Sets up every adapter and shared statement once per instance. Each one only supplies SQL text
   * through createQuery and binding code; the statements themselves are compiled later, when first
   * acquired.
   */
  public AlertDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlert = new EntityInsertionAdapter<Alert>(__db) {
      @Override
      public String createQuery() {
        // Nineteen columns and nineteen placeholders. The column order here fixes the index used
        // by each bind call below, so adding or reordering a column means changing both the text
        // and the binder in step.
        return "INSERT OR IGNORE INTO `alert_info`(`category`,`userid`,`did`,`time`,`type`,`mitype`,`mikey`,`subtype`,`video_url`,`image_url`,`expire_time`,`clicked`,`deleted`,`ismy`,`download_progress`,`video_pwd`,`photo_pwd`,`mid`,`content`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alert value) {
        // Primitive fields are bound directly with bindLong. Each object field is checked for null
        // first because bindString rejects null, and SQL NULL is bound in its place.
        stmt.bindLong(1, value.getMCategory());
        if (value.getMUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMUid());
        }
        if (value.getMDid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMDid());
        }
        stmt.bindLong(4, value.getMTime());
        stmt.bindLong(5, value.getMYiType());
        if (value.getMMiType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMMiType());
        }
        if (value.getMMiKey() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMMiKey());
        }
        stmt.bindLong(8, value.getMYiSubType());
        if (value.getMVideoUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMVideoUrl());
        }
        if (value.getMImageUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMImageUrl());
        }
        stmt.bindLong(11, value.getMImageExpireTime());
        stmt.bindLong(12, value.getMIsClicked());
        stmt.bindLong(13, value.getMIsDeleted());
        // SQLite has no boolean type, so ismy is stored as 1 for true and 0 for false. Every
        // reader in this class turns any nonzero stored value back into true.
        final int _tmp;
        _tmp = value.getMIsMy() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        stmt.bindLong(15, value.getMDownloadTaskProgress());
        if (value.getVideoPassword() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVideoPassword());
        }
        if (value.getPhotoPassword() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPhotoPassword());
        }
        // Position 18 stores mid, the same value the update adapter binds again at position 20 for
        // its WHERE clause and the delete adapter binds as its only argument.
        if (value.getMId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getMId());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getMessage());
        }
      }
    };
    this.__deletionAdapterOfAlert = new EntityDeletionOrUpdateAdapter<Alert>(__db) {
      @Override
      public String createQuery() {
        // Matching by mid only. An Alert whose mid is null binds NULL, and mid = NULL is never
        // true in SQL, so such an Alert deletes nothing.
        return "DELETE FROM `alert_info` WHERE `mid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alert value) {
        if (value.getMId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMId());
        }
      }
    };
    this.__updateAdapterOfAlert = new EntityDeletionOrUpdateAdapter<Alert>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint conflict throw. Inside updateAlerts that exception
        // skips setTransactionSuccessful, so the whole batch rolls back. Parameter 20 feeds the
        // WHERE key while parameter 18 sets mid to the same value, so the key of an updated row
        // does not change.
        return "UPDATE OR ABORT `alert_info` SET `category` = ?,`userid` = ?,`did` = ?,`time` = ?,`type` = ?,`mitype` = ?,`mikey` = ?,`subtype` = ?,`video_url` = ?,`image_url` = ?,`expire_time` = ?,`clicked` = ?,`deleted` = ?,`ismy` = ?,`download_progress` = ?,`video_pwd` = ?,`photo_pwd` = ?,`mid` = ?,`content` = ? WHERE `mid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alert value) {
        // Positions 1 to 19 bind exactly as in the insertion adapter; a change to one binder has
        // to be mirrored in the other, or columns would receive shifted values.
        stmt.bindLong(1, value.getMCategory());
        if (value.getMUid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMUid());
        }
        if (value.getMDid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMDid());
        }
        stmt.bindLong(4, value.getMTime());
        stmt.bindLong(5, value.getMYiType());
        if (value.getMMiType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMMiType());
        }
        if (value.getMMiKey() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getMMiKey());
        }
        stmt.bindLong(8, value.getMYiSubType());
        if (value.getMVideoUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMVideoUrl());
        }
        if (value.getMImageUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMImageUrl());
        }
        stmt.bindLong(11, value.getMImageExpireTime());
        stmt.bindLong(12, value.getMIsClicked());
        stmt.bindLong(13, value.getMIsDeleted());
        // Same 1 or 0 encoding of ismy as on insert, so an updated row reads back the same way as
        // an inserted one.
        final int _tmp;
        _tmp = value.getMIsMy() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        stmt.bindLong(15, value.getMDownloadTaskProgress());
        if (value.getVideoPassword() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getVideoPassword());
        }
        if (value.getPhotoPassword() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPhotoPassword());
        }
        if (value.getMId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getMId());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getMessage());
        }
        // The twentieth parameter feeds WHERE mid = ?, taken from the same getter as position 18.
        // A null mid matches no row, and that Alert's update changes nothing without raising an
        // error.
        if (value.getMId() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getMId());
        }
      }
    };
    // Deletes every row of alert_info, whatever its user, device, time or deleted flag.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from alert_info";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDeadline = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // time <= ? keeps the boundary inclusive: with deadline 1000, a row at time 1000 is
        // deleted and one at time 1001 stays.
        final String _query = "delete from alert_info where time <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDeviceUID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row of one device id, across all users and all times.
        final String _query = "delete from alert_info where did = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole array in one transaction: if any insert throws, endTransaction rolls back
   * all rows written so far. Rows that conflict with a constraint do not throw; INSERT OR IGNORE
   * drops them and the rest of the batch is kept.
   */
  @Override
  public void insertAlerts(Alert[] alerts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlert.insert(alerts);
      // Marks the transaction for commit only after the whole array went through; an exception
      // jumps to finally without this call, and the transaction then rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and failure alike, so the transaction is never left open on this thread.
      __db.endTransaction();
    }
  }

  /**
   * Deletes by mid for each Alert in one transaction. handleMultiple runs the delete once per
   * element; an Alert whose mid matches no row is passed over without error.
   */
  @Override
  public void deleteAlerts(Alert[] alerts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is bound to the same compiled statement and executed in turn, so the count of
      // SQL deletes equals the array length.
      __deletionAdapterOfAlert.handleMultiple(alerts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates each Alert's row by mid in one transaction. An Alert whose mid matches no row changes
   * nothing, while a constraint conflict on any element aborts and rolls back the whole array.
   */
  @Override
  public void updateAlerts(Alert[] alerts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAlert.handleMultiple(alerts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties alert_info inside a transaction, using the shared statement created in the
   * constructor.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction starts and released in finally after it ends, so the shared
    // statement returns for reuse even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, but the value is dropped, so
      // callers learn nothing about how many rows were removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Removes rows with time at or before deadline, for all users and devices, including rows
   * already flagged as deleted.
   */
  @Override
  public void deleteByDeadline(long deadline) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDeadline.acquire();
    int _argIndex = 1;
    // Bound after acquire and before the transaction; this replaces whatever value a previous call
    // left on the shared statement.
    _stmt.bindLong(_argIndex, deadline);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction so the statement stays valid for the whole delete and is
      // free for the next caller afterwards.
      __preparedStmtOfDeleteByDeadline.release(_stmt);
    }
  }

  /**
   * Removes all rows of one device id in a transaction, reusing the shared statement.
   */
  @Override
  public void deleteByDeviceUID(String uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDeviceUID.acquire();
    int _argIndex = 1;
    // A null uid is bound as SQL NULL; since did = NULL is never true, such a call deletes
    // nothing.
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByDeviceUID.release(_stmt);
    }
  }

  /**
   * Deletes rows of several devices at or before a deadline. The SQL is rebuilt on every call
   * because the number of placeholders depends on uid.length. With two ids it reads delete from
   * alert_info where did in (?,?) and time <= ?, binding the ids at 1 and 2 and the deadline at 3.
   */
  @Override
  public void deleteByDeviceUIDAndDeadline(String[] uid, long deadline) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from alert_info where did in (");
    // uid must not be null: reading its length throws NullPointerException before any SQL is built
    // or run.
    final int _inputSize = uid.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and time <= ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // Compiled straight from the database rather than through a shared statement, because its text
    // changes with the array size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : uid) {
      // A null element is bound as NULL, and did in (..., NULL) never matches on that element, so
      // it removes nothing by itself.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Recomputed from the array size, placing the deadline right after the last id; it equals the
    // loop counter's final value, 1 + uid.length.
    _argIndex = 1 + _inputSize;
    _stmt.bindLong(_argIndex, deadline);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns a paging factory for one user's alerts from the given devices within the inclusive
   * time range, excluding category 101 and rows whose deleted column is not 0, newest first. All
   * arguments are bound here once, so each page source the factory creates reuses the same bound
   * query.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAlertByDevice(final String uid,
      final String[] did, final long starttime, final long deadline) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where did in (");
    // did must not be null, since its length sizes the placeholder list before anything is
    // queried.
    final int _inputSize = did.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and category != 101 and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // One placeholder per device id plus userid, starttime and deadline. With three ids the count
    // is 3 + 3 = 6: ids at 1 to 3, uid at 4, starttime at 5, deadline at 6.
    final int _argCount = 1 + _inputSize + 1 + 1;
    // Taken from Room's pool of query objects and sized to the argument count so that every
    // placeholder has a slot to bind into.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : did) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Indexes are computed from the array size so that uid lands on the placeholder right after
    // the last device id, matching the order in the SQL text.
    _argIndex = 1 + _inputSize;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 1 + _inputSize + 1;
    _statement.bindLong(_argIndex, starttime);
    _argIndex = 1 + _inputSize + 1 + 1;
    _statement.bindLong(_argIndex, deadline);
    // Each create call builds a fresh page source over the same bound statement; a new source is
    // needed whenever the previous one has been invalidated.
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        // Passing the table name registers for change notifications, so any write to alert_info
        // invalidates this source and the paging library asks the factory for a new one. The false
        // argument means pages are not loaded inside a transaction.
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfMUid = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfMDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfMTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfMYiType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfMMiType = CursorUtil.getColumnIndexOrThrow(cursor, "mitype");
            final int _cursorIndexOfMMiKey = CursorUtil.getColumnIndexOrThrow(cursor, "mikey");
            final int _cursorIndexOfMYiSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfMVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfMImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfMImageExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfMIsClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfMIsMy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfMDownloadTaskProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPassword = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPassword = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            // Sized to the page's row count so the list does not need to grow while it fills.
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            // The cursor starts before its first row, so the loop visits each row once; an empty
            // page yields an empty list.
            while(cursor.moveToNext()) {
              final Alert _item_1;
              _item_1 = new Alert();
              _item_1.setMCategory(cursor.getInt(_cursorIndexOfMCategory));
              _item_1.setMUid(cursor.getString(_cursorIndexOfMUid));
              _item_1.setMDid(cursor.getString(_cursorIndexOfMDid));
              _item_1.setMTime(cursor.getLong(_cursorIndexOfMTime));
              _item_1.setMYiType(cursor.getInt(_cursorIndexOfMYiType));
              _item_1.setMMiType(cursor.getString(_cursorIndexOfMMiType));
              _item_1.setMMiKey(cursor.getString(_cursorIndexOfMMiKey));
              _item_1.setMYiSubType(cursor.getInt(_cursorIndexOfMYiSubType));
              _item_1.setMVideoUrl(cursor.getString(_cursorIndexOfMVideoUrl));
              _item_1.setMImageUrl(cursor.getString(_cursorIndexOfMImageUrl));
              _item_1.setMImageExpireTime(cursor.getLong(_cursorIndexOfMImageExpireTime));
              _item_1.setMIsClicked(cursor.getInt(_cursorIndexOfMIsClicked));
              _item_1.setMIsDeleted(cursor.getInt(_cursorIndexOfMIsDeleted));
              final boolean _tmpMIsMy;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfMIsMy);
              // Any nonzero stored value reads as true, matching the 1 or 0 written by the
              // adapters.
              _tmpMIsMy = _tmp_1 != 0;
              _item_1.setMIsMy(_tmpMIsMy);
              _item_1.setMDownloadTaskProgress(cursor.getInt(_cursorIndexOfMDownloadTaskProgress));
              _item_1.setVideoPassword(cursor.getString(_cursorIndexOfVideoPassword));
              _item_1.setPhotoPassword(cursor.getString(_cursorIndexOfPhotoPassword));
              _item_1.setMId(cursor.getString(_cursorIndexOfMId));
              _item_1.setMessage(cursor.getString(_cursorIndexOfMessage));
              _result.add(_item_1);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Paging factory for one user's alerts in the listed categories and the inclusive time range,
   * hidden when deleted is not 0, newest first. No device filter applies. Unlike
   * selectAlertByDevice, the userid placeholder comes first in this SQL, so binding starts with
   * uid.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAlertByCategory(final String uid,
      final long starttime, final long deadline, final int[] category) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and category in (");
    final int _inputSize = category.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // With two categories: uid at 1, categories at 2 and 3, starttime at 4, deadline at 5, for a
    // total of 1 + 2 + 1 + 1 = 5.
    final int _argCount = 1 + _inputSize + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // Category binding starts at 2 because position 1 already holds uid.
    _argIndex = 1 + 1;
    for (int _item : category) {
      // Category values are ints bound as SQL integers, so they compare numerically with the
      // category column.
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    _argIndex = 1 + 1 + _inputSize;
    _statement.bindLong(_argIndex, starttime);
    _argIndex = 1 + 1 + _inputSize + 1;
    _statement.bindLong(_argIndex, deadline);
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        // Same invalidation on alert_info as the other paging factories, over a statement bound
        // once in the enclosing method.
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfMUid = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfMDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfMTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfMYiType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfMMiType = CursorUtil.getColumnIndexOrThrow(cursor, "mitype");
            final int _cursorIndexOfMMiKey = CursorUtil.getColumnIndexOrThrow(cursor, "mikey");
            final int _cursorIndexOfMYiSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfMVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfMImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfMImageExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfMIsClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfMIsMy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfMDownloadTaskProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPassword = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPassword = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item_1;
              _item_1 = new Alert();
              _item_1.setMCategory(cursor.getInt(_cursorIndexOfMCategory));
              _item_1.setMUid(cursor.getString(_cursorIndexOfMUid));
              _item_1.setMDid(cursor.getString(_cursorIndexOfMDid));
              _item_1.setMTime(cursor.getLong(_cursorIndexOfMTime));
              _item_1.setMYiType(cursor.getInt(_cursorIndexOfMYiType));
              _item_1.setMMiType(cursor.getString(_cursorIndexOfMMiType));
              _item_1.setMMiKey(cursor.getString(_cursorIndexOfMMiKey));
              _item_1.setMYiSubType(cursor.getInt(_cursorIndexOfMYiSubType));
              _item_1.setMVideoUrl(cursor.getString(_cursorIndexOfMVideoUrl));
              _item_1.setMImageUrl(cursor.getString(_cursorIndexOfMImageUrl));
              _item_1.setMImageExpireTime(cursor.getLong(_cursorIndexOfMImageExpireTime));
              _item_1.setMIsClicked(cursor.getInt(_cursorIndexOfMIsClicked));
              _item_1.setMIsDeleted(cursor.getInt(_cursorIndexOfMIsDeleted));
              final boolean _tmpMIsMy;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfMIsMy);
              _tmpMIsMy = _tmp_1 != 0;
              _item_1.setMIsMy(_tmpMIsMy);
              _item_1.setMDownloadTaskProgress(cursor.getInt(_cursorIndexOfMDownloadTaskProgress));
              _item_1.setVideoPassword(cursor.getString(_cursorIndexOfVideoPassword));
              _item_1.setPhotoPassword(cursor.getString(_cursorIndexOfPhotoPassword));
              _item_1.setMId(cursor.getString(_cursorIndexOfMId));
              _item_1.setMessage(cursor.getString(_cursorIndexOfMessage));
              _result.add(_item_1);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Combines both filters: a row must match the user, one of the device ids and one of the
   * categories, within the inclusive time range and with deleted equal to 0. Two arrays mean two
   * placeholder runs, bound in the order they appear in the SQL.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAlertByCategoryAndDevice(final String uid,
      final String[] did, final long starttime, final long deadline, final int[] category) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and did in (");
    final int _inputSize = did.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and category in (");
    final int _inputSize_1 = category.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // With two device ids and three categories the count is 1 + 2 + 3 + 1 + 1 = 8: uid at 1, ids
    // at 2 and 3, categories at 4 to 6, starttime at 7, deadline at 8.
    final int _argCount = 1 + _inputSize + _inputSize_1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 1 + 1;
    for (String _item : did) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The category run starts right after the last device id; computing it from _inputSize keeps
    // the positions aligned for any array length.
    _argIndex = 1 + 1 + _inputSize;
    for (int _item_1 : category) {
      _statement.bindLong(_argIndex, _item_1);
      _argIndex ++;
    }
    // starttime follows both runs, and deadline takes the last slot, equal to _argCount.
    _argIndex = 1 + 1 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, starttime);
    _argIndex = 1 + 1 + _inputSize + _inputSize_1 + 1;
    _statement.bindLong(_argIndex, deadline);
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfMUid = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfMDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfMTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfMYiType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfMMiType = CursorUtil.getColumnIndexOrThrow(cursor, "mitype");
            final int _cursorIndexOfMMiKey = CursorUtil.getColumnIndexOrThrow(cursor, "mikey");
            final int _cursorIndexOfMYiSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfMVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfMImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfMImageExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfMIsClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfMIsMy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfMDownloadTaskProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPassword = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPassword = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item_2;
              _item_2 = new Alert();
              _item_2.setMCategory(cursor.getInt(_cursorIndexOfMCategory));
              _item_2.setMUid(cursor.getString(_cursorIndexOfMUid));
              _item_2.setMDid(cursor.getString(_cursorIndexOfMDid));
              _item_2.setMTime(cursor.getLong(_cursorIndexOfMTime));
              _item_2.setMYiType(cursor.getInt(_cursorIndexOfMYiType));
              _item_2.setMMiType(cursor.getString(_cursorIndexOfMMiType));
              _item_2.setMMiKey(cursor.getString(_cursorIndexOfMMiKey));
              _item_2.setMYiSubType(cursor.getInt(_cursorIndexOfMYiSubType));
              _item_2.setMVideoUrl(cursor.getString(_cursorIndexOfMVideoUrl));
              _item_2.setMImageUrl(cursor.getString(_cursorIndexOfMImageUrl));
              _item_2.setMImageExpireTime(cursor.getLong(_cursorIndexOfMImageExpireTime));
              _item_2.setMIsClicked(cursor.getInt(_cursorIndexOfMIsClicked));
              _item_2.setMIsDeleted(cursor.getInt(_cursorIndexOfMIsDeleted));
              final boolean _tmpMIsMy;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfMIsMy);
              _tmpMIsMy = _tmp_1 != 0;
              _item_2.setMIsMy(_tmpMIsMy);
              _item_2.setMDownloadTaskProgress(cursor.getInt(_cursorIndexOfMDownloadTaskProgress));
              _item_2.setVideoPassword(cursor.getString(_cursorIndexOfVideoPassword));
              _item_2.setPhotoPassword(cursor.getString(_cursorIndexOfPhotoPassword));
              _item_2.setMId(cursor.getString(_cursorIndexOfMId));
              _item_2.setMessage(cursor.getString(_cursorIndexOfMessage));
              _result.add(_item_2);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Eager form of selectAlertByDevice: same filter and ordering, but the query runs on the calling
   * thread and returns every matching row at once as a list. The extra space after 101 in the SQL
   * text has no effect.
   */
  @Override
  public List<Alert> selectAlertListByDevice(final String uid, final String[] did,
      final long starttime, final long deadline) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where did in (");
    final int _inputSize = did.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and category != 101  and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : did) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // uid goes right after the device ids, so with two ids it sits at 3, starttime at 4 and
    // deadline at 5.
    _argIndex = 1 + _inputSize;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 1 + _inputSize + 1;
    _statement.bindLong(_argIndex, starttime);
    _argIndex = 1 + _inputSize + 1 + 1;
    _statement.bindLong(_argIndex, deadline);
    // Checked after binding and right before the blocking query runs.
    __db.assertNotSuspendingTransaction();
    // Runs the query now and returns an open cursor, which the finally block below closes.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfMUid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfMDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfMYiType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMMiType = CursorUtil.getColumnIndexOrThrow(_cursor, "mitype");
      final int _cursorIndexOfMMiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mikey");
      final int _cursorIndexOfMYiSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfMVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfMImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfMImageExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
      final int _cursorIndexOfMIsClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfMIsMy = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
      final int _cursorIndexOfMDownloadTaskProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfVideoPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
      final int _cursorIndexOfPhotoPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // An empty result leaves this list empty; the method returns a list in every case that does
      // not throw.
      final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alert _item_1;
        _item_1 = new Alert();
        _item_1.setMCategory(_cursor.getInt(_cursorIndexOfMCategory));
        _item_1.setMUid(_cursor.getString(_cursorIndexOfMUid));
        _item_1.setMDid(_cursor.getString(_cursorIndexOfMDid));
        _item_1.setMTime(_cursor.getLong(_cursorIndexOfMTime));
        _item_1.setMYiType(_cursor.getInt(_cursorIndexOfMYiType));
        _item_1.setMMiType(_cursor.getString(_cursorIndexOfMMiType));
        _item_1.setMMiKey(_cursor.getString(_cursorIndexOfMMiKey));
        _item_1.setMYiSubType(_cursor.getInt(_cursorIndexOfMYiSubType));
        _item_1.setMVideoUrl(_cursor.getString(_cursorIndexOfMVideoUrl));
        _item_1.setMImageUrl(_cursor.getString(_cursorIndexOfMImageUrl));
        _item_1.setMImageExpireTime(_cursor.getLong(_cursorIndexOfMImageExpireTime));
        _item_1.setMIsClicked(_cursor.getInt(_cursorIndexOfMIsClicked));
        _item_1.setMIsDeleted(_cursor.getInt(_cursorIndexOfMIsDeleted));
        final boolean _tmpMIsMy;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMIsMy);
        _tmpMIsMy = _tmp_1 != 0;
        _item_1.setMIsMy(_tmpMIsMy);
        _item_1.setMDownloadTaskProgress(_cursor.getInt(_cursorIndexOfMDownloadTaskProgress));
        _item_1.setVideoPassword(_cursor.getString(_cursorIndexOfVideoPassword));
        _item_1.setPhotoPassword(_cursor.getString(_cursorIndexOfPhotoPassword));
        _item_1.setMId(_cursor.getString(_cursorIndexOfMId));
        _item_1.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Eager form of selectAlertByCategoryAndDevice, reading every matching row on the calling thread
   * into a list, newest first.
   */
  @Override
  public List<Alert> selectAlertListByCategoryAndDevice(final String uid, final String[] did,
      final long starttime, final long deadline, final int[] category) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and did in (");
    final int _inputSize = did.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and category in (");
    final int _inputSize_1 = category.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // With one device id and one category the count is 1 + 1 + 1 + 1 + 1 = 5: uid at 1, the id at
    // 2, the category at 3, starttime at 4 and deadline at 5.
    final int _argCount = 1 + _inputSize + _inputSize_1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 1 + 1;
    for (String _item : did) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + 1 + _inputSize;
    for (int _item_1 : category) {
      _statement.bindLong(_argIndex, _item_1);
      _argIndex ++;
    }
    _argIndex = 1 + 1 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, starttime);
    _argIndex = 1 + 1 + _inputSize + _inputSize_1 + 1;
    _statement.bindLong(_argIndex, deadline);
    __db.assertNotSuspendingTransaction();
    // Blocks the calling thread; a wide time range copies every matching row into memory in one
    // go.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfMUid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfMDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfMTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfMYiType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfMMiType = CursorUtil.getColumnIndexOrThrow(_cursor, "mitype");
      final int _cursorIndexOfMMiKey = CursorUtil.getColumnIndexOrThrow(_cursor, "mikey");
      final int _cursorIndexOfMYiSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfMVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfMImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfMImageExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
      final int _cursorIndexOfMIsClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfMIsMy = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
      final int _cursorIndexOfMDownloadTaskProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfVideoPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
      final int _cursorIndexOfPhotoPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
      final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alert _item_2;
        _item_2 = new Alert();
        _item_2.setMCategory(_cursor.getInt(_cursorIndexOfMCategory));
        _item_2.setMUid(_cursor.getString(_cursorIndexOfMUid));
        _item_2.setMDid(_cursor.getString(_cursorIndexOfMDid));
        _item_2.setMTime(_cursor.getLong(_cursorIndexOfMTime));
        _item_2.setMYiType(_cursor.getInt(_cursorIndexOfMYiType));
        _item_2.setMMiType(_cursor.getString(_cursorIndexOfMMiType));
        _item_2.setMMiKey(_cursor.getString(_cursorIndexOfMMiKey));
        _item_2.setMYiSubType(_cursor.getInt(_cursorIndexOfMYiSubType));
        _item_2.setMVideoUrl(_cursor.getString(_cursorIndexOfMVideoUrl));
        _item_2.setMImageUrl(_cursor.getString(_cursorIndexOfMImageUrl));
        _item_2.setMImageExpireTime(_cursor.getLong(_cursorIndexOfMImageExpireTime));
        _item_2.setMIsClicked(_cursor.getInt(_cursorIndexOfMIsClicked));
        _item_2.setMIsDeleted(_cursor.getInt(_cursorIndexOfMIsDeleted));
        final boolean _tmpMIsMy;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMIsMy);
        _tmpMIsMy = _tmp_1 != 0;
        _item_2.setMIsMy(_tmpMIsMy);
        _item_2.setMDownloadTaskProgress(_cursor.getInt(_cursorIndexOfMDownloadTaskProgress));
        _item_2.setVideoPassword(_cursor.getString(_cursorIndexOfVideoPassword));
        _item_2.setPhotoPassword(_cursor.getString(_cursorIndexOfPhotoPassword));
        _item_2.setMId(_cursor.getString(_cursorIndexOfMId));
        _item_2.setMessage(_cursor.getString(_cursorIndexOfMessage));
        _result.add(_item_2);
      }
      return _result;
    } finally {
      // Same cleanup order as in selectAlertListByDevice: cursor first, then the pooled query
      // object.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Paging factory across all users and devices, filtered only by the inclusive time range and
   * deleted = 0, newest first. Despite both names ending in deadline, mindeadline bounds time from
   * below and maxdeadline from above.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAllAlert(final long mindeadline,
      final long maxdeadline) {
    final String _sql = "SELECT * from alert_info where  time >= ? and time <= ? and deleted = 0 order by time desc";
    // Two fixed placeholders: mindeadline at 1, maxdeadline at 2.
    final int _argCount = 0 + 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, mindeadline);
    _argIndex = 1 + 1;
    _statement.bindLong(_argIndex, maxdeadline);
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfMUid = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfMDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfMTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfMYiType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfMMiType = CursorUtil.getColumnIndexOrThrow(cursor, "mitype");
            final int _cursorIndexOfMMiKey = CursorUtil.getColumnIndexOrThrow(cursor, "mikey");
            final int _cursorIndexOfMYiSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfMVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfMImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfMImageExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfMIsClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfMIsMy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfMDownloadTaskProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPassword = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPassword = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item_1;
              _item_1 = new Alert();
              _item_1.setMCategory(cursor.getInt(_cursorIndexOfMCategory));
              _item_1.setMUid(cursor.getString(_cursorIndexOfMUid));
              _item_1.setMDid(cursor.getString(_cursorIndexOfMDid));
              _item_1.setMTime(cursor.getLong(_cursorIndexOfMTime));
              _item_1.setMYiType(cursor.getInt(_cursorIndexOfMYiType));
              _item_1.setMMiType(cursor.getString(_cursorIndexOfMMiType));
              _item_1.setMMiKey(cursor.getString(_cursorIndexOfMMiKey));
              _item_1.setMYiSubType(cursor.getInt(_cursorIndexOfMYiSubType));
              _item_1.setMVideoUrl(cursor.getString(_cursorIndexOfMVideoUrl));
              _item_1.setMImageUrl(cursor.getString(_cursorIndexOfMImageUrl));
              _item_1.setMImageExpireTime(cursor.getLong(_cursorIndexOfMImageExpireTime));
              _item_1.setMIsClicked(cursor.getInt(_cursorIndexOfMIsClicked));
              _item_1.setMIsDeleted(cursor.getInt(_cursorIndexOfMIsDeleted));
              final boolean _tmpMIsMy;
              final int _tmp_1;
              _tmp_1 = cursor.getInt(_cursorIndexOfMIsMy);
              _tmpMIsMy = _tmp_1 != 0;
              _item_1.setMIsMy(_tmpMIsMy);
              _item_1.setMDownloadTaskProgress(cursor.getInt(_cursorIndexOfMDownloadTaskProgress));
              _item_1.setVideoPassword(cursor.getString(_cursorIndexOfVideoPassword));
              _item_1.setPhotoPassword(cursor.getString(_cursorIndexOfPhotoPassword));
              _item_1.setMId(cursor.getString(_cursorIndexOfMId));
              _item_1.setMessage(cursor.getString(_cursorIndexOfMessage));
              _result.add(_item_1);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Paging factory over every row of alert_info, including rows whose deleted column is nonzero.
   * With no ORDER BY, rows come in whatever order SQLite returns them.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAllAlert() {
    final String _sql = "SELECT * from alert_info";
    final int _argCount = 0 + 0;
    // No arguments, so nothing is bound; the query object only carries the SQL into each page
    // source.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfMUid = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfMDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfMTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfMYiType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfMMiType = CursorUtil.getColumnIndexOrThrow(cursor, "mitype");
            final int _cursorIndexOfMMiKey = CursorUtil.getColumnIndexOrThrow(cursor, "mikey");
            final int _cursorIndexOfMYiSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfMVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfMImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfMImageExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfMIsClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfMIsDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfMIsMy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfMDownloadTaskProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPassword = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPassword = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item;
              _item = new Alert();
              _item.setMCategory(cursor.getInt(_cursorIndexOfMCategory));
              _item.setMUid(cursor.getString(_cursorIndexOfMUid));
              _item.setMDid(cursor.getString(_cursorIndexOfMDid));
              _item.setMTime(cursor.getLong(_cursorIndexOfMTime));
              _item.setMYiType(cursor.getInt(_cursorIndexOfMYiType));
              _item.setMMiType(cursor.getString(_cursorIndexOfMMiType));
              _item.setMMiKey(cursor.getString(_cursorIndexOfMMiKey));
              _item.setMYiSubType(cursor.getInt(_cursorIndexOfMYiSubType));
              _item.setMVideoUrl(cursor.getString(_cursorIndexOfMVideoUrl));
              _item.setMImageUrl(cursor.getString(_cursorIndexOfMImageUrl));
              _item.setMImageExpireTime(cursor.getLong(_cursorIndexOfMImageExpireTime));
              _item.setMIsClicked(cursor.getInt(_cursorIndexOfMIsClicked));
              _item.setMIsDeleted(cursor.getInt(_cursorIndexOfMIsDeleted));
              final boolean _tmpMIsMy;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfMIsMy);
              _tmpMIsMy = _tmp != 0;
              _item.setMIsMy(_tmpMIsMy);
              _item.setMDownloadTaskProgress(cursor.getInt(_cursorIndexOfMDownloadTaskProgress));
              _item.setVideoPassword(cursor.getString(_cursorIndexOfVideoPassword));
              _item.setPhotoPassword(cursor.getString(_cursorIndexOfPhotoPassword));
              _item.setMId(cursor.getString(_cursorIndexOfMId));
              _item.setMessage(cursor.getString(_cursorIndexOfMessage));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns the greatest time over all rows, regardless of user, device or deleted flag.
   */
  @Override
  public long getLatestAlertTime() {
    final String _sql = "select max(time) from alert_info ";
    final int _argCount = 0 + 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      // max() without GROUP BY always yields exactly one row, so moveToFirst succeeds even on an
      // empty table; that row then holds NULL, which is what getLong reads.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same shape as getLatestAlertTime but with min(time), giving the smallest time across the whole
   * table.
   */
  @Override
  public long getEarlistAlertTime() {
    final String _sql = "select min(time) from alert_info ";
    final int _argCount = 0 + 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        // On an empty table min() also returns one row holding NULL, so this branch is taken
        // rather than the 0 fallback.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Latest time for one device and one user. A null in either argument binds NULL, which matches
   * no row, and max() then yields its single NULL row.
   */
  @Override
  public long getLatestAlertTimeByDevice(final String did, final String uid) {
    final String _sql = "select max(time) from alert_info where did = ? and userid = ? ";
    final int _argCount = 0 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    // userid comes second in the SQL, so uid binds at 2.
    _argIndex = 1 + 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Latest time across several devices and any user. With two ids the SQL ends did in  (?,?) and
   * takes two arguments.
   */
  @Override
  public long getLatestAlertTimeByDevices(final String[] did) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select max(time) from alert_info where did in  (");
    final int _inputSize = did.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Only the device ids are bound, so the count equals did.length.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : did) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns, as a deferred Single, the distinct local calendar days that have alerts outside
   * category 101. A row counts if its device is in device and its time lies less than one day
   * before the value passed as uid, or if its device is in did, with no time limit. Binding
   * happens now; the query runs only when the Single is subscribed.
   */
  @Override
  public Single<List<String>> getAlertDaysByDevice(final String[] did, final String[] device,
      final long uid) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // time/1000 is integer division, turning the stored milliseconds into whole seconds for
    // unixepoch; localtime then shifts the result to the device's time zone, and date() yields a
    // YYYY-MM-DD string. Example: time 90,061,500 becomes 90061 seconds.
    _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where category != 101 and ((did in (");
    final int _inputSize = device.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and ((");
    _stringBuilder.append("?");
    // 24*3600*1000 is 86,400,000, one day in the same milliseconds as time. With a uid value of
    // 200,000,000: time 150,000,000 gives 50,000,000 and passes; time 100,000,000 gives exactly
    // 86,400,000 and fails the strict <; any time above the uid value gives a negative difference
    // and passes.
    _stringBuilder.append(") - time < 24*3600*1000)) or did in (");
    final int _inputSize_1 = did.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append("))  order by time desc");
    final String _sql = _stringBuilder.toString();
    // Placeholders follow the SQL text: device ids first, then the uid value, then the did ids.
    // With two device ids and three did ids that is 2 + 1 + 3 = 6, with uid at 3.
    final int _argCount = 0 + _inputSize + 1 + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : device) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    // uid is bound as an integer because it is the value time is subtracted from, not a value
    // compared with the userid column.
    _statement.bindLong(_argIndex, uid);
    _argIndex = 1 + _inputSize + 1;
    for (String _item_1 : did) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // fromCallable runs the query on whichever thread subscribes, and each new subscription runs
    // it again against the same bound statement.
    return Single.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        // The cursor is closed after each run, while the statement is kept so that later
        // subscriptions can run it again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item_2;
            // Column 0 is the date string; date(NULL) is NULL, so a row with a NULL time would put
            // null into the list.
            _item_2 = _cursor.getString(0);
            _result.add(_item_2);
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

  /**
   * Same shape as getAlertDaysByDevice but with one array used twice: rows from devices in did
   * count only within a day before the uid value, while rows from every other device count at any
   * time, always excluding category 101.
   */
  @Override
  public Single<List<String>> getAlertDays(final String[] did, final long uid) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where  category != 101 and ((did in (");
    final int _inputSize = did.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and ((");
    _stringBuilder.append("?");
    _stringBuilder.append(") - time < 24*3600*1000)) or did not in (");
    // The second placeholder run reuses did.length, so both runs have the same size and did is
    // bound twice in full.
    final int _inputSize_1 = did.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") )   order by time desc");
    final String _sql = _stringBuilder.toString();
    // With two ids: 2 + 1 + 2 = 5 arguments, ids at 1 and 2, uid at 3, and the same ids again at 4
    // and 5.
    final int _argCount = 0 + _inputSize + 1 + _inputSize_1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : did) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 1 + _inputSize + 1;
    // The second pass over the same array feeds the not in list. A null element there makes did
    // not in (...) never true, because NOT IN with a NULL in its list is never true in SQL.
    for (String _item_1 : did) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    return Single.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item_2;
            _item_2 = _cursor.getString(0);
            _result.add(_item_2);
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

  /**
   * Days having alerts in the listed categories. A row counts if its device is in device and its
   * time lies within a day before the uid value, or if its device is in did with no time limit.
   * Unlike the two methods above, category 101 is not excluded here unless category leaves it out.
   */
  @Override
  public Single<List<String>> getAlertDaysByCategory(final String[] did, final int[] category,
      final String[] device, final long uid) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where category in (");
    final int _inputSize = category.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and ((did in (");
    final int _inputSize_1 = device.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") and ((");
    _stringBuilder.append("?");
    _stringBuilder.append(") - time < 24*3600*1000)) or did in (");
    final int _inputSize_2 = did.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append("))  order by time desc");
    final String _sql = _stringBuilder.toString();
    // With two categories, one device id and two did ids the count is 2 + 1 + 1 + 2 = 6:
    // categories at 1 and 2, the device id at 3, uid at 4, did ids at 5 and 6.
    final int _argCount = 0 + _inputSize + _inputSize_1 + 1 + _inputSize_2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : category) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Device ids start right after the last category.
    _argIndex = 1 + _inputSize;
    for (String _item_1 : device) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // The uid value sits between the device ids and the did ids, matching the lone ? inside the
    // time difference.
    _argIndex = 1 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, uid);
    _argIndex = 1 + _inputSize + _inputSize_1 + 1;
    for (String _item_2 : did) {
      if (_item_2 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_2);
      }
      _argIndex ++;
    }
    // Deferred in the same way as getAlertDaysByDevice: the bound statement runs on each
    // subscription and goes back to the pool only at finalization.
    return Single.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item_3;
            _item_3 = _cursor.getString(0);
            _result.add(_item_3);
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

  /**
   * Builds the same SQL and binds the same arguments in the same order as getAlertDaysByCategory,
   * so both return the same days for the same inputs.
   */
  @Override
  public Single<List<String>> getAlertDaysByDeviceAndCategories(final String[] did,
      final int[] category, final String[] device, final long uid) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where category in (");
    final int _inputSize = category.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and ((did in (");
    final int _inputSize_1 = device.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") and ((");
    _stringBuilder.append("?");
    _stringBuilder.append(") - time < 24*3600*1000)) or did in (");
    final int _inputSize_2 = did.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append("))  order by time desc");
    final String _sql = _stringBuilder.toString();
    // Argument count and positions follow getAlertDaysByCategory: categories, device ids, the uid
    // value, then did ids.
    final int _argCount = 0 + _inputSize + _inputSize_1 + 1 + _inputSize_2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : category) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    for (String _item_1 : device) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize + _inputSize_1;
    // uid is bound as a long in the slot right after the device ids, where the SQL subtracts time
    // from it.
    _statement.bindLong(_argIndex, uid);
    _argIndex = 1 + _inputSize + _inputSize_1 + 1;
    for (String _item_2 : did) {
      if (_item_2 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_2);
      }
      _argIndex ++;
    }
    return Single.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        // Runs on the subscribing thread each time the Single is subscribed; the cursor is closed
        // in finally whether reading succeeds or throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item_3;
            _item_3 = _cursor.getString(0);
            _result.add(_item_3);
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
