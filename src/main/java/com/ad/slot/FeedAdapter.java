/*
 * Requests a batch of feed ads through TTAdSdk and turns them into NativeAd2 objects for the
 * pipeline inherited from AdTask. init sends the request and picks a stream load or a feed load by
 * scene id. onFeedAdLoad stores the returned list and signals onAdReady, or reports an error to
 * the AdLoadListener. setAd, called afterwards, wraps each stored TTFeedAd in a FeedAdImpl and
 * hands the whole list to adHolder's listener.
 */
package com.ad.slot;

import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.api.NativeAd2;
import com.ad.provider.AdLoadListener;
import com.ad.listener.NativeAdLoadListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.FeedAdImpl;
import com.ad.report.AdEventReporter;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FeedAdapter extends AdTask<NativeAdLoadListener, NativeAd2> implements TTAdNative.FeedAdListener {

	/**
	 * The image size and ad count for the request, all fixed at construction.
	 */
	public final int imageWidth;
	public final int imageHeight;
	public final int adCount;
	public List<TTFeedAd> feedAds;

	public FeedAdapter(Context context, PosHolder posHolder, AdRequestConfig adRequestConfig,
				AdEventReporter adEventReporter) {
		super(posHolder, adEventReporter);
		this.reporter = adEventReporter;
		if (adRequestConfig == null) {
			imageWidth = (int) AdDisplayUtil.getScreenWidth(context);
			// Integer division truncates before scaling: a 1080-wide screen gives 1080 / 16 = 67,
			// then 67 * 9 = 603, not 607.5.
			imageHeight = imageWidth / 16 * 9;
			adCount = 3;
		} else {
			imageWidth = adRequestConfig.getCount() > 0 ? adRequestConfig.getCount() : (int) AdDisplayUtil.getScreenWidth(context);
			imageHeight = adRequestConfig.getDelay() > 0 ? adRequestConfig.getDelay() : imageWidth / 16 * 9;
			// The config's ad type sets the ad count, kept within 1 to 3: 5 or 0 both become 3,
			// while 2 stays 2.
			adCount = adRequestConfig.getAdType() > 3 || adRequestConfig.getAdType() <= 0 ? 3 : adRequestConfig.getAdType();
			priority = adRequestConfig.getLimit();
			index = adRequestConfig.getOffset();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		this.feedAds = null;
	}

	@Override
	public int getAdType() {
		return 2;
	}

	@Override
	public float getPrice() {
		// This uses the same price rule as the other adapters, but in bidding mode only the first
		// feed ad's media extra is consulted.
		if (config.biddingType == 3) {
			if (feedAds != null && !feedAds.isEmpty()) {
				Map<String, Object> mediaExtraInfo = feedAds.get(0).getMediaExtraInfo();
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
		super.init(context, listener);
		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
		AdSlot.Builder builder = new AdSlot.Builder()
				.setCodeId(getAdName())
				.setAdCount(adCount)
				.setImageAcceptedSize(imageWidth, imageHeight);
		// An index of 1 requests LOAD and 2 requests PRELOAD; other values keep the SDK default.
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
		int sceneId = config.sceneId;
		AdSlot adSlot = builder.build();
		// Scene id 6 goes through loadStream and every other scene uses loadFeedAd; both report
		// back to this object's FeedAdListener methods.
		if (sceneId == 6) {
			ttAdNative.loadStream(adSlot, this);
		} else {
			ttAdNative.loadFeedAd(adSlot, this);
		}
	}

	@Override
	public void onError(int code, String message) {
		AdLog.log("onError " + code + message, getAdType());
		if (listener != null) {
			listener.onAdError(this, code, message, getAdType());
		}
	}

	@Override
	public void setAd(NativeAdLoadListener nativeAdLoadListener) {
		super.setAd(nativeAdLoadListener);
		List<NativeAd2> ads = new ArrayList<>();
		// A null or empty list, for example after destroy, still delivers an empty list to the
		// listener. Every wrapper receives the same price, computed once per ad from the current
		// state.
		if (feedAds != null && !feedAds.isEmpty()) {
			for (TTFeedAd ttFeedAd : feedAds) {
				ads.add(new FeedAdImpl(requestTime, ttFeedAd, adHolder, reporter, config, getPrice()));
			}
		}
		this.sdkAds = ads;
		if (adHolder.getListener() != null) {
			adHolder.getListener().onAdLoaded(sdkAds);
		}
	}

	@Override
	public void onFeedAdLoad(List<TTFeedAd> list) {
		// The whole SDK list is kept. A null or empty list reports error -301 instead of
		// onAdReady.
		if (list != null && !list.isEmpty()) {
			feedAds = list;
			if (listener != null) {
				listener.onAdReady(this);
			}
			return;
		}
		if (listener != null) {
			listener.onAdError(this, -301, "加载无效", getAdType());
		}
	}
}
