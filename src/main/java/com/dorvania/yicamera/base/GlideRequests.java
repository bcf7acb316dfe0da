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
    @Override
    public GlideRequests addDefaultRequestListener(
            RequestListener<Object> listener) {
        return (GlideRequests) super.addDefaultRequestListener(listener);
    }

    /**
     * Synchronized, so two threads cannot set stored options at the same time. It uses the same
     * lock as setDefaultRequestOptions.
     */
    @Override
    public synchronized GlideRequests applyDefaultRequestOptions(
            RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * Synchronized for the same reason as applyDefaultRequestOptions. Both go through the
     * synchronized instance lock.
     */
    @Override
    public synchronized GlideRequests setDefaultRequestOptions(
            RequestOptions requestOptions) {
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        // The cast assumes the superclass call returns a builder made by this class: RequestManager
        // builds them through as(Class), which this class overrides.
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * asFile and downloadOnly both return File builders but apply different options. Keep them
     * apart.
     */
    @Override
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    @Override
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    /**
     * Same return type as asFile, with the model applied as well.
     */
    @Override
    public GlideRequest<File> download(Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    /**
     * Every as... and load call of RequestManager comes here, so requests for any resource class
     * come back typed.
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> as(
            Class<ResourceType> resourceType) {
        // Builds the builder directly rather than through super, so the result is always a
        // GlideRequest. It passes this object as the request manager.
        return new GlideRequest<>(glide, this, resourceType, context);
    }

    @Override
    public GlideRequest<Drawable> load(Bitmap model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    public GlideRequest<Drawable> load(Drawable model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    public GlideRequest<Drawable> load(Uri model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    public GlideRequest<Drawable> load(File model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    public GlideRequest<Drawable> load(Integer model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    public GlideRequest<Drawable> load(Object model) {
        // The catch-all Object model.
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    public GlideRequest<Drawable> load(String model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    @Deprecated
    public GlideRequest<Drawable> load(URL model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    public GlideRequest<Drawable> load(byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    // Stored options are always kept as ImageOptions.
    @Override
    protected void setRequestOptions(RequestOptions requestOptions) {
        if (requestOptions instanceof ImageOptions) {
            // Already the right class, so it is stored as given with no copy.
            super.setRequestOptions(requestOptions);
        } else {
            // Copies the values into a fresh ImageOptions, so later changes to the caller's object
            // are not part of that copy.
            super.setRequestOptions(new ImageOptions().apply(requestOptions));
        }
    }
}
