/*
 * Registers this ad platform's classes with the SDK: proxyChain maps a requested delegate
 * interface to the proxy class that implements it, and proxyConfig names the platform's
 * configuration class.
 */
package com.mob.ad.plugins.twentytwo;

import com.mob.ad.plugins.twentytwo.banner.BannerAdProxy;
import com.mob.ad.plugins.twentytwo.common.PlatConfig;
import com.mob.ad.plugins.twentytwo.inter.InterstitialAdProxy;
import com.mob.ad.plugins.twentytwo.reward.RewardVideoAdProxy;
import com.mob.adsdk.banner.BannerAdDelegate;
import com.mob.adsdk.base.Delegate;
import com.mob.adsdk.config.Plat;
import com.mob.adsdk.interstitial.InterstitialAdDelegate;
import com.mob.adsdk.nativ.feeds.NativeAdDelegate;
import com.mob.adsdk.reward.RewardVideoAdDelegate;
import com.mob.adsdk.utils.ClassKeeper;

/**
 * 平台必要的配置类
 */
public class PlatImpl implements Plat, ClassKeeper {
	/**
	 * 返回各类广告代理对应的实现类，不支持的类型返回null
	 */
	@Override
	public Class proxyChain(Class<? extends Delegate> aClass) {
		// The comparison uses ==, so only these four exact delegate classes match; a subclass of
		// one of them, or any other type, gets null.
		if (aClass == BannerAdDelegate.class) {
			return BannerAdProxy.class;
		} else if (aClass == InterstitialAdDelegate.class) {
			return InterstitialAdProxy.class;
		} else if (aClass == NativeAdDelegate.class) {
			return com.mob.ad.plugins.twentytwo.feed.NativeAdProxy.class;
		} else if (aClass == RewardVideoAdDelegate.class) {
			return RewardVideoAdProxy.class;
		}
		return null;
	}

	@Override
	public Class proxyConfig() {
		return PlatConfig.class;
	}
}
