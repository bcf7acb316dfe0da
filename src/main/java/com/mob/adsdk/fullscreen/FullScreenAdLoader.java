/*
 * Loads full-screen video ads in a chosen orientation, with the same flow as the draw loader: base
 * setup, then a mob request. Delegates are built by reflection only for the
 * com.mob.ad.plugins.five.PlatImpl class. The orientation given at construction travels into that
 * plugin's constructor. A mob response either re-runs loadMobAd when more platforms are configured
 * or reports error 231.
 */
package com.mob.adsdk.fullscreen;

import android.app.Activity;
import android.text.TextUtils;

import com.mob.adsdk.base.BaseAdLoader;
import com.mob.adsdk.base.DelegateChain;
import com.mob.adsdk.model.AdRequest;
import com.mob.adsdk.model.PlatformInfo;
import com.mob.adsdk.utils.ClassKeeper;
import com.mob.adsdk.utils.MobAdLogger;

import java.lang.reflect.Constructor;

public class FullScreenAdLoader extends BaseAdLoader implements FullVideoAdDelegate, ClassKeeper {

    /**
     * 竖屏
     */
    public static final int VERTICAL = 1;

    /**
     * 横屏
     */
    public static final int HORIZONTAL = 2;

    /**
     * The constructor always overwrites this default, and the value is not checked against
     * VERTICAL or HORIZONTAL before being passed on.
     */
    private int orientation = VERTICAL;
    private FullScreenAdListener listener;
    private FullVideoAdDelegate delegate;

    public FullScreenAdLoader(Activity context, String posId, FullScreenAdListener listener, int orientation) {
        super(context, posId);
        this.listener = listener;
        this.orientation = orientation;
    }

    @Override
    protected DelegateChain createDelegate(PlatformInfo platformInfo) {
        DelegateChain chain = null;
        String className = platformInfo.className;
        //仅五等平台支持该广告类型
        if ("com.mob.ad.plugins.five.PlatImpl".equalsIgnoreCase(className)) {
            try {
                Class<?> sdkImplClz = getChain(className, FullVideoAdDelegate.class);
                if (sdkImplClz != null) {
                    // int.class means the plugin must take a primitive int; newInstance unboxes
                    // the autoboxed orientation to fill it.
                    Constructor<?> constructor = sdkImplClz.getConstructor(Activity.class, PlatformInfo.class, FullScreenAdListener.class, int.class);
                    chain = (DelegateChain) constructor.newInstance(activity, platformInfo, listener, orientation);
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
        // Both a null sdkAdInfo and a null or empty nextPlatforms fall to the 231 error.
        if (sdkAdInfo != null && !TextUtils.isEmpty(sdkAdInfo.nextPlatforms)) {
            loadMobAd();
        } else {
            onMobError(231, "策略错误");
        }
    }

    @Override
    protected void onSdkResponse(DelegateChain chain) {
        delegate = (FullVideoAdDelegate) chain;
        delegate.loadAd();
    }
}
