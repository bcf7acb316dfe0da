/*
 * Maps each SDK delegate type to the proxy class this platform uses to serve it, and names
 * BdPlatConfig as its configuration class. Splash, reward video, banner, interstitial, native
 * express and native feed delegates each get their own proxy. Matching is by exact class identity,
 * so a subclass of one of these delegate types gets null.
 */
package com.mob.ad.plugins.thirteen;

import com.mob.ad.plugins.thirteen.banner.BdBannerProxy;
import com.mob.ad.plugins.thirteen.config.BdPlatConfig;
import com.mob.ad.plugins.thirteen.feed.BdNativeProxy;
import com.mob.ad.plugins.thirteen.inter.BdInterstitialProxy;
import com.mob.ad.plugins.thirteen.nativ.BdNativeExpressProxy;
import com.mob.ad.plugins.thirteen.reward.BdRewardProxy;
import com.mob.ad.plugins.thirteen.splash.BdSplashProxy;
import com.mob.adsdk.banner.BannerAdDelegate;
import com.mob.adsdk.base.Delegate;
import com.mob.adsdk.config.Plat;
import com.mob.adsdk.interstitial.InterstitialAdDelegate;
import com.mob.adsdk.nativ.express.NativeExpressAdDelegate;
import com.mob.adsdk.nativ.feeds.NativeAdDelegate;
import com.mob.adsdk.reward.RewardVideoAdDelegate;
import com.mob.adsdk.splash.SplashAdDelegate;
import com.mob.adsdk.utils.ClassKeeper;

public class PlatImpl implements Plat, ClassKeeper {

    @Override
    public Class proxyChain(Class<? extends Delegate> aClass) {
        if (aClass == SplashAdDelegate.class){
            return BdSplashProxy.class;
        }else if (aClass == RewardVideoAdDelegate.class){
            return BdRewardProxy.class;
        }else if (aClass == BannerAdDelegate.class){
            return BdBannerProxy.class;
        }else if (aClass == InterstitialAdDelegate.class){
            return BdInterstitialProxy.class;
        }else if (aClass == NativeExpressAdDelegate.class){
            return BdNativeExpressProxy.class;
        }else if (aClass == NativeAdDelegate.class){
            return BdNativeProxy.class;
        }
        // Any delegate type not listed above, including null, falls through to here.
        return null;
    }

    @Override
    public Class proxyConfig() {
        return BdPlatConfig.class;
    }
}
