package com.ad.api;

import android.app.Activity;
import android.content.Context;

import com.ad.adManager.AdRequestConfig;
import com.ad.listener.BannerAdListener;
import com.ad.listener.ContentAdListener;
import com.ad.listener.DrawAdEvents;
import com.ad.listener.FeedAdListener;
import com.ad.listener.InterstitialAdListener;
import com.ad.listener.NativeAdLoadListener;
import com.ad.listener.NativeExpressLoadListener;
import com.ad.listener.RewardAdListener2;
import com.ad.listener.RewardInterstitialListener;
import com.ad.listener.SplashAdListener;

/**
 * 广告类型及加载接口
 */
public interface AdLoader {

    /**
     * 加载激励视频广告
     */
    void loadAd(Activity activity, String codeId, RewardAdListener2 listener);

    /**
     * 加载激励视频广告
     */
    void loadAd(Activity activity, String moduleId, AdRequestConfig requestConfig, RewardAdListener2 listener);

    /**
     * 加载激励插屏广告
     */
    void loadAd(Context context, String moduleId, String codeId, AdRequestConfig requestConfig, RewardInterstitialListener listener);

    /**
     * 加载插屏广告
     */
    void loadAd(Context context, String moduleId, AdRequestConfig requestConfig, InterstitialAdListener listener);

    /**
     * 加载banner广告
     */
    void loadAd(Context context, String moduleId, AdRequestConfig requestConfig, BannerAdListener listener);

    /**
     * 加载信息流广告（单一样式）
     */
    void loadAd(Context context, String moduleId, AdRequestConfig requestConfig, NativeAdLoadListener listener);

    /**
     * 加载开屏广告
     */
    void loadAd(Context context, String codeId, AdRequestConfig requestConfig, SplashAdListener listener);

    /**
     * 加载信息流广告（模板样式）
     */
    void loadAd(Context context, String moduleId, AdRequestConfig requestConfig, NativeExpressLoadListener listener);

    /**
     * 加载draw视频广告
     */
    void loadAd(Context context, String moduleId, AdRequestConfig requestConfig, DrawAdEvents listener);

    /**
     * 加载内容联盟广告
     */
    void loadAd(Context context, String moduleId, ContentAdListener listener);

    /**
     * 加载信息流广告
     */
    void loadAd(Context context, String moduleId, FeedAdListener listener);

    /**
     * 加载信息流广告
     */
    void loadAd(Context context, String moduleId, AdRequestConfig requestConfig, FeedAdListener listener);

    /**
     * 加载信息流广告
     * @param adType 广告类型
     */
    void loadAd(Context context, String moduleId, int adType, NativeAdLoadListener listener);

    /**
     * 加载draw视频广告
     * @param adType 广告类型
     */
    void loadAd(Context context, String moduleId, int adType, DrawAdEvents listener);

}
