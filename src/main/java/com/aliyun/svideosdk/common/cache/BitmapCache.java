/*
 * Keeps bitmaps as files in one directory and hands writing and the final wipe to a Handler on the
 * given looper. The constructor indexes files already in the directory. put posts a save message
 * unless the key is already present, and the handler writes the bitmap, records its path and
 * recycles it. release posts a clear message. The volatile released flag stops later saves from
 * being written.
 */
package com.aliyun.svideosdk.common.cache;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.aliyun.common.utils.FileUtils;
import com.aliyun.svideosdk.common.internal.cache.DiskCache;

import java.io.File;

/**
 * 磁盘图片缓存工具类。
 *
 */
public class BitmapCache {
    private static final String TAG = BitmapCache.class.getName();

    /**
     * 文件夹。
     */
    private String cacheDir = null;

    /**
     * Set by release on the caller's thread and read on the looper thread, hence volatile; once
     * true, put skips the contains check and the handler skips writing.
     */
    private volatile boolean released = false;

    /**
     * 消息ID。
     */
    private static int saveCounter = 17;
    private static int clearCounter = -17;

    /**
     * Static counters give each instance its own message codes, so instances sharing a looper
     * never handle each other's messages: the first gets save 17 and clear -17, the second 18 and
     * -18.
     */
    private final int saveWhat = saveCounter++;
    private final int clearWhat = clearCounter--;

    private DiskCache<String> diskCache = null;

    private CacheHandler handler;

    public BitmapCache(final String resourcePath, Looper looper) {
        this.cacheDir = resourcePath;
        diskCache = new DiskCache<String>(resourcePath);
        loadExistingFiles();
        handler = new CacheHandler(looper);
    }

    /**
     * 加载本地已有资源
     */
    private void loadExistingFiles() {
        File cache = new File(cacheDir);
        Long maxCount = 0l;
        if (cache.isDirectory()) {
            File[] cache_list = cache.listFiles();
            if (cache_list != null) {
                for (File file : cache_list) {
                    try {
                        // The key is the bare file name; an entry that fails is skipped so the
                        // rest still load.
                        diskCache.put(file.getName(), file.getAbsolutePath());
                    } catch (Exception e) {
                    }

                }
            }
        }
    }

    public Bitmap get(String key) {
        if (diskCache != null) {
            return diskCache.get(key);
        }
        return null;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (handler != null) {
            // Posted rather than done here so the delete runs on the looper after saves already
            // queued.
            handler.sendEmptyMessage(clearWhat);
        }
        released = true;
    }

    /**
     * 将位图异步保存到缓存。
     *
     * @param output 要保存的位图
     * @param time   缓存键
     */
    public void put(Bitmap output, String time) {
        if (output == null)
            return;
        // When the key exists the bitmap is not needed and is recycled at once; callers should not
        // use the bitmap after put.
        if (!released && diskCache.contains(time)) {
            //cache exists
            output.recycle();
        } else {
            // Copied to a local because the clear message sets handler to null on the looper
            // thread.
            final CacheHandler h = handler;
            if (h != null) {
                Bundle bundle = new Bundle();
                bundle.putString("time_key", time);
                Message msg = h.obtainMessage(saveWhat);
                msg.obj = output;
                msg.setData(bundle);
                h.sendMessage(msg);
            }
        }
    }


    /**
     * BitmapCache handler,用于异步保存位图到文件
     */
    class CacheHandler extends Handler {
        public CacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == saveWhat) {
                final Bitmap value = (Bitmap) msg.obj;
                if (!value.isRecycled()) {
                    String timestr = msg.getData().getString("time_key");
                    if (!released && !TextUtils.isEmpty(timestr)) {
                        String imagePath = diskCache.save(String.valueOf(timestr), value);
                        if (imagePath != null && timestr != null) {
                            diskCache.put(timestr, imagePath);
                        }
                    }
                    // Recycled whether or not it was written, since put handed it over.
                    value.recycle();
                }
            } else if (msg.what == clearWhat) {
                //clear cache
                diskCache.clear();
                FileUtils.deleteFile(new File(cacheDir));
                // With the handler gone, later puts post nothing.
                handler = null;
            }
        }
    }

}
