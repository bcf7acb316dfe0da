/*
 * Builds the video view without an AttributeSet; each call returns a new VideoGlTextureViewFFMPEG
 * that carries the given callbacks and model.
 */
package com.xiaomi.fastvideo;

import android.content.Context;

public class VideoGlTextureViewFactory {

    public static VideoGlTextureView createVideoGlTextureView(Context context, HardDecodeExceptionCallback callback,
                                                             DecodeOneVideoFrameCallback decodeOneVideoFrameCallback,
                                                             boolean autoPlay, String model) {
        return new VideoGlTextureViewFFMPEG(context, null, callback, decodeOneVideoFrameCallback, model);
    }

}
