// Stands for Huawei Ads Kit (com.huawei.hms.ads, not served): an ad service, a plain stand-in
// with only the members the app calls. One loaded native ad (the stand-in never loads one).
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.VideoInfo;
import com.huawei.hms.ads.VideoOperator;

import java.util.List;

public abstract class NativeAd {
    public abstract void destroy();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract int getCreativeType();

    public abstract VideoInfo getVideo();

    public abstract VideoOperator getVideoOperator();

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
