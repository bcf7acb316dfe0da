/*
 * A file already at localPath counts as loaded, and no request is made. Otherwise Glide fetches
 * the image as a bitmap, and save writes it to localPath as a JPEG at quality 100 before the
 * callback hears of success. A failed fetch, an empty localPath or a failed write all end in
 * onImageFailed. An empty localPath still costs a fetch, because the check only fails at save
 * time.
 */
package com.dorvania.yicamera.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syvolin.base.util.UrlUtil;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Fetches an alert's thumbnail (its link, and the password it is encrypted with) into the alert's
 * local file, where the screens show it from, and tells the caller when it is there.
 */
public class AlertImageLoader {

    private static final String TAG = "AlertImageLoader";

    public interface AlertImageCallback {
        void onImageLoaded();

        void onImageFailed();
    }

    public void loadImage(Context context, String url, String password, final String localPath, final AlertImageCallback callback) {
        // Only the file's existence decides this; its contents are not read.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            callback.onImageLoaded();
            return;
        }
        String uri = TextUtils.isEmpty(password) ? url : UrlUtil.buildUrl(url, password);
        Glide.with(context).asBitmap().load(new GlideUrl(uri)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (save(resource, localPath)) {
                    callback.onImageLoaded();
                } else {
                    callback.onImageFailed();
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                callback.onImageFailed();
            }

            // Nothing to release here, because the bitmap is written out in onResourceReady and
            // not kept.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private boolean save(Bitmap bitmap, String localPath) {
        if (TextUtils.isEmpty(localPath)) {
            return false;
        }
        File file = new File(localPath);
        // Creates any missing parent folders. The result of mkdirs is ignored, so a folder that
        // cannot be made shows up when the stream opens and lands in the catch below.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // compress returns false when encoding fails, and try-with-resources closes the stream
            // either way.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            AntsLog.d(TAG, "save " + localPath + " failed: " + e);
            return false;
        }
    }
}
