// Stands for the Tencent GDT ad SDK (com.qq.e, not served): an ad service, a plain stand-in with
// only the members the app calls. The size a template ad is asked for.
package com.qq.e.ads.nativ;

public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
