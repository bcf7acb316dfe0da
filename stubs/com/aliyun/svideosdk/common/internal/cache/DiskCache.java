/*
 * Stand-in for the Aliyun short-video SDK's disk cache (not served): bitmaps kept as files in a
 * folder, found by key.
 */
package com.aliyun.svideosdk.common.internal.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DiskCache<K> {
    private final String folder;
    private final Map<K, String> paths = new HashMap<>();

    public DiskCache(String folder) {
        this.folder = folder;
    }

    public synchronized void put(K key, String path) {
        paths.put(key, path);
    }

    public synchronized boolean contains(K key) {
        return paths.containsKey(key);
    }

    public synchronized Bitmap get(K key) {
        String path = paths.get(key);
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap as a PNG file of that name in the folder; its path, or null. */
    public String save(String name, Bitmap bitmap) {
        File dir = new File(folder);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void clear() {
        paths.clear();
    }
}
