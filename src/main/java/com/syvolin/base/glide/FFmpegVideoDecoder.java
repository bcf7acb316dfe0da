package com.syvolin.base.glide;

import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.c_2;
import com.bumptech.glide.load.engine.bitmap_recycle.e;
import com.bumptech.glide.load.engine.s;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.g;

import java.io.IOException;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class FFmpegVideoDecoder implements g<String, Bitmap> {
    private static final String TAG = "GlideFFmpegDecoder";
    private e bitmapPool;

    /**
     * The bitmap pool comes from Glide so decoded frames can be recycled.
     */
    public FFmpegVideoDecoder(c_2 g){
        bitmapPool = g.c();
    }

    @Override
    public boolean a(final String source, final f options) throws
            IOException {
        Log.i(TAG, "handles: source " + source);
        Log.i(TAG, "handles: source endwith mp4" + source.endsWith("mp4"));
        // Handles any source ending in "mp4", with or without a dot or an existing file.
        return source.endsWith("mp4");
    }

    @Override
    public s<Bitmap> a(final String source, final int width, final int height,
                                          final f options)
            throws IOException
    {
        Log.i(TAG, "decode: start");
        FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
        fFmpegMediaMetadataRetriever.setDataSource(source);
        // Can return null; the retriever is not released if setDataSource or getFrameAtTime
        // throws.
        Bitmap frameAtTime = fFmpegMediaMetadataRetriever.getFrameAtTime();
        fFmpegMediaMetadataRetriever.release();
        return com.bumptech.glide.load.resource.bitmap.g.a(frameAtTime, bitmapPool);
    }

}
