/*
 * Wraps Glide's RequestBuilder so that every chained option call returns
 * GlideRequest<TranscodeType> instead of the base builder type, which keeps a fluent chain typed
 * to the end. Each override only delegates to the superclass method of the same signature and
 * casts the result back, adding no state and no checks. The constructors are package-private, so
 * new builders come only from code in this package. getDownloadOnlyRequest is the one place that
 * changes the transcode type, deriving a File builder from an existing one.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * Request builder whose chained calls return this type.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType>
        implements Cloneable {

    /**
     * Creates a builder for a fresh request; the four arguments go unchanged to RequestBuilder,
     * and transcodeClass fixes the result type for this builder's whole life.
     */
    GlideRequest(
            Glide glide,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Builds a request for a new transcode class from an existing builder, as getDownloadOnlyRequest
     * does.
     */
    GlideRequest(
            Class<TranscodeType> transcodeClass,
            RequestBuilder<?> other) {
        // The wildcard lets a builder of any transcode type be the source, while transcodeClass
        // alone decides the new builder's type.
        super(transcodeClass, other);
    }

    /**
     * Overrides the library entry point getDownloadOnlyRequest(), so the library also gets a typed
     * builder when it switches to files.
     */
    @Override
    protected GlideRequest<File> getDownloadOnlyRequest() {
        // The result is a GlideRequest<File> whatever this builder's own type is. Applying
        // DOWNLOAD_ONLY_OPTIONS carries those options onto the new builder before it is returned.
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * Every cast in this class is unchecked: TranscodeType is erased, so at runtime only the
     * GlideRequest class is tested. It holds while super returns this builder or another object of
     * the same runtime class; otherwise the call throws ClassCastException.
     */
    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Every typed method here calls super. Calling this.sizeMultiplier instead would call back
        // into this method and recurse without end.
        return (GlideRequest<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    /**
     * Overloaded with placeholder(Drawable); the compiler picks the overload from the argument's
     * static type, so an int resource id never reaches the Drawable form.
     */
    @Override
    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Width and height go through in the given order. Swapping them here would give swapped
        // sizes.
        return (GlideRequest<TranscodeType>) super.override(width, height);
    }

    /**
     * The long value passes to super unchanged; no range check or unit conversion happens here.
     */
    @Override
    public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
        return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
    }

    @Override
    public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
        return (GlideRequest<TranscodeType>) super.theme(theme);
    }

    @Override
    public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeType>) super.encodeFormat(format);
    }

    /**
     * Each load overload sets the model on this builder and returns it typed. The overload is
     * chosen at compile time: a String held in an Object variable goes to load(Object), not
     * load(String).
     */
    @Override
    public GlideRequest<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.load(bitmap);
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(Drawable placeholderDrawable) {
        return (GlideRequest<TranscodeType>) super.placeholder(placeholderDrawable);
    }

    @Override
    public GlideRequest<TranscodeType> load(Uri uri) {
        return (GlideRequest<TranscodeType>) super.load(uri);
    }

    @Override
    public GlideRequest<TranscodeType> priority(Priority priority) {
        return (GlideRequest<TranscodeType>) super.priority(priority);
    }

    /**
     * Takes a whole fallback builder of the same transcode type; error(Object) accepts any model
     * and is picked only when the argument's static type is not RequestBuilder<TranscodeType>.
     */
    @Override
    public GlideRequest<TranscodeType> error(
            RequestBuilder<TranscodeType> errorBuilder) {
        return (GlideRequest<TranscodeType>) super.error(errorBuilder);
    }

    /**
     * The ? super bound lets options written for a supertype serve this builder, for example
     * options for Object on a builder of Drawable.
     */
    @Override
    public GlideRequest<TranscodeType> transition(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public GlideRequest<TranscodeType> format(DecodeFormat format) {
        return (GlideRequest<TranscodeType>) super.format(format);
    }

    @Override
    public GlideRequest<TranscodeType> signature(Key key) {
        return (GlideRequest<TranscodeType>) super.signature(key);
    }

    /**
     * The type variable Y ties the option to its value at compile time.
     */
    @Override
    public <Y> GlideRequest<TranscodeType> set(
            Option<Y> option,
            Y value) {
        return (GlideRequest<TranscodeType>) super.set(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(
            DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    /**
     * Single-transformation form; the varargs form further down takes one or many, and both end in
     * the matching super method.
     */
    @Override
    public GlideRequest<TranscodeType> transform(
            Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.transform(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.downsample(strategy);
    }

    /**
     * Accepts any BaseRequestOptions subtype. getDownloadOnlyRequest relies on this override to
     * add its options and return a GlideRequest<File>.
     */
    @Override
    public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (GlideRequest<TranscodeType>) super.apply(options);
    }

    /**
     * listener and addListener are separate overrides with the same parameter type; each keeps its
     * own super call, so swapping their bodies would change which library method runs.
     */
    @Override
    public GlideRequest<TranscodeType> listener(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public GlideRequest<TranscodeType> load(File file) {
        return (GlideRequest<TranscodeType>) super.load(file);
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> transform(
            Class<Y> transformedClass, Transformation<Y> transforamtion) {
        // transform and optionalTransform take the same parameter types. Keep the two apart.
        return (GlideRequest<TranscodeType>) super.transform(transformedClass, transforamtion);
    }

    @Override
    public GlideRequest<TranscodeType> load(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.load(resourceId);
    }

    /**
     * Receives any model, including null, and passes it on unchanged.
     */
    @Override
    public GlideRequest<TranscodeType> error(Object model) {
        return (GlideRequest<TranscodeType>) super.error(model);
    }

    @Override
    public GlideRequest<TranscodeType> load(String model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * Kept deprecated, as RequestBuilder.load(URL) is.
     */
    @Override
    @Deprecated
    public GlideRequest<TranscodeType> load(URL url) {
        return (GlideRequest<TranscodeType>) super.load(url);
    }

    /**
     * The list elements must really be builders of TranscodeType.
     */
    @Override
    public GlideRequest<TranscodeType> thumbnail(List<RequestBuilder<TranscodeType>> requests) {
        return (GlideRequest<TranscodeType>) super.thumbnail(requests);
    }

    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public GlideRequest<TranscodeType> load(byte[] model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    @Override
    @SafeVarargs
    public final GlideRequest<TranscodeType> thumbnail(
            RequestBuilder<TranscodeType>... thumbnails) {
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnails);
    }

    /**
     * With no arguments the call passes a zero-length array to super; nothing here checks for
     * that.
     */
    @Override
    public GlideRequest<TranscodeType> transform(
            Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.transform(transformations);
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterInside() {
        return (GlideRequest<TranscodeType>) super.optionalCenterInside();
    }

    /**
     * Takes a float like sizeMultiplier, so mixing the two up still compiles; this one adds a
     * thumbnail, the other scales the main request.
     */
    @Override
    public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    public GlideRequest<TranscodeType> error(int resourceId) {
        return (GlideRequest<TranscodeType>) super.error(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> error(Drawable errorDrawable) {
        return (GlideRequest<TranscodeType>) super.error(errorDrawable);
    }

    /**
     * Single-builder form; the varargs and List overloads above take several thumbnail builders of
     * the same type.
     */
    @Override
    public GlideRequest<TranscodeType> thumbnail(
            RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @Override
    @Deprecated
    public GlideRequest<TranscodeType> transforms(
            Transformation<Bitmap>... transformations) {
        // Deprecated in favour of transform(Transformation...), which takes the same arguments.
        return (GlideRequest<TranscodeType>) super.transforms(transformations);
    }

    /**
     * Both optionalTransform overloads keep their own super call; the Class form takes the class
     * the transformation applies to as well.
     */
    @Override
    public GlideRequest<TranscodeType> optionalTransform(
            Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> addListener(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public <Y> GlideRequest<TranscodeType> optionalTransform(
            Class<Y> transformedClass,
            Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.optionalTransform(transformedClass, transformation);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest<TranscodeType>) super.load(model);
    }

    /**
     * The boolean passes through as given; false and true both reach super unchanged.
     */
    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return (GlideRequest<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }

    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.fitCenter();
    }

    /**
     * The int passes to super as given; its unit and any range are handled there.
     */
    @Override
    public GlideRequest<TranscodeType> timeout(int timeout) {
        return (GlideRequest<TranscodeType>) super.timeout(timeout);
    }

    @Override
    public GlideRequest<TranscodeType> fallback(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.fallback(drawable);
    }

    /**
     * Flag passes through unchanged; this override only restores the typed return.
     */
    @Override
    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequest<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.centerInside();
    }

    @Override
    public GlideRequest<TranscodeType> fallback(int fallbackId) {
        return (GlideRequest<TranscodeType>) super.fallback(fallbackId);
    }

    @Override
    public GlideRequest<TranscodeType> load(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.load(drawable);
    }

    /**
     * The flag passes through unchanged.
     */
    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>) super.circleCrop();
    }

    /**
     * Single-size overload; the value is passed once and super applies it to both sides.
     */
    @Override
    public GlideRequest<TranscodeType> override(int size) {
        return (GlideRequest<TranscodeType>) super.override(size);
    }

    @Override
    public GlideRequest<TranscodeType> optionalCenterCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
    }

    /**
     * The quality int passes through as given; any range check happens in super.
     */
    @Override
    public GlideRequest<TranscodeType> encodeQuality(int quality) {
        return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
    }

    /**
     * dontAnimate and dontTransform take no arguments and each delegate to their own super method.
     */
    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest<TranscodeType>) super.dontAnimate();
    }

    @Override
    public GlideRequest<TranscodeType> optionalFitCenter() {
        return (GlideRequest<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest<TranscodeType>) super.centerCrop();
    }

    @Override
    public GlideRequest<TranscodeType> dontTransform() {
        return (GlideRequest<TranscodeType>) super.dontTransform();
    }

    @Override
    public GlideRequest<TranscodeType> optionalCircleCrop() {
        return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
    }

    /**
     * Callers should keep using the returned reference rather than the one they called on, since
     * the cast is applied to whatever super returns.
     */
    @Override
    public GlideRequest<TranscodeType> autoClone() {
        return (GlideRequest<TranscodeType>) super.autoClone();
    }

    /**
     * No arguments and no state here; the setting lives in the superclass options.
     */
    @Override
    public GlideRequest<TranscodeType> disallowHardwareConfig() {
        return (GlideRequest<TranscodeType>) super.disallowHardwareConfig();
    }

    /**
     * Returns the builder typed; any locked state is held by the superclass.
     */
    @Override
    public GlideRequest<TranscodeType> lock() {
        return (GlideRequest<TranscodeType>) super.lock();
    }

    /**
     * The copy keeps the same TranscodeType, so the cast needs super.clone to return a
     * GlideRequest.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        // Delegates to super.clone(). Calling this.clone() would loop.
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
