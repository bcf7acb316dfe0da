/*
 * Returns the external cache directory path, or the internal cache path when external storage is
 * unmounted and removable or getExternalCacheDir returns null.
 */
package com.syvolin.yiplayer.ad;

import android.content.Context;
import android.os.Environment;

public class DiskCacheUtil {
    public static String getDiskCacheDir(Context context) {
        return !"mounted".equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()
                || context.getExternalCacheDir() == null ? context.getCacheDir().getAbsolutePath()
                : context.getExternalCacheDir().getAbsolutePath();
    }
}
