// Stands for the Baidu ad SDK (com.baidu.mobads.sdk.api, not served): an ad service, a plain
// stand-in with only the members the app calls. The view a native feed ad is drawn in.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.FrameLayout;

public class FeedNativeView extends FrameLayout {
    private XAdNativeResponse adData;

    public FeedNativeView(Context context) {
        super(context);
    }

    public void setAdData(XAdNativeResponse adData) {
        this.adData = adData;
    }
}
