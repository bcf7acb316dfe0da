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
public class GlideRequest<TranscodeType> extends RequestBuilder
        implements Cloneable {

    /**
     * Package-private, so builders of this type are created only from within this package, such as
     * by GlideRequests.asType.
     */
    GlideRequest(
            Glide glide,
            RequestManager requestManager,
            Class<TranscodeType> transcodeClass,
            Context context) {
        // Passes the transcode class up unchanged, so the type parameter and the runtime class
        // stay in step.
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Builds a request for a new transcode class from an existing builder, as asFile does.
     */
    GlideRequest(
            Class<TranscodeType> transcodeClass,
            RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Overrides the library entry point p(), so the library also gets a typed builder when it
     * switches to files.
     */
    protected GlideRequest<File> asFile() {
        // The result is a GlideRequest<File> whatever this builder's own type is. Applying a
        // carries that value onto the new builder before it is returned.
        return new GlideRequest<>(File.class, this).apply(a);
    }

    /**
     * The cast assumes the superclass call hands back this same object or a copy of this class. If
     * it returned a plain RequestBuilder, the cast would throw ClassCastException at the caller.
     */
    public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Every typed method here calls super and never the same-named override below. Calling
        // this.c instead would reach the override, which calls back into this method and recurses
        // without end.
        return (GlideRequest<TranscodeType>) super.c(sizeMultiplier);
    }

    public GlideRequest<TranscodeType> placeholderRes(int resourceId) {
        return (GlideRequest<TranscodeType>) super.q(resourceId);
    }

    public GlideRequest<TranscodeType> overrideSize(int width, int height) {
        // Width and height go through in the given order. Swapping them here would give swapped
        // sizes, because the override passes its arguments straight through.
        return (GlideRequest<TranscodeType>) super.c(width, height);
    }

    public GlideRequest<TranscodeType> frameTime(long frameTimeMicros) {
        // The long overload is chosen here only because the parameter is a long. Passing an int
        // literal would pick a different overload.
        return (GlideRequest<TranscodeType>) super.c(frameTimeMicros);
    }

    public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
        return (GlideRequest<TranscodeType>) super.b(theme);
    }

    public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
        return (GlideRequest<TranscodeType>) super.c(format);
    }

    public GlideRequest<TranscodeType> placeholderBitmap(Bitmap placeholderBitmap) {
        return (GlideRequest<TranscodeType>) super.b(placeholderBitmap);
    }

    public GlideRequest<TranscodeType> placeholderDrawable(Drawable placeholderDrawable) {
        return (GlideRequest<TranscodeType>) super.h(placeholderDrawable);
    }

    public GlideRequest<TranscodeType> loadUri(Uri uri) {
        return (GlideRequest<TranscodeType>) super.b(uri);
    }

    public GlideRequest<TranscodeType> priority(Priority priority) {
        return (GlideRequest<TranscodeType>) super.c(priority);
    }

    public GlideRequest<TranscodeType> transition(
            RequestBuilder<TranscodeType> transition) {
        // Takes a whole builder, not TransitionOptions. The overload is picked by the argument's
        // type, so the two must not be swapped.
        return (GlideRequest<TranscodeType>) super.d(transition);
    }

    public GlideRequest<TranscodeType> transitionOptions(
            TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        // The wildcard bound lets options written for a supertype of TranscodeType be used.
        return (GlideRequest<TranscodeType>) super.b(transitionOptions);
    }

    public GlideRequest<TranscodeType> decodeFormat(DecodeFormat format) {
        return (GlideRequest<TranscodeType>) super.c(format);
    }

    public GlideRequest<TranscodeType> signature(Key key) {
        return (GlideRequest<TranscodeType>) super.c(key);
    }

    /**
     * The type variable Y ties the option to its value at compile time. The raw override below
     * drops that link.
     */
    public <Y> GlideRequest<TranscodeType> setOption(
            Option<Y> option,
            Y value) {
        // Uses the same c(option, value) call as addTransformation's c(class, transformation). The
        // two differ only in their parameter types.
        return (GlideRequest<TranscodeType>) super.c(option, value);
    }

    public GlideRequest<TranscodeType> diskCacheStrategy(
            DiskCacheStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.c(strategy);
    }

    public GlideRequest<TranscodeType> transform(
            Transformation<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.e(transformation);
    }

    public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.c(strategy);
    }

    /**
     * Two overrides below route here, b(BaseRequestOptions) and c(BaseRequestOptions), so this one
     * method serves both.
     */
    public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> options) {
        return (GlideRequest<TranscodeType>) super.c(options);
    }

    public GlideRequest<TranscodeType> listener(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.d(requestListener);
    }

    public GlideRequest<TranscodeType> loadFile(File file) {
        return (GlideRequest<TranscodeType>) super.b(file);
    }

    public GlideRequest<TranscodeType> resourceType(Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.c(resourceClass);
    }

    public <Y> GlideRequest<TranscodeType> setTransformation(
            Class<Y> transformedClass, Transformation<Y> transforamtion) {
        // This call goes to d, while addTransformation goes to c with the same parameter types.
        // Keep the two apart.
        return (GlideRequest<TranscodeType>) super.d(transformedClass, transforamtion);
    }

    public GlideRequest<TranscodeType> loadInteger(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.b(resourceId);
    }

    /**
     * The Object overload catches any model that no more specific load method matches.
     */
    public GlideRequest<TranscodeType> loadObject(Object model) {
        return (GlideRequest<TranscodeType>) super.d(model);
    }

    public GlideRequest<TranscodeType> loadString(String model) {
        return (GlideRequest<TranscodeType>) super.b(model);
    }

    /**
     * Kept deprecated to match the deprecated override b(URL), which still routes here.
     */
    @Deprecated
    public GlideRequest<TranscodeType> loadUrl(URL url) {
        return (GlideRequest<TranscodeType>) super.b(url);
    }

    /**
     * The raw List override below forwards unchecked. The list elements must really be builders of
     * TranscodeType.
     */
    public GlideRequest<TranscodeType> loadList(List<RequestBuilder<TranscodeType>> requests) {
        return (GlideRequest<TranscodeType>) super.b(requests);
    }

    public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (GlideRequest<TranscodeType>) super.i(skipMemoryCache);
    }

    public GlideRequest<TranscodeType> loadBytes(byte[] model) {
        return (GlideRequest<TranscodeType>) super.b(model);
    }

    @SafeVarargs
    public final GlideRequest<TranscodeType> thumbnail(
            RequestBuilder<TranscodeType>... thumbnails) {
        return (GlideRequest<TranscodeType>) super.b(thumbnails);
    }

    public GlideRequest<TranscodeType> transforms(
            Transformation<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.d(transformations);
    }

    public GlideRequest<TranscodeType> dontTransition() {
        return (GlideRequest<TranscodeType>) super.G();
    }

    public GlideRequest<TranscodeType> thumbnailMultiplier(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.d(sizeMultiplier);
    }

    public GlideRequest<TranscodeType> errorRes(int resourceId) {
        return (GlideRequest<TranscodeType>) super.p(resourceId);
    }

    public GlideRequest<TranscodeType> errorDrawable(Drawable errorDrawable) {
        return (GlideRequest<TranscodeType>) super.g(errorDrawable);
    }

    public GlideRequest<TranscodeType> thumbnailBuilder(
            RequestBuilder<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.c(thumbnailRequest);
    }

    @Deprecated
    public GlideRequest<TranscodeType> transformsDeprecated(
            Transformation<Bitmap>... transformations) {
        // Same signature as transforms but routed through c rather than d. The deprecated override
        // c(Transformation[]) lands here.
        return (GlideRequest<TranscodeType>) super.c(transformations);
    }

    public GlideRequest<TranscodeType> transformBitmap(
            Transformation<Bitmap> transformation) {
        // Same parameter as transform, which uses e. The override d(Transformation) routes here
        // and e(Transformation) routes to transform.
        return (GlideRequest<TranscodeType>) super.d(transformation);
    }

    public GlideRequest<TranscodeType> addListener(
            RequestListener<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.c(requestListener);
    }

    public <Y> GlideRequest<TranscodeType> addTransformation(
            Class<Y> transformedClass,
            Transformation<Y> transformation) {
        return (GlideRequest<TranscodeType>) super.c(transformedClass, transformation);
    }

    public GlideRequest<TranscodeType> placeholderObject(Object placeholder) {
        // Two overrides route here: c(Object), which returns RequestBuilder, and e(Object), which
        // returns Object.
        return (GlideRequest<TranscodeType>) super.c(placeholder);
    }

    public GlideRequest<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return (GlideRequest<TranscodeType>) super.h(useAnimationPool);
    }

    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest<TranscodeType>) super.F();
    }

    public GlideRequest<TranscodeType> timeout(int timeout) {
        return (GlideRequest<TranscodeType>) super.o(timeout);
    }

    public GlideRequest<TranscodeType> fallbackDrawable(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.f(drawable);
    }

    public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequest<TranscodeType>) super.g(onlyRetrieveFromCache);
    }

    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest<TranscodeType>) super.E();
    }

    public GlideRequest<TranscodeType> fallbackRes(int fallbackId) {
        return (GlideRequest<TranscodeType>) super.n(fallbackId);
    }

    public GlideRequest<TranscodeType> errorPlaceholder(Drawable errorPlaceholder) {
        // The overrides e(Drawable) and i(Drawable) both route here.
        return (GlideRequest<TranscodeType>) super.e(errorPlaceholder);
    }

    public GlideRequest<TranscodeType> autoClone(boolean autoClone) {
        return (GlideRequest<TranscodeType>) super.f(autoClone);
    }

    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest<TranscodeType>) super.D();
    }

    public GlideRequest<TranscodeType> sizeLimit(int limit) {
        return (GlideRequest<TranscodeType>) super.m(limit);
    }

    public GlideRequest<TranscodeType> skipMemoryOnly() {
        return (GlideRequest<TranscodeType>) super.C();
    }

    public GlideRequest<TranscodeType> retry(int retryCount) {
        return (GlideRequest<TranscodeType>) super.l(retryCount);
    }

    public GlideRequest<TranscodeType> dontAnimateAll() {
        return (GlideRequest<TranscodeType>) super.B();
    }

    public GlideRequest<TranscodeType> noTransform() {
        return (GlideRequest<TranscodeType>) super.A();
    }

    public GlideRequest<TranscodeType> optionsNoCrop() {
        return (GlideRequest<TranscodeType>) super.z();
    }

    public GlideRequest<TranscodeType> dontTransform() {
        return (GlideRequest<TranscodeType>) super.y();
    }

    public GlideRequest<TranscodeType> useAnimation() {
        return (GlideRequest<TranscodeType>) super.x();
    }

    public GlideRequest<TranscodeType> useCache() {
        return (GlideRequest<TranscodeType>) super.w();
    }

    public GlideRequest<TranscodeType> disallowCaching() {
        return (GlideRequest<TranscodeType>) super.v();
    }

    public GlideRequest<TranscodeType> noAnimation() {
        return (GlideRequest<TranscodeType>) super.u();
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        // Delegates to super.q() and not to this.q(). The override q() calls clone(), so calling
        // this.q() would loop.
        return (GlideRequest<TranscodeType>) super.q();
    }

    // The overrides below route the library's entry points to the typed methods above.

    @Override
    public BaseRequestOptions A() {
        // Each override below only forwards to its typed method. The typed method in turn calls
        // super, which closes the chain without a loop.
        return noTransform();
    }

    @Override
    public BaseRequestOptions B() {
        return dontAnimateAll();
    }

    @Override
    public BaseRequestOptions C() {
        return skipMemoryOnly();
    }

    @Override
    public BaseRequestOptions D() {
        return circleCrop();
    }

    @Override
    public BaseRequestOptions E() {
        return centerInside();
    }

    @Override
    public BaseRequestOptions F() {
        return fitCenter();
    }

    @Override
    public BaseRequestOptions G() {
        return dontTransition();
    }

    @Override
    public BaseRequestOptions H() {
        // H() and q() both end in clone(), so every copy path gives back a GlideRequest.
        return clone();
    }

    @Override
    public RequestBuilder b(Bitmap bitmap) {
        // b(Bitmap) and c(Bitmap) both route to placeholderBitmap, though their return types
        // differ.
        return placeholderBitmap(bitmap);
    }

    @Override
    public RequestBuilder b(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public RequestBuilder b(TransitionOptions options) {
        return transitionOptions(options);
    }

    @Override
    public RequestBuilder b(File file) {
        return loadFile(file);
    }

    @Override
    public RequestBuilder b(Integer resourceId) {
        return loadInteger(resourceId);
    }

    @Override
    public RequestBuilder b(String model) {
        return loadString(model);
    }

    @Override
    @Deprecated
    public RequestBuilder b(URL url) {
        return loadUrl(url);
    }

    @Override
    public RequestBuilder b(List requests) {
        // Raw List, so nothing checks the element type here.
        return loadList(requests);
    }

    @Override
    public RequestBuilder b(byte[] model) {
        return loadBytes(model);
    }

    @Override
    public RequestBuilder b(RequestBuilder[] thumbnails) {
        // A raw array is passed to generic varargs. The element types are not checked.
        return thumbnail(thumbnails);
    }

    @Override
    public BaseRequestOptions b(Resources.Theme theme) {
        return theme(theme);
    }

    @Override
    public BaseRequestOptions b(BaseRequestOptions options) {
        return apply(options);
    }

    @Override
    public RequestBuilder c(RequestBuilder thumbnailRequest) {
        return thumbnailBuilder(thumbnailRequest);
    }

    @Override
    public RequestBuilder c(BaseRequestOptions options) {
        return apply(options);
    }

    @Override
    public RequestBuilder c(RequestListener requestListener) {
        return addListener(requestListener);
    }

    @Override
    public RequestBuilder c(Object placeholder) {
        return placeholderObject(placeholder);
    }

    @Override
    public BaseRequestOptions c(float sizeMultiplier) {
        return sizeMultiplier(sizeMultiplier);
    }

    @Override
    public BaseRequestOptions c(int width, int height) {
        return overrideSize(width, height);
    }

    @Override
    public BaseRequestOptions c(long frameTimeMicros) {
        return frameTime(frameTimeMicros);
    }

    @Override
    public BaseRequestOptions c(Bitmap.CompressFormat format) {
        return encodeFormat(format);
    }

    @Override
    public BaseRequestOptions c(Priority priority) {
        return priority(priority);
    }

    @Override
    public BaseRequestOptions c(DecodeFormat format) {
        return decodeFormat(format);
    }

    @Override
    public BaseRequestOptions c(Key key) {
        return signature(key);
    }

    @Override
    public BaseRequestOptions c(Option option, Object value) {
        // The raw call passes option and value through with no check that they belong together.
        return setOption(option, value);
    }

    @Override
    public BaseRequestOptions c(DiskCacheStrategy strategy) {
        return diskCacheStrategy(strategy);
    }

    @Override
    public BaseRequestOptions c(DownsampleStrategy strategy) {
        return downsample(strategy);
    }

    @Override
    public BaseRequestOptions c(Class resourceClass) {
        return resourceType(resourceClass);
    }

    @Override
    public BaseRequestOptions c(Class transformedClass, Transformation transformation) {
        return addTransformation(transformedClass, transformation);
    }

    @Override
    @Deprecated
    public BaseRequestOptions c(Transformation[] transformations) {
        return transformsDeprecated(transformations);
    }

    @Override
    public Object c(Bitmap bitmap) {
        // Overrides returning Object still get a GlideRequest, so callers can cast the result
        // back.
        return placeholderBitmap(bitmap);
    }

    @Override
    public Object c(Uri uri) {
        return loadUri(uri);
    }

    @Override
    public Object c(File file) {
        return loadFile(file);
    }

    @Override
    public Object c(Integer resourceId) {
        return loadInteger(resourceId);
    }

    @Override
    public Object c(String model) {
        return loadString(model);
    }

    @Override
    @Deprecated
    public Object c(URL url) {
        return loadUrl(url);
    }

    @Override
    public Object c(byte[] model) {
        return loadBytes(model);
    }

    @Override
    public RequestBuilder d(float sizeMultiplier) {
        return thumbnailMultiplier(sizeMultiplier);
    }

    @Override
    public RequestBuilder d(RequestBuilder transition) {
        return transition(transition);
    }

    @Override
    public RequestBuilder d(RequestListener requestListener) {
        return listener(requestListener);
    }

    @Override
    public RequestBuilder d(Object model) {
        return loadObject(model);
    }

    @Override
    public BaseRequestOptions d(Transformation transformation) {
        return transformBitmap(transformation);
    }

    @Override
    public BaseRequestOptions d(Class transformedClass, Transformation transformation) {
        return setTransformation(transformedClass, transformation);
    }

    @Override
    public BaseRequestOptions d(Transformation[] transformations) {
        return transforms(transformations);
    }

    @Override
    public RequestBuilder e(Drawable drawable) {
        return errorPlaceholder(drawable);
    }

    @Override
    public BaseRequestOptions e(Transformation transformation) {
        return transform(transformation);
    }

    @Override
    public Object e(Object placeholder) {
        return placeholderObject(placeholder);
    }

    @Override
    public BaseRequestOptions f(Drawable drawable) {
        return fallbackDrawable(drawable);
    }

    @Override
    public BaseRequestOptions f(boolean autoClone) {
        return autoClone(autoClone);
    }

    @Override
    public BaseRequestOptions g(Drawable drawable) {
        return errorDrawable(drawable);
    }

    @Override
    public BaseRequestOptions g(boolean onlyRetrieveFromCache) {
        return onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public BaseRequestOptions h(Drawable drawable) {
        return placeholderDrawable(drawable);
    }

    @Override
    public BaseRequestOptions h(boolean useAnimationPool) {
        return useAnimationPool(useAnimationPool);
    }

    @Override
    public BaseRequestOptions i(boolean skipMemoryCache) {
        return skipMemoryCache(skipMemoryCache);
    }

    @Override
    public Object i(Drawable drawable) {
        return errorPlaceholder(drawable);
    }

    @Override
    public BaseRequestOptions l(int retryCount) {
        return retry(retryCount);
    }

    @Override
    public BaseRequestOptions m(int limit) {
        return sizeLimit(limit);
    }

    @Override
    public BaseRequestOptions n(int fallbackId) {
        return fallbackRes(fallbackId);
    }

    @Override
    public BaseRequestOptions o(int timeout) {
        return timeout(timeout);
    }

    @Override
    protected RequestBuilder p() {
        // Stays protected, as asFile is, so only subclasses and this package reach it.
        return asFile();
    }

    @Override
    public BaseRequestOptions p(int resourceId) {
        return errorRes(resourceId);
    }

    @Override
    public RequestBuilder q() {
        return clone();
    }

    @Override
    public BaseRequestOptions q(int resourceId) {
        return placeholderRes(resourceId);
    }

    @Override
    public BaseRequestOptions u() {
        return noAnimation();
    }

    @Override
    public BaseRequestOptions v() {
        return disallowCaching();
    }

    @Override
    public BaseRequestOptions w() {
        return useCache();
    }

    @Override
    public BaseRequestOptions x() {
        return useAnimation();
    }

    @Override
    public BaseRequestOptions y() {
        return dontTransform();
    }

    @Override
    public BaseRequestOptions z() {
        return optionsNoCrop();
    }
}
