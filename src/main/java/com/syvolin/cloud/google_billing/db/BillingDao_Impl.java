/*
 * Implements BillingDao on the database passed in. insert and deleteByToken each run in their own
 * transaction, and getBillings maps every cursor row to a new BillingData. The insert adapter and
 * the delete statement are built once in the constructor and reused. The delete statement is
 * acquired and released on each call. Each method first asserts it is not inside a suspending
 * transaction.
 */
package com.syvolin.cloud.google_billing.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room's implementation of BillingDao (the generated form).
 */
@SuppressWarnings("unchecked")
public final class BillingDao_Impl implements BillingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BillingData> __insertionAdapterOfBillingData;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByToken;

  public BillingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBillingData = new EntityInsertionAdapter<BillingData>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE carries out the DAO's REPLACE strategy. Because token is the primary
        // key, inserting an existing token deletes the old row and writes the new one.
        return "INSERT OR REPLACE INTO `billing` (`token`,`userId`,`purchaseToken`,`packageName`,`purchaseTime`,`orderCode`,`productID`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillingData value) {
        // Placeholders are 1-based and follow the column order of the query. The entity's non-null
        // String fields match the NOT NULL columns.
        stmt.bindString(1, value.getToken());
        stmt.bindString(2, value.getUserId());
        stmt.bindString(3, value.getPurchaseToken());
        stmt.bindString(4, value.getPackageName());
        // purchaseTime is bound as a long into the INTEGER column.
        stmt.bindLong(5, value.getPurchaseTime());
        stmt.bindString(6, value.getOrderCode());
        stmt.bindString(7, value.getProductID());
      }
    };
    this.__preparedStmtOfDeleteByToken = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM billing WHERE token = ?";
      }
    };
  }

  @Override
  public void insert(final BillingData billingData) {
    __db.assertNotSuspendingTransaction();
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBillingData.insert(billingData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByToken(final String token) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound after it is acquired and released in finally, after the
    // transaction ends, so the next call can reuse it. A token that is not stored changes no row
    // and raises nothing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByToken.acquire();
    _stmt.bindString(1, token);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByToken.release(_stmt);
    }
  }

  @Override
  public List<BillingData> getBillings(final String userId) {
    // Takes a pooled query with one argument slot; it is released in finally together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM billing WHERE userId = ?", 1);
    _statement.bindString(1, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once by name before the loop; a missing column throws
      // IllegalArgumentException rather than giving -1.
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfPurchaseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseTime");
      final int _cursorIndexOfOrderCode = CursorUtil.getColumnIndexOrThrow(_cursor, "orderCode");
      final int _cursorIndexOfProductID = CursorUtil.getColumnIndexOrThrow(_cursor, "productID");
      // Pre-sized to the row count. A user with no rows gets an empty list, not null.
      final List<BillingData> _result = new ArrayList<BillingData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BillingData _item = new BillingData();
        _item.setToken(_cursor.getString(_cursorIndexOfToken));
        _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
        _item.setPurchaseToken(_cursor.getString(_cursorIndexOfPurchaseToken));
        _item.setPackageName(_cursor.getString(_cursorIndexOfPackageName));
        _item.setPurchaseTime(_cursor.getLong(_cursorIndexOfPurchaseTime));
        _item.setOrderCode(_cursor.getString(_cursorIndexOfOrderCode));
        _item.setProductID(_cursor.getString(_cursorIndexOfProductID));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
