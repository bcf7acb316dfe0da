/*
 * Maps each generic ad delegate type of the ad SDK to the wrapper class this plugin supplies for
 * it, and names the plugin's configuration class. proxyChain compares the requested delegate class
 * against eight known delegate interfaces and returns the matching wrapper class, and any other
 * class yields null. proxyConfig always returns the same configuration class.
 */
package com.mob.ad.plugins.five;

import com.mob.ad.plugins.five.config.PlatConfig;
import com.mob.ad.plugins.five.feed.NativeAdWrapper;
import com.mob.ad.plugins.five.reward.RewardVideoAdWrapper;
import com.mob.ad.plugins.five.splash.SplashAdWrapper;
import com.mob.adsdk.banner.BannerAdDelegate;
import com.mob.adsdk.base.Delegate;
import com.mob.adsdk.config.Plat;
import com.mob.adsdk.draw.DrawVideoAdDelegate;
import com.mob.adsdk.fullscreen.FullVideoAdDelegate;
import com.mob.adsdk.interstitial.InterstitialAdDelegate;
import com.mob.adsdk.nativ.express.NativeExpressAdDelegate;
import com.mob.adsdk.nativ.feeds.NativeAdDelegate;
import com.mob.adsdk.reward.RewardVideoAdDelegate;
import com.mob.adsdk.splash.SplashAdDelegate;
import com.mob.adsdk.utils.ClassKeeper;

public class PlatImpl implements Plat, ClassKeeper {
    @Override
    public Class proxyChain(Class<? extends Delegate> abstractAdDelegate) {
        // Compares by reference, so a subclass or other implementation of a listed delegate does
        // not match and falls through to null.
        if (abstractAdDelegate == SplashAdDelegate.class) {
            return SplashAdWrapper.class;
        } else if (abstractAdDelegate == RewardVideoAdDelegate.class) {
            return RewardVideoAdWrapper.class;
        } else if (abstractAdDelegate == BannerAdDelegate.class) {
            return com.mob.ad.plugins.five.banner.BannerAdWrapper.class;
        }else if (abstractAdDelegate == InterstitialAdDelegate.class) {
            return com.mob.ad.plugins.five.inter.InterstitialAdWrapper.class;
        }else if (abstractAdDelegate == NativeExpressAdDelegate.class) {
            return com.mob.ad.plugins.five.nativ.NativeExpressAdWrapper.class;
        }else if (abstractAdDelegate == NativeAdDelegate.class) {
            return NativeAdWrapper.class;
        }else if (abstractAdDelegate == DrawVideoAdDelegate.class) {
            return com.mob.ad.plugins.five.draw.DrawFeedAdWrapper.class;
        }else if (abstractAdDelegate == FullVideoAdDelegate.class) {
            return com.mob.ad.plugins.five.full.FullScreenAdWrapper.class;
        }
        // Reached for any delegate class not listed above, including a null argument, meaning this
        // plugin offers no wrapper for that ad type.
        return null;
    }

    @Override
    public Class proxyConfig() {
        return PlatConfig.class;
    }
}
