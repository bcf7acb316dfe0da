/*
 * Loads a reward video for one ad spot by one of two paths: a platform delegate built by
 * reflection, or the SDK's own ad played through RewardVideoAD. It overrides BaseAdLoader hooks,
 * and loadAd runs the base loading before the own-ad request. The same listener and option go to
 * both paths, so the app gets events from whichever one serves.
 */
package com.mob.adsdk.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.mob.adsdk.model.AdRequest;
import com.mob.adsdk.model.PlatformInfo;
import com.mob.adsdk.base.BaseAdLoader;
import com.mob.adsdk.base.DelegateChain;
import com.mob.adsdk.msad.reward.RewardVideoAD;
import com.mob.adsdk.msad.reward.RewardVideoAdCallback;
import com.mob.adsdk.utils.ClassKeeper;
import com.mob.adsdk.utils.MobAdLogger;

public class RewardVideoAdLoader extends BaseAdLoader implements RewardVideoAdDelegate, ClassKeeper {
    private RewardVideoAdListener listener;
    private RewardOption option;
    private RewardVideoAD rewardVideoAd;
    private RewardVideoAdDelegate delegate;

    public RewardVideoAdLoader(Activity activity, String adspotId, RewardVideoAdListener listener, RewardOption option) {
        super(activity, adspotId);
        this.listener = listener;
        this.option = option;
    }

    @Override
    protected DelegateChain createDelegate(PlatformInfo platInfo) {
        DelegateChain delegate = null;
        String className = platInfo.className;
        // Only these five class names, matched ignoring case, get a delegate; any other platform
        // yields null.
        if ("com.mob.ad.plugins.four.PlatImpl".equalsIgnoreCase(className) ||
                "com.mob.ad.plugins.twentytwo.PlatImpl".equalsIgnoreCase(className) ||
                "com.mob.ad.plugins.five.PlatImpl".equalsIgnoreCase(className) ||
                "com.mob.ad.plugins.six.PlatImpl".equalsIgnoreCase(className) ||
                "com.mob.ad.plugins.thirteen.PlatImpl".equalsIgnoreCase(className)
        ) {
            try {
                Class cls = getChain(className, RewardVideoAdDelegate.class);
                if (cls != null) {
                    // The plugin class needs a public constructor taking exactly (Activity,
                    // RewardOption, PlatformInfo, RewardVideoAdListener); a missing class or
                    // constructor, or a failing constructor or cast, is logged and null is
                    // returned.
                    delegate = (DelegateChain) cls.getConstructor(new Class[]{Activity.class, RewardOption.class, PlatformInfo.class, RewardVideoAdListener.class})
                            .newInstance(new Object[]{activity, option, platInfo, listener});
                }
            } catch (Throwable e) {
                MobAdLogger.eNoPrint(e);
            }
        }
        return delegate;
    }

    @Override
    public void loadAd() {
        super.loadAd();
        loadMobAd();
    }

    @Override
    protected void onMobError(int code, String message) {
        listener.onAdError(code, message);
        mobErrorMonitor(code, message, sdkAdInfo.trackId);
    }

    @Override
    protected void onMobResponse(AdRequest adRequest) {
        rewardVideoAd = new RewardVideoAD(activity, option,  upLogMap,
                new RewardVideoAdCallback(upLogMap, listener, sdkAdInfo.trackId));
        // Only video is accepted, so type 2 with a first URL "a.mp4" downloads. Type 1, or type 2
        // with "a.jpg" or "a.MP4" (the check is case-sensitive), reports 220; get(0) runs only for
        // type 2.
        if (adRequest.materialType == 2 && adRequest.materialUrls.get(0).endsWith(".mp4")) {
            // 只支持 video 类型
            rewardVideoAd.downloadRewardVideoAD(adRequest, sdkAdInfo.downloadOption);
        } else {
            onMobError(220, "素材类型不一致");
        }
    }

    @Override
    protected void onSdkResponse(DelegateChain delegate) {
        // The fallback link is set before the delegate starts, so the chain already points back to
        // this loader when loading begins.
        if (!TextUtils.isEmpty(sdkAdInfo.fallbackPlat)) delegate.setNext(this);
        this.delegate = (RewardVideoAdDelegate) delegate;
        this.delegate.loadAd();
    }

}
