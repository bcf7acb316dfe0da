package com.syvolin.base.glide;

import com.bumptech.glide.load.a.g;
import com.bumptech.glide.load.a.n;
import com.bumptech.glide.load.a.o;
import com.bumptech.glide.load.a.r;

import java.io.InputStream;

/**
 * Stateless factory; each call returns a new loader, and there is nothing to tear down.
 */
public class GlideImageLoaderFactory implements o<g, InputStream> {
    @Override
    public n<g, InputStream> a(r multiFactory) {
        return new GlideImageModelLoader();
    }

    @Override
    public void a() {

    }
}
