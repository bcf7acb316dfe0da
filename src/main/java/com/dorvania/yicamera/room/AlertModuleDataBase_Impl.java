/*
 * Creates and opens the alert module's SQLite database for Room, and hands out its one AlertDAO.
 * createOpenHelper builds the schema on first open and checks it on each later open; the
 * invalidation tracker watches alert_info so queries observing it are told of writes;
 * clearAllTables empties it.
 */
package com.dorvania.yicamera.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.syvolin.alertmodel.AlertDAO;
import com.syvolin.alertmodel.AlertDAO_Impl;

import java.util.HashMap;
import java.util.Set;

/**
 * Room's implementation of AlertModuleDataBase, in the form Room generates: the alert module's
 * alert_info table, with the columns AlertDAO_Impl reads and writes, keyed by mid.
 */
public final class AlertModuleDataBase_Impl extends AlertModuleDataBase {
  private volatile AlertDAO _alertDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1, and "alert_module_1" both as identity hash and legacy hash; the hash
    // written into room_master_table below is compared with this one on open, so a change to the
    // table's columns needs a new hash here and in that insert.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // mid is the primary key and the only NOT NULL text column, so rows whose mid matches an
        // existing one conflict; the other text columns may hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `alert_info` (`category` INTEGER NOT NULL, `userid` TEXT, `did` TEXT, `time` INTEGER NOT NULL, `type` INTEGER NOT NULL, `mitype` TEXT, `mikey` TEXT, `subtype` INTEGER NOT NULL, `video_url` TEXT, `image_url` TEXT, `expire_time` INTEGER NOT NULL, `clicked` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, `ismy` INTEGER NOT NULL, `download_progress` INTEGER NOT NULL, `video_pwd` TEXT, `photo_pwd` TEXT, `mid` TEXT NOT NULL, `content` TEXT, PRIMARY KEY(`mid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash that later opens check against the Delegate's hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"alert_module_1\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `alert_info`");
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is started on it, and both
        // come before the added callbacks run, so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }
    }, "alert_module_1", "alert_module_1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No views and no shadow tables, so the tracker watches only alert_info.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "alert_info");
  }

  @Override
  public void clearAllTables() {
    // Subject to the database's main-thread check, which the builder's allowMainThreadQueries
    // setting governs.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Inside one transaction, so a failed delete rolls back and endTransaction runs either way.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `alert_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public AlertDAO getAlertDAO() {
    // Double-checked on the volatile field, so only one AlertDAO_Impl is made per database even
    // when threads race here.
    if (_alertDAO != null) {
      return _alertDAO;
    }
    synchronized (this) {
      if (_alertDAO == null) {
        _alertDAO = new AlertDAO_Impl(this);
      }
      return _alertDAO;
    }
  }
}
