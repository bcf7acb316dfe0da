/*
 * Shows a message image in an ImageView through ImageLoader2, preferring a locally cached file and
 * otherwise downloading the image with Glide. After a successful download the listener hands the
 * bitmap to a background task that writes it as JPEG to the cache path, so the next call with the
 * same path loads it from disk. The caller's LoadCallback is told of success or failure as soon as
 * Glide reports, without waiting for the file write.
 */
package com.syvolin.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syvolin.base.R;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.glide.ImageLoader2;

import java.io.File;
import java.io.FileOutputStream;

public class ImageDownloader {

    private final String TAG = "ImageDownTask";

    public interface LoadCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * There are three cases. An empty path shows only the placeholder drawable, and an existing
     * file is loaded from disk; neither case invokes the callback. Otherwise the image is fetched
     * from url, with key added through UrlUtil.buildUrl when it is non-empty.
     */
    public void loadImage(Context context, String url, String key, String urlFilePath, ImageView imageView, LoadCallback callback) {
        if (TextUtils.isEmpty(urlFilePath)) {
            ImageLoader2.loadWithPlaceholderOnly(context, Integer.valueOf(R.drawable.ic_message_pic), imageView, R.drawable.ic_message_pic);
        }else{
            File file = new File(urlFilePath);
            if(file.exists()){
                ImageLoader2.loadWithPlaceholderOnly(context, urlFilePath, imageView, R.drawable.ic_message_pic);
            }else{
                String uri = url;
                if (!TextUtils.isEmpty(key)){
                    uri = UrlUtil.buildUrl(url, key);
                }
                ImageLoader2.loadBitmap(context, new com.bumptech.glide.load.model.GlideUrl(uri), imageView, R.drawable.ic_message_pic, DecodeFormat.PREFER_ARGB_8888, new ImageLoadListener(urlFilePath, callback));
            }
        }
    }

    /**
     * Connects the Glide result to the save task and to the caller's callback. The url field holds
     * the local file path passed in as urlFilePath, not the remote address.
     */
    private final class ImageLoadListener implements RequestListener<Bitmap> {

        private String url;
        private LoadCallback callback;

        public ImageLoadListener(String url, LoadCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if(resource != null){
                new SaveBitmapTask().execute(url, resource);
            }
            if (callback !=null){
                callback.onSuccess();
            }
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            if(callback != null){
                callback.onFailure();
            }
            return false;
        }
    }

    private final class SaveBitmapTask extends AsyncTask<Object,Void,Void> {

        @Override
        protected Void doInBackground(Object... params) {
            String url = (String)params[0];
            Bitmap bitmap = (Bitmap)params[1];

            FileOutputStream fileOutputStream = null;
            boolean saved = false;

            if (url != null) {
                try {
                    File file = new File(url);
                    fileOutputStream = new FileOutputStream(file);
                    // Quality is 100. JPEG carries no alpha channel, so transparent areas are not
                    // preserved in the cached file.
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } catch (Exception e) {
                    AppLog.debug(TAG, "ImageDownTask Exception : " + e.toString());
                    e.printStackTrace();
                } finally {
                    try {
                        if(fileOutputStream != null){
                            fileOutputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Removes a partial or empty file when compress fails or throws, because
                    // loadImage treats any existing file at the path as a valid cached image.
                    if (!saved) {
                        new File(url).delete();
                    }
                }
            }
            return null;
        }
    }

}
