package com.syvolin.base.glide;

import com.bumptech.glide.f.e;
import com.bumptech.glide.load.a.n;
import com.bumptech.glide.load.a.o;
import com.bumptech.glide.load.a.r;
import com.bumptech.glide.load.f;

import java.io.File;

public class Mp4ThumbnailLoader implements n<String, String> {

    private static final String TAG = "Mp4ThumbnailLoader";

    @Override
    public a_2<String> a(final String s, final int width, final int height, final f options) {
        return new a_2<>(new e(s), new LocalStringFetcher(s));
    }

    @Override
    public boolean a(final String s) {
        // Needs both the "mp4" suffix and an existing file; other strings fall through to other
        // loaders.
        return s.endsWith("mp4") && new File(s).exists();
    }

    public static class Factory implements o<String, String> {

        @Override
        public n<String, String> a(final r multiFactory) {
            return new Mp4ThumbnailLoader();
        }

        @Override
        public void a() {

        }
    }
}
