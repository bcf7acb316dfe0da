/*
 * Loads a vertical full-screen video ad through TTAdSdk and exposes it as an InterstitialAd2 for
 * the pipeline inherited from AdTask. init requests the ad, onFullScreenVideoAdLoad stores it, and
 * the no-argument cached callback reports onAdReady to the AdLoadListener. setAd then attaches
 * playback and download listeners, wraps the ad in an InterstitialAdHolder, and may pass its price
 * to a bidding delegate before delivering it to adHolder's listener. Load errors go to the
 * AdLoadListener, while playback events go to adHolder's listener.
 */
package com.ad.slot;

import android.content.Context;
import android.util.Log;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.InterstitialAd2;
import com.ad.provider.AdLoadListener;
import com.ad.listener.InterstitialAdListener;
import com.ad.listener.InterstitialBiddingListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.InterstitialAdHolder;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.wrapper.AppOpenWrapper;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.Map;

public class RewardVideoAdapter extends AdTask<InterstitialAdListener, InterstitialAd2> implements
		TTAdNative.FullScreenVideoAdListener {

	/**
	 * Set when the SDK load callback fires and cleared by destroy; setAd and getPrice depend on
	 * it.
	 */
	public TTFullScreenVideoAd fullScreenAd;

	public RewardVideoAdapter(PosHolder posHolder, AdRequestConfig adRequestConfig,
					   AdEventReporter adEventReporter) {
		super(posHolder, adEventReporter);
		// Priority and index are taken from the config only when one is given.
		if (adRequestConfig != null) {
			priority = adRequestConfig.getLimit();
			index = adRequestConfig.getOffset();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		this.fullScreenAd = null;
	}

	@Override
	public int getAdType() {
		return 2;
	}

	@Override
	public float getPrice() {
		// In bidding mode (biddingType 3), the "price" extra is cast to Integer, so a value of
		// another type would throw here. For example, {price=200} returns 200.0; a missing ad, map
		// or key returns the superclass price.
		if (config.biddingType == 3) {
			if (fullScreenAd != null) {
				Map<String, Object> mediaExtraInfo = fullScreenAd.getMediaExtraInfo();
				if (mediaExtraInfo != null) {
					Integer price = (Integer) mediaExtraInfo.get("price");
					return price == null ? super.getPrice() : price.intValue();
				}
			}
			return super.getPrice();
		}
		// Outside bidding, a layers array of exactly one entry sets the price, so {90} gives 90.0;
		// null or other lengths use the superclass.
		if (config.layers == null || config.layers.length != 1) {
			return super.getPrice();
		}
		return config.layers[0];
	}

	@Override
	public void init(Context context, AdLoadListener listener) {
		// Context and listener are stored before the asynchronous request so that the callbacks
		// can reach the listener.
		this.context = context;
		this.listener = listener;
		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
		AdSlot.Builder builder = new AdSlot.Builder()
				.setCodeId(getAdName())
				.setSupportDeepLink(true)
				.setOrientation(TTAdConstant.VERTICAL);
		// An index of 1 requests LOAD and 2 requests PRELOAD; other values leave the SDK default.
		switch (index) {
			case 1:
				builder.setAdLoadType(TTAdLoadType.LOAD);
				break;
			case 2:
				builder.setAdLoadType(TTAdLoadType.PRELOAD);
				break;
			default:
				break;
		}
		ttAdNative.loadFullScreenVideoAd(builder.build(), this);
	}

	@Override
	public void onError(int code, String message) {
		// With no listener, load errors are dropped.
		if (listener != null) {
			listener.onAdError(this, code, message, getAdType());
		}
	}

	@Override
	public void setAd(InterstitialAdListener interstitialAdListener) {
		super.setAd(interstitialAdListener);
		// With no stored ad, because the load never completed or destroy ran, nothing is wrapped
		// or delivered, and the listener is not notified.
		if (fullScreenAd == null) {
			AdLog.log("onFullScreenVideoCached null");
			return;
		}
		TTFullScreenVideoAd ad = fullScreenAd;
		// Each playback event is forwarded to the listener adHolder holds at the moment the event
		// fires; a null listener means the event only logs.
		fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
			@Override
			public void onAdShow() {
				AdLog.log("onAdShow");
				if (adHolder.getListener() != null) {
					adHolder.getListener().onAdClosed();
				}
			}

			@Override
			public void onAdVideoBarClick() {
				if (adHolder.getListener() != null) {
					adHolder.getListener().onAdClicked();
				}
				AdLog.log("onAdVideoBarClick");
			}

			@Override
			public void onAdClose() {
				AdLog.log("onAdClose");
				if (adHolder.getListener() != null) {
					adHolder.getListener().onAdSkip();
				}
			}

			@Override
			public void onVideoComplete() {
				AdLog.log("onVideoComplete");
				if (adHolder.getListener() != null) {
					adHolder.getListener().onAdShow();
				}
			}

			@Override
			public void onSkippedVideo() {
				AdLog.log("onSkippedVideo");
				// A skipped video forwards onAdTimeout only when the scene id is 13; in other
				// scenes it only logs.
				if (config.sceneId == 13 && adHolder.getListener() != null) {
					adHolder.getListener().onAdTimeout();
				}
			}
		});
		// The download callbacks only log byte counts and names under the DML tag; onIdle is
		// empty.
		fullScreenAd.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {
			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
				AdLog.log("onDownloadActive");
				Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
				AdLog.log("onDownloadPaused");
				Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
				AdLog.log("onDownloadFailed");
				Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {
				AdLog.log("onDownloadFinished");
				Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
			}

			@Override
			public void onInstalled(String fileName, String appName) {
				AdLog.log("onInstalled");
				Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
			}
		});
		// The wrapper is built only after both listeners are attached, and takes the price as
		// computed now.
		this.sdkAd = new InterstitialAdHolder<>(ad, 2, config.sceneId, false, getPrice(), adHolder);
		if (adHolder.getListener() != null) {
			// When adHolder's listener is an AppOpenWrapper whose delegate is an
			// InterstitialBiddingListener, the delegate receives onPriceReceived with the wrapped
			// ad before onAdLoaded runs. getPrice is evaluated again for that call and gives the
			// same value while fullScreenAd and config are unchanged.
			if (adHolder.getListener() instanceof AppOpenWrapper &&
					((AppOpenWrapper)adHolder.getListener()).getDelegate() instanceof InterstitialBiddingListener) {
				((InterstitialBiddingListener)((AppOpenWrapper)adHolder.getListener()).getDelegate()).onPriceReceived(sdkAd, getPrice());
			}
			adHolder.getListener().onAdLoaded(sdkAd);
		}
	}

	@Override
	public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
		// Only keeps the ad; readiness is not signalled until caching completes.
		this.fullScreenAd = ttFullScreenVideoAd;
	}

	@Override
	public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
		// readiness is reported by the no-argument overload
	}

	@Override
	public void onFullScreenVideoCached() {
		// The single point where this adapter reports onAdReady; with no listener, nothing is
		// signalled.
		if (listener != null) {
			listener.onAdReady(this);
		}
	}
}
