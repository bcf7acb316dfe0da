/*
 * Presents a Baidu feed response as a template feed ad by drawing it in a FeedNativeView created
 * in the constructor. render() records the impression, fills the view with the response data,
 * signals render success and then starts a 500 ms polling loop. The loop reports exposure once the
 * view is visible and reschedules itself otherwise. destroy() removes any pending poll from the
 * view's queue, so it stops the loop on an ad that never becomes visible.
 */
package com.mob.ad.plugins.thirteen.nativ;

import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.XAdNativeResponse;
import com.baidu.mobads.component.FeedNativeView;
import com.mob.ad.plugins.thirteen.common.AdWrapper;
import com.mob.adsdk.report.AdExecutor;
import com.mob.adsdk.nativ.express.ExpressAdInteractionListener;
import com.mob.adsdk.nativ.express.ExpressAdMediaListener;
import com.mob.adsdk.nativ.express.NativeExpressAd;
import com.mob.adsdk.nativ.express.NativeExpressAdListener;
import com.mob.adsdk.utils.ViewUtils;

/**
 * 模板信息流
 */
public class BDNativeExpressAd implements NativeExpressAd {
	/**
	 * 原始信息流广告数据
	 */
	private NativeResponse nativeResponse;
	/**
	 * 广告监听器
	 */
	private NativeExpressAdListener listener;
	/**
	 * 模板信息流广告包装类
	 */
	private NativeExpressAdProxy adWrapper;
	/**
	 * 信息流内容
	 */
	private FeedNativeView feedView;
	/**
	 * 广告交互监听器
	 */
	private ExpressAdInteractionListener interactionListener;
	/**
	 * 媒体监听器
	 */
	private ExpressAdMediaListener mediaListener;

	/**
	 * 广告可见监听器
	 */

	public Runnable onADExposure = new Runnable() {
		@Override
		public void run() {
			//广告可见
			if (listener != null) {
				// When visible, exposure is reported once: a Baidu report passing 8, view info
				// written into the proxy's shared log map, that map uploaded with the platform
				// exposure info, then the listener notified; the runnable is not rescheduled after
				// that.
				if (ViewUtils.isVisible(feedView)) {
					AdWrapper.getInstance().report(nativeResponse, 8);
					ViewUtils.putViewInfo(feedView, adWrapper.upLogMap);
					AdExecutor.uploadLog(adWrapper.upLogMap, adWrapper.getSdkAdInfo().exposureInfo);
					listener.onAdExposure();
				} else {
					// Not yet visible, so check again after 500 ms; this repeats until the view is
					// visible or destroy() removes the callback.
					feedView.postDelayed(onADExposure, 500);
				}
			}

		}
	};

	/**
	 * @param adWrapper      模板信息流广告包装类
	 * @param nativeResponse 原始信息流广告数据
	 * @param listener       广告监听器
	 */
	public BDNativeExpressAd(NativeExpressAdProxy adWrapper, NativeResponse nativeResponse, NativeExpressAdListener listener) {
		this.nativeResponse = nativeResponse;
		this.listener = listener;
		this.adWrapper = adWrapper;
		feedView = new FeedNativeView(adWrapper.getActivity());
		feedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nativeResponse.handleClick(feedView);
			}
		});
	}

	@Override
	public void destroy() {
		if (feedView != null) {
			feedView.removeCallbacks(onADExposure);
		}
	}

	@Override
	public int getAdPatternType() {
		return 0;
	}

	@Override
	public String getDesc() {
		return nativeResponse.getDesc();
	}

	@Override
	public int getECPM() {
		return -1;
	}

	@Override
	public ExpressAdMediaListener getExpressAdMediaListener() {
		return mediaListener;
	}

	@Override
	public View getExpressAdView() {
		return feedView;
	}

	@Override
	public ExpressAdInteractionListener getInteractionListener() {
		return interactionListener;
	}

	@Override
	public String getTitle() {
		return nativeResponse.getTitle();
	}

	@Override
	public void render() {
		nativeResponse.recordImpression(feedView);
		// Without a listener nothing is bound to the view and no exposure polling starts, though
		// the impression above has already been recorded.
		if (listener != null) {
			feedView.setAdData((XAdNativeResponse) nativeResponse);
			listener.onRenderSuccess();
			feedView.postDelayed(onADExposure, 500);
		}
	}

	@Override
	public void setExpressAdMediaListener(ExpressAdMediaListener listener) {
		this.mediaListener = listener;
	}

	@Override
	public void setInteractionListener(ExpressAdInteractionListener listener) {
		this.interactionListener = listener;
	}
}
