/*
 * Exposes a Baidu splash ad through the SDK's SplashAd interface. The constructor reads the ad
 * view and platform info from the proxy once, so getAdView() and getSdkAdInfo() always return
 * those same references captured at construction. The interaction listener is only stored, and the
 * expiry timestamp is fixed at 0.
 */
package com.mob.ad.plugins.thirteen.splash;

import android.view.View;

import com.mob.adsdk.model.PlatformInfo;
import com.mob.adsdk.splash.SplashAd;
import com.mob.adsdk.splash.SplashAdListener;
import com.mob.adsdk.splash.SplashInteractionListener;

/**
 * 开屏广告适配器
 */
public class BDSplashAd implements SplashAd {

	/**
	 * 开屏广告的View
	 */
	private View adView;
	/**
	 * 广告包装类
	 */
	private SplashAdProxy adWrapper;
	/**
	 * 交互监听类
	 */
	private SplashInteractionListener interactionListener;
	/**
	 * 开屏广告
	 */
	private com.baidu.mobads.SplashAd splashAd;
	/**
	 * 开屏广告监听类
	 */
	private SplashAdListener listener;
	/**
	 * 广告平台信息
	 */
	private PlatformInfo sdkAdInfo;

	/**
	 * @param adWrapper 广告包装类
	 * @param splashAd  开屏广告
	 * @param listener  开屏广告监听类
	 */
	public BDSplashAd(SplashAdProxy adWrapper, com.baidu.mobads.SplashAd splashAd, SplashAdListener listener) {
		this.adWrapper = adWrapper;
		this.splashAd = splashAd;
		adView = adWrapper.getView();
		sdkAdInfo = adWrapper.getSdkAdInfo();
		this.listener = listener;
	}

	@Override
	public View getAdView() {
		return adView;
	}

	@Override
	public long getExpireTimestamp() {
		return 0;
	}

	@Override
	public SplashInteractionListener getInteractionListener() {
		return interactionListener;
	}

	public PlatformInfo getSdkAdInfo() {
		return sdkAdInfo;
	}


	@Override
	public void setInteractionListener(SplashInteractionListener listener) {
		this.interactionListener = listener;
	}

	/**
	 * Has no body, so calling it has no effect on the splash ad.
	 */
	@Override
	public void showAd() {

	}

}
