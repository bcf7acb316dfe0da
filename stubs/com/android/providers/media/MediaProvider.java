/*
 * Stands for Android's media provider (the "media" authority behind MediaStore), which Robolectric
 * does not provide; the host registers it, as Android does. It keeps the phone's pictures, videos
 * and sounds in a table of its own: insert (a new file under RELATIVE_PATH, or a given _data),
 * query with the caller's selection, delete (the row and its file), open a row's file, and the
 * media scanner's broadcast (ACTION_MEDIA_SCANNER_SCAN_FILE) that indexes a file saved by path.
 */
package com.android.providers.media;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * No permission or ownership check is made here, so any caller can read, change or delete any row,
 * unlike Android, which limits apps to their own media under scoped storage.
 */
public class MediaProvider extends ContentProvider {

    private static final int TYPE_IMAGE = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final int TYPE_AUDIO = MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
    private static final int TYPE_VIDEO = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The tables live in an in-memory database, so every row is gone when the provider is
        // created again, unlike Android's, which keeps its database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, mime_type TEXT, media_type INTEGER, relative_path TEXT, datetaken INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, duration INTEGER, _size INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, image_id INTEGER,"
                + " video_id INTEGER, kind INTEGER)");
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scanFile(new File(intent.getData().getPath()));
            }
        }, scan, Context.RECEIVER_EXPORTED);
        return true;
    }

    /** The media type of a URI's table (images, video, audio), 0 for the files table, -1 for thumbnails. */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        if (segments.size() > 2 && "thumbnails".equals(segments.get(2))) {
            return -1;
        }
        switch (kind) {
            case "images":
                return TYPE_IMAGE;
            case "video":
                return TYPE_VIDEO;
            case "audio":
                return TYPE_AUDIO;
            default:
                return 0;
        }
    }

    /** The row id a URI names (.../media/12), or -1. */
    private static long rowId(Uri uri) {
        List<String> segments = uri.getPathSegments();
        try {
            return segments.size() > 3 ? Long.parseLong(segments.get(3)) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The caller's selection, narrowed to the URI's media type and row. */
    private static String where(Uri uri, String selection, String[] args, List<String> whereArgs) {
        StringBuilder where = new StringBuilder("1");
        int type = mediaType(uri);
        if (type > 0) {
            where.append(" AND media_type=?");
            whereArgs.add(String.valueOf(type));
        }
        if (rowId(uri) >= 0) {
            where.append(" AND _id=?");
            whereArgs.add(String.valueOf(rowId(uri)));
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(')');
            if (args != null) {
                whereArgs.addAll(Arrays.asList(args));
            }
        }
        return where.toString();
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String table = mediaType(uri) < 0 ? "thumbnails" : "files";
        String where = mediaType(uri) < 0 ? selection : where(uri, selection, selectionArgs, args);
        String[] whereArgs = mediaType(uri) < 0 ? selectionArgs : args.toArray(new String[0]);
        return db.query(table, projection, where, whereArgs, null, null, sortOrder);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        int type = mediaType(uri);
        if (type < 0) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String folder = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (folder != null || data == null) {
            // A new item: a file of that name in that folder of the shared storage, with " (1)",
            // " (2)", ... added when the name is taken, as Android does.
            File dir = new File(Environment.getExternalStorageDirectory(), folder == null ? Environment.DIRECTORY_DCIM : folder);
            String base = name == null ? String.valueOf(System.currentTimeMillis()) : name;
            File file = new File(dir, base);
            for (int n = 1; file.exists(); n++) {
                int dot = base.lastIndexOf('.');
                file = new File(dir, dot < 0 ? base + " (" + n + ")" : base.substring(0, dot) + " (" + n + ")" + base.substring(dot));
            }
            dir.mkdirs();
            data = file.getAbsolutePath();
            row.put(MediaStore.MediaColumns.DATA, data);
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        }
        if (type > 0) {
            row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
        }
        if (!row.containsKey(MediaStore.MediaColumns.DATE_ADDED)) {
            row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        long id = db.insert("files", null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        if (mediaType(uri) < 0) {
            return db.delete("thumbnails", selection, selectionArgs);
        }
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        try (Cursor files = db.query("files", new String[]{MediaStore.MediaColumns.DATA}, where, whereArgs, null, null, null)) {
            while (files.moveToNext()) {
                if (files.getString(0) != null) {
                    new File(files.getString(0)).delete();
                }
            }
        }
        return db.delete("files", where, whereArgs);
    }

    /**
     * Changing RELATIVE_PATH or DISPLAY_NAME only rewrites the row here; Android's provider also
     * moves or renames the file on disk.
     */
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (mediaType(uri) < 0) {
            return db.update("thumbnails", values, selection, selectionArgs);
        }
        List<String> args = new ArrayList<>();
        return db.update("files", values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            // A collection URI with no row id gives null here, whereas Android answers a directory
            // MIME type such as vnd.android.cursor.dir/image.
            return rowId(uri) >= 0 && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = null;
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (rowId(uri) >= 0 && c.moveToFirst()) {
                data = c.getString(0);
            }
        }
        if (data == null) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = new File(data);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The media scanner: a picture, video or sound file saved by path gets its row (once). */
    synchronized void scanFile(File file) {
        String name = file.getName().toLowerCase();
        String mime;
        int type;
        // Only these eight extensions are indexed, and no metadata such as duration or dimensions
        // is read from the file, unlike Android's scanner, which knows many more formats and reads
        // their metadata.
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            mime = "image/jpeg";
            type = TYPE_IMAGE;
        } else if (name.endsWith(".png")) {
            mime = "image/png";
            type = TYPE_IMAGE;
        } else if (name.endsWith(".mp4") || name.endsWith(".3gp")) {
            mime = name.endsWith(".mp4") ? "video/mp4" : "video/3gpp";
            type = TYPE_VIDEO;
        } else if (name.endsWith(".mp3") || name.endsWith(".wav") || name.endsWith(".aac")) {
            mime = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".wav") ? "audio/x-wav" : "audio/aac";
            type = TYPE_AUDIO;
        } else {
            return;
        }
        String path = file.getAbsolutePath();
        db.delete("files", "_data=?", new String[]{path});
        if (!file.isFile()) {
            return;
        }
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        db.insert("files", null, row);
    }
}
