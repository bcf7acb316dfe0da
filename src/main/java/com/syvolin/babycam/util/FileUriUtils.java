package com.syvolin.babycam.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.syvolin.log.AntsLog;

import java.io.File;

public class FileUriUtils {
    public static final String TAG = "FileProvider7";

    //将将文件转成content://Uri
    public static Uri getShareUri(Context context, File file) {
        Uri fileUri;
        // Before API 24 the raw file Uri is used directly, and no provider or MediaStore is
        // involved.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            fileUri = Uri.fromFile(file);
        } else {
            Uri providerUri = getFileProviderUri(context, file);
            ContentResolver contentResolver = context.getContentResolver();
            // With no usable provider Uri, there is no MIME type to query, so that value is passed
            // straight through.
            if (providerUri == null || TextUtils.isEmpty(providerUri.toString())) {
                fileUri = providerUri;
            } else {
                // The type is resolved through the app's own provider. FileProvider derives it
                // from the file extension, so a file without a known extension skips the media
                // branch.
                String uriType = contentResolver.getType(providerUri);
                fileUri = null;
                if (!TextUtils.isEmpty(uriType)) {
                    //如果是图片、视频、音频类型，需要在对应内容提供者中获取uri
                    if (uriType.contains("video/")) {
                        fileUri = queryMediaUri(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    } else if (uriType.contains("image/")) {
                        fileUri = queryMediaUri(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    } else if (uriType.contains("audio/")) {
                        fileUri = queryMediaUri(context, file, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    }
                }
                // Non-media types, and media files that could be neither found nor inserted, fall
                // back to the FileProvider Uri.
                if (fileUri == null) {
                    fileUri = providerUri;
                }
            }
            AntsLog.d(TAG, "Uri from ContentProvider: " + fileUri);
        }
        return fileUri;
    }

    /**
     * 多媒体类型需要重新拿uri
     */
    private static Uri queryMediaUri(Context context, File file, Uri mediaUri) {
        // Matches the DATA column exactly against the absolute path and uses the _ID of the first
        // matching row. A new row holding only that path is inserted when no row matches and the
        // file exists on disk. The insert may itself return null.
        Uri uri = null;
        String path = file.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                mediaUri,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=? ",
                new String[]{path},
                null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                int id = cursor.getInt(index);
                uri = ContentUris.withAppendedId(mediaUri, id);
            }
            cursor.close();
        }
        if (uri == null) {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                uri = context.getContentResolver().insert(mediaUri, values);
            }
        }
        return uri;
    }

    /**
     * Builds a content:// Uri for the file through the app's FileProvider.
     */
    private static Uri getFileProviderUri(Context context, File file) {
        AntsLog.d(TAG, "file path: " + file.getAbsolutePath());
        // The authority is the package name plus this suffix. FileProvider.getUriForFile throws
        // IllegalArgumentException when no provider with that authority is declared, or when the
        // file lies outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".android7.fileprovider", file);
        AntsLog.d(TAG, "Uri from FileProvider7: " + uri);
        return uri;
    }
}
