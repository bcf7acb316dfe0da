/*
 * Describes a picture cached locally from a remote URL, with status constants tracking its load
 * state. Pictures sort newest first through compareTo. The cache file sits in a per-date subfolder
 * of the ivCache directory, derived from the timestamp.
 */
package com.dorvania.yicamera.bean;

import android.content.Context;
import android.util.Pair;

import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.FileUtils2;

import java.io.File;

/**
 * 缓存图片数据类
 */
public class CachedPicture implements Comparable {
    public static final String CACHE_DIR = "ivCache";
    public static final int TYPE_PHOTO = 1;

    public static final int STATUS_NORMAL = 100;
    public static final int STATUS_LOADING = 101;
    public static final int STATUS_FAILED = 102;
    public static final int STATUS_DONE = 103;

    public String url;
    public String fileId;

    // 远程地址过期时间，单位秒，如果没有则为0
    public long expireTime;
    public long timestamp;

    public long size;
    public int type;

    public int status;
    public String cacheKey;
    public String cachePath;

    /**
     * Reverses numeric order so larger timestamps come first. A null argument yields 1, which
     * places this picture after it.
     */
    public int compareByTime(CachedPicture f) {
        if (f == null) {
            return 1;
        }
        if (timestamp < f.timestamp) {
            return 1;
        } else if (timestamp > f.timestamp) {
            return -1;
        } else {
            return 0;
        }
    }

    public Pair<String, String> toPair() {
        return new Pair<>(cacheKey, cachePath);
    }

    /**
     * The file name joins fileId and timestamp: fileId "p7" at 1600 gives "p7_1600.jpg". The
     * subfolder is the date that AppDateUtil.formatToEventDateStyle produces for the same
     * timestamp.
     */
    public String getCacheFile(Context context) {
        return FileUtils2.buildCacheFilePath(context, CACHE_DIR + File.separator
                + AppDateUtil.formatToEventDateStyle(timestamp), fileId + "_" + timestamp + ".jpg");
    }

    /**
     * expireTime is in seconds, so the millisecond clock is divided by 1000 before comparing. An
     * expireTime of zero or below never counts as expired.
     */
    public boolean isExpired() {
        return expireTime > 0 && expireTime < (System.currentTimeMillis() / 1000L);
    }

    @Override
    public int compareTo(Object o) {
        // The cast is unchecked, so comparing with an object that is not a CachedPicture throws
        // ClassCastException.
        return compareByTime((CachedPicture) o);
    }

}
