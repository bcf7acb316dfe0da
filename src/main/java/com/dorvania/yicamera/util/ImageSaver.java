package com.dorvania.yicamera.util;

import android.content.Context;
import android.os.Environment;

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
}
