/*
 * Wraps a Baidu interstitial ad, with the proxy and load listener that produced it, behind the
 * SDK's InterstitialAd interface. The constructor only stores the three references, and the
 * interaction listener is a plain field that callers set and read back.
 */
package com.mob.ad.plugins.thirteen.inter;

import com.mob.adsdk.interstitial.InteractionListener;
import com.mob.adsdk.interstitial.InterstitialAd;
import com.mob.adsdk.interstitial.InterstitialAdListener;

/**
 * 插屏广告适配器
 */
public class BDInterstitialAd implements InterstitialAd {

	/**
	 * 广告交互监听器
	 */
	private InteractionListener interactionListener;
	/**
	 * 插屏广告
	 */
	private com.baidu.mobads.InterstitialAd interstitialAd;
	/**
	 * 插屏广告包装类
	 */
	private InterstitialAdProxy adWrapper;
	/**
	 * 插屏广告监听类
	 */
	private InterstitialAdListener listener;

	/**
	 * @param adWrapper      插屏广告包装类
	 * @param interstitialAd 插屏广告
	 * @param listener       插屏广告监听类
	 */
	public BDInterstitialAd(InterstitialAdProxy adWrapper, com.baidu.mobads.InterstitialAd interstitialAd, InterstitialAdListener listener) {
		this.adWrapper = adWrapper;
		this.interstitialAd = interstitialAd;
		this.listener = listener;
	}

	@Override
	public int getECPM() {
		// No eCPM is computed here; the fixed value -1 is returned for every ad.
		return -1;
	}

	@Override
	public InteractionListener getInteractionListener() {
		return interactionListener;
	}

	@Override
	public void setInteractionListener(InteractionListener listener) {
		this.interactionListener = listener;
	}

}
