/*
 * Registered in GlideConfiguration for GlideUrl to InputStream. Each build call creates a fresh
 * GlideImageModelLoader, and teardown has nothing to free.
 */
package com.syvolin.base.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class GlideImageLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
    @Override
    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new GlideImageModelLoader();
    }

    @Override
    public void teardown() {

    }
}
