/*
 * Builds URIs for app files that other apps can open. Below Android N it uses a plain file URI;
 * from N it uses a FileProvider content URI under the authority package name +
 * ".android7.fileprovider". For sharing on Android 10 and below, it switches to a MediaStore URI
 * chosen by the MIME type the provider reports. The MediaStore lookup queries by the file's DATA
 * path and inserts a row when none matches and the file exists. scanFile separately asks the media
 * scanner to index a path, using a MIME type guessed from its extension.
 */
package com.dorvania.yicamera.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.syvolin.log.AntsLog;

import java.io.File;

/**
 * FileProvider的Uri的工具类
 */
public class FileUriUtils {
    public static final String TAG = "FileProvider7";

    /**
     * 获取文件的Uri
     * 安卓7.0以上使用FileProvider的Uri，以下直接使用文件Uri
     *
     * @param context 上下文
     * @param file    文件
     * @return 文件的Uri
     */

    public static Uri getUri(Context context, File file) {
        Uri mediaStoreUri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mediaStoreUri =  Uri.fromFile(file);
        } else {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority.
            mediaStoreUri = getFileProviderUri(context, file);
        }
        return mediaStoreUri;
    }

    /**
     * 尝试获取文件的媒体库MediaStoreUri，查询不到时写入媒体库
     *
     * @param context 上下文
     * @param file    文件
     * @param uri     MediaStoreUri
     * @return 媒体库MediaStoreUri
     */
    private static Uri getMediaStoreUri(Context context, File file, Uri uri) {
        String filePath = file.getAbsolutePath();
        // The path is bound as a selection argument; when a row matches, the first row's _ID is
        // appended to the collection URI, so id 42 in the images collection gives
        // ".../images/media/42".
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                        MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ",
                new String[]{filePath}, null);
        Uri mediaStoreUri = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                int id = cursor.getInt(index);
                mediaStoreUri = ContentUris.withAppendedId(uri, id);
            }
            cursor.close();
        }

        // A row is inserted only when the query found none and the file is on disk; otherwise the
        // result may stay null.
        if (mediaStoreUri == null && file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);
            mediaStoreUri = context.getContentResolver().insert(uri, values);
        }
        return mediaStoreUri;
    }

    /**
     * 扫描文件
     *
     * @param context  context
     * @param filePath 要扫描的文件
     */
    public static void scanFile(Context context, String filePath, MediaScannerConnection.OnScanCompletedListener onScanCompletedListener) {
        String[] path = {filePath};
        // For "/dcim/a.mp4" the extension is "mp4" and the type "video/mp4"; an unknown extension
        // leaves a null entry in mimeTypes.
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        String[] mimeTypes = {mimeType};
        MediaScannerConnection.scanFile(context, path, mimeTypes, onScanCompletedListener);
    }

    /**
     * 获取分享的Uri
     * 先获取FileProvider的Uri，Android 10及以下再按mimeType改为获取媒体库Uri
     *
     * @param context 上下文
     * @param file    文件
     * @return 分享的Uri
     */
    public static Uri getShareUri(Context context, File file) {
        Uri mediaUri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        } else {
                mediaUri = getFileProviderUri(context, file);
                // VERSION_CODES.Q is Android 10, so the MediaStore replacement applies on N
                // through 10.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    ContentResolver resolver = context.getContentResolver();
                    //Uri不为空时
                    if (mediaUri != null && !TextUtils.isEmpty(mediaUri.toString())) {
                        // FileProvider reports a type based on the file extension, and that type
                        // picks the MediaStore collection.
                        String mimeType = resolver.getType(mediaUri);
                        if (!TextUtils.isEmpty(mimeType)) {
                            //根据mimeType获取对应的媒体库Uri
                            if (mimeType.contains("video/")) { //视频
                                mediaUri = getMediaStoreUri(context, file, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                            } else if (mimeType.contains("image/")) { //图片
                                mediaUri = getMediaStoreUri(context, file, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            } else if (mimeType.contains("audio/")) { //音频
                                mediaUri = getMediaStoreUri(context, file, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                            }
                        }
                    }
                }
                AntsLog.d(TAG, "Uri from ContentProvider: " + mediaUri);
        }
        // The result can be null when the MediaStore query finds nothing and the insert does not
        // happen or fails.
        return mediaUri;
    }

    /**
     * 获取FileProvider的Uri
     *
     * @param context 上下文
     * @param file    文件
     * @return FileProvider的Uri
     */
    private static Uri getFileProviderUri(final Context context, final File file) {
        AntsLog.d(TAG, "file path: " + file.getAbsolutePath());
        final String authority;
        authority = context.getPackageName() + ".android7.fileprovider";
        final Uri uri = androidx.core.content.FileProvider.getUriForFile(context, authority, file);
        AntsLog.d(TAG, "Uri from FileProvider7: " + uri);
        return uri;
    }
}
