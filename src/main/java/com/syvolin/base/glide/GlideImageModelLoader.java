package com.syvolin.base.glide;

import com.bumptech.glide.load.a.g;
import com.bumptech.glide.load.a.n;
import com.bumptech.glide.load.f;

import java.io.InputStream;

public class GlideImageModelLoader implements n<g, InputStream> {


    @Override
    public a_2<InputStream> a(final g g, final int width, final int height, final f options) {
        // The cache key is built from the model itself, so identical URLs share cache entries.
        return new a_2<InputStream>(new com.bumptech.glide.f.e(g), new GlideImageFetcher(g));
    }

    @Override
    public boolean a(final g model) {
        return GlideImageFetcher.isSupportedUrl(model);
    }
}
