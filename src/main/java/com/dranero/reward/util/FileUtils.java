/*
 * Closes streams quietly and picks the base folder the SDK writes its files under.
 */
package com.dranero.reward.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Close errors are logged, not thrown, so it can sit in a finally block.
                EmarLogger.e("close error:" + e.getMessage());
            }
        }
    }

    /** The SDK's own folder in the app's files (external when there is one). */
    public static String getBaseDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            // The internal files dir stands in when external storage isn't available.
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
