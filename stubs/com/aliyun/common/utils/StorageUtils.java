/*
 * Stand-in for the Aliyun SDK's common utils (not served): the SDK's cache folder.
 */
package com.aliyun.common.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /** The external cache folder where there is one, else the app's own. */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
