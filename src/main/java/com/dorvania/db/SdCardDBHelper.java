/*
 * Creates the single video_info table at schema version 1 the first time the database is opened
 * through this helper. onUpgrade does nothing, so raising the version leaves the table as it is.
 */
package com.dorvania.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The clip-upload database: one row a clip in "video_info", with the columns SdCardDbManager
 * writes and reads.
 */
public class SdCardDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "sdcard_video.db";

    public SdCardDBHelper(Context context) {
        // A null cursor factory means the default cursors are used.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE video_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, video_url TEXT, youku_url TEXT,"
                + " progress INTEGER DEFAULT 0, finish INTEGER DEFAULT 0, title TEXT, description TEXT,"
                + " error INTEGER DEFAULT 0, error_msg TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
