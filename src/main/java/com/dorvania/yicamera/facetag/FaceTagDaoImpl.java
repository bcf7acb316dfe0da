/*
 * Data access for the facetag table, with every write inside a database transaction. Inserts bind
 * nine entity fields into an INSERT OR REPLACE statement, and deletions go by faceid, by uid, or
 * clear the whole table through shared compiled statements. The two list queries return an RxJava
 * Single that runs its query only when subscribed, while getFaceTag queries at once on the calling
 * thread. Each read maps cursor columns to FaceTag fields by name, so the column names here must
 * match the table's.
 */
package com.dorvania.yicamera.facetag;

import android.database.Cursor;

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

public final class FaceTagDaoImpl implements FaceTagDao {
    private final RoomDatabase database;
    /**
     * Turns a FaceTag into the nine bound values of the insert statement.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Deletes by the entity's faceid only.
     */
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    /**
     * Shared statements are acquired before each use and released afterwards so the compiled
     * statement can be handed out again.
     */
    private final SharedSQLiteStatement deleteByUidStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public FaceTagDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            // Bind positions 1 to 9 follow the column order in createQuery, so adding or moving a
            // column means changing both; null strings bind as SQL NULL.
            public void bindValues(SupportSQLiteStatement stmt, FaceTag entity) {
                if (entity.faceurl == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, entity.faceurl);
                }

                stmt.bindLong(2, entity.facealertswitch);
                if (entity.facepwd == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, entity.facepwd);
                }

                if (entity.localPath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, entity.localPath);
                }

                stmt.bindLong(5, entity.faceid);
                if (entity.facename == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, entity.facename);
                }

                if (entity.uid == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, entity.uid);
                }

                if (entity.alertid == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, entity.alertid);
                }

                if (entity.facetag == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, entity.facetag);
                }

            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object entity) {
                bindValues(stmt, (FaceTag) entity);
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes an insert that conflicts with an existing key overwrite that
                // row instead of failing with a constraint error.
                return "INSERT OR REPLACE INTO `facetag`(`faceurl`,`facealertswitch`,`facepwd`,`localPath`,`faceid`,`facename`,`uid`,`alertid`,`facetag`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter(database) {
            public void bindId(SupportSQLiteStatement stmt, FaceTag entity) {
                // Only faceid is bound, so the row whose faceid matches is removed whatever its
                // other fields hold.
                stmt.bindLong(1, entity.faceid);
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object entity) {
                bindId(stmt, (FaceTag) entity);
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `facetag` WHERE `faceid` = ?";
            }
        };
        this.deleteByUidStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String query = "delete from facetag where uid=?";
                return query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                String query = "delete from facetag";
                return query;
            }
        };
    }

    @Override
    public void insert(FaceTag faceTag) {
        // Room assertion run before this blocking database work; the insert then gets its own
        // transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            this.insertionAdapter.insert(faceTag);
            // endTransaction commits only if this line was reached; an exception from insert skips
            // it, so the finally block rolls the change back.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void delete(FaceTag faceTag) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();

        try {
            this.deletionAdapter.handle(faceTag);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void deleteByUser(String uid) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteByUidStatement.acquire();
        // A null uid binds SQL NULL, and uid = NULL matches no row in SQL, so deleteByUser(null)
        // deletes nothing.
        if (uid == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, uid);
        }

        this.database.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released after the transaction ends, on failure too, so the shared statement is
            // never left held.
            this.deleteByUidStatement.release(_stmt);
        }

    }

    @Override
    public void clearAll() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();

        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }

    }

    @Override
    public Single<List<FaceTag>> getFaceTagsByUser(String uid) {
        // The query is built now with its argument bound but runs only when the Single is
        // subscribed, and each subscription runs it again against the current table; a null uid
        // matches no rows.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from facetag where uid = ?", 1);
        if (uid == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, uid);
        }

        return Single.fromCallable(new Callable<List<FaceTag>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<FaceTag> call() throws Exception {
                // Runs on whatever thread subscribes to the Single.
                Cursor _cursor = DBUtil.query(FaceTagDaoImpl.this.database, _statement, false);

                List<FaceTag> _result;
                try {
                    // Column indexes are looked up by name once, throwing if a column is missing,
                    // and then reused for every row.
                    int _cursorIndexOfFaceurl = CursorUtil.getColumnIndexOrThrow(_cursor, "faceurl");
                    int _cursorIndexOfFacealertswitch = CursorUtil.getColumnIndexOrThrow(_cursor, "facealertswitch");
                    int _cursorIndexOfFacepwd = CursorUtil.getColumnIndexOrThrow(_cursor, "facepwd");
                    int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
                    int _cursorIndexOfFaceid = CursorUtil.getColumnIndexOrThrow(_cursor, "faceid");
                    int _cursorIndexOfFacename = CursorUtil.getColumnIndexOrThrow(_cursor, "facename");
                    int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
                    int _cursorIndexOfAlertid = CursorUtil.getColumnIndexOrThrow(_cursor, "alertid");
                    int _cursorIndexOfFacetag = CursorUtil.getColumnIndexOrThrow(_cursor, "facetag");
                    // Sized from the row count; no matching rows yield an empty list rather than
                    // an error.
                    _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        FaceTag _item = new FaceTag();
                        _item.faceurl = _cursor.getString(_cursorIndexOfFaceurl);
                        _item.facealertswitch = _cursor.getInt(_cursorIndexOfFacealertswitch);
                        _item.facepwd = _cursor.getString(_cursorIndexOfFacepwd);
                        _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
                        _item.faceid = _cursor.getLong(_cursorIndexOfFaceid);
                        _item.facename = _cursor.getString(_cursorIndexOfFacename);
                        _item.uid = _cursor.getString(_cursorIndexOfUid);
                        _item.alertid = _cursor.getString(_cursorIndexOfAlertid);
                        _item.facetag = _cursor.getString(_cursorIndexOfFacetag);
                        _result.add(_item);
                    }
                } finally {
                    // The cursor is closed even when reading a row throws, in which case the
                    // Single fails with that error.
                    _cursor.close();
                }

                return _result;
            }
        });
    }

    @Override
    public Single<List<FaceTag>> getAllFaceTags() {
        // Same lazy pattern as getFaceTagsByUser, with no argument to bind.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from facetag", 0);
        return Single.fromCallable(new Callable<List<FaceTag>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<FaceTag> call() throws Exception {
                Cursor _cursor = DBUtil.query(FaceTagDaoImpl.this.database, _statement, false);

                List<FaceTag> _result;
                try {
                    int _cursorIndexOfFaceurl = CursorUtil.getColumnIndexOrThrow(_cursor, "faceurl");
                    int _cursorIndexOfFacealertswitch = CursorUtil.getColumnIndexOrThrow(_cursor, "facealertswitch");
                    int _cursorIndexOfFacepwd = CursorUtil.getColumnIndexOrThrow(_cursor, "facepwd");
                    int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
                    int _cursorIndexOfFaceid = CursorUtil.getColumnIndexOrThrow(_cursor, "faceid");
                    int _cursorIndexOfFacename = CursorUtil.getColumnIndexOrThrow(_cursor, "facename");
                    int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
                    int _cursorIndexOfAlertid = CursorUtil.getColumnIndexOrThrow(_cursor, "alertid");
                    int _cursorIndexOfFacetag = CursorUtil.getColumnIndexOrThrow(_cursor, "facetag");
                    _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        FaceTag _item = new FaceTag();
                        _item.faceurl = _cursor.getString(_cursorIndexOfFaceurl);
                        _item.facealertswitch = _cursor.getInt(_cursorIndexOfFacealertswitch);
                        _item.facepwd = _cursor.getString(_cursorIndexOfFacepwd);
                        _item.localPath = _cursor.getString(_cursorIndexOfLocalPath);
                        _item.faceid = _cursor.getLong(_cursorIndexOfFaceid);
                        _item.facename = _cursor.getString(_cursorIndexOfFacename);
                        _item.uid = _cursor.getString(_cursorIndexOfUid);
                        _item.alertid = _cursor.getString(_cursorIndexOfAlertid);
                        _item.facetag = _cursor.getString(_cursorIndexOfFacetag);
                        _result.add(_item);
                    }
                } finally {
                    _cursor.close();
                }

                return _result;
            }
        });
    }

    @Override
    public FaceTag getFaceTag(long faceId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from facetag where  faceid=? limit 1", 1);
        _statement.bindLong(1, faceId);
        // Unlike the list queries, this runs right away and blocks the calling thread.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false);

        FaceTag _result = null;
        try {
            int _cursorIndexOfFaceurl = CursorUtil.getColumnIndexOrThrow(_cursor, "faceurl");
            int _cursorIndexOfFacealertswitch = CursorUtil.getColumnIndexOrThrow(_cursor, "facealertswitch");
            int _cursorIndexOfFacepwd = CursorUtil.getColumnIndexOrThrow(_cursor, "facepwd");
            int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "localPath");
            int _cursorIndexOfFaceid = CursorUtil.getColumnIndexOrThrow(_cursor, "faceid");
            int _cursorIndexOfFacename = CursorUtil.getColumnIndexOrThrow(_cursor, "facename");
            int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            int _cursorIndexOfAlertid = CursorUtil.getColumnIndexOrThrow(_cursor, "alertid");
            int _cursorIndexOfFacetag = CursorUtil.getColumnIndexOrThrow(_cursor, "facetag");
            // limit 1 with moveToFirst reads at most one row; when no row has this faceid the
            // method returns null.
            if (_cursor.moveToFirst()) {
                _result = new FaceTag();
                _result.faceurl = _cursor.getString(_cursorIndexOfFaceurl);
                _result.facealertswitch = _cursor.getInt(_cursorIndexOfFacealertswitch);
                _result.facepwd = _cursor.getString(_cursorIndexOfFacepwd);
                _result.localPath = _cursor.getString(_cursorIndexOfLocalPath);
                _result.faceid = _cursor.getLong(_cursorIndexOfFaceid);
                _result.facename = _cursor.getString(_cursorIndexOfFacename);
                _result.uid = _cursor.getString(_cursorIndexOfUid);
                _result.alertid = _cursor.getString(_cursorIndexOfAlertid);
                _result.facetag = _cursor.getString(_cursorIndexOfFacetag);
            }
        } finally {
            _cursor.close();
            // Released after the cursor closes, so the query returns to Room's pool on every path,
            // including failures.
            _statement.release();
        }

        return _result;
    }
}
