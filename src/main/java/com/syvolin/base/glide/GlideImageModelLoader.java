/*
 * Routes GlideUrl models with the custom schemes to GlideImageFetcher. handles defers to
 * GlideImageFetcher.isSupportedUrl, so any other URL is left to other registered loaders.
 */
package com.syvolin.base.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class GlideImageModelLoader implements ModelLoader<GlideUrl, InputStream> {


    @Override
    public LoadData<InputStream> buildLoadData(final GlideUrl g, final int width, final int height, final Options options) {
        // The cache key is the GlideUrl itself, so requests whose URLs compare equal share cache
        // entries. Width, height and options do not enter the key.
        return new LoadData<InputStream>(new ObjectKey(g), new GlideImageFetcher(g));
    }

    @Override
    public boolean handles(final GlideUrl model) {
        return GlideImageFetcher.isSupportedUrl(model);
    }
}
