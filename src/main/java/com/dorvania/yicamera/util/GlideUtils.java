package com.dorvania.yicamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * The app's ways of loading pictures with Glide: into an ImageView with a placeholder or given
 * options, into a target, or only into Glide's caches.
 */
public class GlideUtils {

    /** The option under which a tar-packed picture's save path reaches the app's tar decoder. */
    private static final Option<String> TAR_PATH = Option.memory("tar_path");

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void loadImage(Context context, String url, ImageView imageView, RequestOptions options,
                                 RequestListener<Drawable> listener) {
        loadWithOptions(context, url, imageView, options, listener);
    }

    /** Loads without any options or placeholder. */
    public static void loadPlain(Context context, String path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }

    /** Shows the placeholder while loading and when the model fails. */
    public static void loadWithPlaceholderOnly(Context context, Object model, ImageView imageView, int placeholder) {
        Glide.with(context).load(model).placeholder(placeholder).error(placeholder).into(imageView);
    }

    public static void loadWithOptions(Context context, Object model, ImageView imageView, RequestOptions options,
                                       RequestListener<Drawable> listener) {
        Glide.with(context).load(model).apply(options).listener(listener).into(imageView);
    }

    public static void loadResource(Context context, Integer resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /** Loads a drawable resource (also a GIF) for the listener alone, which places it itself. */
    public static void loadResourceWithListener(Context context, int resId, RequestListener<Drawable> listener) {
        Glide.with(context).load(resId).listener(listener).preload();
    }

    public static void loadWithTransformation(Context context, Object model, ImageView imageView, int placeholder,
                                              Transformation<Bitmap> transformation) {
        Glide.with(context).load(model).placeholder(placeholder).error(placeholder).transform(transformation)
                .into(imageView);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void loadBitmapDrawable(Context context, String url, Target<BitmapDrawable> target) {
        Glide.with(context).load(url).into((Target) target);
    }

    /** Loads the picture at url into the target (as a drawable). */
    public static void downloadIntoTarget(Context context, String url, Target<BitmapDrawable> target) {
        loadBitmapDrawable(context, url, target);
    }

    /** Loads a bitmap at its own size, in RGB_565, into the target. */
    public static void loadRgbIntoTarget(Context context, GlideUrl url, Target<Bitmap> target) {
        Glide.with(context).asBitmap().load(url).format(DecodeFormat.PREFER_RGB_565).into(target);
    }

    private static RequestBuilder<Bitmap> bitmapRequest(Context context, GlideUrl url, DecodeFormat format,
                                                        String tarPath, RequestListener<Bitmap> listener) {
        RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(url).format(format).listener(listener);
        if (tarPath != null) {
            request = request.set(TAR_PATH, tarPath);
        }
        return request;
    }

    /**
     * Loads a bitmap in the given format into the view; a picture that comes as a tar package
     * (tarPath not null) is unpacked to tarPath by the app's decoder.
     */
    public static void loadWithFormatAndPath(Context context, GlideUrl url, ImageView imageView, int placeholder,
                                             DecodeFormat format, String tarPath, RequestListener<Bitmap> listener) {
        bitmapRequest(context, url, format, tarPath, listener).placeholder(placeholder).error(placeholder)
                .into(imageView);
    }

    /** The same as {@link #loadWithFormatAndPath} without a view: the picture is only fetched. */
    public static void preloadWithFormat(Context context, GlideUrl url, DecodeFormat format, String tarPath,
                                         RequestListener<Bitmap> listener) {
        bitmapRequest(context, url, format, tarPath, listener).preload();
    }
}
