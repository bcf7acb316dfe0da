package com.dorvania.yicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;

import java.io.File;

/** Where the app keeps cached alert media and where it saves pictures for the phone's album. */
public class ImageSaver {

    /** The app's cache folder, with a trailing separator. */
    public static String getRootDir(Context context) {
        return FileUtils2.getRootPath(context) + File.separator;
    }

    /** The path of fileName in the cache folder dir, which is made when missing. */
    public static String getFilePath(Context context, String dir, String fileName) {
        return FileUtils2.buildFilePath(context, dir, fileName);
    }

    /** The album folder on external storage. */
    public static String getSaveDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
    }

    public static boolean copyFile(String sourcePath, String targetPath) {
        return FileUtils2.copyFile(sourcePath, targetPath);
    }

    /** A picture sent as Base64 text (a data URL's payload); null when it is no picture. */
    public static Bitmap decode(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Saves the picture in the album folder, away from the UI thread; the callback gets its path. */
    public static void save(Bitmap bitmap, boolean addToAlbum, Context context, final SaveCallback callback) {
        FileUtils2.saveBitmapAsync(bitmap, addToAlbum, context, new FileUtils2.OnSaveCompleteListener() {
            @Override
            public void onSaveCompleted(String path) {
                callback.onSaved(path);
            }
        });
    }

    public interface SaveCallback {
        void onSaved(String path);
    }
}
