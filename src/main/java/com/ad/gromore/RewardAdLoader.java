/*
 * Requests one to three express native ads for a placement and turns each into a NativeAdHolder
 * for adHolder's listener. The constructor fixes size and count. init builds the slot and either
 * loads at once or registers as a config callback, and d() reissues the load. a(List) keeps a
 * non-empty result and reports readiness; setAd then wraps, wires and renders each kept ad and
 * delivers the list. Load errors and empty results go to onAdError.
 */
package com.ad.gromore;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.NativeExpressAd;
import com.ad.listener.NativeExpressLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache;
import com.ad.nativead.NativeAdHolder;
import com.ad.provider.AdLoadListener;
import com.ad.report.AdEventReporter;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.ad.util.StringUtils2;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.v2.GMDislikeCallback;
import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.bytedance.msdk.api.v2.GMSettingConfigCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAd;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeAdLoadCallback;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMNativeExpressAdListener;
import com.bytedance.msdk.api.v2.ad.nativeAd.GMUnifiedNativeAd;
import com.bytedance.msdk.api.v2.slot.GMAdOptionUtil;
import com.bytedance.msdk.api.v2.slot.GMAdSlotNative;

import java.util.ArrayList;
import java.util.List;

public class RewardAdLoader extends AdTask<NativeExpressLoadListener, NativeExpressAd>
		implements GMSettingConfigCallback, GMNativeAdLoadCallback {
	public GMUnifiedNativeAd unifiedAd;
	public GMAdSlotNative adSlot;
	// 是当前信息流加载到的所有信息流对象
	public List<GMNativeAd> nativeAds;
	public final int adCount;
	public final int imageWidth;
	public final int imageHeight;

	/**
	 * Width falls back to the screen width when config is null or getCount() is not positive;
	 * height stays 0 unless getDelay() is positive. adCount is kept within 1 to 3: getAdType() 2
	 * stays 2, while 0 or 5 becomes 3.
	 */
	public RewardAdLoader(Context context, PositionCache.PosHolder token, AdRequestConfig config, AdEventReporter reporter) {
		super(token, reporter);
		super.reporter = reporter;
		if (config == null) {
			imageWidth = (int) AdDisplayUtil.getScreenWidth(context);
			imageHeight = 0;
			adCount = 3;
		} else {
			imageWidth = config.getCount() > 0 ? config.getCount() : (int) AdDisplayUtil.getScreenWidth(context);
			imageHeight = config.getDelay() > 0 ? config.getDelay() : 0;
			adCount = config.getAdType() > 3 || config.getAdType() <= 0 ? 3 : config.getAdType();
			priority = config.getLimit();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		if (unifiedAd != null) {
			unifiedAd.destroy();
			// 移除所有注册的配置加载回调
			GMMediationAdSdk.unregisterConfigCallback(this);
		}
		// nativeAds is cleared even when unifiedAd is null, so a later setAd delivers an empty
		// list.
		nativeAds = null;
	}

	@Override
	public void init(Context context, AdLoadListener listener) {
		super.init(context, listener);
		unifiedAd = new GMUnifiedNativeAd(context, getAdName());
		adSlot = new GMAdSlotNative.Builder()
				.setGMAdSlotBaiduOption(
						GMAdOptionUtil.getGMAdSlotBaiduOption().build()
				)
				.setGMAdSlotGDTOption(
						GMAdOptionUtil.getGMAdSlotGDTOption().build()
				)
				.setAdmobNativeAdOptions(
						GMAdOptionUtil.getAdmobNativeAdOptions()
				)
				.setAdStyleType(1)
				// 信息流的大小
				.setImageAdSize(imageWidth, imageHeight)
				.setAdCount(adCount) //请求广告数量为1到3条
				.build();
		if (GMMediationAdSdk.configLoadSuccess()) {
			unifiedAd.loadAd(adSlot, this);
		} else {
			GMMediationAdSdk.registerConfigCallback(this);
		}
	}

	@Override
	public void setAd(NativeExpressLoadListener ad) {
		super.setAd(ad);
		List<NativeExpressAd> wrappers = new ArrayList<>();
		// With no kept ads the loop is skipped and the listener still gets an empty list.
		if (nativeAds != null && !nativeAds.isEmpty()) {
			for (final GMNativeAd gmNativeAd : nativeAds) {
				// Each wrapper receives the getPrice() value at creation; once a positive price is
				// cached, later wrappers get that same value.
				NativeExpressAd nativeAdWrapper = new NativeAdHolder<GMNativeAd>(requestTime,
						gmNativeAd, 8, adHolder, reporter, config, getPrice()
				);
				wrappers.add(nativeAdWrapper);
				// Render success only logs, and render failure reports onAdFailed with code i and
				// message s. b() reports onAdLoaded and a() reports a click. Each looks up the
				// wrapper's listener at call time.
				gmNativeAd.setNativeAdListener(new GMNativeExpressAdListener() {
					@Override
					public void a(float v, float v1) {
						AdLog.logDebugWithCode("onRenderSuccess " + v + v1, 8);
					}

					@Override
					public void a(View view, String s, int i) {
						AdLog.logDebugWithCode("onRenderFail ", 8);
						if (nativeAdWrapper.getListener() != null) {
							nativeAdWrapper.getListener()
									.onAdFailed(nativeAdWrapper, new LoadAdError(i, "广告渲染错误：" + s));
						}
					}

					@Override
					public void b() {
						AdLog.logDebugWithCode("onAdShow ", 8);
						if (nativeAdWrapper.getListener() != null) {
							nativeAdWrapper.getListener()
									.onAdLoaded(nativeAdWrapper);
						}
					}

					@Override
					public void a() {
						AdLog.logDebugWithCode("onAdClicked ", 8);
						if (nativeAdWrapper.getListener() != null) {
							nativeAdWrapper.getListener()
									.onAdClicked(nativeAdWrapper);
						}
					}
				});

				// Requires context to be an Activity, otherwise the cast throws
				// ClassCastException. Only a(int, String) acts, closing the wrapper; the other
				// callbacks are empty.
				gmNativeAd.setDislikeCallback((Activity) context, new GMDislikeCallback() {

					@Override
					public void a() {
					}

					@Override
					public void b() {
					}

					@Override
					public void c() {
					}

					@Override
					public void a(int position, String value) {
						AdLog.logDebugWithCode("onSelected " + position + " : " + value, 8);
						if (nativeAdWrapper.getListener() != null) {
							nativeAdWrapper.getListener()
									.onAdClosed(nativeAdWrapper);
						}
					}
				});
				// render comes after both listeners are attached, so its callbacks reach them.
				gmNativeAd.render();
			}

		}
		// Each setAd replaces sdkAds rather than adding to it.
		sdkAds = wrappers;
		if (adHolder.getListener() != null) {
			adHolder.getListener()
					.onAdsLoaded(sdkAds);
		}
	}

	/**
	 * Same price order as FullScreenAdLoader.getPrice, but type code 10 makes AdPriceHelper search
	 * four superclasses above b's type directly, with no step through f.
	 */
	@Override
	public float getPrice() {
		if (ecpm > 0) {
			return ecpm;
		}
		if (unifiedAd == null) {
			return super.getPrice();
		}
		trackers = AdPriceHelper.getEcpmList(unifiedAd, reporter, 10);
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

	/**
	 * Reissues loadAd with the slot from init; init must already have set unifiedAd and adSlot.
	 */
	@Override
	public void d() {
		unifiedAd.loadAd(adSlot, this);
	}

	@Override
	public void a(AdError error) {
		// Joins the message and third-party message with no separator and reports ad type 8.
		AdLog.logDebugWithCode("onAdLoadedFail " + error.code + error.message + error.thirdSdkErrorMessage, 8);
		if (listener != null) {
			listener.onAdError(this, error.code, error.message + error.thirdSdkErrorMessage, getAdType());
		}
	}

	@Override
	public void a(List<GMNativeAd> ads) {
		if (ads == null || ads.isEmpty()) {
			if (listener != null) {
				listener.onAdError(this, -301, "加载无效", getAdType());
			}
			return;
		}
		nativeAds = ads;
		if (listener != null) {
			listener.onAdReady(this);
		}
	}

}
