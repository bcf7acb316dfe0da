/*
 * Loads one interaction express ad through TTAdSdk and hands it to the ad pipeline inherited from
 * AdTask. init starts the request with this object as the SDK load listener. onNativeExpressAdLoad
 * keeps the first ad and signals onAdReady to the AdLoadListener, or reports an error. A later
 * setAd call wraps the stored ad in an InterstitialAdHolder, attaches interaction and dislike
 * callbacks, and delivers it to adHolder's listener. Successful rendering shows the ad on the
 * context given to init, so that context must remain an Activity for the object's whole lifetime.
 */
package com.ad.slot;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.api.InterstitialAd2;
import com.ad.provider.AdLoadListener;
import com.ad.listener.InterstitialAdListener;
import com.ad.loader.AdTask;
import com.ad.loader.PositionCache.PosHolder;
import com.ad.nativead.InterstitialAdHolder;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;
import java.util.Map;

public class ExpressBannerAdapter extends AdTask<InterstitialAdListener, InterstitialAd2> implements TTAdNative.NativeExpressAdListener, TTNativeExpressAd.AdInteractionListener {

	/**
	 * The accepted express view size sent in the SDK request. It comes from the config's count and
	 * delay, and falls back to 300 when the config is absent or the value is not positive.
	 */
	public final int expressHeight;
	public final int expressWidth;
	/**
	 * Set by onNativeExpressAdLoad; setAd, getPrice and onRenderSuccess all read it, and destroy
	 * clears it.
	 */
	public TTNativeExpressAd expressAd;

	public ExpressBannerAdapter(PosHolder posHolder, AdRequestConfig adRequestConfig,
						 AdEventReporter adEventReporter) {
		super(posHolder, adEventReporter);
		if (adRequestConfig == null) {
			expressWidth = 300;
			expressHeight = 300;
		} else {
			// Example: getCount() returning 0 and getDelay() returning 250 give a request for 300
			// by 250.
			expressWidth = adRequestConfig.getCount() > 0 ? adRequestConfig.getCount() : 300;
			expressHeight = adRequestConfig.getDelay() > 0 ? adRequestConfig.getDelay() : 300;
			// Priority and index are copied only when a config exists; index later selects the SDK
			// load type in init.
			priority = adRequestConfig.getLimit();
			index = adRequestConfig.getOffset();
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		if (this.expressAd != null) {
			this.expressAd = null;
		}
	}

	@Override
	public void init(Context context, AdLoadListener listener) {
		// Both the dislike callback and showing the ad cast context to Activity, so any other
		// context is rejected here, before a request is sent.
		if (!(context instanceof Activity)) {
			throw new RuntimeException("加载banner需要使用Activity作为context");
		}
		this.context = context;
		this.listener = listener;
		TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
		AdSlot.Builder builder = new AdSlot.Builder()
				.setCodeId(getAdName())
				.setAdCount(1)
				.setExpressViewAcceptedSize(expressWidth, expressHeight);
		// An index of 1 requests LOAD and 2 requests PRELOAD; any other value leaves the SDK's
		// default load type.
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
		// The result arrives asynchronously through onNativeExpressAdLoad or onError, both
		// implemented by this object.
		ttAdNative.loadInteractionExpressAd(builder.build(), this);
	}

	@Override
	public void setAd(InterstitialAdListener interstitialAdListener) {
		super.setAd(interstitialAdListener);
		// Expects expressAd to be set already by a successful load. The holder captures the price
		// as computed at this moment.
		this.sdkAd = new InterstitialAdHolder<>(expressAd, 2, config.sceneId, false, getPrice(), adHolder);
		expressAd.setExpressInteractionListener(this);
		expressAd.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onSelected(int position, String value, boolean enforce) {
				AdLog.log("onSelected " + position + " : " + value + " : ", 2);
				if (adHolder.getListener() != null) {
					adHolder.getListener().onAdSkip();
				}
			}

			@Override
			public void onCancel() {
				AdLog.log("onCancel");
			}

			@Override
			public void onShow() {
				AdLog.log("onShow");
			}
		});
		// The ad is announced only after its callbacks are attached; if adHolder has no listener,
		// it is not delivered at all.
		if (adHolder.getListener() != null) {
			adHolder.getListener().onAdLoaded(sdkAd);
		}
	}

	@Override
	public int getAdType() {
		return 2;
	}

	@Override
	public float getPrice() {
		// When biddingType is 3, the SDK's media extra "price" wins: for example, {price=150}
		// gives 150.0. A missing ad, map or key falls back to the superclass price. Otherwise a
		// layers array with exactly one entry supplies the price (layers {80} gives 80.0), and any
		// other length, or null, uses the superclass price.
		if (config.biddingType == 3) {
			if (expressAd != null) {
				Map<String, Object> mediaExtraInfo = expressAd.getMediaExtraInfo();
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
	public void onAdClicked(View view, int type) {
		AdLog.log("onAdClicked", 2);
		if (adHolder.getListener() != null) {
			adHolder.getListener().onAdClicked();
		}
	}

	@Override
	public void onAdShow(View view, int type) {
		AdLog.log("onAdShow", 2);
		if (adHolder.getListener() != null) {
			adHolder.getListener().onAdClosed();
		}
	}

	@Override
	public void onRenderFail(View view, String msg, int code) {
		AdLog.log("onRenderFail", 2);
		if (adHolder.getListener() != null) {
			adHolder.getListener().onAdError(new LoadAdError(code, "广告渲染错误：" + msg));
		}
	}

	@Override
	public void onRenderSuccess(View view, float width, float height) {
		AdLog.log("onRenderSuccess", 2);
		// Showing starts as soon as rendering succeeds; once destroy has cleared expressAd, the
		// show step is skipped.
		if (expressAd != null) {
			expressAd.showInteractionExpressAd((Activity) context);
		}
	}

	@Override
	public void onAdDismiss() {
		AdLog.log("onADClosed", 2);
		if (adHolder.getListener() != null) {
			adHolder.getListener().onAdSkip();
		}
	}

	@Override
	public void onError(int code, String message) {
		AdLog.log(code + message, 2);
		// Load failures go to the AdLoadListener with this task attached, while interaction events
		// go to adHolder's listener.
		if (listener != null) {
			listener.onAdError(this, code, message, getAdType());
		}
	}

	@Override
	public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
		// Only the first ad is kept, even if the SDK returns more. A null or empty list is
		// reported as error -301 instead of onAdReady.
		if (list != null && list.size() != 0) {
			expressAd = list.get(0);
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
