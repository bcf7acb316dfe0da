/*
 * Loads a vertical full-screen video ad through TTAdSdk and exposes it as a SplashAd for the
 * pipeline inherited from AdTask. init starts the request. onFullScreenVideoAdLoad only stores the
 * ad, and readiness is signalled to the AdLoadListener once the SDK reports the video cached.
 * setAd then attaches interaction and download listeners to the stored ad, wraps it in a
 * FullScreenAdHolder and delivers it to adHolder's listener. Load errors go to the AdLoadListener,
 * while playback events go to adHolder's listener.
 */
package com.ad.slot;

import android.content.Context;
import android.util.Log;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.SplashAd;
import com.ad.provider.AdLoadListener;
import com.ad.listener.SplashAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.FullScreenAdHolder;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

import java.util.Map;

public class FullScreenVideoAdapter extends AdTask<SplashAdListener, SplashAd> implements
		TTAdNative.FullScreenVideoAdListener {

	/**
	 * Stored when the SDK load callback fires and cleared by destroy; setAd and getPrice read it.
	 */
	public TTFullScreenVideoAd fullScreenAd;

	public FullScreenVideoAdapter(PosHolder posHolder, AdRequestConfig adRequestConfig,
						   AdEventReporter adEventReporter) {
		super(posHolder, adEventReporter);
		// Without a config, priority and index keep the values AdTask gives them.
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
		// When biddingType is 3, the ad's media extra "price" is used: {price=120} gives 120.0,
		// and a missing ad, map or key falls back to the superclass. Otherwise a single-entry
		// layers array such as {60} gives 60.0.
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
		if (config.layers == null || config.layers.length != 1) {
			return super.getPrice();
		}
		return config.layers[0];
	}

	@Override
	public void init(Context context, AdLoadListener listener) {
		// Context and listener are stored before the request so the asynchronous SDK callbacks can
		// reach the listener.
		this.context = context;
		this.listener = listener;
		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
		// Deep links are enabled and the ad is requested in vertical orientation.
		AdSlot.Builder builder = new AdSlot.Builder()
				.setCodeId(getAdName())
				.setSupportDeepLink(true)
				.setOrientation(TTAdConstant.VERTICAL);

		// 1 = load now, 2 = preload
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
		// With no listener, the error is dropped.
		if (listener != null) {
			listener.onAdError(this, code, message, getAdType());
		}
	}

	@Override
	public void setAd(SplashAdListener splashAdListener) {
		super.setAd(splashAdListener);
		// If no ad was stored, because the load never completed or destroy ran, this only logs;
		// the listener is never told.
		if (fullScreenAd == null) {
			AdLog.log("onFullScreenVideoCached null");
			return;
		}
		TTFullScreenVideoAd ad = fullScreenAd;
		// Each playback event goes to whichever listener adHolder holds when the event fires; a
		// null listener drops it.
		fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
			@Override
			public void onAdShow() {
				AdLog.log("onAdShow");
				if (adHolder.getListener() != null) {
					adHolder.getListener().onAdTimeout();
				}
			}

			@Override
			public void onAdVideoBarClick() {
				if (adHolder.getListener() != null) {
					adHolder.getListener().onAdSkip();
				}
				AdLog.log("onAdVideoBarClick");
			}

			@Override
			public void onAdClose() {
				AdLog.log("onAdClose");
				if (adHolder.getListener() != null) {
					adHolder.getListener().onAdClosed();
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
				if (adHolder.getListener() != null) {
					adHolder.getListener().onAdClicked();
				}
			}
		});
		// The download callbacks only log their progress figures under the DML tag; onIdle does
		// nothing.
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
		// The wrapper is built after both listeners are attached, using the price computed at this
		// point.
		this.sdkAd = new FullScreenAdHolder<>(ad, 2, getPrice(), adHolder);
		if (adHolder.getListener() != null) {
			adHolder.getListener().onAdLoaded(sdkAd);
		}
	}

	@Override
	public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
		AdLog.log("onFullScreenVideoAdLoad");
		// Only keeps the ad; the pipeline is not told anything until caching completes.
		this.fullScreenAd = ttFullScreenVideoAd;
	}

	@Override
	public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
		// readiness is reported by the no-argument overload
	}

	@Override
	public void onFullScreenVideoCached() {
		// This is the only place this adapter reports onAdReady.
		if (listener != null) {
			listener.onAdReady(this);
		}
	}
}
