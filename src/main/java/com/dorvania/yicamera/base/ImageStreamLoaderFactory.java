/*
 * Glide factory that returns a new ImageStreamLoader on every build call. It holds no resources,
 * so teardown is empty. Once registered, it routes GlideUrls with the supported prefixes through
 * MediaDataFetcher.
 */
package com.dorvania.yicamera.base;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class ImageStreamLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

    @Override
    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new ImageStreamLoader();
    }

    @Override
    public void teardown() {
    }
}
