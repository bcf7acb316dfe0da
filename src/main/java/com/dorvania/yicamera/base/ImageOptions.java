/*
 * Builds Glide request options that keep their own type through chained calls. Static factories
 * each start from a new instance and apply one setting, while six of them keep a locked instance
 * in a static field, built on the first call and returned as that same object on every later call.
 * The overrides below forward to RequestOptions and cast the result back. The cast holds because
 * the base returns either the receiver or a clone of it with the same runtime class. Callers who
 * need to change a shared instance must clone it first, since it is locked.
 */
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

    /**
     * Starts from a fresh instance, so the returned options carry only the decode format and no
     * other setting.
     */
    public static ImageOptions decodeFormatOf(DecodeFormat decodeFormat) {
        return new ImageOptions().format(decodeFormat);
    }

    public static ImageOptions encodeFormatOf(Bitmap.CompressFormat compressFormat) {
        return new ImageOptions().encodeFormat(compressFormat);
    }

    /**
     * Null until circleCropOf first runs; after that the same locked options are handed to every
     * caller.
     */
    private static ImageOptions circleCropInstance;

    // Shared instances are created on first use and then reused.
    public static ImageOptions circleCropOf() {
        // Locking after circleCrop keeps one caller from altering options that all callers share:
        // Glide throws IllegalStateException when a setter is called on locked options.
        if (circleCropInstance == null) {
            circleCropInstance = new ImageOptions().circleCrop().lock();
        }
        return circleCropInstance;
    }

    /**
     * The flag is inverted: cacheabledOf(true) gives skipMemoryCache(false), so the memory cache
     * is used, and cacheabledOf(false) skips it.
     */
    public static ImageOptions cacheabledOf(boolean cacheable) {
        return new ImageOptions().skipMemoryCache(!cacheable);
    }

    public static ImageOptions diskCacheStrategyOf(DiskCacheStrategy strategy) {
        return new ImageOptions().diskCacheStrategy(strategy);
    }

    private static ImageOptions dontTransformInstance;

    public static ImageOptions doNotTransformOf() {
        if (dontTransformInstance == null) {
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
     * The type parameter ties the value to the option key at compile time, so a String value
     * cannot be stored under an Option<Integer>.
     */
    public static <T> ImageOptions encodeOptionOf(Option<T> option, T t) {
        return new ImageOptions().set(option, t);
    }

    public static ImageOptions fallbackOf(Drawable drawable) {
        return new ImageOptions().fallback(drawable);
    }

    /**
     * The fallback is what Glide shows when the model to load is null, as distinct from the error
     * image shown when a load fails.
     */
    public static ImageOptions fallbackOf(int resId) {
        return new ImageOptions().fallback(resId);
    }

    /**
     * The value is a frame time in microseconds, as the overriding frame() names its parameter; it
     * selects which frame to take from a video.
     */
    public static ImageOptions frameOf(long value) {
        return new ImageOptions().frame(value);
    }

    public static ImageOptions overrideOf(int width, int height) {
        return new ImageOptions().override(width, height);
    }

    /**
     * One size is treated as override(size, size), so 200 requests a 200 by 200 target.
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

    /**
     * Sets the resource class the load should produce rather than transforming anything.
     */
    public static ImageOptions resourceClassOf(Class<?> clazz) {
        return new ImageOptions().decode(clazz);
    }

    public static ImageOptions signatureOf(Key key) {
        return new ImageOptions().signature(key);
    }

    /**
     * Glide accepts only values from 0 to 1 here and throws IllegalArgumentException otherwise;
     * 0.5 with a 400 by 300 target loads at 200 by 150.
     */
    public static ImageOptions sizeMultiplierOf(float sizeMultiplier) {
        return new ImageOptions().sizeMultiplier(sizeMultiplier);
    }

    private static ImageOptions skipMemoryCacheInstance;

    /**
     * Returns one shared, locked instance that bypasses the memory cache for every request it is
     * applied to.
     */
    public static ImageOptions skipMemoryCacheOptionsOf() {
        if (skipMemoryCacheInstance == null) {
            skipMemoryCacheInstance = new ImageOptions()
                    .skipMemoryCache(true)
                    .lock();
        }
        return skipMemoryCacheInstance;
    }

    public static ImageOptions transformationOf(Transformation<Bitmap> transformation) {
        return new ImageOptions().transform(transformation);
    }

    public static ImageOptions errorOf(int resId) {
        return new ImageOptions().error(resId);
    }

    private static ImageOptions requiredInstance;

    /**
     * The shared instance carries optionalCircleCrop, which crops to a circle where the decoded
     * type supports it and leaves other types as they are instead of failing.
     */
    public static ImageOptions requiredOptionsOf() {
        if (requiredInstance == null) {
            requiredInstance = new ImageOptions().optionalCircleCrop().lock();
        }
        return requiredInstance;
    }

    private static ImageOptions decodeOnlyInstance;

    /**
     * With hardware bitmaps disallowed, decoded pixels stay in ordinary memory, where code can
     * read or draw on them.
     */
    public static ImageOptions decodeOnlyOptionsOf() {
        if (decodeOnlyInstance == null) {
            decodeOnlyInstance = new ImageOptions().disallowHardwareConfig().lock();
        }
        return decodeOnlyInstance;
    }

    private static ImageOptions optionalInstance;

    /**
     * The shared instance uses optionalFitCenter, so images are scaled to fit inside the target
     * only when the decoded type can be transformed.
     */
    public static ImageOptions optionalOptionsOf() {
        if (optionalInstance == null) {
            optionalInstance = new ImageOptions().optionalFitCenter().lock();
        }
        return optionalInstance;
    }

    /**
     * The argument is passed to encodeQuality, so it becomes the compression quality used when a
     * bitmap is encoded.
     */
    public static ImageOptions sizeOf(int size) {
        return new ImageOptions().encodeQuality(size);
    }

    /**
     * The argument is passed to timeout, which Glide reads as a timeout in milliseconds for
     * network loads.
     */
    public static ImageOptions retryCountOf(int count) {
        return new ImageOptions().timeout(count);
    }

    /**
     * Each typed setter calls super and not this. Calling through this would loop until the stack
     * overflows.
     */
    @Override
    public ImageOptions error(Drawable drawable) {
        return (ImageOptions) super.error(drawable);
    }

    @Override
    public ImageOptions error(int resId) {
        // A resource id passed here replaces any error drawable set through the other overload,
        // and the reverse also holds, so the last call wins.
        return (ImageOptions) super.error(resId);
    }

    @Override
    public ImageOptions placeholder(Drawable drawable) {
        return (ImageOptions) super.placeholder(drawable);
    }

    @Override
    public ImageOptions placeholder(int resId) {
        return (ImageOptions) super.placeholder(resId);
    }

    @Override
    public ImageOptions fallback(Drawable drawable) {
        return (ImageOptions) super.fallback(drawable);
    }

    @Override
    public ImageOptions fallback(int resId) {
        return (ImageOptions) super.fallback(resId);
    }

    @Override
    public ImageOptions optionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }

    @Override
    public ImageOptions override(int size) {
        return (ImageOptions) super.override(size);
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

    @Override
    public <T> ImageOptions set(Option<T> option, T t) {
        // Stores the value in this options' map under the option key; a later call with the same
        // key overwrites it.
        return (ImageOptions) super.set(option, t);
    }

    @Override
    public ImageOptions onlyRetrieveFromCache(boolean flag) {
        // With the flag true, a load that finds nothing in the caches fails instead of fetching
        // the source.
        return (ImageOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public ImageOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    /**
     * transform and optionalTransform take the same argument type, so swapping them would change
     * which base behaviour runs.
     */
    @Override
    public ImageOptions transform(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.transform(transformation);
    }

    @Override
    public ImageOptions optionalTransform(Transformation<Bitmap> transformation) {
        // A transformation set here is skipped for resource types it cannot handle, rather than
        // making the load fail.
        return (ImageOptions) super.optionalTransform(transformation);
    }

    @Override
    public ImageOptions sizeMultiplier(float sizeMultiplier) {
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public ImageOptions decode(Class<?> resourceClass) {
        return (ImageOptions) super.decode(resourceClass);
    }

    @Override
    public ImageOptions format(DecodeFormat decodeFormat) {
        return (ImageOptions) super.format(decodeFormat);
    }

    @Override
    public ImageOptions downsample(DownsampleStrategy strategy) {
        return (ImageOptions) super.downsample(strategy);
    }

    @Override
    public ImageOptions useAnimationPool(boolean flag) {
        return (ImageOptions) super.useAnimationPool(flag);
    }

    @Override
    public ImageOptions encodeFormat(Bitmap.CompressFormat format) {
        return (ImageOptions) super.encodeFormat(format);
    }

    @Override
    public ImageOptions skipMemoryCache(boolean flag) {
        return (ImageOptions) super.skipMemoryCache(flag);
    }

    @Override
    public ImageOptions encodeQuality(int size) {
        return (ImageOptions) super.encodeQuality(size);
    }

    @Override
    public ImageOptions frame(long frameTimeMicros) {
        return (ImageOptions) super.frame(frameTimeMicros);
    }

    @Override
    public ImageOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public ImageOptions timeout(int count) {
        return (ImageOptions) super.timeout(count);
    }

    @Override
    public ImageOptions theme(Resources.Theme theme) {
        return (ImageOptions) super.theme(theme);
    }

    @Override
    public ImageOptions apply(BaseRequestOptions<?> options) {
        // Settings made in the given options take precedence over those already here, and unset
        // ones leave these untouched.
        return (ImageOptions) super.apply(options);
    }

    @Override
    public <T> ImageOptions transform(Class<T> resourceClass, Transformation<T> transformation) {
        return (ImageOptions) super.transform(resourceClass, transformation);
    }

    @Override
    public <T> ImageOptions optionalTransform(Class<T> resourceClass, Transformation<T> transformation) {
        return (ImageOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @SafeVarargs
    public final ImageOptions transform(Transformation<Bitmap>... transformations) {
        // Several transformations are combined into one, applied in the order given; a single one
        // behaves like transform(transformation).
        return (ImageOptions) super.transform(transformations);
    }

    /**
     * Kept deprecated, as the base transforms() is.
     */
    @Override
    @Deprecated
    @SafeVarargs
    public final ImageOptions transforms(Transformation<Bitmap>... transformations) {
        return (ImageOptions) super.transforms(transformations);
    }

    @Override
    public ImageOptions optionalCircleCrop() {
        return (ImageOptions) super.optionalCircleCrop();
    }

    @Override
    public ImageOptions optionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    @Override
    public ImageOptions disallowHardwareConfig() {
        return (ImageOptions) super.disallowHardwareConfig();
    }

    @Override
    public ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @Override
    public ImageOptions autoClone() {
        // After autoClone, setters on locked options work on a copy instead of throwing, so a
        // shared base can be extended safely.
        return (ImageOptions) super.autoClone();
    }

    @Override
    public ImageOptions lock() {
        // Later setters on the returned options throw unless autoClone was enabled; every shared
        // instance above ends its chain with this call.
        return (ImageOptions) super.lock();
    }

    @Override
    public ImageOptions dontAnimate() {
        // Turns off transition animations, including those for animated drawables shown while
        // loading.
        return (ImageOptions) super.dontAnimate();
    }

    @Override
    public ImageOptions dontTransform() {
        // Clears transformations set earlier in the chain as well as any Glide would add by
        // default.
        return (ImageOptions) super.dontTransform();
    }

    @Override
    public ImageOptions centerCrop() {
        // Scales the image to fill the target and crops whatever extends past its edges.
        return (ImageOptions) super.centerCrop();
    }

    @Override
    public ImageOptions centerInside() {
        return (ImageOptions) super.centerInside();
    }

    @Override
    public ImageOptions fitCenter() {
        return (ImageOptions) super.fitCenter();
    }

    @Override
    public ImageOptions circleCrop() {
        return (ImageOptions) super.circleCrop();
    }

    @Override
    public ImageOptions clone() {
        // The cast depends on super.clone() copying with this object's runtime class.
        return (ImageOptions) super.clone();
    }
}
