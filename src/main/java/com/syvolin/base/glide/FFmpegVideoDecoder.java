/*
 * Turns a video file path into one Bitmap for Glide. handles accepts any string ending in "mp4".
 * decode opens the path with FFmpegMediaMetadataRetriever, grabs a single frame, and wraps it in a
 * pooled BitmapResource. In the registry it receives strings passed on by Mp4ThumbnailLoader,
 * which lets through only paths whose file exists.
 */
package com.syvolin.base.glide;

import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.io.IOException;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class FFmpegVideoDecoder implements ResourceDecoder<String, Bitmap> {
    private static final String TAG = "GlideFFmpegDecoder";
    /**
     * Glide's shared pool, handed to BitmapResource so the frame can go back into it when the
     * resource is released.
     */
    private BitmapPool bitmapPool;

    public FFmpegVideoDecoder(Glide g){
        bitmapPool = g.getBitmapPool();
    }

    @Override
    public boolean handles(final String source, final Options options) throws
            IOException {
        Log.i(TAG, "handles: source " + source);
        Log.i(TAG, "handles: source endwith mp4" + source.endsWith("mp4"));
        // Case-sensitive suffix test with no dot required: "x.MP4" is rejected and "xmp4" passes.
        return source.endsWith("mp4");
    }

    @Override
    public Resource<Bitmap> decode(final String source, final int width, final int height,
                                          final Options options)
            throws IOException
    {
        Log.i(TAG, "decode: start");
        FFmpegMediaMetadataRetriever fFmpegMediaMetadataRetriever = new FFmpegMediaMetadataRetriever();
        Bitmap frameAtTime;
        try {
            fFmpegMediaMetadataRetriever.setDataSource(source);
            // Can return null; the retriever is released even if setDataSource or getFrameAtTime
            // throws.
            frameAtTime = fFmpegMediaMetadataRetriever.getFrameAtTime();
        } finally {
            fFmpegMediaMetadataRetriever.release();
        }
        // A null frame gives a null resource, which Glide takes as this decoder producing nothing.
        // The requested width and height are not used, so the frame keeps its native size.
        return BitmapResource.obtain(frameAtTime, bitmapPool);
    }

}
