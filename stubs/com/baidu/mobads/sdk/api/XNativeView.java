// Stands for the Baidu ad SDK (com.baidu.mobads.sdk.api, not served): an ad service, a plain
// stand-in with only the members the app calls. The view a native ad's video plays in.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.FrameLayout;

public class XNativeView extends FrameLayout {
    private XAdNativeResponse nativeItem;
    private INativeVideoListener videoListener;
    private INativeViewClickListener clickListener;
    private boolean useDownloadFrame;
    private boolean videoMute;

    public XNativeView(Context context) {
        super(context);
    }

    public void setNativeItem(XAdNativeResponse nativeItem) {
        this.nativeItem = nativeItem;
    }

    public void setNativeVideoListener(INativeVideoListener listener) {
        this.videoListener = listener;
    }

    public void setNativeViewClickListener(INativeViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setUseDownloadFrame(boolean useDownloadFrame) {
        this.useDownloadFrame = useDownloadFrame;
    }

    public void setVideoMute(boolean mute) {
        this.videoMute = mute;
    }

    /** The stand-in has no video to draw. */
    public void render() {
    }

    public interface INativeViewClickListener {
        void a(XNativeView view);
    }
}
