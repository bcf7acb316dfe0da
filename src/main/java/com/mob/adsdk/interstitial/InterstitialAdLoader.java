/*
 * Loads interstitial ads in normal or full-screen mode, either from a server-provided mob ad or
 * from one of four plugin platforms built by reflection. The fullScreen flag set by loadAd or
 * loadFullScreenAD decides what each later callback does. A mob response renders a
 * MobInterstitialAd only in normal mode, and a plugin chain gets the matching load call. When more
 * platforms are configured, this loader links itself as the plugin chain's next element, and
 * destroy skips it there.
 */
package com.mob.adsdk.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.mob.adsdk.base.BaseAdLoader;
import com.mob.adsdk.base.DelegateChain;
import com.mob.adsdk.model.AdRequest;
import com.mob.adsdk.model.PlatformInfo;
import com.mob.adsdk.msad.interstitial.MobInterstitialAd;
import com.mob.adsdk.msad.interstitial.MobInterstitialListener;
import com.mob.adsdk.service.AdRequestSession;
import com.mob.adsdk.utils.ClassKeeper;
import com.mob.adsdk.utils.MobAdLogger;

import java.lang.reflect.Constructor;

public class InterstitialAdLoader extends BaseAdLoader implements InterstitialAdDelegate, ClassKeeper {

    private InterstitialAdListener listener;
    private InterstitialAdMediaListener mediaListener;
    private InterstitialAdDelegate delegate;
    private MobInterstitialAd mobAd;
    private AdRequestSession request;
    /**
     * Records which load call ran last; it steers onMobResponse, onSdkResponse and
     * showFullScreenAD.
     */
    private boolean fullScreen = false;
    private InterstitialOption option;

    public InterstitialAdLoader(Activity context, String posId, InterstitialAdListener listener) {
        // Option and media listener stay null here, so the four plugin's constructor receives
        // nulls for them.
        this(context, posId, listener, null, null);
    }

    public InterstitialAdLoader(Activity context, String posId, InterstitialAdListener listener, InterstitialOption option, InterstitialAdMediaListener mediaListener) {
        super(context, posId);
        this.listener = listener;
        this.option = option;
        this.mediaListener = mediaListener;
    }

    @Override
    protected DelegateChain createDelegate(PlatformInfo platformInfo) {
        DelegateChain chain = null;
        String className = platformInfo.className;
        //支持插屏的平台：四等、五等、二十二、十三
        boolean allow = "com.mob.ad.plugins.four.PlatImpl".equalsIgnoreCase(className) ||
                "com.mob.ad.plugins.five.PlatImpl".equalsIgnoreCase(className) ||
                "com.mob.ad.plugins.twentytwo.PlatImpl".equalsIgnoreCase(className) ||
                "com.mob.ad.plugins.thirteen.PlatImpl".equalsIgnoreCase(className);

        if (allow) {
            try {
                Class<?> sdkImplClz = getChain(className, InterstitialAdDelegate.class);
                if (sdkImplClz != null) {
                    // Only the four plugin receives the interstitial option and media listener;
                    // the other three allowed plugins must offer the three-argument constructor
                    // instead, or the lookup throws and is logged.
                    if ("com.mob.ad.plugins.four.PlatImpl".equalsIgnoreCase(className)) {//四等平台，插屏配置项添加
                        Constructor<?> constructor = sdkImplClz.getConstructor(Activity.class, PlatformInfo.class, InterstitialAdListener.class, InterstitialOption.class, InterstitialAdMediaListener.class);
                        chain = (DelegateChain) constructor.newInstance(activity, platformInfo, listener, option, mediaListener);
                    } else {
                        Constructor<?> constructor = sdkImplClz.getConstructor(Activity.class, PlatformInfo.class, InterstitialAdListener.class);
                        chain = (DelegateChain) constructor.newInstance(activity, platformInfo, listener);
                    }
                }
            } catch (Throwable t) {
                MobAdLogger.eNoPrint(t);
            }
        }
        return chain;
    }

    @Override
    public void destroy() {
        if (mobAd != null) {
            mobAd.destroy();
        }
        // The instanceof checks stop destroy from calling back into this loader, which
        // onSdkResponse may have set as the chain's next element; only the delegate and its
        // immediate next are destroyed.
        if (delegate != null && !(delegate instanceof InterstitialAdLoader)) {
            delegate.destroy();
            DelegateChain next = ((DelegateChain) delegate).getNext();
            if (next != null && !(next instanceof InterstitialAdLoader)) {
                ((InterstitialAdDelegate) next).destroy();
            }
        }

    }

    /**
     * 加载插屏广告
     */
    @Override
    public void loadAd() {
        fullScreen = false;
        super.loadAd();
        loadMobAd();
    }

    /**
     * 加载全屏插屏广告
     */
    @Override
    public void loadFullScreenAD() {
        fullScreen = true;
        super.loadAd();
        loadMobAd();
    }


    @Override
    protected void onMobError(int code, String msg) {
        listener.onAdError(code, msg);
        mobErrorMonitor(code, msg, sdkAdInfo.monitorInfo);
    }

    @Override
    protected void onMobResponse(AdRequest response) {
        // Full-screen mode has no mob rendering path, so a full-screen request that reaches here
        // ends with error 235.
        if (fullScreen) {//插屏全屏，平台不支持，回调错误信息
            onMobError(235, "平台不支持插屏全屏");
        } else {
            mobAd = new MobInterstitialAd(activity);
            request = new AdRequestSession();
            request.adConfig = sdkAdInfo.adConfig;
            request.init(response, upLogMap);
            mobAd.load(request, new MobInterstitialListener(upLogMap, listener, sdkAdInfo.monitorInfo));
            request.adHandle = mobAd.adHandle;
        }
    }

    @Override
    protected void onSdkResponse(DelegateChain chain) {
        //服务端配置了其他平台，循环配置其他平台
        if (!TextUtils.isEmpty(sdkAdInfo.nextPlatforms)) {
            // With more platforms configured, this loader becomes the plugin's next element; with
            // none, the plugin's next is left as it was.
            chain.setNext(this);
        }
        delegate = (InterstitialAdDelegate) chain;
        if (fullScreen) {
            delegate.loadFullScreenAD();
        } else {
            delegate.loadAd();
        }
    }

    /**
     * 展示全屏插屏广告
     */
    @Override
    public void showFullScreenAD(Activity activity) {
        // Forwards only when the last load was full-screen and a plugin delegate exists; when no
        // plugin delegate was set, nothing is shown and nothing is logged.
        if (fullScreen) {//插屏全屏
            if (delegate != null) {
                delegate.showFullScreenAD(activity);
            }
        } else {
            MobAdLogger.d("InterstitialAd Unloaded!");
        }
    }


}
