/*
 * Implements BillingDatabase. createOpenHelper supplies the version 1 schema, which is the billing
 * table plus Room's master table holding the identity hash. It also checks an existing billing
 * table against the expected columns and passes create and open events on to the registered
 * callbacks. createInvalidationTracker watches billing, clearAllTables empties it, and billingDao
 * hands out one lazily created DAO.
 */
package com.syvolin.cloud.google_billing.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of BillingDatabase (the generated form): one table, billing, at version 1.
 */
@SuppressWarnings("unchecked")
public final class BillingDatabase_Impl extends BillingDatabase {
  /**
   * volatile, so the unlocked first check in billingDao sees a fully built DAO published by
   * another thread.
   */
  private volatile BillingDao _billingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is the schema version. The two hashes passed after the delegate are compared by
    // RoomOpenHelper with the one stored in room_master_table on open, and opening fails when
    // neither matches.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, and token is the primary key, so each token appears at most
        // once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `billing` (`token` TEXT NOT NULL, `userId` TEXT NOT NULL, `purchaseToken` TEXT NOT NULL, `packageName` TEXT NOT NULL, `purchaseTime` INTEGER NOT NULL, `orderCode` TEXT NOT NULL, `productID` TEXT NOT NULL, PRIMARY KEY(`token`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the same identity hash that is passed to RoomOpenHelper, so later opens can
        // confirm they match this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b1f4e0c2a7d9e3f5a6b8c0d2e4f6a8b0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only billing is dropped; Room calls this when it has to recreate the schema.
        _db.execSQL("DROP TABLE IF EXISTS `billing`");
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
        // Keeps the open database and starts the invalidation tracker on it before passing onOpen
        // to the callbacks.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops Room's FTS content-sync triggers, if any, before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Rebuilds the expected table shape. true marks NOT NULL, and the last argument is the
        // primary-key position: 1 for token, 0 for the other columns. After a migration the live
        // table read by TableInfo.read must equal it.
        final HashMap<String, TableInfo.Column> _columnsBilling = new HashMap<String, TableInfo.Column>(7);
        _columnsBilling.put("token", new TableInfo.Column("token", "TEXT", true, 1));
        _columnsBilling.put("userId", new TableInfo.Column("userId", "TEXT", true, 0));
        _columnsBilling.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", true, 0));
        _columnsBilling.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0));
        _columnsBilling.put("purchaseTime", new TableInfo.Column("purchaseTime", "INTEGER", true, 0));
        _columnsBilling.put("orderCode", new TableInfo.Column("orderCode", "TEXT", true, 0));
        _columnsBilling.put("productID", new TableInfo.Column("productID", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBilling = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBilling = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBilling = new TableInfo("billing", _columnsBilling, _foreignKeysBilling, _indicesBilling);
        final TableInfo _existingBilling = TableInfo.read(_db, "billing");
        // Any difference in columns, types, nullability, key, foreign keys or indices throws, and
        // the message shows both the expected and the found shape.
        if (!_infoBilling.equals(_existingBilling)) {
          throw new IllegalStateException("Migration didn't properly handle billing(com.syvolin.cloud.google_billing.db.BillingData).\n"
                  + " Expected:\n" + _infoBilling + "\n"
                  + " Found:\n" + _existingBilling);
        }
      }
    }, "b1f4e0c2a7d9e3f5a6b8c0d2e4f6a8b0", "0c9e7a5b3d1f2e4a6c8b0d2f4e6a8c0b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory makes the helper, so the SQLite implementation and the file name come
    // from the database configuration.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // billing is the only table tracked, so invalidation observers hear of writes to it alone.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "billing");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deletes the rows but keeps the table and its schema.
      _db.execSQL("DELETE FROM `billing`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, the checkpoint flushes the write-ahead log. VACUUM, which
      // shrinks the file, runs only when no transaction is still open, because SQLite cannot
      // vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public BillingDao billingDao() {
    // Once the DAO exists, this path skips the lock. The synchronized block makes concurrent first
    // calls share a single BillingDao_Impl.
    if (_billingDao != null) {
      return _billingDao;
    } else {
      synchronized(this) {
        if(_billingDao == null) {
          _billingDao = new BillingDao_Impl(this);
        }
        return _billingDao;
      }
    }
  }
}
