/*
 * Plugs the qq.e ad SDK into Plat. proxyChain maps each supported delegate interface to its proxy
 * class, and proxyConfig returns GdtConfig. The two static helpers unwrap a view from the nearest
 * enclosing MediaView or NativeAdContainer by walking up the parent chain. Each helper first
 * checks through ReflectHelper that an SDK class is loadable and returns at once if it is not.
 */
package com.mob.ad.plugins.four;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.mob.ad.plugins.four.common.GdtAdWrapper;
import com.mob.ad.plugins.four.common.GdtConfig;
import com.mob.ad.plugins.four.banner.GdtBannerProxy;
import com.mob.ad.plugins.four.feed.GdtNativeFeedProxy;
import com.mob.ad.plugins.four.inter.GdtInterstitialProxy;
import com.mob.ad.plugins.four.nativ.GdtNativeExpressProxy;
import com.mob.ad.plugins.four.reward.GdtRewardVideoProxy;
import com.mob.ad.plugins.four.splash.GdtSplashProxy;
import com.mob.adsdk.banner.BannerAdDelegate;
import com.mob.adsdk.base.Delegate;
import com.mob.adsdk.config.Plat;
import com.mob.adsdk.interstitial.InterstitialAdDelegate;
import com.mob.adsdk.nativ.express.NativeExpressAdDelegate;
import com.mob.adsdk.nativ.feeds.NativeAdDelegate;
import com.mob.adsdk.reward.RewardVideoAdDelegate;
import com.mob.adsdk.splash.SplashAdDelegate;
import com.mob.adsdk.utils.ClassKeeper;
import com.mob.tools.utils.ReflectHelper;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class PlatImpl implements Plat, ClassKeeper {

	public static boolean isNativeAdContainer(View v) {
		// Forwards to GdtAdWrapper.
		return GdtAdWrapper.isNativeAdContainer(v);
	}

	public static void removeMediaView(ViewGroup v) {
		ViewGroup current;
		// Nothing to do when the GDT SDK is not present
		try {
			// Any Throwable from the lookup, including a class-not-found error, returns early,
			// before the loop that references MediaView.
			ReflectHelper.importClass("com.qq.e.comm.managers.status.SDKStatus");
			current = v;
		} catch(Throwable t) {
			return ;
		}
		// The walk starts at v itself. After a swap the detached MediaView has no parent, so the
		// loop ends there and only the nearest MediaView is unwrapped.
		while(current != null) {
			if(current instanceof MediaView) {
				MediaView mediaView = (MediaView) current;
				if(mediaView.getParent() != null) {
					ViewGroup mediaParent = (ViewGroup)mediaView.getParent();
					// Example: parent P holds MediaView M at index 2, and M holds v. Afterwards P
					// holds v at index 2 with M's layout params, and M is no longer attached.
					mediaView.removeView(v);
					int index = mediaParent.indexOfChild(mediaView);
					ViewGroup.LayoutParams params = mediaView.getLayoutParams();
					mediaParent.removeView(mediaView);
					// v is added at the MediaView's old index, with the MediaView's layout params.
					mediaParent.addView(v, index, params);
				} else {
					// The MediaView has no parent, so v is only taken out of it and not placed
					// anywhere.
					mediaView.removeView(v);
				}
			}
			ViewParent parent = current.getParent();
			if(parent instanceof ViewGroup) {
				current = (ViewGroup) parent;
			} else {
				current = null;
			}
		}
	}

	public static void removeNativeAdContainer(ViewGroup v) {
		ViewGroup current;
		// Nothing to do when the GDT SDK is not present
		try {
			ReflectHelper.importClass("com.qq.e.comm.managers.status.SDKStatus");
			current = v;
		} catch(Throwable t) {
			return ;
		}
		// Same walk as removeMediaView, but for NativeAdContainer. It stops after the first
		// container it meets, because that container is detached or has no parent.
		while(current != null) {
			if(current instanceof NativeAdContainer) {
				NativeAdContainer container = (NativeAdContainer) current;
				if(container.getParent() != null) {
					ViewGroup mediaParent = (ViewGroup)container.getParent();
					container.removeView(v);
					int index = mediaParent.indexOfChild(container);
					ViewGroup.LayoutParams params = container.getLayoutParams();
					mediaParent.removeView(container);
					mediaParent.addView(v, index, params);
				} else {
					container.removeView(v);
				}
			}
			ViewParent parent = current.getParent();
			if(parent instanceof ViewGroup) {
				current = (ViewGroup) parent;
			} else {
				current = null;
			}
		}
	}

	@Override
	public Class proxyChain(Class<? extends Delegate> delegate) {
		// Compares Class objects by identity, so a subclass or subinterface of a listed delegate
		// does not match.
		if (delegate == SplashAdDelegate.class) {
			return GdtSplashProxy.class;
		} else if (delegate == RewardVideoAdDelegate.class) {
			return GdtRewardVideoProxy.class;
		} else if (delegate == BannerAdDelegate.class) {
			return GdtBannerProxy.class;
		} else if (delegate == InterstitialAdDelegate.class) {
			return GdtInterstitialProxy.class;
		} else if (delegate == NativeExpressAdDelegate.class) {
			return GdtNativeExpressProxy.class;
		} else if (delegate == NativeAdDelegate.class) {
			return GdtNativeFeedProxy.class;
		}
		// Delegate types not listed above get null.
		return null;
	}

	@Override
	public Class proxyConfig() {
		return GdtConfig.class;
	}


}
