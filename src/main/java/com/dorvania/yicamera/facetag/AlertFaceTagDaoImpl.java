/*
 * Stores links between faces and alerts in the alert_facetag table and reads back the alerts
 * linked to one face. Inserts run at once on the calling thread inside a transaction. The alert
 * lookup instead returns a Single whose query runs only when it is subscribed. Both use the
 * RoomDatabase passed to the constructor. The lookup keeps alert_info rows whose mid appears as an
 * alertid next to the given faceid.
 */
package com.dorvania.yicamera.facetag;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvania.yicamera.alert.Alert;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class AlertFaceTagDaoImpl implements FaceAlertDao {
  private final RoomDatabase __db;

  /**
   * Built once in the constructor, this binds a FaceAlertRecord into the insert statement, and
   * every insert call reuses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfFaceAlertRecord;

  public AlertFaceTagDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFaceAlertRecord = new EntityInsertionAdapter<FaceAlertRecord>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row whose key clashes with an existing one overwrite it instead of
        // failing. nullif(?, 0) turns a bound 0 into NULL, so the row goes in without an explicit
        // id.
        return "INSERT OR REPLACE INTO `alert_facetag`(`id`,`faceid`,`alertid`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FaceAlertRecord value) {
        // The first placeholder, the id column, takes the record's time value; for example time =
        // 0 binds 0, which nullif then sends as NULL.
        stmt.bindLong(1, value.time);
        stmt.bindLong(2, value.faceId);
        // A null alertId is stored as SQL NULL; faceId is a primitive, so it is always bound.
        if (value.alertId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.alertId);
        }
      }
    };
  }

  @Override
  public void insert(final FaceAlertRecord faceTag) {
    // This call blocks, so it fails fast if a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFaceAlertRecord.insert(faceTag);
      // Only reached if the adapter returns normally; if it throws, endTransaction in the finally
      // block rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<Alert>> queryAlertsByFaceId(long faceId) {
    // If no link rows exist for faceId, the IN list is empty and the Single emits an empty list
    // rather than an error.
    final String _sql = "select * from alert_info where mid in (select alertid from alert_facetag where faceid =?)";
    // The faceId is bound now, at call time, so every later subscription queries with this same
    // value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, faceId);
    // Nothing touches the database until subscription, and each subscriber reruns the query. Any
    // exception, such as a missing column, arrives as onError.
    return Single.fromCallable(new Callable<List<Alert>>() {
      @Override
      public List<Alert> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Column positions are looked up by name once, before the row loop. A column missing
          // from alert_info makes getColumnIndexOrThrow throw, which ends the Single with an
          // error.
          final int _cursorIndexOfMCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfMDid = CursorUtil.getColumnIndexOrThrow(_cursor, "userid");
          final int _cursorIndexOfMSn = CursorUtil.getColumnIndexOrThrow(_cursor, "did");
          final int _cursorIndexOfMTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfMAlertType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfMAlertSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "subtype");
          final int _cursorIndexOfMVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
          final int _cursorIndexOfMPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfMExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_time");
          final int _cursorIndexOfMClicked = CursorUtil.getColumnIndexOrThrow(_cursor, "clicked");
          final int _cursorIndexOfMDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted");
          final int _cursorIndexOfChoose = CursorUtil.getColumnIndexOrThrow(_cursor, "ismy");
          final int _cursorIndexOfMVideoDownloadProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "download_progress");
          final int _cursorIndexOfMVideoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "video_pwd");
          final int _cursorIndexOfMPhotoPwd = CursorUtil.getColumnIndexOrThrow(_cursor, "photo_pwd");
          final int _cursorIndexOfMId = CursorUtil.getColumnIndexOrThrow(_cursor, "mid");
          final int _cursorIndexOfMAlertId = CursorUtil.getColumnIndexOrThrow(_cursor, "alert_id");
          final int _cursorIndexOfMCustomContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
          final int _cursorIndexOfMPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
          final int _cursorIndexOfMPushType = CursorUtil.getColumnIndexOrThrow(_cursor, "push_type");
          final int _cursorIndexOfMAlarmExpireDay = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_day");
          final int _cursorIndexOfMAlarmExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_expire_time");
          // Presized to the row count, so the list does not grow while it fills.
          final List<Alert> _result = new ArrayList<Alert>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Alert _item;
            final int _tmpMCategory;
            _tmpMCategory = _cursor.getInt(_cursorIndexOfMCategory);
            final String _tmpMDid;
            // Whatever the temporary names say, the userid column feeds setUserId and the did
            // column feeds setDid, as the setter calls below show.
            _tmpMDid = _cursor.getString(_cursorIndexOfMDid);
            final String _tmpMSn;
            _tmpMSn = _cursor.getString(_cursorIndexOfMSn);
            final long _tmpMTime;
            _tmpMTime = _cursor.getLong(_cursorIndexOfMTime);
            final int _tmpMAlertType;
            _tmpMAlertType = _cursor.getInt(_cursorIndexOfMAlertType);
            final int _tmpMAlertSubType;
            _tmpMAlertSubType = _cursor.getInt(_cursorIndexOfMAlertSubType);
            final String _tmpMVideoUrl;
            _tmpMVideoUrl = _cursor.getString(_cursorIndexOfMVideoUrl);
            final String _tmpMPhotoUrl;
            _tmpMPhotoUrl = _cursor.getString(_cursorIndexOfMPhotoUrl);
            final long _tmpMExpireTime;
            _tmpMExpireTime = _cursor.getLong(_cursorIndexOfMExpireTime);
            final int _tmpMClicked;
            _tmpMClicked = _cursor.getInt(_cursorIndexOfMClicked);
            final int _tmpMDeleted;
            _tmpMDeleted = _cursor.getInt(_cursorIndexOfMDeleted);
            final boolean _tmpChoose;
            // ismy is stored as an integer; any non-zero value reads as true and 0 as false.
            _tmpChoose = _cursor.getInt(_cursorIndexOfChoose) != 0;
            final int _tmpMVideoDownloadProgress;
            _tmpMVideoDownloadProgress = _cursor.getInt(_cursorIndexOfMVideoDownloadProgress);
            final String _tmpMVideoPwd;
            _tmpMVideoPwd = _cursor.getString(_cursorIndexOfMVideoPwd);
            final String _tmpMPhotoPwd;
            _tmpMPhotoPwd = _cursor.getString(_cursorIndexOfMPhotoPwd);
            final String _tmpMId;
            _tmpMId = _cursor.getString(_cursorIndexOfMId);
            final String _tmpMAlertId;
            _tmpMAlertId = _cursor.getString(_cursorIndexOfMAlertId);
            final String _tmpMCustomContent;
            _tmpMCustomContent = _cursor.getString(_cursorIndexOfMCustomContent);
            final int _tmpMPlayTime;
            _tmpMPlayTime = _cursor.getInt(_cursorIndexOfMPlayTime);
            final int _tmpMPushType;
            _tmpMPushType = _cursor.getInt(_cursorIndexOfMPushType);
            final int _tmpMAlarmExpireDay;
            _tmpMAlarmExpireDay = _cursor.getInt(_cursorIndexOfMAlarmExpireDay);
            final long _tmpMAlarmExpireTime;
            _tmpMAlarmExpireTime = _cursor.getLong(_cursorIndexOfMAlarmExpireTime);
            _item = new Alert();
            _item.setCategory(_tmpMCategory);
            _item.setUserId(_tmpMDid);
            _item.setDid(_tmpMSn);
            _item.setTime(_tmpMTime);
            _item.setType(_tmpMAlertType);
            _item.setSubType(_tmpMAlertSubType);
            _item.setVideoUrl(_tmpMVideoUrl);
            _item.setImageUrl(_tmpMPhotoUrl);
            _item.setExpireTime(_tmpMExpireTime);
            _item.setClicked(_tmpMClicked);
            _item.setDeleted(_tmpMDeleted);
            _item.setIsMy(_tmpChoose);
            _item.setDownloadProgress(_tmpMVideoDownloadProgress);
            _item.setVideoPwd(_tmpMVideoPwd);
            _item.setPhotoPwd(_tmpMPhotoPwd);
            _item.setMid(_tmpMId);
            _item.setAlertId(_tmpMAlertId);
            _item.setContent(_tmpMCustomContent);
            _item.setPlayTime(_tmpMPlayTime);
            _item.setPushType(_tmpMPushType);
            _item.setAlarmExpireDay(_tmpMAlarmExpireDay);
            _item.setAlarmExpireTime(_tmpMAlarmExpireTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, even when a getter throws, but the statement stays
          // acquired for later subscriptions.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is handed back only when this callable is garbage-collected, which
        // lets repeated subscriptions reuse it.
        _statement.release();
      }
    });
  }
}
