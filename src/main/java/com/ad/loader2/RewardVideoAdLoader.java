/*
 * Loads one rewarded video ad through the KsAdSDK for a configured position and adapts it to the
 * RewardAd2 listener API. init validates the position id and starts the SDK load. The SDK answers
 * through onError or onRewardVideoAdLoad, which keeps the first enabled ad, attaches an
 * interaction listener and reports readiness to the AdLoadListener. setAd then wraps the ad in a
 * RewardAdWrapper with the floor price and current price and delivers it to the holder's listener.
 * A bidding delegate behind a SplashWrapper is also told the price.
 */
package com.ad.loader2;

import android.content.Context;
import android.text.TextUtils;

import com.ad.adManager.LoadAdError;
import com.ad.api.RewardAd2;
import com.ad.provider.AdLoadListener;
import com.ad.wrapper.SplashWrapper;
import com.ad.report.AdEventReporter;
import com.ad.listener.RewardAdListener2;
import com.ad.listener.RewardBiddingListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.RewardAdWrapper;
import com.ad.util.AdLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;

import java.util.List;

public class RewardVideoAdLoader extends AdTask<RewardAdListener2, RewardAd2> implements KsLoadManager.RewardVideoAdListener {
	/**
	 * First ad of the last successful load; null until a load succeeds.
	 */
	public KsRewardVideoAd ad;

	public RewardVideoAdLoader(PositionCache.PosHolder config, AdEventReporter reporter) {
		super(config, reporter);
	}

	@Override
	public void setPrice(float price) {
		// Only biddingType 3 passes a bid to the SDK, truncated to an int, so 30.9 becomes 30;
		// with no ad or config the call does nothing.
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
		// The name must be non-empty, all digits and under 64 bits so that parseLong cannot
		// overflow; 9223372036854775808 is rejected with -102 and the SDK is not called.
		if (!TextUtils.isEmpty(getAdName()) && TextUtils.isDigitsOnly(getAdName()) && new java.math.BigInteger(getAdName()).bitLength() < 64) {
			KsScene scene = new KsScene.Builder(Long.parseLong(getAdName())).build();
			KsAdSDK.getLoadManager().loadRewardVideoAd(scene, this);
		} else {
			if (listener != null) {
				listener.onAdError(this, -102, "广告位格式错误", getAdType());
			}
		}
	}

	@Override
	public void onError(int code, String msg) {
		// SDK load errors reach the AdLoadListener with the SDK's code and message and ad type 3.
		if (listener != null) {
			listener.onAdError(this, code, msg, getAdType());
		}
	}

	@Override
	public void onRewardVideoResult(List<KsRewardVideoAd> adList){

	}

	@Override
	public void onRewardVideoAdLoad(List<KsRewardVideoAd> adList){
		if (adList != null && adList.size() > 0) {
			ad = adList.get(0);
			// The first ad must be non-null and report isAdEnable; otherwise, like an empty or
			// null list, the load ends in -301.
			if (ad != null && ad.isAdEnable()) {
				// Events go to the holder's listener, null-checked each time because it may be
				// unset when the SDK calls back.
				ad.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
					@Override
					public void onAdClicked() {
						AdLog.log("onAdClicked");
						if (adHolder.getListener() != null){
							adHolder.getListener().onAdClosed();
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
						AdLog.logWithType("onVideoPlayError " + code + extra, getAdType());
						if (adHolder.getListener() != null){
							adHolder.getListener().onAdError(new LoadAdError(code, "广告播放错误：" + extra));
						}
					}

					@Override
					public void onVideoPlayEnd() {
						AdLog.log("onVideoPlayEnd");
						if (adHolder.getListener() != null){
							adHolder.getListener().onAdClicked();
						}
					}

					@Override
					public void onVideoPlayStart() {
						AdLog.log("onVideoPlayStart");
						if (adHolder.getListener() != null){
							adHolder.getListener().onRewardVerify();
						}
					}

					@Override
					public void onVideoSkipToEnd(long playDuration) {
						// Skipping to the end is only logged, with the play duration, and is not
						// forwarded.
						AdLog.log("onVideoSkipToEnd " + playDuration);
					}

					@Override
					public void onRewardVerify() {
						AdLog.log("onRewardVerify");
						if (adHolder.getListener() != null){
							adHolder.getListener().onAdShow();
						}
					}

					@Override
					public void onRewardStepVerify(int stepType, int stepStatus) {

					}
				});
				// Readiness is signalled only after the interaction listener is in place.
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
	public void setAd(RewardAdListener2 adListener) {
		super.setAd(adListener);
		// Wraps the ad with type 3, the floor price from getFloorPrice and the price current at
		// this moment.
		sdkAd = new RewardAdWrapper<>(ad, 3, getFloorPrice(), getPrice(), adHolder);
		if (adHolder.getListener() != null) {
			adHolder.getListener().onAdLoaded(sdkAd);
			// When the listener is a SplashWrapper around a RewardBiddingListener, the delegate
			// receives the price after onAdLoaded has already been called.
			if (adHolder.getListener() instanceof SplashWrapper && ((SplashWrapper)adHolder.getListener()).getDelegate() instanceof RewardBiddingListener) {
				((RewardBiddingListener)((SplashWrapper)adHolder.getListener()).getDelegate()).onPriceReceived(sdkAd, getPrice());
			}
			adHolder.getListener().onAdError(sdkAd);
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
				// A missing layers array, or one without exactly one entry, falls back to the
				// parent price.
				break;
			// An eCPM below 1 falls back to the parent price, so 0 gives super.getPrice() and 200
			// gives 200.0; with no ad loaded the switch exits to the same fallback.
			case 3:
				if (ad != null) {
					int v = ad.getECPM();
					return v < 1 ? super.getPrice() : v;
				}
		}
		return super.getPrice();
	}
}
