// Stands for Huawei Ads Kit (com.huawei.hms.ads, not served): an ad service, a plain stand-in
// with only the members the app calls. The video of an ad.
package com.huawei.hms.ads;

public class VideoInfo {
    private final int duration;

    public VideoInfo(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }
}
