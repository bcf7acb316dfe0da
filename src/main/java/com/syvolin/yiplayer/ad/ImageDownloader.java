package com.syvolin.yiplayer.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvolin.camera.util.Base64;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerStatus;
import com.syvolin.yiplayer.R;

import java.io.File;
import java.io.FileOutputStream;

public class ImageDownloader {
    private final String tag = "ImageDownTask";

    /**
     * When false, the first loadImage overload ignores an existing local file and goes to the
     * network, while the overload taking PlayerStatus does not read this flag.
     */
    private boolean cacheEnabled = true;
    private String baseUrl = "";

    public ImageDownloader() {

    }

    public ImageDownloader(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ImageDownloader(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        baseUrl = "";
    }

    /**
     * Reverses buildShttpUrl: getQueryParameter undoes the percent-encoding, then the origin value
     * is Base64-decoded and turned into a String with the platform default charset, giving the
     * pair (origin URL, secret).
     */
    public static Pair<String, String> parseShttpUrl(String shttpUrl) {
        // shttp://local?secret=2345&origin=dfdfsy
        Uri uri = Uri.parse(shttpUrl);
        String originUrl = new String(Base64.decode(uri.getQueryParameter("origin")));
        String secret = uri.getQueryParameter("secret");
        return new Pair<>(originUrl, secret);
    }

    public static String buildShttpUrl(String shttpUrl, String secret) {
        // The origin is Base64-encoded and then percent-encoded, so characters such as ':', '/',
        // '?' and '&' in the original URL, or '+', '/' and '=' in the Base64 text, cannot break
        // the outer query string.
        String origin = new String(Base64.encode(shttpUrl.getBytes()));
        StringBuilder builder = new StringBuilder();
        builder.append("shttp://local?secret=").append(Uri.encode(secret)).append("&origin=").append(Uri.encode(origin));
        return builder.toString();
    }

    /**
     * Builds an shttp URL for a sample address and secret, parses it back and prints both forms,
     * so matching output shows the round trip holds.
     */
    public static void testUrlRoundTrip() {
        String shttpUrl = buildShttpUrl("http://www.demo.example", "123456");
        System.out.println(shttpUrl);
        Pair<String, String> pair = parseShttpUrl(shttpUrl);
        System.out.println(pair.first + "," + pair.second);
    }

    /**
     * The order matters: a placeholder for missing input comes first, then an existing file on
     * disk, and only after that a network request whose listener saves the result to imagePath.
     */
    public void loadImage(Context context, String originUrl, String secret, String imagePath, ImageView imageView,
                          LoadCallback callback) {
        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(originUrl)) {
            ImageLoader2.loadImageCenterCropped(context, R.drawable.ic_message_pic, imageView, R.drawable.ic_message_pic);
            return;
        }

        File file = new File(imagePath);
        if (cacheEnabled && file.exists()) {
            ImageLoader2.loadImageCenterCropped(context, imagePath, imageView, R.drawable.ic_message_pic);
            return;
        }

        String url = !TextUtils.isEmpty(secret) ? buildShttpUrl(originUrl, secret) : originUrl;
        // When the origin URL contains ".tar", the image is cached under the image path with .png
        // swapped for .tar, e.g. "/ads/a1.png" becomes "/ads/a1.tar"; otherwise the cache key is
        // null.
        String cacheKey = originUrl.contains(".tar") ? imagePath.replace(".png", ".tar") : null;
        ImageLoader2.loadImageWithCacheKey(context, new com.bumptech.glide.load.model.GlideUrl(url), imageView, R.drawable.ic_message_pic, DecodeFormat.PREFER_ARGB_8888, cacheKey,
                new ImageLoadListener(imagePath, callback));
    }

    /**
     * Follows the same flow as the other overload, except that an existing file is used whatever
     * cacheEnabled says and playerStatus is not read.
     */
    public void loadImage(Context context, String originUrl, String secret, String imagePath, ImageView imageView,
                          PlayerStatus playerStatus, LoadCallback callback) {
        if (TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(originUrl)) {
            ImageLoader2.loadImageCenterCropped(context, R.drawable.ic_message_pic, imageView, R.drawable.ic_message_pic);
            return;
        }

        File file = new File(imagePath);
        if (file.exists()) {
            ImageLoader2.loadImageCenterCropped(context, imagePath, imageView, R.drawable.ic_message_pic);
            return;
        }

        String url = !TextUtils.isEmpty(secret) ? buildShttpUrl(originUrl, secret) : originUrl;
        String cacheKey = originUrl.contains(".tar") ? imagePath.replace(".png", ".tar") : null;
        ImageLoader2.loadImageWithCacheKey(context, new com.bumptech.glide.load.model.GlideUrl(url), imageView, R.drawable.ic_message_pic, DecodeFormat.PREFER_ARGB_8888, cacheKey,
                new ImageLoadListener(imagePath, callback));

    }

    /**
     * Without a secret, asks ImageLoader2 to preload the plain origin URL, with no view and the
     * same .tar cache-key rule as loadImage, so the listener can write the bitmap to imagePath.
     */
    public void preloadImage(Context context, String originUrl, String secret, String imagePath, LoadCallback callback) {
        if (!TextUtils.isEmpty(secret)) {
            buildShttpUrl(originUrl, secret);
        } else {
            String cacheKey = originUrl.contains(".tar") ? imagePath.replace(".png", ".tar") : null;
            ImageLoader2.preloadImage(context, new com.bumptech.glide.load.model.GlideUrl(originUrl), DecodeFormat.PREFER_ARGB_8888, cacheKey, new ImageLoadListener(imagePath, callback));
        }

    }

    public interface LoadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Bridges Glide results to LoadCallback; each request gets its own instance holding the target
     * file path and the optional callback.
     */
    public final class ImageLoadListener implements RequestListener<Bitmap> {
        private String filePath;
        private LoadCallback callback;

        public ImageLoadListener(String filePath, LoadCallback callback) {
            this.filePath = filePath;
            this.callback = callback;
        }

        @Override
        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource,
                                       boolean isFirstResource) {
            if (bitmap != null) {
                // The save runs on an AsyncTask, so onSuccess below fires before the file is
                // written, and a caller that checks imagePath at once may not find it yet.
                new SaveBitmapTask().execute(filePath, bitmap);
            }
            if (callback != null) {
                callback.onSuccess();
            }
            // Returning false lets Glide go on to deliver the bitmap to its target, so the
            // ImageView is still set.
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            if (callback != null) {
                callback.onFailure();
            }
            // Returning false leaves Glide's usual failure handling in place.
            return false;
        }
    }

    // Writes the bitmap to a temp file first, then renames it to the target path.
    private final class SaveBitmapTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // onResourceReady passes the parameters by position as (String path, Bitmap bitmap);
            // any other order would throw ClassCastException here.
            String filePath = (String) params[0];
            Bitmap bitmap = (Bitmap) params[1];
            if (filePath != null) {

                FileOutputStream fos = null;
                // The PNG is written to a sibling path with "temp" appended, e.g. "/ads/a1.png"
                // becomes "/ads/a1.pngtemp", so a reader of filePath never sees a half-written
                // file; a temp file left from an earlier run is deleted first.
                String tempPath = filePath + "temp";

                File tempFile = new File(tempPath);
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                boolean saved = false;
                try {
                    File file = new File(tempPath);
                    fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality value has no effect; compress returns false
                    // on failure, and that result decides whether the rename happens.
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    saved = compressed;
                } catch (Exception e) {
                    AntsLog.d(tag, "ImageDownTask Exception : " + e.toString());
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        // The rename runs only after a complete write and a successful close.
                        if (saved) {
                            File tempFileToRename = new File(tempPath);
                            // If the rename fails, the temp file stays behind and filePath is
                            // still missing, so the next load fetches the image from the network
                            // again.
                            tempFileToRename.renameTo(new File(filePath));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }
}
