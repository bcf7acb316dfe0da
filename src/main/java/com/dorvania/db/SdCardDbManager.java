/*
 * Stores and reads upload records for videos in the video_info table through SdCardDBHelper, which
 * is built on a DatabaseContext wrapping the given Context. addVideoInfo adds a record and returns
 * its row id. That id is the key for the later progress, error, completion and delete calls, and
 * getVideoInfoId finds it again from the video URL. Every method opens its own database handle and
 * closes it before returning, so no connection is held between calls.
 */
package com.dorvania.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvania.bean.VideoUploadInfo;

import java.util.HashMap;
import java.util.Map;

public class SdCardDbManager {
    private static final String VIDEO_TABLE_NAME = "video_info";
    private SdCardDBHelper dbHelper;

    public SdCardDbManager(Context context) {
        DatabaseContext dbContext = new DatabaseContext(context);
        dbHelper = new SdCardDBHelper(dbContext);
    }

    /**
     * Uses insertOrThrow, so a failed insert raises an SQLException instead of returning -1; the
     * value returned is the new row's _id.
     */
    public long addVideoInfo(String videoUrl, String title, String description) {
        ContentValues values = new ContentValues();
        values.put("video_url", videoUrl);
        values.put("title", title);
        values.put("description", description);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long videoInfoId = db.insertOrThrow("video_info", null, values);
        db.close();
        return videoInfoId;
    }

    public void updateVideoUploadErrorMsg(long videoId, String msg) {
        ContentValues values = new ContentValues();
        values.put("error", Boolean.valueOf(true));
        // Marks the row as failed; a null msg leaves any stored error_msg as it was rather than
        // clearing it.
        if (msg != null)
            values.put("error_msg", msg);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The id is passed as text for the _id=? placeholder, so 42 becomes "42"; an id that
        // matches no row updates nothing and raises no error.
        db.update("video_info", values, "_id=?", new String[]{new StringBuilder(String.valueOf(videoId)).toString()});
        db.close();
    }

    public void updateVideoUploadProgress(long videoId, int progress) {
        ContentValues values = new ContentValues();
        values.put("progress", Integer.valueOf(progress));

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("video_info", values, "_id=?", new String[]{new StringBuilder(String.valueOf(videoId)).toString()});
        db.close();
    }

    /**
     * Records the final state: besides youku_url and the finish flag, it clears the error flag and
     * sets progress to 100 whatever progress was stored before.
     */
    public void updateVideoInfo(long videoId, String youkuUrl, boolean isFinish) {
        ContentValues values = new ContentValues();
        values.put("youku_url", youkuUrl);
        values.put("finish", Boolean.valueOf(isFinish));
        values.put("error", Boolean.valueOf(false));
        values.put("progress", Integer.valueOf(100));

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("video_info", values, "_id=?", new String[]{new StringBuilder(String.valueOf(videoId)).toString()});
        db.close();
    }

    public Map<String, VideoUploadInfo> getAllVideoInfo() {
        Map<String, VideoUploadInfo> results = new HashMap<String, VideoUploadInfo>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // This column order fixes the indices read below, 0 for _id through 8 for error_msg, so
        // the projection and the getters must change together.
        Cursor cursor = db.query("video_info", new String[]{"_id", "video_url", "youku_url", "progress", "finish", "title", "description", "error", "error_msg"}, null, null, null, null, null);

        while (cursor.moveToNext()) {
            long videoInfoId = cursor.getLong(0);
            String videoUrl = cursor.getString(1);
            String youkuUrl = cursor.getString(2);
            int progress = cursor.getInt(3);

            boolean isFinish = false;
            // Booleans are stored as integers, so any nonzero value reads as true.
            if (cursor.getInt(4) != 0)
                isFinish = true;
            String videoTitle = cursor.getString(5);
            String videoDescription = cursor.getString(6);

            boolean isError = cursor.getInt(7) != 0 ? true : false;
            String errorMsg = cursor.getString(8);

            VideoUploadInfo uploadInfo = new VideoUploadInfo();
            uploadInfo.setVideoId(videoInfoId);
            uploadInfo.setVideoUri(videoUrl);
            uploadInfo.setYoukuUrl(youkuUrl);
            uploadInfo.setProgress(progress);
            uploadInfo.setFinished(isFinish);
            uploadInfo.setTitle(videoTitle);
            uploadInfo.setDescription(videoDescription);
            uploadInfo.setError(isError);
            uploadInfo.setErrorMsg(errorMsg);

            // Entries are keyed by video_url, so if two rows share a URL, the row read later
            // replaces the earlier one in the map.
            results.put(videoUrl, uploadInfo);
        }

        cursor.close();
        db.close();
        return results;
    }

    public long getVideoInfoId(String videoUrl) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("video_info", new String[]{"_id"}, "video_url=?", new String[]{videoUrl}, null, null, null);
        // -1 means no row has this URL; if several rows do, the id of the first row returned is
        // used.
        long result = -1L;
        if (cursor.moveToFirst())
            result = cursor.getLong(0);
        cursor.close();
        db.close();
        return result;
    }

    public void deleteVideoUploadInfo(long videoInfoId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("video_info", "_id=?", new String[]{new StringBuilder(String.valueOf(videoInfoId)).toString()});
        db.close();
    }
}
