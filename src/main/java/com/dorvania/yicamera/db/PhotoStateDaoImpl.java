/*
 * Persists ResultInfo objects in the photo_state table through Room. Each object's text is stored
 * as the id key and its code as isDelete. saveMessages inserts a batch, markRead deletes rows by
 * id, and getMessages reads every row back into new ResultInfo objects. Each of the two writers
 * wraps its whole list in one transaction, so a batch is applied entirely or not at all.
 */
package com.dorvania.yicamera.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvania.yicamera.bean.ResultInfo;

import java.util.ArrayList;
import java.util.List;

public final class PhotoStateDaoImpl implements MessageStore {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ResultInfo> __insertionAdapterOfPhotoState;

    private final EntityDeletionOrUpdateAdapter<ResultInfo> __deletionAdapterOfPhotoState;

    public PhotoStateDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // The insert uses OR IGNORE, so a ResultInfo whose text matches an existing id leaves that
        // row, including its isDelete value, unchanged. A null text is bound as SQL NULL.
        this.__insertionAdapterOfPhotoState = new EntityInsertionAdapter<ResultInfo>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `photo_state`(`id`,`isDelete`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResultInfo value) {
                if (value.text == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.text);
                }
                stmt.bindLong(2, value.code);
            }
        };
        // Only the key column is bound, so deletion matches on text alone and ignores code.
        this.__deletionAdapterOfPhotoState = new EntityDeletionOrUpdateAdapter<ResultInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `photo_state` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResultInfo value) {
                if (value.text == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.text);
                }
            }
        };
    }

    @Override
    public List<ResultInfo> getMessages() {
        final String _sql = "SELECT * from photo_state ";
        // The query has no placeholders, so it is acquired with zero arguments. It is handed back
        // to Room by release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfIsDelete = CursorUtil.getColumnIndexOrThrow(_cursor, "isDelete");
            // The list is presized from the cursor's row count. An empty table yields an empty
            // list, never null.
            final List<ResultInfo> _result = new ArrayList<ResultInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                ResultInfo _item;
                _item = new ResultInfo();
                _item.text = _cursor.getString(_cursorIndexOfId);
                _item.code = _cursor.getInt(_cursorIndexOfIsDelete);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void saveMessages(List<ResultInfo> photoStates) {
        this.__db.assertNotSuspendingTransaction();
        // The batch is committed only if setTransactionSuccessful is reached. If the insert
        // throws, endTransaction rolls back the whole list.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfPhotoState.insert(photoStates);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void markRead(List<ResultInfo> photoStates) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfPhotoState.handleMultiple(photoStates);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
