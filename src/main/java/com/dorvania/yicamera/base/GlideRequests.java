package com.dorvania.yicamera.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * Request manager that hands out {@link GlideRequest} builders.
 */
public class GlideRequests extends RequestManager {

    /**
     * Public, unlike the GlideRequest constructors, so code outside this package can create a
     * manager.
     */
    public GlideRequests(Glide glide,
                         Lifecycle lifecycle,
                         RequestManagerTreeNode treeNode,
                         Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * The listener is typed RequestListener<Object>, so it accepts results of any resource type.
     */
    public GlideRequests addDefaultRequestListener(
            RequestListener<Object> listener) {
        return (GlideRequests) super.b(listener);
    }

    /**
     * Synchronized, so two threads cannot set stored options at the same time. It uses the same
     * lock as addDefaultRequestOptions.
     */
    public synchronized GlideRequests applyRequestOptions(
            RequestOptions requestOptions) {
        return (GlideRequests) super.e(requestOptions);
    }

    /**
     * Synchronized for the same reason as applyRequestOptions. Both go through the synchronized
     * instance lock.
     */
    public synchronized GlideRequests addDefaultRequestOptions(
            RequestOptions requestOptions) {
        return (GlideRequests) super.d(requestOptions);
    }

    public GlideRequest<Bitmap> asBitmap() {
        // The cast assumes the superclass call returns a builder made by this class. Each such
        // call is routed through the overrides below.
        return (GlideRequest<Bitmap>) super.j();
    }

    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.i();
    }

    public GlideRequest<Drawable> asDrawableBuilder() {
        return (GlideRequest<Drawable>) super.h();
    }

    /**
     * asFileSource and asFileOnly both return File builders but go through different calls, g()
     * and f(). Keep them apart.
     */
    public GlideRequest<File> asFileSource() {
        return (GlideRequest<File>) super.g();
    }

    public GlideRequest<File> asFileOnly() {
        return (GlideRequest<File>) super.f();
    }

    /**
     * Same return type as asFileSource, with the model applied as well. The override c(Object)
     * routes here.
     */
    public GlideRequest<File> downloadOnly(Object model) {
        return (GlideRequest<File>) super.c(model);
    }

    /**
     * The override b(Class) routes here, so requests for any resource class come back typed.
     */
    public <ResourceType> GlideRequest<ResourceType> asType(
            Class<ResourceType> resourceType) {
        // Builds the builder directly rather than through super, so the result is always a
        // GlideRequest. It passes this object as the request manager.
        return new GlideRequest<>(a, this, resourceType, b);
    }

    public GlideRequest<Drawable> loadBitmap(Bitmap model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    public GlideRequest<Drawable> loadDrawable(Drawable model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    public GlideRequest<Drawable> loadUri(Uri model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    public GlideRequest<Drawable> loadFile(File model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    public GlideRequest<Drawable> loadInteger(Integer model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    public GlideRequest<Drawable> loadObject(Object model) {
        // The catch-all Object model. The overrides d(Object) and e(Object) both land here.
        return (GlideRequest<Drawable>) super.d(model);
    }

    public GlideRequest<Drawable> loadString(String model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    @Deprecated
    public GlideRequest<Drawable> loadUrl(URL model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    public GlideRequest<Drawable> loadBytes(byte[] model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    // The overrides below route the library's entry points to the typed methods above.

    @Override
    public RequestBuilder b(Bitmap model) {
        return loadBitmap(model);
    }

    @Override
    public RequestBuilder b(Drawable model) {
        return loadDrawable(model);
    }

    @Override
    public RequestBuilder b(Uri model) {
        return loadUri(model);
    }

    @Override
    public RequestBuilder b(File model) {
        return loadFile(model);
    }

    @Override
    public RequestBuilder b(Class resourceType) {
        return asType(resourceType);
    }

    @Override
    public RequestBuilder b(Integer model) {
        return loadInteger(model);
    }

    @Override
    public RequestBuilder b(String model) {
        return loadString(model);
    }

    @Override
    @Deprecated
    public RequestBuilder b(URL model) {
        return loadUrl(model);
    }

    @Override
    public RequestBuilder b(byte[] model) {
        return loadBytes(model);
    }

    @Override
    public RequestManager b(RequestListener listener) {
        return addDefaultRequestListener(listener);
    }

    @Override
    public RequestBuilder c(Object model) {
        return downloadOnly(model);
    }

    @Override
    public Object c(Bitmap model) {
        return loadBitmap(model);
    }

    @Override
    public Object c(Uri model) {
        return loadUri(model);
    }

    @Override
    public Object c(File model) {
        return loadFile(model);
    }

    @Override
    public Object c(Integer model) {
        return loadInteger(model);
    }

    @Override
    public Object c(String model) {
        return loadString(model);
    }

    @Override
    @Deprecated
    public Object c(URL model) {
        return loadUrl(model);
    }

    @Override
    public Object c(byte[] model) {
        return loadBytes(model);
    }

    // Stored options are always kept as GlideOptions.
    @Override
    protected void c(RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            // Already the right class, so it is stored as given with no copy.
            super.c(requestOptions);
        } else {
            // Copies the values into a fresh GlideOptions, so later changes to the caller's object
            // are not part of that copy.
            super.c(new GlideOptions().apply(requestOptions));
        }
    }

    @Override
    public RequestBuilder d(Object model) {
        return loadObject(model);
    }

    @Override
    public RequestManager d(RequestOptions requestOptions) {
        // Forwards to the synchronized typed method, so this entry point takes the lock as well.
        return addDefaultRequestOptions(requestOptions);
    }

    @Override
    public RequestManager e(RequestOptions requestOptions) {
        return applyRequestOptions(requestOptions);
    }

    @Override
    public Object e(Object model) {
        return loadObject(model);
    }

    @Override
    public RequestBuilder f() {
        return asFileOnly();
    }

    @Override
    public RequestBuilder g() {
        return asFileSource();
    }

    @Override
    public RequestBuilder h() {
        return asDrawableBuilder();
    }

    @Override
    public RequestBuilder i() {
        return asGif();
    }

    @Override
    public Object i(Drawable model) {
        return loadDrawable(model);
    }

    @Override
    public RequestBuilder j() {
        return asBitmap();
    }
}
