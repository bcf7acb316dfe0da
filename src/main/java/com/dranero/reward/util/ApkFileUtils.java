/*
 * Deletes a downloaded apk or hands it to the system installer, given its file path. Neither
 * throws for a null or missing path: delete does nothing and install returns false.
 */
package com.dranero.reward.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkFileUtils {
    public static void deleteApkFile(String path) {
        if (path != null) {
            File file = new File(path);
            // A file that exists but can't be removed is only logged; the caller isn't told.
            if (file.exists() && !file.delete()) {
                EmarLogger.e("delete apk failed:" + path);
            }
        }
    }

    /** Opens the installer for a downloaded apk; false when the file is missing or nothing opens it. */
    public static boolean installApk(Context context, String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.exists()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer; the read grant lets it open
        // the file.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            EmarLogger.e("install apk failed:" + e.getMessage());
            return false;
        }
    }
}
