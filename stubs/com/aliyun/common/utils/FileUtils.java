/*
 * Stand-in for the Aliyun SDK's common utils (not served): deleting a file or a folder with all it
 * holds.
 */
package com.aliyun.common.utils;

import java.io.File;

public class FileUtils {
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
