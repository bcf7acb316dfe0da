package com.dorvania.util;

import android.content.Context;

import java.io.File;

import com.dorvania.camera.sdk.AntsVideoPlayer;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.camera.sdk.YUVData;

/**
 * The older player's files: a new clip's path and a snapshot saved to the album, through the
 * app's FileUtils2.
 */
public class FileUtils {

    public interface SaveComplete {
        void onSaveCompleted(String strSavedPath);
    }

    /** A new file of the camera uid, named by the time, in the app's media folder. */
    public static String createFilePath(String uid, String extension, Context context) {
        return new File(FileUtils2.getMediaDir(context), uid + "_" + System.currentTimeMillis() + extension).getAbsolutePath();
    }

    /** Saves the picture to the album and tells its path (null when there is no picture). */
    public static void saveImage(String uid, YUVData yuvData, Context context, final SaveComplete complete) {
        if (yuvData == null || yuvData.yuvbuf == null) {
            complete.onSaveCompleted(null);
            return;
        }
        FileUtils2.saveBitmapAsync(AntsVideoPlayer.toBitmap(yuvData), true, context, new FileUtils2.OnSaveCompleteListener() {
            @Override
            public void onSaveCompleted(String path) {
                complete.onSaveCompleted(path);
            }
        });
    }
}
