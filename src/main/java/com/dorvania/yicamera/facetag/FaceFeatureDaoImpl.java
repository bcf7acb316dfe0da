/*
 * Reads and writes face feature rows in the facefeature table through one RoomDatabase given to
 * the constructor. Insert and the three deletes run synchronously, each in its own transaction
 * that commits only if its statement finishes. The two md5 lookups also block and return the first
 * match or null. The two list queries return a Single that queries only when subscribed. The
 * insert adapter and delete statements are built once and reused, while each lookup acquires a
 * pooled query and releases it later.
 */
package com.dorvania.yicamera.facetag;

import android.database.Cursor;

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

public final class FaceFeatureDaoImpl implements FaceFeatureDao {
  private final RoomDatabase __db;

  /**
   * Binds FaceFeature fields in column order, and every insert call shares it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFaceFeature;

  /**
   * This statement filters on the userId column; deleteByUid binds its uid argument into this
   * slot.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Filters on userId and faceid; deleteByUidAndFaceId binds both.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserIdAndFaceId;

  public FaceFeatureDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaceFeature = new EntityInsertionAdapter<FaceFeature>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites a row whose key already exists. nullif(?, 0) sends NULL for
        // featureid when it is 0, as it is for a freshly constructed FaceFeature, so the row goes
        // in without an explicit featureid.
        return "INSERT OR REPLACE INTO `facefeature`(`featureid`,`uid`,`faceid`,`faceFeatureMd5`,`faceFeatureName`,`userId`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceFeature value) {
        // featureId and faceId are primitives and always bound; each string column binds SQL NULL
        // when its field is null.
        stmt.bindLong(1, value.featureId);
        if (value.uid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.uid);
        }
        stmt.bindLong(3, value.faceId);
        if (value.faceFeatureMd5 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.faceFeatureMd5);
        }
        if (value.faceFeatureName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.faceFeatureName);
        }
        if (value.userId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.userId);
        }
      }
    };
    // SharedSQLiteStatement hands out one compiled statement through acquire while it is free, so
    // each caller must release it after use.
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from facefeature where userId=?";
        return _query;
      }
    };
    // Clears the whole table and takes no arguments.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from facefeature";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUserIdAndFaceId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from facefeature where userId=? and faceid = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final FaceFeature faceTag) {
    // Commits only if the insert returns normally; if it throws, the transaction is left unmarked
    // and endTransaction rolls it back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFaceFeature.insert(faceTag);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<FaceFeature>> getFaceFeaturesByUid(String uid) {
    // A null uid is bound as NULL, and uid = NULL never matches in SQL, so that case yields an
    // empty list.
    final String _sql = "select * from facefeature where uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    // The query runs on subscription, not here; uid is already fixed in the statement.
    return Single.fromCallable(new Callable<List<FaceFeature>>() {
      @Override
      public List<FaceFeature> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfFeatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "featureid");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "faceid");
          final int _cursorIndexOfFaceFeatureMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatureMd5");
          final int _cursorIndexOfFaceFeatureName = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatureName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          // Sized from the row count; an empty table gives an empty list, not an error.
          final List<FaceFeature> _result = new ArrayList<FaceFeature>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FaceFeature _item;
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final long _tmpFaceId;
            _tmpFaceId = _cursor.getLong(_cursorIndexOfFaceId);
            final String _tmpFaceFeatureMd5;
            _tmpFaceFeatureMd5 = _cursor.getString(_cursorIndexOfFaceFeatureMd5);
            final String _tmpFaceFeatureName;
            _tmpFaceFeatureName = _cursor.getString(_cursorIndexOfFaceFeatureName);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            // Arguments follow the constructor's order (uid, faceid, md5, name, userId); swapping
            // the last two would store each value in the other's field.
            _item = new FaceFeature(_tmpUid,_tmpFaceId,_tmpFaceFeatureMd5,_tmpFaceFeatureName,_tmpUserId);
            // featureId is not a constructor argument, so it is copied in afterwards; without this
            // line the object would carry 0.
            _item.featureId = _cursor.getLong(_cursorIndexOfFeatureId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query only when the callable is collected, so the Single can be
        // subscribed repeatedly.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<FaceFeature>> getAllFaceFeatures() {
    // With no placeholders, the pooled query is acquired with zero argument slots.
    final String _sql = "select * from facefeature";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<FaceFeature>>() {
      @Override
      public List<FaceFeature> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfFeatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "featureid");
          final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
          final int _cursorIndexOfFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "faceid");
          final int _cursorIndexOfFaceFeatureMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatureMd5");
          final int _cursorIndexOfFaceFeatureName = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatureName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final List<FaceFeature> _result = new ArrayList<FaceFeature>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FaceFeature _item;
            final String _tmpUid;
            _tmpUid = _cursor.getString(_cursorIndexOfUid);
            final long _tmpFaceId;
            _tmpFaceId = _cursor.getLong(_cursorIndexOfFaceId);
            final String _tmpFaceFeatureMd5;
            _tmpFaceFeatureMd5 = _cursor.getString(_cursorIndexOfFaceFeatureMd5);
            final String _tmpFaceFeatureName;
            _tmpFaceFeatureName = _cursor.getString(_cursorIndexOfFaceFeatureName);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _item = new FaceFeature(_tmpUid,_tmpFaceId,_tmpFaceFeatureMd5,_tmpFaceFeatureName,_tmpUserId);
            _item.featureId = _cursor.getLong(_cursorIndexOfFeatureId);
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
  public FaceFeature findByMd5(String md5) {
    // limit 1 keeps the first match when several rows share a hash. With no order by, SQLite
    // decides which row comes first.
    final String _sql = "select * from facefeature where faceFeatureMd5=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null md5 binds NULL, which faceFeatureMd5=? never matches, so the method returns null.
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread and blocks until the first row is read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfFeatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "featureid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "faceid");
      final int _cursorIndexOfFaceFeatureMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatureMd5");
      final int _cursorIndexOfFaceFeatureName = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatureName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final FaceFeature _result;
      // moveToFirst is false on an empty result, which becomes a null return rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final long _tmpFaceId;
        _tmpFaceId = _cursor.getLong(_cursorIndexOfFaceId);
        final String _tmpFaceFeatureMd5;
        _tmpFaceFeatureMd5 = _cursor.getString(_cursorIndexOfFaceFeatureMd5);
        final String _tmpFaceFeatureName;
        _tmpFaceFeatureName = _cursor.getString(_cursorIndexOfFaceFeatureName);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result = new FaceFeature(_tmpUid,_tmpFaceId,_tmpFaceFeatureMd5,_tmpFaceFeatureName,_tmpUserId);
        _result.featureId = _cursor.getLong(_cursorIndexOfFeatureId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Unlike the Single queries, this releases the statement right away, because the result is
      // fully read before returning.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FaceFeature findByMd5AndFaceId(String md5, long faceid) {
    // Both values must match; a row with the right hash but another faceid yields null.
    final String _sql = "select * from facefeature where faceFeatureMd5=? and faceid=? limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (md5 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, md5);
    }
    // Slot 2 takes faceid, following the placeholder order in the SQL above.
    _argIndex = 2;
    _statement.bindLong(_argIndex, faceid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfFeatureId = CursorUtil.getColumnIndexOrThrow(_cursor, "featureid");
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfFaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "faceid");
      final int _cursorIndexOfFaceFeatureMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatureMd5");
      final int _cursorIndexOfFaceFeatureName = CursorUtil.getColumnIndexOrThrow(_cursor, "faceFeatureName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final FaceFeature _result;
      if(_cursor.moveToFirst()) {
        final String _tmpUid;
        _tmpUid = _cursor.getString(_cursorIndexOfUid);
        final long _tmpFaceId;
        _tmpFaceId = _cursor.getLong(_cursorIndexOfFaceId);
        final String _tmpFaceFeatureMd5;
        _tmpFaceFeatureMd5 = _cursor.getString(_cursorIndexOfFaceFeatureMd5);
        final String _tmpFaceFeatureName;
        _tmpFaceFeatureName = _cursor.getString(_cursorIndexOfFaceFeatureName);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _result = new FaceFeature(_tmpUid,_tmpFaceId,_tmpFaceFeatureMd5,_tmpFaceFeatureName,_tmpUserId);
        _result.featureId = _cursor.getLong(_cursorIndexOfFeatureId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteByUid(String uid) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement is freed
    // even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    int _argIndex = 1;
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    __db.beginTransaction();
    try {
      // Deletes every row whose userId equals the argument, possibly none, and discards the
      // returned count of removed rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  @Override
  public void deleteByUidAndFaceId(String uid, long faceid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserIdAndFaceId.acquire();
    int _argIndex = 1;
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, faceid);
    __db.beginTransaction();
    try {
      // Removes only rows that match both userId and faceid; the same user's rows with other
      // faceids stay.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserIdAndFaceId.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Empties facefeature inside a transaction; the statement touches no other table.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
