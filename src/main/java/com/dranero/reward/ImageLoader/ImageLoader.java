/*
 * Loads images by URL through three tiers: an in-memory LRU keyed by the raw URL, a disk LRU keyed
 * by the URL's MD5, and an HTTP download. `loadImage` checks memory on the main thread. On a miss
 * it starts an `ImageAsyncTask`, which reads the disk entry, or else downloads into a new entry
 * and reads it back, then caches the result in memory. Back on the main thread the task sets the
 * image on the view, but only if the view's tag still holds that URL, and then calls the callback.
 * GIFs come back as Movie objects and other formats as Bitmaps. Both caches are static and are set
 * up by the constructor, normally reached through `instance()`.
 */
package com.dranero.reward.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.dranero.reward.R;
import com.dranero.reward.manager.ADManager;
import com.dranero.reward.util.EmarLogger;
import com.dranero.reward.util.FileUtils;
import com.dranero.reward.util.StringUtils;
import com.dranero.reward.view.GifView;
import com.dranero.reward.view.ImageGifView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
    /**
     * Static, and reopened by every constructor call. Each disk method catches Throwable, so if
     * opening failed, their reads and writes end up returning null or false.
     */
    private static DiskLruCache diskLruCache;
    public static ImageLoader instance;
    /**
     * Maps a URL to a decoded Bitmap or Movie. It is created once per process, whatever the number
     * of constructions.
     */
    private static LruCache<String, Object> memoryCache;

    /**
     * 10485760 is 10 × 1024 × 1024 bytes, the total size cap handed to `DiskLruCache.open`.
     */
    private final int DISK_CACHE_MAX_NUM = 10485760;  // 10M

    public static interface ImageLoadCallBack {
        void onImageReceived(Object image);
    }

    /**
     * An IOException from opening the disk cache is only printed. The memory cache is built first,
     * so it exists even when the disk cache does not.
     */
    public ImageLoader(Context context) {
        try {
            initMemeryCache();
            initDiskCache(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The file the disk cache keeps an entry's first value in ("<key>.0" in its folder). */
    private String getCachePath(String key) {
        return new File(diskLruCache.getDirectory(), key + ".0").getPath();
    }

    private Bitmap decodeDrawable(DiskLruCache.Snapshot snapshot, String key, Pair<Integer, Integer> pair) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // The first pass reads only the header into `outWidth`, `outHeight` and the MIME type,
            // without allocating pixels.
            options.inJustDecodeBounds = true;
            String path = getCachePath(key);
            BitmapFactory.decodeFile(path, options);
            // Compares the compressed file length of value 0 with the heap headroom from
            // `getAvailableMemory`. If the file is larger, it returns null before the full decode
            // is attempted.
            if (snapshot.getLength(0) > getAvailableMemory()) {
                EmarLogger.w("decodeDrawable", "Do not have enough memory for the image");
                return null;
            }

            // Example: an 800×600 image with a requested 200×300 gives `max(800/200, 600/300) =
            // max(4, 2) = 4`, so it decodes at 200×150. With a null pair, as both callers here
            // pass, the value stays 1 and the image decodes at full size.
            int scaleValue = 1;
            if(pair != null && pair.first > 0 && pair.second > 0){
                int reqWidth = pair.first;
                int reqHeight = pair.second;
                scaleValue = Math.max(options.outWidth / reqWidth, options.outHeight / reqHeight);
            }

            options.inSampleSize = scaleValue;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError error) {
            EmarLogger.w("decodeDrawable", "Do not have enough memory for the image");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return bitmap;
    }

    private boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;


        // The loop runs at most twice, with attempts equal to 1 and then 0. It retries only when
        // an exception is thrown before copying starts or the final response is not 200.
        for (int attempts = 1; attempts >= 0; attempts--) {
            try {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                int responseCode = urlConnection.getResponseCode();
                // Follows up to two HTTP 302 hops by hand. Each new request is built by
                // `getLenConnection`, which is already connected and has its own timeouts and
                // headers.
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String location = urlConnection.getHeaderField("Location");
                   if (!StringUtils.isEmpty(location)){
                       urlConnection.disconnect();
                       urlConnection = getLenConnection(location);
                       //竟然还要继续访问二次
                       if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                           location = urlConnection.getHeaderField("Location");
                           if (!StringUtils.isEmpty(location)) {
                               urlConnection.disconnect();
                               urlConnection = getLenConnection(location);
                           }
                       }
                   }else {
                    EmarLogger.e("ImageLoader","第二次重定向地址未找到");
                   }
            }

            // Reads the code again from whichever connection is now current, since after a
            // redirect it may be a different one.
            responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedInputStream(urlConnection.getInputStream(), 1024);
                    out = new BufferedOutputStream(outputStream, 1024);
                    int b;
                    // Copies byte by byte through 1 KB buffers into the caller's stream. The
                    // finally block then closes `out`, which flushes the buffer, before the caller
                    // decides to commit.
                    while ((b = in.read()) != -1) {
                        out.write(b);
                    }
                    return true;
                }
            } catch (Throwable e) {
                EmarLogger.e(e);
                // Once `out` exists, copying has started and part of the data may already be
                // written, so it returns false instead of trying again.
                if (out != null) {
                    return false;
                }
            } finally {
                try {
                    FileUtils.close(in);
                    FileUtils.close(out);
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns how many more bytes the heap can grow by: max minus used, where used is total minus
     * free. For example, with a max of 256 MB, total 100 MB and free 20 MB, it returns 176 MB.
     */
    private float getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        float usedMemInBytes =  (runtime.totalMemory() - runtime.freeMemory());
        return (runtime.maxMemory() - usedMemInBytes);
    }

    private Bitmap getBitmapFromDisk(String key) {
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                return decodeDrawable(snapshot, key, null);
            }
        } catch (Throwable e) {
            EmarLogger.e("getBitmapFromDisk", e);
        }
        return null;
    }
    /**
     * Reads the type from the header of the cached file. "image/gif" is decoded as a Movie, and
     * any other non-empty type as a Bitmap. An empty type, meaning the header could not be read,
     * gives null.
     */
    private Object getImageFromDisk(String key) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inJustDecodeBounds=true;
                BitmapFactory.decodeFile(getCachePath(key), options);
                String mimeType = options.outMimeType;
                if(!TextUtils.isEmpty(mimeType)){
                    if ("image/gif".equals(options.outMimeType)) {
                        BufferedInputStream in = new BufferedInputStream(snapshot.getInputStream(0));
                        // The mark lets `Movie.decodeStream` reset and reread up to the first 1 MB
                        // of the stream.
                        in.mark(1024 * 1024);
                        return Movie.decodeStream(in);
                    }else{
                        return decodeDrawable(snapshot, key, null);
                    }
                }
            }
        } catch (Throwable e) {
            EmarLogger.e("getBitmapFromDisk", e);
        } finally {
            // The return expression is evaluated before the finally block runs, so the snapshot is
            // closed only after the decode has finished reading from it.
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }
    private Object getImageFromDisk(String key, boolean isGif) {
        return isGif ? getMovieFromDisk(key) : getBitmapFromDisk(key);
    }
    /**
     * A successful download is committed, so the entry becomes readable under the key; a failed
     * one is aborted and leaves no entry. If `edit` returns null, the next call on it throws, and
     * the catch returns false.
     */
    private boolean getImageFromNet(String url, String key) {
        try {
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            boolean result = downloadUrlToStream(url, editor.newOutputStream(0));
            if (result) {
                editor.commit();
            } else {
                editor.abort();
            }
            diskLruCache.flush();
            if (result) {
                EmarLogger.d("Load image from net success!");
            } else {
                EmarLogger.d("Load image from net failed!");
            }
            return result;
        } catch (Throwable e) {
            EmarLogger.e(e);
        }
        return false;
    }

    /**
     * Builds a GET with browser-style headers, using the target URL itself as the Referer.
     * `connect` sends the request, and the logging call's `getResponseCode` waits for the
     * response, so the connection is returned with its status already known.
     */
    private static HttpURLConnection getLenConnection(String urlString) throws IOException {
        HttpURLConnection urlConnection;
        URL url = new URL(urlString);
        urlConnection = (HttpURLConnection) url.openConnection();

        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(10000);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty(
                "Accept",
                "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
        urlConnection.setRequestProperty("Accept-Language", "zh-CN");
        urlConnection.setRequestProperty("Referer", urlString);
        urlConnection.setRequestProperty("Charset", "UTF-8");
        urlConnection
                .setRequestProperty(
                        "User-Agent",
                        ADManager.getInstance().getAppParamManager().getUserAgent());
        urlConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
        urlConnection.connect();

        EmarLogger.d("imageLoader","链接的状态吗为："+urlConnection.getResponseCode());

        return urlConnection;
    }

    private Movie getMovieFromDisk(String key) {
        try {
            DiskLruCache.Snapshot snapshot = diskLruCache.get(key);
            if (snapshot != null) {
                try {
                    BufferedInputStream in = new BufferedInputStream(snapshot.getInputStream(0));
                    in.mark(1024 * 1024);
                    return Movie.decodeStream(in);
                } catch (Exception e) {
                    EmarLogger.e(e);
                }
            }
        } catch (Throwable e) {
            EmarLogger.e(e);
        }
        return null;
    }

    private void initDiskCache(Context context) throws IOException {
        String baseDir = FileUtils.getBaseDir(context);
        String diskCacheDirPath = baseDir + "/emar/cache";
        diskLruCache = DiskLruCache.open(new File(diskCacheDirPath), 1, 1, DISK_CACHE_MAX_NUM);
    }

    /**
     * Double-checked locking on the class so that the cache is created only once. The cap is a
     * tenth of the max heap in bytes; for example, a 256 MB heap gives about 25.6 MB.
     */
    private void initMemeryCache() {
        if (memoryCache == null) {
            synchronized (ImageLoader.class) {
                if (memoryCache == null) {
                    int maxMemory = (int) Runtime.getRuntime().maxMemory();
                    int cacheSize = maxMemory / 10;
                    memoryCache = new LruCache<String, Object>(cacheSize) {
                        @Override
                        protected int sizeOf(String key, Object value) {
                            if (value instanceof Bitmap) {
                                return ((Bitmap) value).getByteCount();
                            }
                            // Movies count as size 0, so only Bitmaps use up the cap and force
                            // evictions.
                            return 0;
                        }
                    };
                }
            }
        }
    }

    /**
     * Runs the disk-then-network load off the main thread and delivers the result on it. Each task
     * carries one Display and its callback.
     */
    public class ImageAsyncTask extends AsyncTask<Object, Void, Object> {

        private Display display;
        private ImageLoadCallBack callBack;

        ImageAsyncTask(Display display, ImageLoadCallBack callBack) {
            this.display = display;
            this.callBack = callBack;
        }

        /**
         * `cancel(true)` stops `onPostExecute` from running. Clearing the callback also keeps it
         * from being called through this task afterwards.
         */
        public void cancel() {
            super.cancel(true);
            callBack = null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                String key = display.getDiskKey();
                String url = display.getImageUrl();
                Object image = getImageFromDisk(key);
                if (image != null) {
                    EmarLogger.d("Load image from disk cache success!");
                    saveBitmap2Memory(image, url);
                } else {
                    boolean result = getImageFromNet(url, key);
                    if (result) {
                        image = getImageFromDisk(key);
                        saveBitmap2Memory(image, url);
                    }
                }
                return image;
            } catch (Throwable e) {
                EmarLogger.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object image) {
            // The callback runs even when the image is null, so callers learn about failures too.
            // The view is set only if it has not been collected.
            if(image != null){
                try {
                    View view = display.getView();
                    if (view != null) {
                        setImage(view, image, display.getImageUrl());
                    }
                } catch (Throwable e) {
                    EmarLogger.e(e);
                }
            }
            onImageReceived(image, callBack);
        }
    }

    /**
     * The context is used only on the first call, when the shared instance is created. Later calls
     * return that instance and ignore their argument.
     */
    public static ImageLoader instance(Context context) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(context);
                }
            }
        }
        return instance;
    }

    private void onImageReceived(Object image, ImageLoadCallBack callBack) {
        if (callBack != null) {
            callBack.onImageReceived(image);
        }
    }


    private void saveBitmap2Memory(Object image, String url) {
        if (image != null) {
            memoryCache.put(url, image);
        }
    }


    /**
     * The tag check drops results whose view has since been asked to load a different URL. Passing
     * a null URL, as the memory-hit path does, skips the check.
     */
    private void setImage(View view, Object image, String url) {
        if(view == null){
            return ;
        }

        if(url != null && !url.equals(view.getTag(R.id.emar_image))){
            return ;
        }

        // Only the first matching view type handles the image. An image type that branch does not
        // handle is ignored and not passed on to the later branches.
        if (view instanceof ImageGifView) {
            if(image instanceof Bitmap){
                ImageGifView gifView = (ImageGifView) view;
                gifView.clear();
                gifView.setImageBitmap((Bitmap)image);
            }else if(image instanceof Movie){
                ImageGifView gifView = (ImageGifView) view;
                gifView.setGifMovie((Movie) image);
            }
        } else if (view instanceof ImageView) {
            if(image instanceof Bitmap){
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap((Bitmap) image);
            }
        } else if (view instanceof GifView) {
            if(image instanceof Movie){
                GifView gifView = (GifView) view;
                gifView.setGifMovie((Movie)image);
            }
        }
    }

    /**
     * Must be called on the main thread whenever a view is given. On a memory hit it sets the
     * image and calls the callback at once, then returns null. Otherwise it returns the started
     * task, which the caller can cancel.
     */
    public ImageAsyncTask loadImage(View view, String url, ImageLoadCallBack callBack) {
        if(view != null && Looper.myLooper() != Looper.getMainLooper()){
            throw new IllegalArgumentException("You must call this method on the main thread");
        }

        Object image = memoryCache.get(url);
        if (image != null) {
            EmarLogger.d("Load image from memory cache success!");
            if (view != null) {
                view.setTag(R.id.emar_image, url);
            }
            setImage(view, image, null);
            onImageReceived(image, callBack);
            return null;
        }

        // The tag is set before the task starts. A later call for the same view with another URL
        // overwrites it, so `setImage` for the earlier task then returns without setting anything.
        if(view != null){
            view.setTag(R.id.emar_image, url);
        }
        ImageAsyncTask task = new ImageAsyncTask(new Display(view, url), callBack);
        task.execute();
        return task;
    }

    /**
     * The same flow with no view, so only the callback receives the image. The main-thread check
     * applies to every call.
     */
    public ImageAsyncTask loadImage(String url, ImageLoadCallBack callBack) {
        if(Looper.myLooper() != Looper.getMainLooper()){
            throw new IllegalArgumentException("You must call this method on the main thread");
        }

        Object image = memoryCache.get(url);
        if (image != null) {
            EmarLogger.d("Load image from memory cache success!");
            onImageReceived(image, callBack);
            return null;
        }

        ImageAsyncTask task = new ImageAsyncTask(new Display(url), callBack);
        task.execute();
        return task;
    }
}
