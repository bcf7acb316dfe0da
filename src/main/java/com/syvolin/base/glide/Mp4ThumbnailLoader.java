/*
 * Lets a local mp4 path string act as its own data. handles accepts strings ending in "mp4" whose
 * file exists. The load data pairs a key on that string with a LocalStringFetcher that returns it
 * unchanged, for FFmpegVideoDecoder to turn into a frame.
 */
package com.syvolin.base.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;

public class Mp4ThumbnailLoader implements ModelLoader<String, String> {

    private static final String TAG = "Mp4ThumbnailLoader";

    @Override
    public LoadData<String> buildLoadData(final String s, final int width, final int height, final Options options) {
        return new LoadData<>(new ObjectKey(s), new LocalStringFetcher(s));
    }

    @Override
    public boolean handles(final String s) {
        // The existence check touches the disk on every call; a path whose file does not exist is
        // left to other loaders.
        return s.endsWith("mp4") && new File(s).exists();
    }

    public static class Factory implements ModelLoaderFactory<String, String> {

        @Override
        public ModelLoader<String, String> build(final MultiModelLoaderFactory multiFactory) {
            return new Mp4ThumbnailLoader();
        }

        @Override
        public void teardown() {

        }
    }
}
