package com.dorvania.yicamera.util;

import java.io.File;

/**
 * Copies files into the album and whole folders from old storage places; the bytes are written by
 * FileUtils2.copyFile.
 */
public class FileCopier {

    /**
     * Copies the file into the folder under its own name and returns the new path, or null when
     * the copy fails.
     */
    public static String copyToDir(String srcPath, String dirPath) {
        File target = new File(dirPath, new File(srcPath).getName());
        return FileUtils2.copyFile(srcPath, target.getPath()) ? target.getPath() : null;
    }

    /** Copies everything the source folder holds into the target folder, sub-folders too. */
    public static void copyDirectory(String srcDir, String destDir) {
        File[] children = new File(srcDir).listFiles();
        if (children == null) {
            return;
        }
        FileUtils2.ensureDirectory(new File(destDir));
        for (File child : children) {
            String dest = new File(destDir, child.getName()).getPath();
            if (child.isDirectory()) {
                copyDirectory(child.getPath(), dest);
            } else {
                FileUtils2.copyFile(child.getPath(), dest);
            }
        }
    }
}
