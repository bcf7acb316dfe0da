package com.syvolin.base.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.i;
import com.bumptech.glide.request.a.n;
import com.bumptech.glide.request.g;
import com.bumptech.glide.request.h;

public class ImageLoader2 {

    /**
     * Process-wide defaults; zero means unset and is never applied.
     */
    private static int placeholderResourceId;
    private static int errorResourceId;

    public static void setErrorResourceId(int resId) {
        ImageLoader2.errorResourceId = resId;
    }

    public static void loadResource(Context context, int resourceId, ImageView imageView) {
        c_2.c(context).i()
                .b(Integer.valueOf(resourceId))
                .a(imageView);
    }

    public static void load(Context context, Object data, ImageView imageView) {
        // Only loadWithOptions, loadWithPlaceholderAndListener and loadThumbnail use
        // errorResourceId; this method and the others apply no default error image.
        h options = new h().E();
        loadInternal(context, data, imageView, options, null);
    }

    public static void loadWithPlaceholder(Context context, Object data, ImageView imageView, int
            placeholderResId) {
        h options = new h()
                .c(com.bumptech.glide.load.engine.h.b)
                .f(true)
                .o(placeholderResId)
                .E();
        loadInternal(context, data, imageView, options, null);
    }

    public static void loadWithOptions(Context context, Object data, ImageView imageView, int
            placeholderResId, DecodeFormat decodeFormat, g listener) {
        h options = new h()
                .o(placeholderResId)
                .c(decodeFormat)
                .E();

        if (errorResourceId != 0) {
            options = options.q(errorResourceId);
        }

        loadInternal(context, data, imageView, options, listener);
    }

    public static void loadWithPlaceholderAndListener(Context context, Object data, ImageView
            imageView, int placeholderResId, g listener) {
        h options = new h().o(placeholderResId).E();

        if (errorResourceId != 0) {
            options = options.q(errorResourceId);
        }

        loadInternal(context, data, imageView, options, listener);
    }


    public static void loadWithSize(Context context, Object data, ImageView imageView, g
            listener, int placeholderResId, int
                                            errorResId) {
        h options = new h()
                .o(placeholderResId)
                .q(errorResId)
                .E();

        loadInternal(context, data, imageView, options, listener);
    }

    private static void loadInternal(Context context, Object data, ImageView imageView, h options,
                                     g listener) {
        // Setting the listener to null is allowed and means no request callbacks.
        c_2.c(context).j()
                .c(data)
                .c(options)
                .d(listener)
                .a(imageView);
    }

    public static void loadTarget(Context context, Object data, n target) {
        c_2.c(context).d(data).a(target);
    }

    public static void loadWithStrategy(Context context, String url, ImageView imageView, int
            placeholderResId, i diskStrategy) {
        h options = new h()
                .e(diskStrategy)
                .o(placeholderResId)
                .E();

        loadInternal(context, url, imageView, options, null);
    }

    public static void loadThumbnail(Context context, String url, ImageView imageView, int
            placeholderResId, int[] outSize) {
        // outSize must hold at least two values, width then height.
        h options = new h()
                .c(outSize[0], outSize[1])
                .o(placeholderResId)
                .E();

        if (errorResourceId != 0) {
            options = options.q(errorResourceId);
        }

        loadInternal(context, url, imageView, options, null);
    }


    public static void setPlaceholderResourceId(int resId) {
        ImageLoader2.placeholderResourceId = resId;
    }

    public static void loadWithDefaults(Context context, Object data, ImageView imageView) {
        // Default placeholder and error images are applied only if they were set beforehand.
        h options = new h();

        if (placeholderResourceId != 0) {
            options = options.o(placeholderResourceId);
        }

        if (errorResourceId != 0) {
            options = options.q(errorResourceId);
        }

        c_2.c(context).j()
                .c(data)
                .c(options)
                .a(imageView);
    }

    public static void loadWithPlaceholderOnly(Context context, Object data, ImageView imageView,
                                               int placeholderResId) {
        h options = new h()
                .o(placeholderResId)
                .E();

        loadInternal(context, data, imageView, options, null);
    }

    public static void loadTargetAsBitmap(Context context, Object data, n target) {
        c_2.c(context).d(data).b(target);
    }

    public static void loadAsThumbnail(Context context, Object data, ImageView imageView, int
            placeholderResId) {
        h options = new h()
                .o(placeholderResId);

        c_2.c(context).d(data)
                .c(options)
                .a(imageView);
    }
}
