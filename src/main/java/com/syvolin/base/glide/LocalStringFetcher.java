/*
 * Hands the stored path straight back to Glide, with no I/O, as local data. The path string itself
 * becomes the input of the next stage, which for mp4 paths is FFmpegVideoDecoder. cleanup and
 * cancel have nothing to do because nothing is opened.
 */
package com.syvolin.base.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

public class LocalStringFetcher implements DataFetcher<String> {
    private String path;

    public LocalStringFetcher(String path) {
        this.path = path;
    }

    @Override
    public void loadData(final Priority priority, final DataCallback<? super String> callback) {
        callback.onDataReady(path);
    }

    @Override
    public void cleanup() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<String> getDataClass() {
        return String.class;
    }

    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
