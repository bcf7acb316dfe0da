/*
 * Loads one Gromore banner ad for an Activity context and exposes it through AdTask as a
 * BannerAdWrapper. init builds the GMBannerAd and its slot, then either loads at once or registers
 * itself as a config callback; d() reissues that load. a(AdError) reports load failures and e()
 * reports readiness to the AdLoadListener. setAd wires event forwarding and hands the priced
 * wrapper to adHolder's listener.
 */
package com.ad.gromore;

import android.app.Activity;
import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.BannerAd;
import com.ad.listener.BannerAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.BannerAdWrapper;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.util.StringUtils2;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAd;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdListener;
import com.bytedance.msdk.api.v2.ad.banner.GMBannerAdLoadCallback;
import com.bytedance.msdk.api.v2.slot.GMAdSlotBanner;
import com.bytedance.msdk.api.v2.slot.paltform.GMAdSlotBaiduOption;

public class FullScreenAdLoader extends AdTask<BannerAdListener, BannerAd>
		implements GMSettingConfigCallback, GMBannerAdLoadCallback {
	public GMBannerAd bannerAd;
	public GMAdSlotBanner adSlot;
	public final int imageWidth;
	public final int imageHeight;

	/**
	 * Without a config both sizes stay 0, so init keeps the builder's default banner size.
	 * Otherwise width comes from getCount(), height from getDelay() and priority from getLimit().
	 */
	public FullScreenAdLoader(PositionCache.PosHolder token, AdRequestConfig config, AdEventReporter reporter) {
		super(token, reporter);
		if (config == null) {
			imageWidth = 0;
			imageHeight = 0;
		} else {
			imageWidth = config.getCount();
			imageHeight = config.getDelay();
			config.getRetryCount();
			priority = config.getLimit();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		if (bannerAd != null) {
			bannerAd.destroy();
			// 移除所有注册的配置加载回调
			GMMediationAdSdk.unregisterConfigCallback(this);
		}
		bannerAd = null;
	}

	@Override
	public void init(Context context, AdLoadListener listener) {
		super.context = context;
		super.listener = listener;
		// A non-Activity context throws here, after context and listener are stored but before any
		// ad is built.
		if (!(context instanceof Activity)) {
			throw new RuntimeException("加载GromoreBanner需要使用Activity作为context");
		}
		bannerAd = new GMBannerAd((Activity) context, getAdName());
		final GMAdSlotBanner.Builder builder = new GMAdSlotBanner.Builder()
				.setGMAdSlotBaiduOption(
						new GMAdSlotBaiduOption.Builder().build()
				)
				.setAllowShowCloseBtn(true);
		// 配置了宽高时使用自定义尺寸
		if (imageWidth != 0 && imageHeight != 0) {
			builder.setBannerSize(6);
			builder.setImageAdSize(imageWidth, imageHeight);
		}
		adSlot = builder.build();
		// 如果已经初始化过配置了
		if (GMMediationAdSdk.configLoadSuccess()) {
			bannerAd.loadAd(adSlot, this);
		} else {
			GMMediationAdSdk.registerConfigCallback(this);
		}
	}

	@Override
	public void setAd(BannerAdListener ad) {
		super.setAd(ad);
		// a() and b() only log; c(), d() and e() forward close, click and show, and a(AdError)
		// forwards a show failure. adHolder's listener is read at each event, so a listener set
		// after setAd still gets events.
		bannerAd.setAdBannerListener(new GMBannerAdListener() {
			@Override
			public void a() {
				AdLog.logDebug("onAdOpened");
			}

			@Override
			public void b() {
				AdLog.logDebug("onAdLeftApplication");
			}

			@Override
			public void c() {
				AdLog.logDebug("onAdClosed");
				if (adHolder.getListener() != null) {
					adHolder.getListener()
							.onAdClosed();
				}
			}

			@Override
			public void d() {
				AdLog.logDebug("onAdClicked");
				if (adHolder.getListener() != null) {
					adHolder.getListener()
							.onAdClicked();
				}
			}

			@Override
			public void e() {
				AdLog.logDebug("onAdShow");
				if (adHolder.getListener() != null) {
					adHolder.getListener()
							.onAdShow();
				}
			}

			@Override
			public void a(AdError error) {
				AdLog.logDebugWithCode("onAdShowFail " + error.code + error.message + error.thirdSdkErrorMessage, 8);
				if (adHolder.getListener() != null) {
					adHolder.getListener()
							.onAdError(new LoadAdError(error.code, "广告播放错误：" + error.message + error.thirdSdkErrorMessage));
				}
			}
		});
		// The wrapper receives getPrice() as a float value at this moment, so a price found later
		// is not reflected in it.
		sdkAd = new BannerAdWrapper<>(bannerAd, adHolder, 8, getPrice());
		if (adHolder.getListener() != null) {
			adHolder.getListener()
					.onAdLoaded(sdkAd);
		}
	}

	/**
	 * Price order: a cached positive ecpm first. Next, the first tracker's event read with type
	 * code 4, or the stored setting for config.placementId when that entry is null. Otherwise
	 * super.getPrice(). A value is cached only if it is non-empty, numeric and positive: event
	 * "12.5" caches 12.5, while "0" falls back.
	 */
	@Override
	public float getPrice() {
		if (ecpm > 0) {
			return ecpm;
		}
		if (bannerAd == null) {
			return super.getPrice();
		}
		trackers = AdPriceHelper.getEcpmList(bannerAd, reporter, 4);
		if (trackers.size() <= 0) {
			return super.getPrice();
		}
		String _price = null;
		if (trackers.get(0) == null) {        // 没有竞价信息时读取本地配置的价格
			_price = AdPriceHelper.getSetting(config.placementId);
		} else {
			_price = trackers.get(0).event;
		}
		if (!StringUtils2.isEmpty((CharSequence) _price) && StringUtils2.isNumeric(_price)) {
			float ecpm = Float.parseFloat(_price);
			if (ecpm > 0) {
				this.ecpm = ecpm;
				return ecpm;
			}
		}
		return super.getPrice();
	}

	@Override
	public int getAdType() {
		return 8;
	}

	@Override
	public void d() {
		bannerAd.loadAd(adSlot, this);
	}

	@Override
	public void e() {
		if (listener != null) {
			listener.onAdReady(this);
		}
	}

	/**
	 * Reports the SDK code, the message and third-party message joined with no separator, and ad
	 * type 8.
	 */
	@Override
	public void a(AdError error) {
		AdLog.logDebugWithCode("onAdFailedToLoad " + error.code + error.message + error.thirdSdkErrorMessage, 8);
		if (listener != null) {
			listener.onAdError(this, error.code, error.message + error.thirdSdkErrorMessage, getAdType());
		}
	}
}
