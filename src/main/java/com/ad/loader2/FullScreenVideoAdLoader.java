/*
 * Loads one full-screen video ad through the KsAdSDK for a configured position and adapts it to
 * the InterstitialAd2 listener API. init checks that the ad name is a numeric position id and then
 * starts the SDK load. The SDK answers through onError or onFullScreenVideoAdLoad, and both report
 * back to the AdLoadListener passed to init. After that, setAd wraps the stored ad in an
 * InterstitialAdHolder and hands it to the holder's listener, first passing the price to a bidding
 * delegate when one is present. getPrice and setPrice read and write the bid price according to
 * the position's biddingType.
 */
package com.ad.loader2;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.provider.AdLoadListener;
import com.ad.wrapper.AppOpenWrapper;
import com.ad.report.AdEventReporter;
import com.ad.listener.InterstitialAdListener;
import com.ad.listener.InterstitialBiddingListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.InterstitialAdHolder;
import com.ad.util.AdLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;

import java.util.List;

public class FullScreenVideoAdLoader extends AdTask<InterstitialAdListener, InterstitialAd2> implements
		KsLoadManager.FullScreenVideoAdListener {
	/**
	 * Holds the first ad from the last successful load; it is null before loading and after
	 * destroy.
	 */
	public KsFullScreenVideoAd ad;
	public boolean configEnabled;

	public FullScreenVideoAdLoader(PositionCache.PosHolder config, AdRequestConfig adRequestConfig, AdEventReporter reporter) {
		super(config, reporter);
		// Copies the request's mute flag, or true when no request config is given; setAd passes it
		// on to InterstitialAdHolder.
		configEnabled = adRequestConfig == null ? true : adRequestConfig.isMute();
	}

	@Override
	public void destroy() {
		// The parent cleanup runs first, then the SDK ad is dropped, so getPrice falls back to the
		// parent price and setPrice does nothing.
		super.destroy();
		if (ad != null) {
			ad = null;
		}
	}

	@Override
	public void setPrice(float price) {
		// Only biddingType 3 forwards the price to the SDK, truncated to an int, so 12.9 becomes
		// 12; with no loaded ad or no config, nothing happens.
		if (ad != null && config != null) {
			switch (config.biddingType) {
				case 3:
					ad.setBidEcpm((int) price);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void init(Context context, AdLoadListener listener) {
		this.context = context;
		this.listener = listener;
		// A non-empty, all-digit name whose bitLength is under 64 fits a long, so parseLong cannot
		// overflow; 9223372036854775808 has bitLength 64 and gets the -102 error without the SDK
		// being called.
		if (!TextUtils.isEmpty(getAdName()) && TextUtils.isDigitsOnly(getAdName()) && new java.math.BigInteger(getAdName()).bitLength() < 64) {
			KsScene scene = new KsScene.Builder(Long.parseLong(getAdName())).build();
			KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, this);
		} else {
			if (listener != null) {
				listener.onAdError(this, -102, "广告位格式错误", getAdType());
			}
		}
	}

	@Override
	public void onError(int code, String msg) {
		// SDK load failures pass the SDK's own code and message straight through, tagged with this
		// task's ad type.
		if (listener != null) {
			listener.onAdError(this, code, msg, getAdType());
		}
	}

	@Override
	public void onFullScreenVideoResult(List<KsFullScreenVideoAd> adList){

	}

	@Override
	public void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> adList){
		if (adList != null && adList.size() > 0) {
			// Only the first ad in the list is kept, and it must also report isAdEnable; otherwise
			// the load is reported as invalid with -301.
			ad = adList.get(0);
			if (ad != null && ad.isAdEnable()) {
				// Each playback event is forwarded to the holder's listener, which is null-checked
				// every time because it may not be set when the event fires.
				ad.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
					@Override
					public void onAdClicked() {
						AdLog.log("onAdClicked");
						if (adHolder.getListener() != null){
							adHolder.getListener().onAdClicked();
						}
					}

					@Override
					public void onPageDismiss() {
						AdLog.log("onPageDismiss");
						if (adHolder.getListener() != null){
							adHolder.getListener().onAdSkip();
						}
					}

					@Override
					public void onVideoPlayError(int code, int extra) {
						AdLog.log("onVideoPlayError");
						if (adHolder.getListener() != null){
							adHolder.getListener().onAdError(new LoadAdError(code, "广告播放错误：" + extra));
						}
					}

					@Override
					public void onVideoPlayEnd() {
						AdLog.log("onVideoPlayEnd");
						if (adHolder.getListener() != null){
							adHolder.getListener().onAdShow();
						}
					}

					@Override
					public void onVideoPlayStart() {
						AdLog.log("onVideoPlayStart");
						if (adHolder.getListener() != null){
							adHolder.getListener().onAdClosed();
						}
					}

					@Override
					public void onSkippedVideo() {
						AdLog.log("onSkippedVideo");
						if (adHolder.getListener() != null){
							adHolder.getListener().onAdTimeout();
						}
					}
				});
				// onAdReady is sent only after the interaction listener has been attached to the
				// ad.
				if (listener != null) {
					listener.onAdReady(this);
				}
			} else {
				if (listener != null) {
					listener.onAdError(this, -301, "加载无效", getAdType());
				}
			}
		} else {
			if (listener != null) {
				listener.onAdError(this, -301, "加载无效", getAdType());
			}
		}
	}

	@Override
	public void setAd(InterstitialAdListener adListener) {
		super.setAd(adListener);
		// Wraps the loaded ad with type 3, the position's sceneId, the mute flag and the price
		// current at this moment.
		sdkAd = new InterstitialAdHolder<>(ad, 3, config.sceneId, configEnabled, getPrice(), adHolder);
		if (adHolder.getListener() != null) {
			// When the listener is an AppOpenWrapper around an InterstitialBiddingListener, the
			// delegate receives the price before onAdLoaded is called.
			if (adHolder.getListener() instanceof AppOpenWrapper && ((AppOpenWrapper)adHolder.getListener()).getDelegate() instanceof InterstitialBiddingListener) {
				((InterstitialBiddingListener)((AppOpenWrapper)adHolder.getListener()).getDelegate()).onPriceReceived(sdkAd, getPrice());
			}
			adHolder.getListener().onAdLoaded(sdkAd);
		}
	}

	@Override
	public int getAdType() {
		return 3;
	}

	@Override
	public float getPrice() {
		// types 1 and 2 take the single configured price, type 3 the SDK's eCPM
		switch (config.biddingType) {
			case 1:
			case 2:
				if (config.layers != null && config.layers.length == 1) {
					return config.layers[0];
				}
				// A missing layers array, or one with other than exactly one entry, falls through
				// to the parent price.
				break;
			// An eCPM below 1 falls back to the parent price, so 0 uses super.getPrice() while 150
			// returns 150.0; with no ad, the switch exits to the same fallback.
			case 3:
				if (ad != null) {
					int v = ad.getECPM();
					return v < 1 ? super.getPrice() : v;
				}
		}
		return super.getPrice();
	}
}
