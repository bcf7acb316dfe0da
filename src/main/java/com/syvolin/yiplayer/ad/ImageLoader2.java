package com.syvolin.yiplayer.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.syvolin.yiplayer.R;

public class ImageLoader2 {
    public static void loadResource(Context context, int resId, ImageView view) {
        Glide.with(context).i().load(Integer.valueOf(resId)).into(view);
    }

    public static void loadImage(Context context, Object model, ImageView view) {
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().E(), null);
    }

    public static void loadImageWithPlaceholder(Context context, Object model, ImageView view, int resId) {
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().diskCacheStrategy(DiskCacheStrategy.b).f(true).o(resId).E(), null);
    }

    public static void loadImageWithCacheKey(Context context, Object model, ImageView view, int resId, DecodeFormat format, String cacheKey, RequestListener listener) {
        RequestOptions options = new RequestOptions().o(resId).q(resId).format(format).w().E();
        if(!TextUtils.isEmpty(cacheKey)) {
            options.set(Option.memory(""), cacheKey);
        }

        ImageLoader2.loadImageWithOptions(context, model, view, options, listener);
    }

    public static void loadImageConditional(Context context, Object model, ImageView view, int resId, DecodeFormat format, String cacheKey, RequestListener listener, boolean useCacheKey) {
        if(useCacheKey) {
            ImageLoader2.loadImageWithCacheKey(context, model, view, resId, format, cacheKey, listener);
        }
        else {
            RequestOptions options = new RequestOptions().o(resId).q(resId).format(format).w().E();
            Glide.with(context).j().load(model).apply(options).diskCacheStrategy(DiskCacheStrategy.b).f(true).into(view);
        }
    }

    public static void loadImageTransformed(Context context, Object model, ImageView view, int resId, com.bumptech.glide.load.i transformation) {
        Glide.with(context).load(model).apply(new RequestOptions().e(transformation).o(resId).E()).into(view);
    }

    public static void loadImageWithFormat(Context context, Object model, ImageView view, int resId, DecodeFormat format, RequestListener listener) {
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().o(resId).q(R.drawable.ic_message_pic).format(format).E(), listener);
    }

    public static void loadImageWithPlaceholderListener(Context context, Object model, ImageView view, int resId, RequestListener listener) {
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().o(resId).q(R.drawable.ic_message_pic).E(), listener);
    }

    public static void loadImageWithDrawable(Context context, Object model, ImageView view, Drawable drawable) {
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().f(drawable).w().E(), null);
    }

    public static void loadImageWithDrawableFormat(Context context, Object model, ImageView view, Drawable drawable, DecodeFormat format, String cacheKey, RequestListener listener) {
        RequestOptions options = new RequestOptions().f(drawable).h(drawable).format(format).w().E();
        if(!TextUtils.isEmpty(cacheKey)) {
            options.set(Option.memory(""), cacheKey);
        }

        ImageLoader2.loadImageWithOptions(context, model, view, options, listener);
    }

    public static void loadImageWithListener(Context context, Object model, ImageView view, RequestListener listener) {
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().o(R.drawable.ic_user_def).q(R.drawable.ic_user_def).E(), listener);
    }

    public static void loadImageWithOptions(Context context, Object model, ImageView view, RequestOptions options, RequestListener listener) {
        Glide.with(context).j().load(model).apply(options).d(listener).into(view);
    }

    public static void preloadImage(Context context, Object model, DecodeFormat format, String cacheKey, RequestListener listener) {
        RequestOptions options = new RequestOptions().format(format).E();
        if(!TextUtils.isEmpty(cacheKey)) {
            options.set(Option.memory(""), cacheKey);
        }

        Glide.with(context).j().load(model).apply(options).d(listener).r();
    }

    public static void clearImageTarget(Context context, Object model, com.bumptech.glide.request.a.p target) {
        Glide.with(context).load(model).b(target);
    }

    public static void loadImageIntoTarget(Context context, Object model, com.bumptech.glide.request.a.p target) {
        Glide.with(context).load(model).a(target);
    }

    public static void loadImageUrlTransformed(Context context, String url, ImageView view, int resId, com.bumptech.glide.load.i transformation) {
        ImageLoader2.loadImageWithOptions(context, url, view, new RequestOptions().e(transformation).o(resId).E(), null);
    }

    public static void loadImageUrlSized(Context context, String url, ImageView view, int resId, int[] size) {
        ImageLoader2.loadImageWithOptions(context, url, view, new RequestOptions().override(size[0], size[1]).q(R.drawable.ic_message_pic).o(resId).E(), null);
    }

    public static void loadCameraPlaceholderImage(Context context, Object model, ImageView view) {
        RequestOptions options = new RequestOptions().o(R.drawable.img_camera_pic_def).q(R.drawable.img_camera_pic_def);
        Glide.with(context).j().load(model).apply(options).into(view);
    }

    public static void loadImageCenterCropped(Context context, Object model, ImageView view, int resId) {
        ImageLoader2.loadImageWithOptions(context, model, view, new RequestOptions().o(resId).w().E(), null);
    }

    public static void loadImagePlaceholder(Context context, Object model, ImageView view, int resId) {
        RequestOptions options = new RequestOptions().o(resId);
        Glide.with(context).load(model).apply(options).into(view);
    }
}
