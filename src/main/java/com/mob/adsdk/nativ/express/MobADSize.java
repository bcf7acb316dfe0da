/*
 * Width and height pair for express ads, fixed at construction and stored unchecked; FULL_WIDTH
 * and AUTO_HEIGHT are negative sentinel values.
 */
package com.mob.adsdk.nativ.express;

import com.mob.adsdk.utils.ClassKeeper;

public class MobADSize implements ClassKeeper {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private int height;

    private int width;

    public MobADSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
