/*
 * Loads draw video ads. Base setup runs first, then the mob request, and only the class named
 * com.mob.ad.plugins.five.PlatImpl can become a platform delegate. A mob response with further
 * platforms configured triggers another loadMobAd, while an empty list reports error 231. A plugin
 * chain handed to onSdkResponse becomes the delegate that performs the load.
 */
package com.mob.adsdk.draw;

import android.app.Activity;
import android.text.TextUtils;

import com.mob.adsdk.base.BaseAdLoader;
import com.mob.adsdk.base.DelegateChain;
import com.mob.adsdk.model.AdRequest;
import com.mob.adsdk.model.PlatformInfo;
import com.mob.adsdk.utils.ClassKeeper;
import com.mob.adsdk.utils.MobAdLogger;

import java.lang.reflect.Constructor;

public class DrawAdLoader extends BaseAdLoader implements DrawVideoAdDelegate, ClassKeeper {

    private DrawAdListener listener;
    private DrawVideoAdDelegate delegate;

    public DrawAdLoader(Activity context, String posId, DrawAdListener listener) {
        super(context, posId);
        this.listener = listener;
    }


    @Override
    protected DelegateChain createDelegate(PlatformInfo platformInfo) {
        DelegateChain chain = null;
        // A null class name makes equalsIgnoreCase return false, because the literal is the
        // receiver, so no chain is built.
        String className = platformInfo.className;
        //仅五等平台支持该广告类型
        if ("com.mob.ad.plugins.five.PlatImpl".equalsIgnoreCase(className)) {
            try {
                Class<?> sdkImplClz = getChain(className, DrawVideoAdDelegate.class);
                if (sdkImplClz != null) {
                    // The plugin class must declare a public constructor with exactly these
                    // parameter types; a missing constructor, failed instantiation or failed cast
                    // is caught below, logged, and leaves the result null.
                    Constructor<?> constructor = sdkImplClz.getConstructor(Activity.class, PlatformInfo.class, DrawAdListener.class);
                    chain = (DelegateChain) constructor.newInstance(activity, platformInfo, listener);
                }
            } catch (Throwable t) {
                MobAdLogger.eNoPrint(t);
            }
        }
        return chain;
    }

    @Override
    public void loadAd() {
        super.loadAd();
        loadMobAd();
    }


    @Override
    protected void onMobError(int code, String msg) {
        listener.onError(code, msg);
        mobErrorMonitor(code, msg, sdkAdInfo.monitorInfo);
    }

    @Override
    protected void onMobResponse(AdRequest response) {
        if (sdkAdInfo != null && !TextUtils.isEmpty(sdkAdInfo.nextPlatforms)) {
            loadMobAd();
        } else {
            onMobError(231, "策略错误");
        }
    }

    @Override
    protected void onSdkResponse(DelegateChain chain) {
        // The cast assumes the chain implements DrawVideoAdDelegate, the interface createDelegate
        // asked getChain for.
        delegate = (DrawVideoAdDelegate) chain;
        delegate.loadAd();
    }
}
