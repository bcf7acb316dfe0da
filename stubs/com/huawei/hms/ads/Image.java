// Stands for Huawei Ads Kit (com.huawei.hms.ads, not served): an ad service, a plain stand-in
// with only the members the app calls. One image of an ad.
package com.huawei.hms.ads;

import android.net.Uri;

public class Image {
    private final Uri uri;
    private final int width;
    private final int height;

    public Image(Uri uri, int width, int height) {
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    public Uri getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
