/*
 * Static helpers that wrap Glide requests into ImageViews or Targets. Each builds a RequestOptions
 * set, and most send it through loadInternal as a Drawable request. Two static defaults are shared
 * by all callers. errorResourceId is applied, when non-zero, by loadWithOptions,
 * loadWithPlaceholderAndListener, loadThumbnail and loadWithDefaults. placeholderResourceId is
 * read only by loadWithDefaults. Each request reads these values when it is built, so set them
 * before the loads meant to use them.
 */
package com.syvolin.base.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public class ImageLoader2 {

    /**
     * Zero means unset; the helpers test for 0 before applying either id.
     */
    private static int placeholderResourceId;
    private static int errorResourceId;

    public static void setErrorResourceId(int resId) {
        ImageLoader2.errorResourceId = resId;
    }

    public static void loadResource(Context context, int resourceId, ImageView imageView) {
        // A bare request: no placeholder, error drawable or dontAnimate.
        Glide.with(context).asDrawable()
                .load(Integer.valueOf(resourceId))
                .into(imageView);
    }

    public static void load(Context context, Object data, ImageView imageView) {
        RequestOptions options = new RequestOptions().dontAnimate();
        loadInternal(context, data, imageView, options, null);
    }

    public static void loadWithPlaceholder(Context context, Object data, ImageView imageView, int
            placeholderResId) {
        // Skips both the disk and memory caches, so every call loads and decodes from the source
        // again.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .placeholder(placeholderResId)
                .dontAnimate();
        loadInternal(context, data, imageView, options, null);
    }

    public static void loadWithOptions(Context context, Object data, ImageView imageView, int
            placeholderResId, DecodeFormat decodeFormat, RequestListener listener) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .format(decodeFormat)
                .dontAnimate();

        if (errorResourceId != 0) {
            options = options.error(errorResourceId);
        }

        loadInternal(context, data, imageView, options, listener);
    }

    public static void loadWithPlaceholderAndListener(Context context, Object data, ImageView
            imageView, int placeholderResId, RequestListener listener) {
        RequestOptions options = new RequestOptions().placeholder(placeholderResId).dontAnimate();

        if (errorResourceId != 0) {
            options = options.error(errorResourceId);
        }

        loadInternal(context, data, imageView, options, listener);
    }


    public static void loadWithSize(Context context, Object data, ImageView imageView, RequestListener
            listener, int placeholderResId, int
                                            errorResId) {
        // The error id comes from the caller; the shared errorResourceId is not consulted here.
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .error(errorResId)
                .dontAnimate();

        loadInternal(context, data, imageView, options, listener);
    }

    /**
     * Common path for the ImageView helpers. It always makes a Drawable request and passes the
     * listener as given, so a null listener attaches none.
     */
    private static void loadInternal(Context context, Object data, ImageView imageView, RequestOptions options,
                                     RequestListener listener) {
        Glide.with(context).asDrawable()
                .load(data)
                .apply(options)
                .listener(listener)
                .into(imageView);
    }

    public static void loadTarget(Context context, Object data, Target target) {
        // No options are applied, so the target gets a Drawable with Glide's defaults.
        Glide.with(context).load(data).into(target);
    }

    public static void loadWithStrategy(Context context, String url, ImageView imageView, int
            placeholderResId, Transformation diskStrategy) {
        // The transformation runs on each decoded image before it is displayed.
        RequestOptions options = new RequestOptions()
                .transform(diskStrategy)
                .placeholder(placeholderResId)
                .dontAnimate();

        loadInternal(context, url, imageView, options, null);
    }

    public static void loadThumbnail(Context context, String url, ImageView imageView, int
            placeholderResId, int[] outSize) {
        RequestOptions options = new RequestOptions()
                .override(outSize[0], outSize[1])
                .placeholder(placeholderResId)
                .dontAnimate();

        if (errorResourceId != 0) {
            options = options.error(errorResourceId);
        }

        loadInternal(context, url, imageView, options, null);
    }


    public static void setPlaceholderResourceId(int resId) {
        ImageLoader2.placeholderResourceId = resId;
    }

    public static void loadWithDefaults(Context context, Object data, ImageView imageView) {
        RequestOptions options = new RequestOptions();

        // The only helper that uses the shared placeholder; dontAnimate is not applied here.
        if (placeholderResourceId != 0) {
            options = options.placeholder(placeholderResourceId);
        }

        if (errorResourceId != 0) {
            options = options.error(errorResourceId);
        }

        Glide.with(context).asDrawable()
                .load(data)
                .apply(options)
                .into(imageView);
    }

    public static void loadWithPlaceholderOnly(Context context, Object data, ImageView imageView,
                                               int placeholderResId) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .dontAnimate();

        loadInternal(context, data, imageView, options, null);
    }

    public static void loadTargetAsBitmap(Context context, Object data, Target target) {
        // Unlike loadTarget, the target receives a Bitmap.
        Glide.with(context).asBitmap().load(data).into(target);
    }

    public static void loadAsThumbnail(Context context, Object data, ImageView imageView, int
            placeholderResId) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId);

        // dontAnimate is not applied, unlike the helpers that go through loadInternal.
        Glide.with(context).load(data)
                .apply(options)
                .into(imageView);
    }

    /**
     * Loads data as a bitmap into imageView, so the listener receives the Bitmap itself.
     */
    public static void loadBitmap(Context context, Object data, ImageView imageView, int
            placeholderResId, DecodeFormat decodeFormat, RequestListener<Bitmap> listener) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderResId)
                .format(decodeFormat)
                .dontAnimate();
        // Bypasses loadInternal, which always requests a Drawable; the shared error drawable is
        // not applied.
        Glide.with(context).asBitmap()
                .load(data)
                .apply(options)
                .listener(listener)
                .into(imageView);
    }
}
