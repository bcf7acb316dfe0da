package com.syvolin.base.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;

public class LocalStringFetcher implements com.bumptech.glide.load.data.d<String> {
    private String path;

    public LocalStringFetcher(String path) {
        this.path = path;
    }

    @Override
    public void a(final Priority priority, final a_2<? super String> callback) {
        // Passes the path through unchanged; decoding happens in the decoder registered for String
        // to Bitmap.
        callback.a(path);
    }

    @Override
    public void a() {

    }

    @Override
    public void c() {

    }

    @Override
    public Class<String> d() {
        return String.class;
    }

    @Override
    public DataSource e() {
        // LOCAL because the data is a file path on this device.
        return DataSource.LOCAL;
    }
}
