/*
 * Glide model loader that claims only the GlideUrls that MediaDataFetcher supports, and for each
 * load builds a MediaDataFetcher keyed on the url itself. When the request options carry a
 * "tar_path" memory option, its value becomes the fetcher's cache file path.
 */
package com.dorvania.yicamera.base;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class ImageStreamLoader implements ModelLoader<GlideUrl, InputStream> {

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        MediaDataFetcher fetcher = options.get(Option.memory("tar_path")) != null ? new MediaDataFetcher(model, options.get(Option.memory("tar_path"))) : new MediaDataFetcher(model);
        return new ModelLoader.LoadData<>(new ObjectKey(model), fetcher);
    }

    @Override
    public boolean handles(GlideUrl model) {
        return MediaDataFetcher.supportsModel(model);
    }
}
