/*
 * Static wrappers around Glide that load an image into an ImageView or Target, each with a fixed
 * set of RequestOptions. Most go through loadImageWithOptions, which decodes as Bitmap, applies
 * the options and attaches the listener. A few call Glide directly to load GIFs, skip caching or
 * keep Glide's default decoding. Methods taking a cacheKey set it as an in-memory Option value
 * only when it is non-empty.
 */
package com.syvolin.yiplayer.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.syvolin.yiplayer.R;

public class ImageLoader2 {
    public static void loadResource(Context context, int resId, ImageView view) {
        // Decodes as GIF, so a resource that is not a GIF fails to load.
        Glide.with(context).asGif().load(Integer.valueOf(resId)).into(view);
    }

    public static void loadImage(Context context, Object model, ImageView view) {
        // Center-crops with no placeholder, error image or listener.
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().centerCrop(), null);
    }

    public static void loadImageWithPlaceholder(Context context, Object model, ImageView view, int resId) {
        // Both disk and memory caches are skipped, so each call fetches and decodes the image
        // again.
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).placeholder(resId).centerCrop(), null);
    }

    public static void loadImageWithCacheKey(Context context, Object model, ImageView view, int resId, DecodeFormat format, String cacheKey, RequestListener listener) {
        // resId serves as both placeholder and error image, and dontAnimate shows the result
        // without a transition.
        RequestOptions options = new RequestOptions().placeholder(resId).error(resId).format(format).dontAnimate().centerCrop();
        if(!TextUtils.isEmpty(cacheKey)) {
            options.set(Option.memory(""), cacheKey);
        }

        ImageLoader2.loadImageWithOptions(context, model, view, options, listener);
    }

    public static void loadImageConditional(Context context, Object model, ImageView view, int resId, DecodeFormat format, String cacheKey, RequestListener listener, boolean useCacheKey) {
        // When false, the same options are used without a cache key or listener, and both caches
        // are bypassed.
        if(useCacheKey) {
            ImageLoader2.loadImageWithCacheKey(context, model, view, resId, format, cacheKey, listener);
        }
        else {
            RequestOptions options = new RequestOptions().placeholder(resId).error(resId).format(format).dontAnimate().centerCrop();
            // The cache settings come after apply, so they are added on top of the shared options.
            Glide.with(context).asBitmap().load(model).apply(options).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(view);
        }
    }

    public static void loadImageTransformed(Context context, Object model, ImageView view, int resId, Transformation<Bitmap> transformation) {
        // Uses Glide's default decoding instead of asBitmap.
        Glide.with(context).load(model).apply(new RequestOptions().transform(transformation).placeholder(resId).centerCrop()).into(view);
    }

    public static void loadImageWithFormat(Context context, Object model, ImageView view, int resId, DecodeFormat format, RequestListener listener) {
        // The error image is always ic_message_pic, whatever resId is passed.
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().placeholder(resId).error(R.drawable.ic_message_pic).format(format).centerCrop(), listener);
    }

    public static void loadImageWithPlaceholderListener(Context context, Object model, ImageView view, int resId, RequestListener listener) {
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().placeholder(resId).error(R.drawable.ic_message_pic).centerCrop(), listener);
    }

    public static void loadImageWithDrawable(Context context, Object model, ImageView view, Drawable drawable) {
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().placeholder(drawable).dontAnimate().centerCrop(), null);
    }

    public static void loadImageWithDrawableFormat(Context context, Object model, ImageView view, Drawable drawable, DecodeFormat format, String cacheKey, RequestListener listener) {
        // Same as loadImageWithCacheKey but with a Drawable placeholder and error image.
        RequestOptions options = new RequestOptions().placeholder(drawable).error(drawable).format(format).dontAnimate().centerCrop();
        if(!TextUtils.isEmpty(cacheKey)) {
            options.set(Option.memory(""), cacheKey);
        }

        ImageLoader2.loadImageWithOptions(context, model, view, options, listener);
    }

    public static void loadImageWithListener(Context context, Object model, ImageView view, RequestListener listener) {
        // Falls back to the default user icon while loading and on error.
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().placeholder(R.drawable.ic_user_def).error(R.drawable.ic_user_def).centerCrop(), listener);
    }

    /**
     * Callers pass null when they need no listener.
     */
    public static void loadImageWithOptions(Context context, Object model, ImageView view, RequestOptions options, RequestListener listener) {
        Glide.with(context).asBitmap().load(model).apply(options).listener(listener).into(view);
    }

    /**
     * preload fetches and decodes into Glide's caches without a view, so a later load with
     * matching options can be served from them.
     */
    public static void preloadImage(Context context, Object model, DecodeFormat format, String cacheKey, RequestListener listener) {
        RequestOptions options = new RequestOptions().format(format).centerCrop();
        if(!TextUtils.isEmpty(cacheKey)) {
            options.set(Option.memory(""), cacheKey);
        }

        Glide.with(context).asBitmap().load(model).apply(options).listener(listener).preload();
    }

    public static void clearImageTarget(Context context, Object model, Target target) {
        // Only the target is cleared; model plays no part.
        Glide.with(context).clear(target);
    }

    public static void loadImageIntoTarget(Context context, Object model, Target target) {
        // Loads with Glide's default decoding and options into a caller-supplied Target.
        Glide.with(context).load(model).into(target);
    }

    public static void loadImageUrlTransformed(Context context, String url, ImageView view, int resId, Transformation<Bitmap> transformation) {
        ImageLoader2.loadImageWithOptions(context, url, view, new RequestOptions().transform(transformation).placeholder(resId).centerCrop(), null);
    }

    public static void loadImageUrlSized(Context context, String url, ImageView view, int resId, int[] size) {
        // size[0] is the width and size[1] the height; an array shorter than two throws
        // ArrayIndexOutOfBoundsException.
        ImageLoader2.loadImageWithOptions(context, url, view, new RequestOptions().override(size[0], size[1]).error(R.drawable.ic_message_pic).placeholder(resId).centerCrop(), null);
    }

    public static void loadCameraPlaceholderImage(Context context, Object model, ImageView view) {
        // Unlike most methods here, no crop option is set, and the camera default image serves as
        // placeholder and error.
        RequestOptions options = new RequestOptions().placeholder(R.drawable.img_camera_pic_def).error(R.drawable.img_camera_pic_def);
        Glide.with(context).asBitmap().load(model).apply(options).into(view);
    }

    public static void loadImageCenterCropped(Context context, Object model, ImageView view, int resId) {
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().placeholder(resId).dontAnimate().centerCrop(), null);
    }

    public static void loadImagePlaceholder(Context context, Object model, ImageView view, int resId) {
        // Placeholder only, with Glide's default decoding.
        RequestOptions options = new RequestOptions().placeholder(resId);
        Glide.with(context).load(model).apply(options).into(view);
    }
}
