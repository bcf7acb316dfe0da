/*
 * Fetches remote images through Glide helper methods, shows them in ImageViews and keeps a local
 * copy at a path the caller gives, so later calls can load from disk. The load methods share one
 * decision order: empty inputs show a placeholder, an existing file at targetFile is loaded
 * directly, a .yitar address goes to the face-tag package code, and anything else is fetched from
 * the network with an ImageLoadListener. That listener, like loadImage, queues a SaveBitmapTask,
 * which writes the decoded bitmap as PNG under a temporary name and then renames it into place.
 * Callers get the result through ImageCallback.
 */
package com.dorvania.yicamera.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorvania.yicamera.R;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.facetag.FaceTagAlertPackage;
import com.dorvania.yicamera.facetag.FaceTagAlertPackageManager;
import com.dorvania.yicamera.facetag.FaceTagManager;
import com.dorvania.yicamera.util.GlideUtils;
import com.dorvania.yicamera.util.UrlCodec;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.syvolin.log.AntsLog;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;

public class ImageDownloader {
    private final String TAG = "ImageDownTask";
    /**
     * Only the boolean constructor can turn this off. When it is false, loadFaceOrImage skips the
     * existing-file shortcut and always fetches again.
     */
    private boolean useCache = true;
    /**
     * Passed to FaceTagAlertPackageManager for .yitar addresses; empty unless the String
     * constructor supplied a value.
     */
    private String cacheDir = "";

    public ImageDownloader() {
    }
    //构造如果传入cachedir，则用这个cacheDir
    public ImageDownloader(String cacheDir) {
        this.cacheDir = cacheDir;
    }
    //传递useCache，默认cachedir的路径
    public ImageDownloader(boolean isUseCache) {
        this.useCache = isUseCache;
        this.cacheDir = "";
    }

    /**
     * Loads at original size into an anonymous target, then shows the bitmap and saves it to
     * targetFile in the background. There is no placeholder, no existing-file check and no failure
     * report, and a null bitmap is simply ignored.
     */
    public void loadImage(Context context, String downUrl, String fileName, final String targetFile, final ImageView imageView) {
        String url;

        if (!TextUtils.isEmpty(fileName)) {
            // A non-empty fileName makes UrlCodec build the address from downUrl and fileName;
            // otherwise downUrl is used as it is.
            url = UrlCodec.buildShttpUrl(downUrl, fileName);
        } else {
            url = downUrl;
        }

        GlideUtils.loadRgbIntoTarget(context, new GlideUrl(url), new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                if (resource != null) {
                    try {
                        new SaveBitmapTask().execute(targetFile, resource);
                        imageView.setImageBitmap(resource);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void loadImageWithPlaceholder(Context context, String downUrl, String fileName, final String targetFile, final ImageView imageView, final Alert alert, int placeholderResId, final ImageCallback callback) {
        if (TextUtils.isEmpty(targetFile) || TextUtils.isEmpty(downUrl)) {
            GlideUtils.loadWithPlaceholderOnly(context, placeholderResId, imageView, placeholderResId);
            return;
        }
        File file = new File(targetFile);
        // An existing file at targetFile is loaded from disk with no network call. SaveBitmapTask
        // only renames a fully written PNG to that name.
        if (file.exists()) {
            GlideUtils.loadWithPlaceholderOnly(context, targetFile, imageView, placeholderResId);
            return;
        }
        // For .yitar addresses nothing is loaded into imageView and callback is not called; the
        // alert is only passed to FaceTagManager.
        if (downUrl.contains(".yitar")) {
            FaceTagManager.getInstance().cacheAlert(alert);
            return;
        }

        String url;
        if (!TextUtils.isEmpty(fileName)) {
            url = UrlCodec.buildShttpUrl(downUrl, fileName);
        } else {
            url = downUrl;
        }
        // 地址为 .tar 包时，保存路径把 .png 换成 .tar
        String tarPath = downUrl.contains(".tar") ? targetFile.replace(".png", ".tar") : null;
        // For a .tar address the extra path swaps .png for .tar, so /c/a.png becomes /c/a.tar.
        // String.replace swaps every occurrence, not just the extension. Other addresses pass
        // null. The listener still saves the decoded bitmap to the original targetFile.
        GlideUtils.loadWithFormatAndPath(context, new GlideUrl(url), imageView,
                placeholderResId, DecodeFormat.PREFER_RGB_565, tarPath, new ImageLoadListener(targetFile, callback));
    }

    /**
     * Same steps as loadImageWithPlaceholder, with ic_message_pic fixed as the placeholder.
     */
    public void loadImageOrFallback(Context context, String downUrl, String fileName,
                                    final String targetFile, final ImageView imageView, final Alert alert, ImageCallback callback) {
        if (TextUtils.isEmpty(targetFile) || TextUtils.isEmpty(downUrl)) {
            GlideUtils.loadWithPlaceholderOnly(context, R.drawable.ic_message_pic, imageView, R.drawable.ic_message_pic);
            return;
        }
        File file = new File(targetFile);
        if (file.exists()) {
            GlideUtils.loadWithPlaceholderOnly(context, targetFile, imageView, R.drawable.ic_message_pic);
            return;
        }
        if (downUrl.contains(".yitar")) {
            FaceTagManager.getInstance().cacheAlert(alert);
            return;
        }
        String url;
        if (!TextUtils.isEmpty(fileName)) {
            url = UrlCodec.buildShttpUrl(downUrl, fileName);
        } else {
            url = downUrl;
        }

        // 地址为 .tar 包时，保存路径把 .png 换成 .tar
        String tarPath = downUrl.contains(".tar") ? targetFile.replace(".png", ".tar") : null;
        GlideUtils.loadWithFormatAndPath(context, new GlideUrl(url), imageView, R.drawable.ic_message_pic,
                DecodeFormat.PREFER_RGB_565, tarPath, new ImageLoadListener(targetFile, callback));
    }

    /**
     * Unlike the two methods above, this one downloads, parses and shows a .yitar address itself,
     * and its existing-file shortcut applies only while useCache is true.
     */
    public void loadFaceOrImage(final Context context, String downUrl, final String fileName, final String targetFile, final ImageView imageView, final ImageCallback callback) {
        if (TextUtils.isEmpty(targetFile) || TextUtils.isEmpty(downUrl)) {
            GlideUtils.loadWithPlaceholderOnly(context, R.drawable.ic_message_pic, imageView, R.drawable.ic_message_pic);
            return;
        }
        if (useCache && new File(targetFile).exists()) {
            GlideUtils.loadWithPlaceholderOnly(context, targetFile, imageView, R.drawable.ic_message_pic);
            return;
        }
        if (downUrl.contains(".yitar")) {
            final FaceTagAlertPackage faceTagAlertPackage = FaceTagAlertPackageManager.getFaceTagPackage(downUrl, fileName, targetFile, this.cacheDir);
            // download2 and parse2 run on RxJava's io scheduler, off the calling thread, and
            // parse2 runs only if download2 returned true. The package is looked up on the calling
            // thread first, and a null package counts as failure.
            Schedulers.io().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (faceTagAlertPackage != null && faceTagAlertPackage.download2() && faceTagAlertPackage.parse2()) {
                        // The Glide load and the callbacks are posted to the main looper, so the
                        // ImageView is touched on the UI thread. callback must be non-null here
                        // because it is called without a check.
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                GlideUtils.loadPlain(context, faceTagAlertPackage.originImagePath, imageView);
                                callback.onSuccess();
                            }
                        });
                    } else {
                        Handler handler = new Handler(context.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                }
            });
            return;
        }

        String url = !TextUtils.isEmpty(fileName) ? UrlCodec.buildShttpUrl(downUrl, fileName) : downUrl;

        // 地址为 .tar 包时，保存路径把 .png 换成 .tar
        String tarPath = downUrl.contains(".tar") ? targetFile.replace(".png", ".tar") : null;
        GlideUtils.loadWithFormatAndPath(context, new GlideUrl(url), imageView, R.drawable.ic_message_pic,
                DecodeFormat.PREFER_RGB_565, tarPath, new ImageLoadListener(targetFile, callback));
    }

    /**
     * Warms Glide without a view. Unlike loadFaceOrImage, the .yitar branch calls back directly on
     * the io thread, so callers must switch threads before touching the UI. There are no
     * empty-input or existing-file checks, so downUrl must be non-null.
     */
    public void prefetchImage(Context context, final String downUrl, final String fileName,
                              final String targetFile, final ImageCallback callback) {
        String url;
        if (!TextUtils.isEmpty(fileName)) {
            url = UrlCodec.buildShttpUrl(downUrl, fileName);
        } else {
            url = downUrl;
        }

        if (downUrl.contains(".yitar")) {
            final FaceTagAlertPackage faceTagAlertPackage = FaceTagAlertPackageManager.getFaceTagPackage(downUrl, fileName, targetFile, this.cacheDir);
            Schedulers.io().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    if (faceTagAlertPackage != null && faceTagAlertPackage.download2() && faceTagAlertPackage.parse2()) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            });
        } else {
            // 地址为 .tar 包时，保存路径把 .png 换成 .tar
            String tarPath = downUrl.contains(".tar") ? targetFile.replace(".png", ".tar") : null;
            GlideUtils.preloadWithFormat(context, new GlideUrl(url),
                    DecodeFormat.PREFER_RGB_565, tarPath, new ImageLoadListener(targetFile, callback));
        }
    }

    private final class SaveBitmapTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... objects) {
            return saveBitmap(objects);
        }

        /**
         * objects must hold the target path and then the bitmap, in that order; a null path makes
         * the task do nothing.
         */
        protected Void saveBitmap(Object... objects) {
            String pathName = (String) objects[0];
            Bitmap bitmap = (Bitmap) objects[1];
            if (pathName != null) {
                // A temp file left over from an earlier failed save is removed before writing.
                File file = new File(pathName + "temp");
                if (file.exists()) {
                    file.delete();
                }
                FileOutputStream fileOutputStream = null;
                boolean saved = false;
                try {
                    fileOutputStream = new FileOutputStream(new File(pathName + "temp"));
                    // Android ignores the quality value of 100 for PNG because the format is
                    // lossless. saved stays false if compress returns false or anything throws,
                    // and then only the temp file is left.
                    boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    saved = compressed;
                } catch (Exception e) {
                    AntsLog.d(TAG, TAG + " Exception : " + e.toString());
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        // The rename runs only after a complete write and a successful close.
                        if (saved) {
                            new File(pathName + "temp").renameTo(new File(pathName));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    private final class ImageLoadListener implements RequestListener<Bitmap> {
        private String path;
        private ImageCallback callback;

        public ImageLoadListener(String path, ImageCallback cb) {
            this.path = path;
            this.callback = cb;
        }

        /**
         * onSuccess fires before SaveBitmapTask has written the file, so a caller checking
         * targetFile right away may not find it yet. Returning false lets Glide go on to deliver
         * the bitmap to its target as usual.
         */
        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if (resource != null) {
                new SaveBitmapTask().execute(path, resource);
            }
            if (callback != null) {
                callback.onSuccess();
            }
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            if (callback != null) {
                callback.onFailure();
            }
            return false;
        }
    }

    public interface ImageCallback {
        void onSuccess();

        void onFailure();
    }
}
