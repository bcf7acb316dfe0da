/*
 * Stores and reads camera alert rows in the SQLite table alert_info through one Room database
 * handle. The constructor prepares the write paths once: an upsert adapter that binds all 22
 * columns, delete and update adapters that match on mid, and reusable statements for fixed-text
 * updates and deletes. Read methods build their SQL with one placeholder per array element, bind
 * arguments in the exact order the placeholders appear, and then take one of three paths: run the
 * query at once, defer it into an RxJava Single, or hand it to a paging DataSource.Factory that
 * re-runs it whenever alert_info changes. Each method that touches the database immediately first
 * calls Room's suspending-transaction guard, and each write runs inside its own transaction.
 */
package com.dorvania.yicamera.alert;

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
 * Implements AlertDAO over a single RoomDatabase. Every row-returning method turns cursor rows
 * into Alert objects the same way: it looks up each column index by name once per cursor, then
 * calls one setter per column for each row. Keeping the column names used here in step with the
 * alert_info schema is required, because a renamed column makes getColumnIndexOrThrow throw at
 * read time rather than at build time.
 */
@SuppressWarnings("unchecked")
public final class AlertDaoImpl implements AlertDAO {
  /**
   * The database that every adapter, shared statement and query in this class is built against.
   * The constructor hands it to each helper, and the query methods pass it to DBUtil.query and to
   * the paging data sources.
   */
  private final RoomDatabase __db;

  /**
   * Upsert adapter used only by insertAlerts. Its statement text is INSERT OR REPLACE, so an
   * incoming Alert that collides with an existing row on a unique key replaces that row instead of
   * raising a constraint error.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAlert;

  /**
   * Delete adapter used by deleteAlerts. It matches rows on mid alone, so every other field of the
   * Alert passed in is ignored when deciding what to remove.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAlert;

  /**
   * Update adapter used by both updateAlerts overloads. It rewrites all 22 columns of whichever
   * row has the same mid as the Alert passed in.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAlert;

  /**
   * Reusable statement for updateReadMessage(uid). It sets clicked to 1 on every row of one user,
   * whatever the row's device, time, deleted flag or expiry.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkAllClicked;

  /**
   * Reusable statement for updateReadMessage(uid, did). It works like the single-argument form but
   * narrows the update to one device of that user.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkClicked;

  /**
   * Reusable statement for deleteAll. It has no WHERE clause and no parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable statement for deleteByDeadline. It removes rows by time alone, across all users and
   * devices.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBeforeTime;

  /**
   * Reusable statement for deleteByDeviceUID. It removes every row of one device, for all users.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDid;

  /**
   * Reusable statement for deleteByAlertInfo. It removes rows that match device, exact time and
   * user together.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDidUserTime;

  /**
   * Builds every write helper once per DAO instance, and each helper captures __db. A
   * SharedSQLiteStatement compiles its createQuery text only when a statement is first acquired,
   * so a mistake in any SQL string below surfaces on the first call of the method that uses it,
   * not here.
   */
  public AlertDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The column list in createQuery and the positions in bind must stay in lockstep. Column
    // number n in the list receives the value bound at position n, so adding or reordering a
    // column means changing both, in the same order.
    this.__insertionAdapterOfAlert = new EntityInsertionAdapter<Alert>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes the conflicting row and inserts the new one in its place. Every
        // stored value is therefore overwritten by the incoming object: for example, a row stored
        // with clicked = 1 goes back to 0 if the new Alert carries clicked = 0.
        return "INSERT OR REPLACE INTO `alert_info`(`category`,`userid`,`did`,`time`,`type`,`subtype`,`video_url`,`image_url`,`expire_time`,`clicked`,`deleted`,`ismy`,`download_progress`,`video_pwd`,`photo_pwd`,`mid`,`alert_id`,`content`,`play_time`,`push_type`,`alarm_expire_day`,`alarm_expire_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alert value) {
        // Integer and long getters are bound directly with bindLong. Each String getter is checked
        // first, because Android's statement bindString throws on a null argument, so a null field
        // is written as SQL NULL through bindNull instead.
        stmt.bindLong(1, value.getCategory());
        // A null user id is stored as NULL. Later queries that filter with userid = ? never match
        // NULL, even when the bound value is also null, so such rows drop out of every per-user
        // read.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getDid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDid());
        }
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getSubType());
        if (value.getVideoUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVideoUrl());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageUrl());
        }
        stmt.bindLong(9, value.getExpireTime());
        stmt.bindLong(10, value.getClicked());
        stmt.bindLong(11, value.getDeleted());
        final int _tmp;
        // The boolean isMy is stored as 1 or 0. Readers convert it back with != 0, so any nonzero
        // value found in the column reads as true.
        _tmp = value.isMy() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.getDownloadProgress());
        if (value.getVideoPwd() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVideoPwd());
        }
        if (value.getPhotoPwd() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPhotoPwd());
        }
        if (value.getMid() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMid());
        }
        if (value.getAlertId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAlertId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getContent());
        }
        stmt.bindLong(19, value.getPlayTime());
        stmt.bindLong(20, value.getPushType());
        stmt.bindLong(21, value.getAlarmExpireDay());
        // Position 22 is the last placeholder in the VALUES list, so the 22 bindings fill it
        // exactly; a missing binding would leave that column NULL.
        stmt.bindLong(22, value.getAlarmExpireTime());
      }
    };
    // Deletion adapter: handleMultiple in deleteAlerts runs this one-parameter statement once for
    // each Alert in the array.
    this.__deletionAdapterOfAlert = new EntityDeletionOrUpdateAdapter<Alert>(__db) {
      @Override
      public String createQuery() {
        // Only mid identifies the row, so two Alert objects with the same mid delete the same row,
        // and the second delete affects nothing.
        return "DELETE FROM `alert_info` WHERE `mid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alert value) {
        // When mid is null, NULL is bound, and mid = NULL is never true in SQL, so an Alert
        // without a mid deletes no row.
        if (value.getMid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMid());
        }
      }
    };
    // Update adapter: handle and handleMultiple both bind one Alert and execute this statement
    // once for it.
    this.__updateAdapterOfAlert = new EntityDeletionOrUpdateAdapter<Alert>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation cancel this statement and throw. Because both
        // updateAlerts overloads run inside a transaction that is only marked successful after
        // every update, the throw leaves endTransaction to roll back the earlier updates of the
        // same call.
        return "UPDATE OR ABORT `alert_info` SET `category` = ?,`userid` = ?,`did` = ?,`time` = ?,`type` = ?,`subtype` = ?,`video_url` = ?,`image_url` = ?,`expire_time` = ?,`clicked` = ?,`deleted` = ?,`ismy` = ?,`download_progress` = ?,`video_pwd` = ?,`photo_pwd` = ?,`mid` = ?,`alert_id` = ?,`content` = ?,`play_time` = ?,`push_type` = ?,`alarm_expire_day` = ?,`alarm_expire_time` = ? WHERE `mid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Alert value) {
        // Positions 1 to 22 mirror the insertion adapter's bind exactly. Position 23 is the extra
        // WHERE parameter at the end of the SET list.
        stmt.bindLong(1, value.getCategory());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        if (value.getDid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDid());
        }
        stmt.bindLong(4, value.getTime());
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getSubType());
        if (value.getVideoUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getVideoUrl());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageUrl());
        }
        stmt.bindLong(9, value.getExpireTime());
        stmt.bindLong(10, value.getClicked());
        stmt.bindLong(11, value.getDeleted());
        final int _tmp;
        // Same 1/0 encoding of isMy as the insertion adapter, so inserted and updated rows read
        // back identically.
        _tmp = value.isMy() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.getDownloadProgress());
        if (value.getVideoPwd() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getVideoPwd());
        }
        if (value.getPhotoPwd() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPhotoPwd());
        }
        if (value.getMid() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getMid());
        }
        if (value.getAlertId() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAlertId());
        }
        if (value.getContent() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getContent());
        }
        stmt.bindLong(19, value.getPlayTime());
        stmt.bindLong(20, value.getPushType());
        stmt.bindLong(21, value.getAlarmExpireDay());
        stmt.bindLong(22, value.getAlarmExpireTime());
        // mid is bound a second time for the WHERE clause. Since position 16 writes the same
        // value, an update never changes a row's mid. An Alert whose mid matches no row updates
        // zero rows, which is not an error in SQL.
        if (value.getMid() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getMid());
        }
      }
    };
    // The six statements below have fixed text; only their bound parameters differ from call to
    // call. That is why they can be compiled once and lent out repeatedly, unlike the
    // variable-length IN-list statements built inside the methods.
    this.__preparedStmtOfMarkAllClicked = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This statement does not check deleted or expiry, so rows that the list queries hide are
        // marked as read too.
        final String _query = "update alert_info SET clicked = 1 WHERE userid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfMarkClicked = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter 1 is userid and parameter 2 is did, which is the order updateReadMessage(uid,
        // did) binds them.
        final String _query = "update alert_info SET clicked = 1 WHERE userid = ? and did = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes all rows for all users in one statement.
        final String _query = "delete from alert_info";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteBeforeTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The bound is inclusive: a row whose time equals the deadline is deleted along with all
        // earlier rows.
        final String _query = "delete from alert_info where time <= ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches the device only, so rows of every user of that device are removed.
        final String _query = "delete from alert_info where did = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByDidUserTime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder order is did, time, userid. deleteByAlertInfo binds them in this order even
        // though its parameter list starts with uid. time must match exactly, so a value off by
        // one millisecond deletes nothing.
        final String _query = "delete from alert_info where did = ? and time = ? and userid = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the largest time among rows whose did is in the array, counting deleted and expired
   * rows too, since no other filter applies. The query runs synchronously on the calling thread.
   */
  @Override
  public long getLatestAlertTimeByDevices(String[] dids) {
    // The IN list gets one placeholder per array element. A null array throws NullPointerException
    // at dids.length before any SQL is built.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select max(time) from alert_info where did in  (");
    final int _inputSize = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the array length, because the IN list holds this query's only
    // placeholders; for example, three ids give "in (?,?,?)" and three arguments.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in array order starting at position 1. A null element binds NULL, which never
    // equals any did, so it matches nothing.
    for (String _item : dids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Room's guard is checked before the blocking query, as in every synchronous method of this
    // class.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      // max() over zero matching rows still returns one row holding NULL, so the else branch is
      // reached only if the cursor has no rows at all.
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
   * Pages the alerts whose time lies in the inclusive range from begin to end, that are unexpired
   * at curTime, and whose deleted flag is 0, newest first. It filters by neither user nor device.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAllAlert(final long begin, final long end,
      final long curTime) {
    // (alarm_expire_time > ? or alarm_expire_time == 0) keeps rows that expire after curTime plus
    // every row whose expiry column is 0, whatever the value of curTime. This same clause appears
    // in every filtered read below.
    final String _sql = "SELECT * from alert_info where  time >= ? and time <= ? and (alarm_expire_time > ? or alarm_expire_time == 0) and deleted = 0 order by time desc";
    // The statement is acquired and bound once, when the factory is built. Every data source the
    // factory creates reuses it, so begin, end and curTime stay fixed for the factory's lifetime,
    // and new bounds need a new factory.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, begin);
    _statement.bindLong(2, end);
    _statement.bindLong(3, curTime);
    return new DataSource.Factory<Integer, Alert>() {
      // The paging library calls create again after each invalidation. LimitOffsetDataSource pages
      // the query with LIMIT and OFFSET, and watches the table named alert_info to trigger that
      // invalidation.
      @Override
      public LimitOffsetDataSource<Alert> create() {
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(cursor, "play_time");
            final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(cursor, "push_type");
            final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_day");
            final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_time");
            // The list is presized to the cursor's row count and filled in one forward pass.
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item;
              _item = new Alert();
              _item.setCategory(cursor.getInt(_cursorIndexOfCategory));
              _item.setUserId(cursor.getString(_cursorIndexOfUserId));
              _item.setDid(cursor.getString(_cursorIndexOfDid));
              _item.setTime(cursor.getLong(_cursorIndexOfTime));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setSubType(cursor.getInt(_cursorIndexOfSubType));
              _item.setVideoUrl(cursor.getString(_cursorIndexOfVideoUrl));
              _item.setImageUrl(cursor.getString(_cursorIndexOfImageUrl));
              _item.setExpireTime(cursor.getLong(_cursorIndexOfExpireTime));
              _item.setClicked(cursor.getInt(_cursorIndexOfClicked));
              _item.setDeleted(cursor.getInt(_cursorIndexOfDeleted));
              // Reads isMy back from its 1/0 column; any nonzero value gives true.
              _item.setIsMy(cursor.getInt(_cursorIndexOfIsmy) != 0);
              _item.setDownloadProgress(cursor.getInt(_cursorIndexOfDownloadProgress));
              _item.setVideoPwd(cursor.getString(_cursorIndexOfVideoPwd));
              _item.setPhotoPwd(cursor.getString(_cursorIndexOfPhotoPwd));
              _item.setMid(cursor.getString(_cursorIndexOfMid));
              _item.setAlertId(cursor.getString(_cursorIndexOfAId));
              _item.setContent(cursor.getString(_cursorIndexOfContent));
              _item.setPlayTime(cursor.getInt(_cursorIndexOfPlayTime));
              _item.setPushType(cursor.getInt(_cursorIndexOfPushType));
              _item.setAlarmExpireDay(cursor.getInt(_cursorIndexOfAlarmExpireDay));
              _item.setAlarmExpireTime(cursor.getLong(_cursorIndexOfAlarmExpireTime));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Pages one user's alerts whose category is in the given set, within the inclusive time range,
   * unexpired at curTime and not deleted, newest first.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAlertByCategory(final String uid,
      final long begin, final long end, final int[] category, final long curTime) {
    // The SQL is built piecewise because the category IN list varies in length; every other
    // parameter has a single placeholder.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and category in (");
    // An empty category array produces "in ()", which SQLite evaluates as false, so the data
    // source then yields no rows.
    final int _inputSize = category.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // Worked example with three categories: uid takes position 1, categories take 2 to 4, begin 5,
    // end 6 and curTime 7, and the count is 1 + 3 + 1 + 1 + 1 = 7.
    final int _argCount = 1 + _inputSize + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null uid binds NULL, and userid = NULL never matches, so a null user gives empty pages
    // rather than all users.
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    for (int _item : category) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Each later index is recomputed from the list size rather than carried over from the loop, so
    // the scalar positions stay correct even for an empty array: with zero categories, begin lands
    // on position 2.
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 3 + _inputSize;
    _statement.bindLong(_argIndex, end);
    _argIndex = 4 + _inputSize;
    _statement.bindLong(_argIndex, curTime);
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        // Same paging behaviour as selectAllAlert with bounds: the bound values are fixed, and
        // alert_info changes invalidate the source.
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(cursor, "play_time");
            final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(cursor, "push_type");
            final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_day");
            final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_time");
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item;
              _item = new Alert();
              _item.setCategory(cursor.getInt(_cursorIndexOfCategory));
              _item.setUserId(cursor.getString(_cursorIndexOfUserId));
              _item.setDid(cursor.getString(_cursorIndexOfDid));
              _item.setTime(cursor.getLong(_cursorIndexOfTime));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setSubType(cursor.getInt(_cursorIndexOfSubType));
              _item.setVideoUrl(cursor.getString(_cursorIndexOfVideoUrl));
              _item.setImageUrl(cursor.getString(_cursorIndexOfImageUrl));
              _item.setExpireTime(cursor.getLong(_cursorIndexOfExpireTime));
              _item.setClicked(cursor.getInt(_cursorIndexOfClicked));
              _item.setDeleted(cursor.getInt(_cursorIndexOfDeleted));
              _item.setIsMy(cursor.getInt(_cursorIndexOfIsmy) != 0);
              _item.setDownloadProgress(cursor.getInt(_cursorIndexOfDownloadProgress));
              _item.setVideoPwd(cursor.getString(_cursorIndexOfVideoPwd));
              _item.setPhotoPwd(cursor.getString(_cursorIndexOfPhotoPwd));
              _item.setMid(cursor.getString(_cursorIndexOfMid));
              _item.setAlertId(cursor.getString(_cursorIndexOfAId));
              _item.setContent(cursor.getString(_cursorIndexOfContent));
              _item.setPlayTime(cursor.getInt(_cursorIndexOfPlayTime));
              _item.setPushType(cursor.getInt(_cursorIndexOfPushType));
              _item.setAlarmExpireDay(cursor.getInt(_cursorIndexOfAlarmExpireDay));
              _item.setAlarmExpireTime(cursor.getLong(_cursorIndexOfAlarmExpireTime));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Pages one user's alerts from two device groups: devices in shareDids count only when their
   * time is within 24 hours of the time argument, while devices in cloudDids count at any time.
   * Rows must also have a category in the given set, lie within the inclusive range from begin to
   * endTime, be unexpired at curTime and not be deleted.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAlertByCategoryAndDevice(final String uid,
      final long time, final String[] shareDids, final String[] cloudDids, final long begin,
      final long endTime, final int[] category, final long curTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where userid = ");
    _stringBuilder.append("?");
    // The device clause is parenthesised as ((shared-device condition) or cloud-device condition),
    // so the OR stays inside it and the later AND filters apply to rows from both groups.
    _stringBuilder.append(" and ((did in (");
    final int _inputSize = shareDids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and ((");
    _stringBuilder.append("?");
    // 24*3600*1000 is 86,400,000, one day in milliseconds. With time = 1,000,000,000 a row at
    // 950,000,000 gives a difference of 50,000,000 and passes. A row later than time gives a
    // negative difference and also passes, while one at 900,000,000 gives 100,000,000 and fails.
    _stringBuilder.append(") - time < 24*3600*1000)) or did in (");
    final int _inputSize_1 = cloudDids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")) and category in (");
    final int _inputSize_2 = category.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append(") and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // Worked example with 2 shared ids, 1 cloud id and 2 categories: 1 + 2 + 1 + 1 + 2 + 1 + 1 + 1
    // = 10 arguments.
    final int _argCount = 1 + _inputSize + 1 + _inputSize_1 + _inputSize_2+ 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    for (String _item : shareDids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // With 2 shared ids, time binds at 2 + 2 = 4, just after the shared ids at positions 2 and 3.
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, time);
    _argIndex = 3 + _inputSize;
    // Cloud ids start at 3 + 2 = 5 in the example; null entries bind NULL and match no row.
    for (String _item_1 : cloudDids) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // In the example, categories start at 3 + 2 + 1 = 6 and fill positions 6 and 7.
    _argIndex = 3 + _inputSize + _inputSize_1;
    for (int _item_2 : category) {
      _statement.bindLong(_argIndex, _item_2);
      _argIndex ++;
    }
    // begin, endTime and curTime then take positions 8, 9 and 10 in the example, which uses up all
    // 10 arguments.
    _argIndex = 3 + _inputSize + _inputSize_1 + _inputSize_2;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 4 + _inputSize + _inputSize_1 + _inputSize_2;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 5 + _inputSize + _inputSize_1 + _inputSize_2;
    _statement.bindLong(_argIndex, curTime);
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        // The paging data source reuses the single bound statement from above, so every page sees
        // the same time window and range.
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(cursor, "play_time");
            final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(cursor, "push_type");
            final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_day");
            final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_time");
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item_3;
              _item_3 = new Alert();
              _item_3.setCategory(cursor.getInt(_cursorIndexOfCategory));
              _item_3.setUserId(cursor.getString(_cursorIndexOfUserId));
              _item_3.setDid(cursor.getString(_cursorIndexOfDid));
              _item_3.setTime(cursor.getLong(_cursorIndexOfTime));
              _item_3.setType(cursor.getInt(_cursorIndexOfType));
              _item_3.setSubType(cursor.getInt(_cursorIndexOfSubType));
              _item_3.setVideoUrl(cursor.getString(_cursorIndexOfVideoUrl));
              _item_3.setImageUrl(cursor.getString(_cursorIndexOfImageUrl));
              _item_3.setExpireTime(cursor.getLong(_cursorIndexOfExpireTime));
              _item_3.setClicked(cursor.getInt(_cursorIndexOfClicked));
              _item_3.setDeleted(cursor.getInt(_cursorIndexOfDeleted));
              _item_3.setIsMy(cursor.getInt(_cursorIndexOfIsmy) != 0);
              _item_3.setDownloadProgress(cursor.getInt(_cursorIndexOfDownloadProgress));
              _item_3.setVideoPwd(cursor.getString(_cursorIndexOfVideoPwd));
              _item_3.setPhotoPwd(cursor.getString(_cursorIndexOfPhotoPwd));
              _item_3.setMid(cursor.getString(_cursorIndexOfMid));
              _item_3.setAlertId(cursor.getString(_cursorIndexOfAId));
              _item_3.setContent(cursor.getString(_cursorIndexOfContent));
              _item_3.setPlayTime(cursor.getInt(_cursorIndexOfPlayTime));
              _item_3.setPushType(cursor.getInt(_cursorIndexOfPushType));
              _item_3.setAlarmExpireDay(cursor.getInt(_cursorIndexOfAlarmExpireDay));
              _item_3.setAlarmExpireTime(cursor.getLong(_cursorIndexOfAlarmExpireTime));
              _result.add(_item_3);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Pages one user's alerts from shared devices within 24 hours of the time argument plus cloud
   * devices at any time, excluding category 101, within the inclusive range from begin to end,
   * unexpired at curTime and not deleted, newest first.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAlertByDevice(final String uid, final long time,
      final String[] shareDids, final String[] cloudDids, final long begin, final long end,
      final long curTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where ((did in (");
    final int _inputSize = shareDids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and ((");
    _stringBuilder.append("?");
    _stringBuilder.append(") - time < 24*3600*1000)) or did in (");
    final int _inputSize_1 = cloudDids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    // userid comes after the device clause in this SQL, so uid is bound after both id lists, not
    // first as in the category variants.
    _stringBuilder.append(")) and userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and category != ");
    // 101 is written into the SQL text as a literal, not as a placeholder, so it does not count
    // toward the argument total.
    _stringBuilder.append(101);
    _stringBuilder.append(" and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // Worked example with 2 shared ids and 2 cloud ids: shared ids at 1 and 2, time at 3, cloud
    // ids at 4 and 5, uid at 6, begin 7, end 8, curTime 9, for 2 + 1 + 2 + 1 + 1 + 1 + 1 = 9
    // arguments.
    final int _argCount = _inputSize + 1 + _inputSize_1 + 1 + 1  + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : shareDids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // time follows the shared ids directly: position 1 + number of shared ids.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, time);
    _argIndex = 2 + _inputSize;
    for (String _item_1 : cloudDids) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // uid sits after both lists, at 2 + shared + cloud; in the example that is 2 + 2 + 2 = 6.
    _argIndex = 2 + _inputSize + _inputSize_1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 3 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 4 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, end);
    _argIndex = 5 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, curTime);
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        // The factory shares its one bound statement with every data source it creates, as in the
        // other paging methods.
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(cursor, "play_time");
            final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(cursor, "push_type");
            final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_day");
            final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_time");
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item_2;
              _item_2 = new Alert();
              _item_2.setCategory(cursor.getInt(_cursorIndexOfCategory));
              _item_2.setUserId(cursor.getString(_cursorIndexOfUserId));
              _item_2.setDid(cursor.getString(_cursorIndexOfDid));
              _item_2.setTime(cursor.getLong(_cursorIndexOfTime));
              _item_2.setType(cursor.getInt(_cursorIndexOfType));
              _item_2.setSubType(cursor.getInt(_cursorIndexOfSubType));
              _item_2.setVideoUrl(cursor.getString(_cursorIndexOfVideoUrl));
              _item_2.setImageUrl(cursor.getString(_cursorIndexOfImageUrl));
              _item_2.setExpireTime(cursor.getLong(_cursorIndexOfExpireTime));
              _item_2.setClicked(cursor.getInt(_cursorIndexOfClicked));
              _item_2.setDeleted(cursor.getInt(_cursorIndexOfDeleted));
              _item_2.setIsMy(cursor.getInt(_cursorIndexOfIsmy) != 0);
              _item_2.setDownloadProgress(cursor.getInt(_cursorIndexOfDownloadProgress));
              _item_2.setVideoPwd(cursor.getString(_cursorIndexOfVideoPwd));
              _item_2.setPhotoPwd(cursor.getString(_cursorIndexOfPhotoPwd));
              _item_2.setMid(cursor.getString(_cursorIndexOfMid));
              _item_2.setAlertId(cursor.getString(_cursorIndexOfAId));
              _item_2.setContent(cursor.getString(_cursorIndexOfContent));
              _item_2.setPlayTime(cursor.getInt(_cursorIndexOfPlayTime));
              _item_2.setPushType(cursor.getInt(_cursorIndexOfPushType));
              _item_2.setAlarmExpireDay(cursor.getInt(_cursorIndexOfAlarmExpireDay));
              _item_2.setAlarmExpireTime(cursor.getLong(_cursorIndexOfAlarmExpireTime));
              _result.add(_item_2);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Pages one user's alerts for the listed devices, excluding categories 101 and 0, within the
   * inclusive range from begin to endTime, unexpired at curTime and not deleted, newest first. No
   * 24-hour window applies here.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAlertByDevice(final String uid,
      final String[] dids, final long begin, final long endTime, final long curTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where did in (");
    final int _inputSize = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and userid = ");
    _stringBuilder.append("?");
    // Both category exclusions are literals appended into the SQL text, so only the ids, uid,
    // begin, endTime and curTime are parameters.
    _stringBuilder.append(" and category != ");
    _stringBuilder.append(101);
    _stringBuilder.append(" and category != ");
    _stringBuilder.append(0);
    _stringBuilder.append(" and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // Worked example with 3 ids: ids at 1 to 3, uid at 4, begin 5, endTime 6, curTime 7, for 3 + 1
    // + 1 + 1 + 1 = 7 arguments.
    final int _argCount = _inputSize + 1 + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : dids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // uid binds right after the id list, at 1 + number of ids.
    _argIndex = 1 + _inputSize;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 3 + _inputSize;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4 + _inputSize;
    _statement.bindLong(_argIndex, curTime);
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        // Same reuse of the bound statement across all data sources created by this factory.
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(cursor, "play_time");
            final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(cursor, "push_type");
            final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_day");
            final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_time");
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item_1;
              _item_1 = new Alert();
              _item_1.setCategory(cursor.getInt(_cursorIndexOfCategory));
              _item_1.setUserId(cursor.getString(_cursorIndexOfUserId));
              _item_1.setDid(cursor.getString(_cursorIndexOfDid));
              _item_1.setTime(cursor.getLong(_cursorIndexOfTime));
              _item_1.setType(cursor.getInt(_cursorIndexOfType));
              _item_1.setSubType(cursor.getInt(_cursorIndexOfSubType));
              _item_1.setVideoUrl(cursor.getString(_cursorIndexOfVideoUrl));
              _item_1.setImageUrl(cursor.getString(_cursorIndexOfImageUrl));
              _item_1.setExpireTime(cursor.getLong(_cursorIndexOfExpireTime));
              _item_1.setClicked(cursor.getInt(_cursorIndexOfClicked));
              _item_1.setDeleted(cursor.getInt(_cursorIndexOfDeleted));
              _item_1.setIsMy(cursor.getInt(_cursorIndexOfIsmy) != 0);
              _item_1.setDownloadProgress(cursor.getInt(_cursorIndexOfDownloadProgress));
              _item_1.setVideoPwd(cursor.getString(_cursorIndexOfVideoPwd));
              _item_1.setPhotoPwd(cursor.getString(_cursorIndexOfPhotoPwd));
              _item_1.setMid(cursor.getString(_cursorIndexOfMid));
              _item_1.setAlertId(cursor.getString(_cursorIndexOfAId));
              _item_1.setContent(cursor.getString(_cursorIndexOfContent));
              _item_1.setPlayTime(cursor.getInt(_cursorIndexOfPlayTime));
              _item_1.setPushType(cursor.getInt(_cursorIndexOfPushType));
              _item_1.setAlarmExpireDay(cursor.getInt(_cursorIndexOfAlarmExpireDay));
              _item_1.setAlarmExpireTime(cursor.getLong(_cursorIndexOfAlarmExpireTime));
              _result.add(_item_1);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns a Single of distinct local calendar days that have alerts, excluding category 101.
   * Rows whose did is in the array count only within 24 hours of the startTime value, while rows
   * whose did is not in the array count at any time. A row must also have an alarm_expire_time
   * greater than the endTime value, or 0. There is no user, deleted or begin/end range filter.
   */
  @Override
  public Single<List<String>> getAlertDays(final String[] dids, final long startTime,
      final long endTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // time/1000 is integer division from milliseconds to seconds, and date(..., 'unixepoch',
    // 'localtime') formats that instant as a year-month-day string in the device's time zone. For
    // example, 90,061,500 ms becomes 90,061 s; the 500 ms are dropped before the day is worked
    // out.
    _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where  category != 101 and ((did in (");
    final int _inputSize = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and ((");
    _stringBuilder.append("?");
    // The second branch is not in over the same ids. With an empty array, "in ()" is false and
    // "not in ()" is true in SQLite, so every row passes the device clause.
    _stringBuilder.append(") - time < 24*3600*1000)) or did not in (");
    // The same array fills both lists, so its placeholders appear twice and its elements are bound
    // twice.
    final int _inputSize_1 = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") ) and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) order by time desc");
    final String _sql = _stringBuilder.toString();
    // Worked example with 2 ids: 2 + 1 + 2 + 1 = 6 arguments, with ids at 1 and 2, startTime at 3,
    // ids again at 4 and 5, and endTime at 6.
    final int _argCount = _inputSize + 1 + _inputSize_1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : dids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // startTime is the value that row times are measured against in the 24-hour difference, at
    // position 1 + number of ids.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2 + _inputSize;
    for (String _item_1 : dids) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // endTime fills the alarm_expire_time comparison, the last placeholder, at 2 + 2 × number of
    // ids.
    _argIndex = 2 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, endTime);
    // The SQL is built and bound when this method is called, but the query runs only on
    // subscription. Each subscription runs call again against the same bound statement.
    return Single.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        // Unlike the synchronous methods, this path does not call the suspending-transaction
        // guard; it runs on whichever thread subscribes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          // Each cursor row holds one day string in column 0, collected in cursor order.
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The statement stays bound, so a later
          // subscription can reuse it.
          _cursor.close();
        }
      }

      // The pooled query object is returned only when the callable is finalized by the garbage
      // collector, so it stays held as long as the Single is reachable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a Single of distinct local days with alerts whose category is in the set. Devices in
   * shareDids count within 24 hours of the startTime value, devices in dids count at any time, and
   * alarm_expire_time must exceed the endTime value or be 0. There is no user or deleted filter.
   */
  @Override
  public Single<List<String>> getAlertDaysByCategory(final String[] dids, final int[] category,
      final String[] shareDids, final long startTime, final long endTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The category IN list comes first in the SQL, so categories take the first positions even
    // though the parameter list starts with dids.
    _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where category in (");
    final int _inputSize = category.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and ((did in (");
    final int _inputSize_1 = shareDids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") and ((");
    _stringBuilder.append("?");
    _stringBuilder.append(") - time < 24*3600*1000)) or did in (");
    final int _inputSize_2 = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append(")) and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) order by time desc");
    final String _sql = _stringBuilder.toString();
    // Worked example with 2 categories, 1 shared id and 3 ids: 2 + 1 + 1 + 3 + 1 = 8 arguments.
    final int _argCount = _inputSize + _inputSize_1 + 1 + _inputSize_2 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : category) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Shared ids begin right after the categories; in the example, position 1 + 2 = 3.
    _argIndex = 1 + _inputSize;
    for (String _item_1 : shareDids) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // startTime follows the shared ids: 1 + 2 + 1 = 4 in the example.
    _argIndex = 1 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, startTime);
    // The dids list begins at 2 + 2 + 1 = 5 and fills positions 5 to 7 in the example.
    _argIndex = 2 + _inputSize + _inputSize_1;
    for (String _item_2 : dids) {
      if (_item_2 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_2);
      }
      _argIndex ++;
    }
    // endTime is the last argument: 2 + 2 + 1 + 3 = 8, matching the count above.
    _argIndex = 2 + _inputSize + _inputSize_1 + _inputSize_2;
    _statement.bindLong(_argIndex, endTime);
    // As in getAlertDays, the bound statement is reused on each subscription and released only at
    // finalization.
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
   * Returns a Single of distinct local days with alerts other than category 101. Here cloudDids
   * are the ids checked against the 24-hour window from startTime, while shareDids match at any
   * time, and alarm_expire_time must exceed the endTime value or be 0. There is no user or deleted
   * filter.
   */
  @Override
  public Single<List<String>> getAlertDaysByDevice(final String[] shareDids, final String[] cloudDids,
      final long startTime, final long endTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where category != 101 and ((did in (");
    // cloudDids fill the first IN list, so they are bound first even though shareDids come first
    // in the parameter list.
    final int _inputSize = cloudDids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and ((");
    _stringBuilder.append("?");
    _stringBuilder.append(") - time < 24*3600*1000)) or did in (");
    final int _inputSize_1 = shareDids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(")) and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) order by time desc");
    final String _sql = _stringBuilder.toString();
    // Worked example with 2 cloud ids and 3 shared ids: cloud ids at 1 and 2, startTime at 3,
    // shared ids at 4 to 6, endTime at 7, for 2 + 1 + 3 + 1 = 7 arguments.
    final int _argCount = _inputSize + 1 + _inputSize_1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : cloudDids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // startTime sits at 1 + number of cloud ids.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2 + _inputSize;
    for (String _item_1 : shareDids) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    // endTime binds last, at 2 + cloud + shared.
    _argIndex = 2 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, endTime);
    // The query is deferred until subscription, and the bound statement is kept for later
    // subscriptions until finalization.
    return Single.fromCallable(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            _item = _cursor.getString(0);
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

  /**
   * Builds the same SQL text as getAlertDaysByCategory and binds in the same order: categories,
   * shareDids, startTime, dids, endTime. It therefore returns the same days for the same
   * arguments.
   */
  @Override
  public Single<List<String>> getAlertDaysByDeviceAndCategories(final String[] dids,
      final int[] category, final String[] shareDids, final long startTime, final long endTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("select  distinct(date(time/1000,'unixepoch','localtime')) from alert_info where category in (");
    final int _inputSize = category.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and ((did in (");
    final int _inputSize_1 = shareDids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") and ((");
    _stringBuilder.append("?");
    _stringBuilder.append(") - time < 24*3600*1000)) or did in (");
    final int _inputSize_2 = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_2);
    _stringBuilder.append(")) and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) order by time desc");
    final String _sql = _stringBuilder.toString();
    // With 1 category, 2 shared ids and 2 ids, the count is 1 + 2 + 1 + 2 + 1 = 7, and endTime
    // lands at 2 + 1 + 2 + 2 = 7.
    final int _argCount = _inputSize + _inputSize_1 + 1 + _inputSize_2 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : category) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    for (String _item_1 : shareDids) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 2 + _inputSize + _inputSize_1;
    for (String _item_2 : dids) {
      if (_item_2 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_2);
      }
      _argIndex ++;
    }
    _argIndex = 2 + _inputSize + _inputSize_1 + _inputSize_2;
    _statement.bindLong(_argIndex, endTime);
    // The Single re-runs the query on each subscription using the statement bound above.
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
   * Synchronously lists one user's alerts for a single device, excluding categories 101 and 0,
   * within the inclusive range from begin to end, unexpired at curTime and not deleted, newest
   * first.
   */
  @Override
  public List<Alert> selectAlertListByDevice(final String uid, final String did, final long begin,
      final long end, final long curTime) {
    // The SQL text is fixed because there are no lists, so exactly five placeholders are used,
    // with did first and uid second.
    final String _sql = "SELECT * from alert_info where did = ? and userid = ? and category != 101 and category != 0 and time >= ? and time <= ? and (alarm_expire_time > ? or alarm_expire_time == 0) and deleted = 0 order by time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // A null did or uid binds NULL, and neither equality can match NULL, so either null yields an
    // empty list.
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 2;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 3;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 4;
    _statement.bindLong(_argIndex, end);
    _argIndex = 5;
    _statement.bindLong(_argIndex, curTime);
    __db.assertNotSuspendingTransaction();
    // The query runs now, on the calling thread, and the whole result is materialised before
    // returning.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
      final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
      final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_day");
      final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_time");
      // The returned list is never null; it is empty when no row matches.
      final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alert _item;
        _item = new Alert();
        _item.setCategory(_cursor.getInt(_cursorIndexOfCategory));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setDid(_cursor.getString(_cursorIndexOfDid));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setSubType(_cursor.getInt(_cursorIndexOfSubType));
        _item.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _item.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setExpireTime(_cursor.getLong(_cursorIndexOfExpireTime));
        _item.setClicked(_cursor.getInt(_cursorIndexOfClicked));
        _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _item.setIsMy(_cursor.getInt(_cursorIndexOfIsmy) != 0);
        _item.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
        _item.setVideoPwd(_cursor.getString(_cursorIndexOfVideoPwd));
        _item.setPhotoPwd(_cursor.getString(_cursorIndexOfPhotoPwd));
        _item.setMid(_cursor.getString(_cursorIndexOfMid));
        _item.setAlertId(_cursor.getString(_cursorIndexOfAId));
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        _item.setPlayTime(_cursor.getInt(_cursorIndexOfPlayTime));
        _item.setPushType(_cursor.getInt(_cursorIndexOfPushType));
        _item.setAlarmExpireDay(_cursor.getInt(_cursorIndexOfAlarmExpireDay));
        _item.setAlarmExpireTime(_cursor.getLong(_cursorIndexOfAlarmExpireTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally happens even if a getter throws
      // during mapping.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most one alert, the newest by time, for one user and device whose category is in
   * the given set and which is unexpired at curTime and not deleted. There is no time-range
   * filter. The result is a list of size 0 or 1.
   */
  @Override
  public List<Alert> selectLastAlertByDevice(final String uid, final String did,
      final int[] encCategory, final long curTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where did = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and category in (");
    final int _inputSize = encCategory.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and (alarm_expire_time > ");
    _stringBuilder.append("?");
    // LIMIT 1 after order by time desc picks the single latest row; if two rows tie on time, which
    // one SQLite returns is not fixed by this SQL.
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0 order by time desc LIMIT 1");
    final String _sql = _stringBuilder.toString();
    // Two fixed parameters (did, uid) come before the list and one (curTime) after it.
    final int _argCount = 2 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 2;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 3;
    for (int _item : encCategory) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Worked example with 3 categories: did at 1, uid at 2, categories at 3 to 5, curTime at 1 + 2
    // + 3 = 6, which equals the count 2 + 3 + 1.
    _argIndex = 1 + 2 + _inputSize;
    _statement.bindLong(_argIndex, curTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
      final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
      final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_day");
      final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_time");
      // Even though LIMIT 1 caps the rows, the loop form still yields an empty list when nothing
      // matches.
      final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alert _item_1;
        _item_1 = new Alert();
        _item_1.setCategory(_cursor.getInt(_cursorIndexOfCategory));
        _item_1.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item_1.setDid(_cursor.getString(_cursorIndexOfDid));
        _item_1.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item_1.setType(_cursor.getInt(_cursorIndexOfType));
        _item_1.setSubType(_cursor.getInt(_cursorIndexOfSubType));
        _item_1.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _item_1.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item_1.setExpireTime(_cursor.getLong(_cursorIndexOfExpireTime));
        _item_1.setClicked(_cursor.getInt(_cursorIndexOfClicked));
        _item_1.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _item_1.setIsMy(_cursor.getInt(_cursorIndexOfIsmy) != 0);
        _item_1.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
        _item_1.setVideoPwd(_cursor.getString(_cursorIndexOfVideoPwd));
        _item_1.setPhotoPwd(_cursor.getString(_cursorIndexOfPhotoPwd));
        _item_1.setMid(_cursor.getString(_cursorIndexOfMid));
        _item_1.setAlertId(_cursor.getString(_cursorIndexOfAId));
        _item_1.setContent(_cursor.getString(_cursorIndexOfContent));
        _item_1.setPlayTime(_cursor.getInt(_cursorIndexOfPlayTime));
        _item_1.setPushType(_cursor.getInt(_cursorIndexOfPushType));
        _item_1.setAlarmExpireDay(_cursor.getInt(_cursorIndexOfAlarmExpireDay));
        _item_1.setAlarmExpireTime(_cursor.getLong(_cursorIndexOfAlarmExpireTime));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Synchronously lists one user's alerts for the given devices and categories, within the
   * inclusive range from begin to endTime, unexpired at curTime and not deleted, newest first.
   */
  @Override
  public List<Alert> selectAlertListByCategoryAndDevice(final String uid, final String[] dids,
      final long begin, final long endTime, final int[] encCategory, final long curTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and did in (");
    final int _inputSize = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and category in (");
    final int _inputSize_1 = encCategory.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    // category != 0 is applied on top of the IN list, so a 0 in encCategory can never match.
    _stringBuilder.append(") and category != 0 and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // Worked example with 2 ids and 3 categories: uid 1, ids 2 and 3, categories 4 to 6, begin 7,
    // endTime 8, curTime 9, for 1 + 2 + 3 + 1 + 1 + 1 = 9 arguments.
    final int _argCount = 1 + _inputSize + _inputSize_1 + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    for (String _item : dids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Categories start after uid and the ids: 1 + 1 + 2 = 4 in the example.
    _argIndex = 1 + 1 + _inputSize;
    for (int _item_1 : encCategory) {
      _statement.bindLong(_argIndex, _item_1);
      _argIndex ++;
    }
    // begin follows the categories: 1 + 1 + 2 + 3 = 7 in the example, then endTime at 8 and
    // curTime at 9.
    _argIndex = 1 + 1 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 1 + 2 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 1 + 3 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, curTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
      final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
      final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_day");
      final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_time");
      final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alert _item_2;
        _item_2 = new Alert();
        _item_2.setCategory(_cursor.getInt(_cursorIndexOfCategory));
        _item_2.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item_2.setDid(_cursor.getString(_cursorIndexOfDid));
        _item_2.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item_2.setType(_cursor.getInt(_cursorIndexOfType));
        _item_2.setSubType(_cursor.getInt(_cursorIndexOfSubType));
        _item_2.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _item_2.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item_2.setExpireTime(_cursor.getLong(_cursorIndexOfExpireTime));
        _item_2.setClicked(_cursor.getInt(_cursorIndexOfClicked));
        _item_2.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _item_2.setIsMy(_cursor.getInt(_cursorIndexOfIsmy) != 0);
        _item_2.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
        _item_2.setVideoPwd(_cursor.getString(_cursorIndexOfVideoPwd));
        _item_2.setPhotoPwd(_cursor.getString(_cursorIndexOfPhotoPwd));
        _item_2.setMid(_cursor.getString(_cursorIndexOfMid));
        _item_2.setAlertId(_cursor.getString(_cursorIndexOfAId));
        _item_2.setContent(_cursor.getString(_cursorIndexOfContent));
        _item_2.setPlayTime(_cursor.getInt(_cursorIndexOfPlayTime));
        _item_2.setPushType(_cursor.getInt(_cursorIndexOfPushType));
        _item_2.setAlarmExpireDay(_cursor.getInt(_cursorIndexOfAlarmExpireDay));
        _item_2.setAlarmExpireTime(_cursor.getLong(_cursorIndexOfAlarmExpireTime));
        _result.add(_item_2);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Synchronous form of selectAlertByCategory: same SQL and same binding positions, but it returns
   * the full list at once instead of a paging factory.
   */
  @Override
  public List<Alert> selectAllAlertByCategory(final String uid, final long begin,
      final long end, final int[] category, final long curTime) {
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
    _stringBuilder.append(" and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // With four categories: uid 1, categories 2 to 5, begin 6, end 7, curTime 8, so the count is 1
    // + 4 + 1 + 1 + 1 = 8.
    final int _argCount = 1 + _inputSize + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    for (int _item : category) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Scalar positions are computed from the list size; with zero categories, begin would be at 2
    // and the empty IN list would match nothing.
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 3 + _inputSize;
    _statement.bindLong(_argIndex, end);
    _argIndex = 4 + _inputSize;
    _statement.bindLong(_argIndex, curTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
      final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
      final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_day");
      final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_time");
      final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alert _item_1;
        _item_1 = new Alert();
        _item_1.setCategory(_cursor.getInt(_cursorIndexOfCategory));
        _item_1.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item_1.setDid(_cursor.getString(_cursorIndexOfDid));
        _item_1.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item_1.setType(_cursor.getInt(_cursorIndexOfType));
        _item_1.setSubType(_cursor.getInt(_cursorIndexOfSubType));
        _item_1.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _item_1.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item_1.setExpireTime(_cursor.getLong(_cursorIndexOfExpireTime));
        _item_1.setClicked(_cursor.getInt(_cursorIndexOfClicked));
        _item_1.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _item_1.setIsMy(_cursor.getInt(_cursorIndexOfIsmy) != 0);
        _item_1.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
        _item_1.setVideoPwd(_cursor.getString(_cursorIndexOfVideoPwd));
        _item_1.setPhotoPwd(_cursor.getString(_cursorIndexOfPhotoPwd));
        _item_1.setMid(_cursor.getString(_cursorIndexOfMid));
        _item_1.setAlertId(_cursor.getString(_cursorIndexOfAId));
        _item_1.setContent(_cursor.getString(_cursorIndexOfContent));
        _item_1.setPlayTime(_cursor.getInt(_cursorIndexOfPlayTime));
        _item_1.setPushType(_cursor.getInt(_cursorIndexOfPushType));
        _item_1.setAlarmExpireDay(_cursor.getInt(_cursorIndexOfAlarmExpireDay));
        _item_1.setAlarmExpireTime(_cursor.getLong(_cursorIndexOfAlarmExpireTime));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row that matches both the user and the mid, with no deleted or expiry filter, so
   * rows hidden from the list queries are still returned here.
   */
  @Override
  public List<Alert> queryOneAlert(final String mid, final String uid) {
    // userid comes first in the SQL, so uid is bound at position 1 and mid at 2, the reverse of
    // the parameter order.
    final String _sql = "SELECT * from alert_info where userid = ? and mid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    // A null mid or uid binds NULL and produces an empty list.
    if (mid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
      final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
      final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_day");
      final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_time");
      final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alert _item;
        _item = new Alert();
        _item.setCategory(_cursor.getInt(_cursorIndexOfCategory));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setDid(_cursor.getString(_cursorIndexOfDid));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setSubType(_cursor.getInt(_cursorIndexOfSubType));
        _item.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _item.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setExpireTime(_cursor.getLong(_cursorIndexOfExpireTime));
        _item.setClicked(_cursor.getInt(_cursorIndexOfClicked));
        _item.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _item.setIsMy(_cursor.getInt(_cursorIndexOfIsmy) != 0);
        _item.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
        _item.setVideoPwd(_cursor.getString(_cursorIndexOfVideoPwd));
        _item.setPhotoPwd(_cursor.getString(_cursorIndexOfPhotoPwd));
        _item.setMid(_cursor.getString(_cursorIndexOfMid));
        _item.setAlertId(_cursor.getString(_cursorIndexOfAId));
        _item.setContent(_cursor.getString(_cursorIndexOfContent));
        _item.setPlayTime(_cursor.getInt(_cursorIndexOfPlayTime));
        _item.setPushType(_cursor.getInt(_cursorIndexOfPushType));
        _item.setAlarmExpireDay(_cursor.getInt(_cursorIndexOfAlarmExpireDay));
        _item.setAlarmExpireTime(_cursor.getLong(_cursorIndexOfAlarmExpireTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Synchronous form of selectAlertByDevice(uid, dids, ...): same filter and same binding layout,
   * but it returns all rows at once.
   */
  @Override
  public List<Alert> selectAlertListByDevice(final String uid, final String[] dids,
      final long begin, final long endTime, final long curTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where did in (");
    final int _inputSize = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and category != ");
    _stringBuilder.append(101);
    _stringBuilder.append(" and category != ");
    _stringBuilder.append(0);
    _stringBuilder.append(" and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // With two ids: ids at 1 and 2, uid 3, begin 4, endTime 5, curTime 6, which is the count 2 + 1
    // + 1 + 1 + 1.
    final int _argCount = _inputSize + 1 + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : dids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // uid follows the id list, at 1 + number of ids, because userid comes after the IN clause in
    // the SQL.
    _argIndex = 1 + _inputSize;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 3 + _inputSize;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4 + _inputSize;
    _statement.bindLong(_argIndex, curTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
      final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
      final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
      final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
      final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
      final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
      final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
      final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
      final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_id");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
      final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_day");
      final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_time");
      final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Alert _item_1;
        _item_1 = new Alert();
        _item_1.setCategory(_cursor.getInt(_cursorIndexOfCategory));
        _item_1.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item_1.setDid(_cursor.getString(_cursorIndexOfDid));
        _item_1.setTime(_cursor.getLong(_cursorIndexOfTime));
        _item_1.setType(_cursor.getInt(_cursorIndexOfType));
        _item_1.setSubType(_cursor.getInt(_cursorIndexOfSubType));
        _item_1.setVideoUrl(_cursor.getString(_cursorIndexOfVideoUrl));
        _item_1.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item_1.setExpireTime(_cursor.getLong(_cursorIndexOfExpireTime));
        _item_1.setClicked(_cursor.getInt(_cursorIndexOfClicked));
        _item_1.setDeleted(_cursor.getInt(_cursorIndexOfDeleted));
        _item_1.setIsMy(_cursor.getInt(_cursorIndexOfIsmy) != 0);
        _item_1.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
        _item_1.setVideoPwd(_cursor.getString(_cursorIndexOfVideoPwd));
        _item_1.setPhotoPwd(_cursor.getString(_cursorIndexOfPhotoPwd));
        _item_1.setMid(_cursor.getString(_cursorIndexOfMid));
        _item_1.setAlertId(_cursor.getString(_cursorIndexOfAId));
        _item_1.setContent(_cursor.getString(_cursorIndexOfContent));
        _item_1.setPlayTime(_cursor.getInt(_cursorIndexOfPlayTime));
        _item_1.setPushType(_cursor.getInt(_cursorIndexOfPushType));
        _item_1.setAlarmExpireDay(_cursor.getInt(_cursorIndexOfAlarmExpireDay));
        _item_1.setAlarmExpireTime(_cursor.getLong(_cursorIndexOfAlarmExpireTime));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the rows that selectAlertListByDevice(uid, dids, ...) would return, using the same
   * filter without ORDER BY, without building any Alert objects.
   */
  @Override
  public int getAllAlertCount(final String uid, final String[] dids, final long begin,
      final long endTime, final long curTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT count(*) from alert_info where did in (");
    final int _inputSize = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and category != ");
    _stringBuilder.append(101);
    _stringBuilder.append(" and category != ");
    _stringBuilder.append(0);
    _stringBuilder.append(" and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and (alarm_expire_time > ");
    _stringBuilder.append("?");
    // No ORDER BY is needed because count(*) collapses all matches into a single value.
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0");
    final String _sql = _stringBuilder.toString();
    // Binding layout equals the list variant: ids first, then uid, begin, endTime and curTime.
    final int _argCount = _inputSize + 1 + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : dids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 3 + _inputSize;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4 + _inputSize;
    _statement.bindLong(_argIndex, curTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // count(*) always returns exactly one row, even with no matches (value 0), so the else
      // branch is reached only if the cursor is empty.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Largest time in the whole table, across all users and devices and including deleted and
   * expired rows.
   */
  @Override
  public long getLatestAlertTime() {
    final String _sql = "select max(time) from alert_info ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      // max() over an empty table still returns one row holding NULL; the 0L fallback applies only
      // to a cursor with no rows.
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
   * Largest time for one device across all users; a null did matches no row, so max() yields NULL.
   */
  @Override
  public long getLatestAlertTimeByDevice(final String did) {
    final String _sql = "select max(time) from alert_info where did = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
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
   * Largest time for one device and user pair; did binds at 1 and uid at 2.
   */
  @Override
  public long getLatestAlertTimeByDevice(final String did, final String uid) {
    final String _sql = "select max(time) from alert_info where did = ? and userid = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (did == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, did);
    }
    _argIndex = 2;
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
   * Smallest time in the whole table, with no filter at all.
   */
  @Override
  public long getEarlistAlertTime() {
    final String _sql = "select min(time) from alert_info ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
   * Counts the same rows as getAllAlertCount, further limited to clicked = 0. The
   * updateReadMessage methods set clicked to 1, so they reduce this count.
   */
  @Override
  public int getAllUnreadAlertCount(final String uid, final String[] dids, final long begin,
      final long endTime, final long curTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT count(*) from alert_info where did in (");
    final int _inputSize = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and category != ");
    _stringBuilder.append(101);
    _stringBuilder.append(" and category != ");
    _stringBuilder.append(0);
    _stringBuilder.append(" and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and (alarm_expire_time > ");
    _stringBuilder.append("?");
    // The value 0 for clicked is appended as a literal, so the argument count stays the same as in
    // getAllAlertCount.
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0 and clicked = ");
    _stringBuilder.append(0);
    final String _sql = _stringBuilder.toString();
    // With three ids: ids at 1 to 3, uid 4, begin 5, endTime 6, curTime 7.
    final int _argCount = _inputSize + 1 + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : dids) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    _argIndex = 1 + _inputSize;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, begin);
    _argIndex = 3 + _inputSize;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 4 + _inputSize;
    _statement.bindLong(_argIndex, curTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Inserts or replaces all the alerts in one transaction. If any insert throws,
   * setTransactionSuccessful is skipped and endTransaction rolls back the inserts already made
   * from this array. An empty array commits an empty transaction.
   */
  @Override
  public void insertAlerts(final Alert[] alerts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAlert.insert(alerts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes each alert by mid in one transaction. Alerts whose mid matches no row, or is null, are
   * skipped silently; an exception rolls back the whole batch.
   */
  @Override
  public void deleteAlerts(final Alert[] alerts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAlert.handleMultiple(alerts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates a single alert by mid inside its own transaction. A mid that matches no row leaves the
   * table unchanged.
   */
  @Override
  public void updateAlerts(final Alert alert) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAlert.handle(alert);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch update: all rows change together, or none do if any statement aborts.
   */
  @Override
  public void updateAlerts(final Alert[] alerts) {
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
   * Marks every alert of the user as read. The shared statement is acquired and bound before the
   * transaction begins, and it is returned to the pool in finally, after endTransaction.
   */
  @Override
  public void updateReadMessage(final String uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllClicked.acquire();
    int _argIndex = 1;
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
      // Releasing here, in finally, means the shared statement is returned even when execution
      // throws; otherwise later calls would have to compile new statements.
      __preparedStmtOfMarkAllClicked.release(_stmt);
    }
  }

  /**
   * Marks one device's alerts of the user as read. uid binds at 1 and did at 2, matching the
   * statement text.
   */
  @Override
  public void updateReadMessage(final String uid, final String did) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkClicked.acquire();
    int _argIndex = 1;
    if (uid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    if (did == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, did);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfMarkClicked.release(_stmt);
    }
  }

  /**
   * Removes every row in one transaction. Paging data sources over alert_info are invalidated by
   * the change.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Deletes the listed devices' rows with time at or before the deadline. The statement is
   * compiled fresh on each call, because the placeholder count depends on dids.length and cannot
   * share a fixed statement.
   */
  @Override
  public void deleteByDeviceUIDAndDeadline(final String[] dids, final long deadline) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("delete from alert_info where did in (");
    final int _inputSize = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The deadline is inclusive. An empty dids array gives "in ()", which matches nothing, so
    // nothing is deleted.
    _stringBuilder.append(") and time <= ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : dids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The deadline binds after the ids: with three ids it goes to position 4.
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
   * Deletes rows of all users and devices with time at or before the deadline, in one transaction.
   */
  @Override
  public void deleteByDeadline(final long deadline) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBeforeTime.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, deadline);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBeforeTime.release(_stmt);
    }
  }

  /**
   * Deletes the rows of one device and user whose time equals the given value exactly. Binding
   * follows the statement text: did at 1, time at 2, uid at 3.
   */
  @Override
  public void deleteByAlertInfo(final String uid, final String did, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDidUserTime.acquire();
    int _argIndex = 1;
    if (did == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, did);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, time);
    _argIndex = 3;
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
      __preparedStmtOfDeleteByDidUserTime.release(_stmt);
    }
  }

  /**
   * Deletes all rows of one device for every user; a null did deletes nothing.
   */
  @Override
  public void deleteByDeviceUID(final String did) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDid.acquire();
    int _argIndex = 1;
    if (did == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, did);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByDid.release(_stmt);
    }
  }

  /**
   * Pages every row of alert_info with no filter and no ORDER BY, so deleted and expired rows are
   * included and page order is whatever SQLite returns.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAllAlert() {
    final String _sql = "SELECT * from alert_info";
    // A query without parameters still needs a pooled statement object, because
    // LimitOffsetDataSource builds its count and LIMIT/OFFSET queries from it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(cursor, "play_time");
            final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(cursor, "push_type");
            final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_day");
            final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_time");
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item;
              _item = new Alert();
              _item.setCategory(cursor.getInt(_cursorIndexOfCategory));
              _item.setUserId(cursor.getString(_cursorIndexOfUserId));
              _item.setDid(cursor.getString(_cursorIndexOfDid));
              _item.setTime(cursor.getLong(_cursorIndexOfTime));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setSubType(cursor.getInt(_cursorIndexOfSubType));
              _item.setVideoUrl(cursor.getString(_cursorIndexOfVideoUrl));
              _item.setImageUrl(cursor.getString(_cursorIndexOfImageUrl));
              _item.setExpireTime(cursor.getLong(_cursorIndexOfExpireTime));
              _item.setClicked(cursor.getInt(_cursorIndexOfClicked));
              _item.setDeleted(cursor.getInt(_cursorIndexOfDeleted));
              _item.setIsMy(cursor.getInt(_cursorIndexOfIsmy) != 0);
              _item.setDownloadProgress(cursor.getInt(_cursorIndexOfDownloadProgress));
              _item.setVideoPwd(cursor.getString(_cursorIndexOfVideoPwd));
              _item.setPhotoPwd(cursor.getString(_cursorIndexOfPhotoPwd));
              _item.setMid(cursor.getString(_cursorIndexOfMid));
              _item.setAlertId(cursor.getString(_cursorIndexOfAId));
              _item.setContent(cursor.getString(_cursorIndexOfContent));
              _item.setPlayTime(cursor.getInt(_cursorIndexOfPlayTime));
              _item.setPushType(cursor.getInt(_cursorIndexOfPushType));
              _item.setAlarmExpireDay(cursor.getInt(_cursorIndexOfAlarmExpireDay));
              _item.setAlarmExpireTime(cursor.getLong(_cursorIndexOfAlarmExpireTime));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Pages one user's alerts for the given devices and categories, within an inclusive time range,
   * unexpired at curTime and not deleted, newest first. The argument named time is the lower bound
   * of that range here, not a 24-hour reference point.
   */
  @Override
  public DataSource.Factory<Integer, Alert> selectAlertByCategoryAndDevice(final String uid,
      final String[] dids, final long time, final long endTime, final int[] category,
      final long curTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * from alert_info where userid = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and did in (");
    final int _inputSize = dids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") and category in (");
    final int _inputSize_1 = category.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize_1);
    _stringBuilder.append(") and time >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and time <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" and (alarm_expire_time > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" or alarm_expire_time == 0) and deleted = 0 order by time desc");
    final String _sql = _stringBuilder.toString();
    // Worked example with 2 ids and 2 categories: uid 1, ids 2 and 3, categories 4 and 5, time 6,
    // endTime 7, curTime 8, for 1 + 2 + 2 + 1 + 1 + 1 = 8 arguments.
    final int _argCount = 1 + _inputSize + _inputSize_1 + 1 + 1 + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    _argIndex = 2;
    for (String _item : dids) {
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
    // time fills the time >= ? placeholder, at 1 + 1 + ids + categories; that is 6 in the example.
    _statement.bindLong(_argIndex, time);
    _argIndex = 1 + 2 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, endTime);
    _argIndex = 1 + 3 + _inputSize + _inputSize_1;
    _statement.bindLong(_argIndex, curTime);
    return new DataSource.Factory<Integer, Alert>() {
      @Override
      public LimitOffsetDataSource<Alert> create() {
        // The bound statement is shared by every data source the factory creates, so the range and
        // curTime stay as they were when the factory was built.
        return new LimitOffsetDataSource<Alert>(__db, _statement, false, "alert_info") {
          @Override
          protected List<Alert> convertRows(Cursor cursor) {
            final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(cursor, "category");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userid");
            final int _cursorIndexOfDid = CursorUtil.getColumnIndexOrThrow(cursor, "did");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSubType = CursorUtil.getColumnIndexOrThrow(cursor, "subtype");
            final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "video_url");
            final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(cursor, "image_url");
            final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "expire_time");
            final int _cursorIndexOfClicked = CursorUtil.getColumnIndexOrThrow(cursor, "clicked");
            final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            final int _cursorIndexOfIsmy = CursorUtil.getColumnIndexOrThrow(cursor, "ismy");
            final int _cursorIndexOfDownloadProgress = CursorUtil.getColumnIndexOrThrow(cursor, "download_progress");
            final int _cursorIndexOfVideoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "video_pwd");
            final int _cursorIndexOfPhotoPwd = CursorUtil.getColumnIndexOrThrow(cursor, "photo_pwd");
            final int _cursorIndexOfMid = CursorUtil.getColumnIndexOrThrow(cursor, "mid");
            final int _cursorIndexOfAId = CursorUtil.getColumnIndexOrThrow(cursor, "alert_id");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(cursor, "play_time");
            final int _cursorIndexOfPushType = CursorUtil.getColumnIndexOrThrow(cursor, "push_type");
            final int _cursorIndexOfAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_day");
            final int _cursorIndexOfAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(cursor, "alarm_expire_time");
            final List<Alert> _result = new ArrayList<Alert>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Alert _item_2;
              _item_2 = new Alert();
              _item_2.setCategory(cursor.getInt(_cursorIndexOfCategory));
              _item_2.setUserId(cursor.getString(_cursorIndexOfUserId));
              _item_2.setDid(cursor.getString(_cursorIndexOfDid));
              _item_2.setTime(cursor.getLong(_cursorIndexOfTime));
              _item_2.setType(cursor.getInt(_cursorIndexOfType));
              _item_2.setSubType(cursor.getInt(_cursorIndexOfSubType));
              _item_2.setVideoUrl(cursor.getString(_cursorIndexOfVideoUrl));
              _item_2.setImageUrl(cursor.getString(_cursorIndexOfImageUrl));
              _item_2.setExpireTime(cursor.getLong(_cursorIndexOfExpireTime));
              _item_2.setClicked(cursor.getInt(_cursorIndexOfClicked));
              _item_2.setDeleted(cursor.getInt(_cursorIndexOfDeleted));
              _item_2.setIsMy(cursor.getInt(_cursorIndexOfIsmy) != 0);
              _item_2.setDownloadProgress(cursor.getInt(_cursorIndexOfDownloadProgress));
              _item_2.setVideoPwd(cursor.getString(_cursorIndexOfVideoPwd));
              _item_2.setPhotoPwd(cursor.getString(_cursorIndexOfPhotoPwd));
              _item_2.setMid(cursor.getString(_cursorIndexOfMid));
              _item_2.setAlertId(cursor.getString(_cursorIndexOfAId));
              _item_2.setContent(cursor.getString(_cursorIndexOfContent));
              _item_2.setPlayTime(cursor.getInt(_cursorIndexOfPlayTime));
              _item_2.setPushType(cursor.getInt(_cursorIndexOfPushType));
              _item_2.setAlarmExpireDay(cursor.getInt(_cursorIndexOfAlarmExpireDay));
              _item_2.setAlarmExpireTime(cursor.getLong(_cursorIndexOfAlarmExpireTime));
              _result.add(_item_2);
            }
            return _result;
          }
        };
      }
    };
  }
}
