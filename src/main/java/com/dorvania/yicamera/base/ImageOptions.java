package com.dorvania.yicamera.base;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request options whose setters return this type, so calls can be chained.
 */
public final class ImageOptions extends RequestOptions implements Cloneable {

    public static ImageOptions decodeFormatOf(DecodeFormat decodeFormat) {
        return new ImageOptions().decodeFormat(decodeFormat);
    }

    public static ImageOptions encodeFormatOf(Bitmap.CompressFormat compressFormat) {
        return new ImageOptions().encodeFormat(compressFormat);
    }

    private static ImageOptions circleCropInstance;

    // Shared instances are created on first use and then reused.
    public static ImageOptions circleCropOf() {
        if (circleCropInstance == null) {
            // lock() comes last so the shared instance is fixed after circleCrop is applied;
            // locking first would leave circleCrop unable to change it.
            circleCropInstance = new ImageOptions().circleCrop().lock();
        }
        return circleCropInstance;
    }

    public static ImageOptions cacheabledOf(boolean cacheable) {
        return new ImageOptions().cacheable(cacheable);
    }

    public static ImageOptions diskCacheStrategyOf(DiskCacheStrategy strategy) {
        return new ImageOptions().diskCacheStrategy(strategy);
    }

    private static ImageOptions dontTransformInstance;

    public static ImageOptions doNotTransformOf() {
        if (dontTransformInstance == null) {
            // Building on a fresh instance before lock() keeps this shared value apart from
            // options that callers create.
            dontTransformInstance = new ImageOptions()
                    .dontTransform()
                    .lock();
        }
        return dontTransformInstance;
    }

    public static ImageOptions downsampleOf(DownsampleStrategy strategy) {
        return new ImageOptions().downsample(strategy);
    }

    /**
     * Passing a null option or value here goes straight into the option map through set(), so no
     * checks are done at this level.
     */
    public static <T> ImageOptions encodeOptionOf(Option<T> option, T t) {
        return new ImageOptions().transform(option, t);
    }

    public static ImageOptions fallbackOf(Drawable drawable) {
        return new ImageOptions().fallback(drawable);
    }

    public static ImageOptions fallbackOf(int resId) {
        return new ImageOptions().fallbackId(resId);
    }

    /**
     * The value is a video frame time in microseconds, so 1 second is 1000000.
     */
    public static ImageOptions frameOf(long value) {
        return new ImageOptions().frame(value);
    }

    public static ImageOptions overrideOf(int width, int height) {
        return new ImageOptions().override(width, height);
    }

    /**
     * A single size applies to both width and height, so overrideOf(200) requests a 200 by 200
     * target.
     */
    public static ImageOptions overrideOf(int size) {
        return new ImageOptions().override(size);
    }

    public static ImageOptions placeHolderOf(Drawable drawable) {
        return new ImageOptions().placeholder(drawable);
    }

    public static ImageOptions priorityOf(Priority priority) {
        return new ImageOptions().priority(priority);
    }

    public static ImageOptions resourceClassOf(Class<?> clazz) {
        return new ImageOptions().resourceClass(clazz);
    }

    public static ImageOptions signatureOf(Key key) {
        return new ImageOptions().signature(key);
    }

    public static ImageOptions sizeMultiplierOf(float sizeMultiplier) {
        return new ImageOptions().sizeMultiplier(sizeMultiplier);
    }

    private static ImageOptions skipMemoryCacheInstance;

    public static ImageOptions skipMemoryCacheOptionsOf() {
        if (skipMemoryCacheInstance == null) {
            // The instance is locked, so calling a setter on it directly would change an object
            // other callers share; clone() first.
            skipMemoryCacheInstance = new ImageOptions()
                    .skipMemoryCache()
                    .lock();
        }
        return skipMemoryCacheInstance;
    }

    public static ImageOptions transformationOf(Transformation<Bitmap> transformation) {
        return new ImageOptions().transform(transformation);
    }

    public static ImageOptions errorOf(int resId) {
        return new ImageOptions().errorId(resId);
    }

    private static ImageOptions requiredInstance;

    public static ImageOptions requiredOptionsOf() {
        if (requiredInstance == null) {
            requiredInstance = new ImageOptions().required().lock();
        }
        return requiredInstance;
    }

    private static ImageOptions decodeOnlyInstance;

    public static ImageOptions decodeOnlyOptionsOf() {
        if (decodeOnlyInstance == null) {
            decodeOnlyInstance = new ImageOptions().decodeOnly().lock();
        }
        return decodeOnlyInstance;
    }

    private static ImageOptions optionalInstance;

    public static ImageOptions optionalOptionsOf() {
        if (optionalInstance == null) {
            optionalInstance = new ImageOptions().optional().lock();
        }
        return optionalInstance;
    }

    public static ImageOptions sizeOf(int size) {
        return new ImageOptions().size(size);
    }

    public static ImageOptions retryCountOf(int count) {
        return new ImageOptions().retryCount(count);
    }

    /**
     * Each typed setter calls super and not this. The single-letter overrides below call back into
     * these setters, so calling through this would loop until the stack overflows.
     */
    public ImageOptions error(Drawable drawable) {
        // The cast holds only while the base setter returns this object or a copy of the same
        // runtime type.
        return (ImageOptions) super.g(drawable);
    }

    public ImageOptions errorId(int resId) {
        return (ImageOptions) super.o(resId);
    }

    public ImageOptions placeholder(Drawable drawable) {
        return (ImageOptions) super.h(drawable);
    }

    public ImageOptions placeholderId(int resId) {
        return (ImageOptions) super.p(resId);
    }

    public ImageOptions fallback(Drawable drawable) {
        return (ImageOptions) super.f(drawable);
    }

    public ImageOptions fallbackId(int resId) {
        return (ImageOptions) super.q(resId);
    }

    public ImageOptions skipMemoryCache() {
        return (ImageOptions) super.A();
    }

    public ImageOptions override(int size) {
        return (ImageOptions) super.n(size);
    }

    @Override
    public ImageOptions override(int width, int height) {
        return (ImageOptions) super.override(width, height);
    }

    @Override
    public ImageOptions priority(Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @Override
    public ImageOptions signature(Key key) {
        return (ImageOptions) super.signature(key);
    }

    /**
     * The name transform is kept for set(); overloads taking a Transformation are separate methods
     * chosen by argument type.
     */
    public <T> ImageOptions transform(Option<T> option, T t) {
        return (ImageOptions) super.set(option, t);
    }

    public ImageOptions onlyRetrieveFromCache(boolean flag) {
        return (ImageOptions) super.h(flag);
    }

    @Override
    public ImageOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * transform and transformBitmap go to different base methods, e() and d(), with the same
     * argument type, so swapping them would change which base behaviour runs.
     */
    public ImageOptions transform(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.e(transformation);
    }

    public ImageOptions transformBitmap(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.d(transformation);
    }

    @Override
    public ImageOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }

    public ImageOptions resourceClass(Class<?> resourceClass) {
        return (ImageOptions) super.decode(resourceClass);
    }

    public ImageOptions decodeFormat(DecodeFormat decodeFormat) {
        return (ImageOptions) super.format(decodeFormat);
    }

    @Override
    public ImageOptions downsample(DownsampleStrategy strategy) {
        return (ImageOptions) super.downsample(strategy);
    }

    public ImageOptions useAnimation(boolean flag) {
        return (ImageOptions) super.g(flag);
    }

    @Override
    public ImageOptions encodeFormat(Bitmap.CompressFormat format) {
        return (ImageOptions) super.encodeFormat(format);
    }

    public ImageOptions cacheable(boolean flag) {
        return (ImageOptions) super.f(flag);
    }

    public ImageOptions size(int size) {
        return (ImageOptions) super.l(size);
    }

    @Override
    public ImageOptions frame(long frameTimeMicros) {
        return (ImageOptions) super.frame(frameTimeMicros);
    }

    public ImageOptions optional(boolean flag) {
        return (ImageOptions) super.i(flag);
    }

    public ImageOptions retryCount(int count) {
        return (ImageOptions) super.m(count);
    }

    public ImageOptions applyTheme(Resources.Theme theme) {
        return (ImageOptions) super.theme(theme);
    }

    /**
     * The raw BaseRequestOptions parameter of apply() is narrowed to BaseRequestOptions<?> here,
     * and apply() forwards to this method.
     */
    public ImageOptions applyOptions(BaseRequestOptions<?> options) {
        return (ImageOptions) super.apply(options);
    }

    public <T> ImageOptions transform(Class<T> resourceClass, Transformation<T> transformation) {
        return (ImageOptions) super.d(resourceClass, transformation);
    }

    public <T> ImageOptions transformResource(Class<T> resourceClass, Transformation<T> transformation) {
        return (ImageOptions) super.c(resourceClass, transformation);
    }

    @SafeVarargs
    public final ImageOptions transform(Transformation<Bitmap>... transformations) {
        return (ImageOptions) super.d(transformations);
    }

    /**
     * Kept deprecated because the base c(Transformation[]) override forwards here; removing it
     * would break that path.
     */
    @Deprecated
    @SafeVarargs
    public final ImageOptions transforms(Transformation<Bitmap>... transformations) {
        return (ImageOptions) super.c(transformations);
    }

    public ImageOptions required() {
        return (ImageOptions) super.x();
    }

    public ImageOptions optional() {
        return (ImageOptions) super.y();
    }

    public ImageOptions decodeOnly() {
        return (ImageOptions) super.w();
    }

    public ImageOptions onlyCache() {
        return (ImageOptions) super.B();
    }

    public ImageOptions immediate() {
        return (ImageOptions) super.v();
    }

    /**
     * After lock(), these setters must not be called on the same instance without clone() first.
     */
    public ImageOptions lock() {
        return (ImageOptions) super.u();
    }

    public ImageOptions dontAnimate() {
        return (ImageOptions) super.D();
    }

    public ImageOptions dontTransform() {
        return (ImageOptions) super.C();
    }

    public ImageOptions centerCrop() {
        return (ImageOptions) super.z();
    }

    public ImageOptions centerInside() {
        return (ImageOptions) super.F();
    }

    public ImageOptions fitCenter() {
        return (ImageOptions) super.G();
    }

    public ImageOptions circleCrop() {
        return (ImageOptions) super.E();
    }

    /**
     * clone() returns ImageOptions instead of the base type, so copies of the shared locked
     * instances can still be chained.
     */
    @Override
    public ImageOptions clone() {
        // The cast depends on super.H() copying with this object's runtime class.
        return (ImageOptions) super.H();
    }

    // Base-type entry points forwarding to the typed setters above.

    @Override
    public RequestOptions A() {
        // Each override returns the narrower ImageOptions through a setter declared above, so
        // chains started from the base type keep this type.
        return skipMemoryCache();
    }

    @Override
    public RequestOptions B() {
        return onlyCache();
    }

    @Override
    public RequestOptions C() {
        return dontTransform();
    }

    @Override
    public RequestOptions D() {
        return dontAnimate();
    }

    @Override
    public RequestOptions E() {
        return circleCrop();
    }

    @Override
    public RequestOptions F() {
        return centerInside();
    }

    @Override
    public RequestOptions G() {
        return fitCenter();
    }

    @Override
    public RequestOptions H() {
        // This calls the typed clone(), and clone() calls super.H(). That reaches the base method,
        // not this override, so there is no recursion.
        return clone();
    }

    @Override
    public RequestOptions theme(Resources.Theme theme) {
        return applyTheme(theme);
    }

    /**
     * A raw parameter type is needed here to match the base signature exactly for the override.
     */
    @Override
    public RequestOptions apply(BaseRequestOptions options) {
        return applyOptions(options);
    }

    @Override
    public RequestOptions format(DecodeFormat decodeFormat) {
        return decodeFormat(decodeFormat);
    }

    @Override
    public RequestOptions set(Option option, Object value) {
        // The unchecked Option and value pair is passed on with no type check between them.
        return transform(option, value);
    }

    @Override
    public RequestOptions decode(Class resourceClass) {
        return resourceClass(resourceClass);
    }

    @Override
    public RequestOptions c(Class resourceClass, Transformation transformation) {
        return transformResource(resourceClass, transformation);
    }

    @Override
    @Deprecated
    public RequestOptions c(Transformation[] transformations) {
        return transforms(transformations);
    }

    @Override
    public RequestOptions d(Transformation transformation) {
        return transformBitmap(transformation);
    }

    @Override
    public RequestOptions d(Class resourceClass, Transformation transformation) {
        return transform(resourceClass, transformation);
    }

    @Override
    public RequestOptions d(Transformation[] transformations) {
        return transform(transformations);
    }

    @Override
    public RequestOptions e(Transformation transformation) {
        return transform(transformation);
    }

    @Override
    public RequestOptions f(Drawable drawable) {
        return fallback(drawable);
    }

    /**
     * f(boolean) and f(Drawable) are told apart only by argument type, and they forward to
     * cacheable and fallback.
     */
    @Override
    public RequestOptions f(boolean flag) {
        return cacheable(flag);
    }

    @Override
    public RequestOptions g(Drawable drawable) {
        return error(drawable);
    }

    /**
     * g, h and i also split between boolean and Drawable overloads. Keep each pairing matched to
     * the typed setter that calls the same base method.
     */
    @Override
    public RequestOptions g(boolean flag) {
        return useAnimation(flag);
    }

    @Override
    public RequestOptions h(Drawable drawable) {
        return placeholder(drawable);
    }

    @Override
    public RequestOptions h(boolean flag) {
        return onlyRetrieveFromCache(flag);
    }

    @Override
    public RequestOptions i(boolean flag) {
        return optional(flag);
    }

    @Override
    public RequestOptions l(int size) {
        return size(size);
    }

    @Override
    public RequestOptions m(int count) {
        return retryCount(count);
    }

    @Override
    public RequestOptions n(int size) {
        return override(size);
    }

    @Override
    public RequestOptions o(int resId) {
        return errorId(resId);
    }

    @Override
    public RequestOptions p(int resId) {
        return placeholderId(resId);
    }

    @Override
    public RequestOptions q(int resId) {
        return fallbackId(resId);
    }

    @Override
    public RequestOptions u() {
        return lock();
    }

    @Override
    public RequestOptions v() {
        return immediate();
    }

    @Override
    public RequestOptions w() {
        return decodeOnly();
    }

    @Override
    public RequestOptions x() {
        return required();
    }

    @Override
    public RequestOptions y() {
        return optional();
    }

    @Override
    public RequestOptions z() {
        return centerCrop();
    }

}
