/*
 * Loads feed-style native ads either through a platform plugin created by reflection or through
 * the SDK's own response, which a feed renderer displays. It follows the same base-loader hooks as
 * the express loader but checks material far less: image URLs pass through unchecked, and only a
 * video URL that is present gets checked. Optional layout parameters reach just one of the
 * plugins.
 */
package com.mob.adsdk.nativ.feeds;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.mob.adsdk.model.MobAdInfo;
import com.mob.adsdk.model.PlatformInfo;
import com.mob.adsdk.base.DelegateChain;
import com.mob.adsdk.base.BaseAdLoader;
import com.mob.adsdk.msad.nativ.FeedAdListenerWrapper;
import com.mob.adsdk.msad.nativ.FeedAdRender;
import com.mob.adsdk.service.AdRequestSession;
import com.mob.adsdk.utils.ClassKeeper;
import com.mob.adsdk.utils.MobAdLogger;

public class NativeAdLoader extends BaseAdLoader implements NativeAdDelegate, ClassKeeper {

    private NativeAdListener listener;
    private NativeAdDelegate delegate;
    private FeedAdRender mobAdLoader;
    private AdRequestSession adRequestSession;
    private FrameLayout.LayoutParams layoutParams;

    /**
     * @param activity 调用者所属Activity或Fragment的Activity
     * @param adId     广告位ID
     * @param listener 监听者
     */
    public NativeAdLoader(Activity activity, String adId, NativeAdListener listener) {
        this(activity, adId, listener, null);
    }

    /**
     * @param activity     调用者所属Activity或Fragment的Activity
     * @param adId         广告位ID
     * @param listener     监听者
     * @param layoutParams 广告布局参数
     */
    public NativeAdLoader(Activity activity, String adId, NativeAdListener listener, FrameLayout.LayoutParams layoutParams) {
        super(activity, adId);
        this.listener = listener;
        this.layoutParams = layoutParams;
    }

    @Override
    protected DelegateChain createDelegate(PlatformInfo info) {
        String className = info.pluginClassName;
        DelegateChain delegate = null;
        // Four plugin class names are accepted; any other name, a null result from getChain, or a
        // logged reflection failure leaves the result null.
        if ("com.mob.ad.plugins.four.PlatImpl".equalsIgnoreCase(className)
                || "com.mob.ad.plugins.five.PlatImpl".equalsIgnoreCase(className)
                || "com.mob.ad.plugins.twentytwo.PlatImpl".equalsIgnoreCase(className)
                || "com.mob.ad.plugins.thirteen.PlatImpl".equalsIgnoreCase(className)) {
            try {
                Class<?> server = getChain(className, NativeAdDelegate.class);
                if (server != null) {
                    // Only this plugin's constructor takes the layout parameters, which are null
                    // when the three-argument constructor was used; the other plugins take just
                    // Activity, PlatformInfo and NativeAdListener.
                    if ("com.mob.ad.plugins.four.PlatImpl".equalsIgnoreCase(className)) {
                        delegate = (DelegateChain) server.getConstructor(new Class[]{Activity.class, PlatformInfo.class, NativeAdListener.class, FrameLayout.LayoutParams.class})
                                .newInstance(activity, info, listener, layoutParams);
                    } else {
                        delegate = (DelegateChain) server.getConstructor(new Class[]{Activity.class, PlatformInfo.class, NativeAdListener.class})
                                .newInstance(activity, info, listener);
                    }
                }
            } catch (Throwable t) {
                MobAdLogger.eNoPrint(t);
            }
        }
        return delegate;
    }

    @Override
    public void loadAd() {
        super.loadAd();
        loadMobAd();
    }

    @Override
    protected void onMobError(int code, String msg) {
        // The listener is told first, so a null listener would throw before the error is reported.
        listener.onAdError(code, msg);
        mobErrorMonitor(code, msg, sdkAdInfo.reportId);
    }

    @Override
    protected void onMobResponse(MobAdInfo mobInfo) {
        mobAdLoader = new FeedAdRender(activity);
        adRequestSession = new AdRequestSession();
        adRequestSession.traceId = sdkAdInfo.traceId;
        adRequestSession.fill(mobInfo, upLogMap);
        int type = mobInfo.contentType;
        adRequestSession.contentType = type;
        // 1: image material, 2: video material
        if (type == 1) {
            // Copies the URL list as is, so a null or empty list still reaches the renderer
            // through the session.
            adRequestSession.mobAdInfo.materialUrls = mobInfo.materialUrls;
        } else if (type == 2) {
            // A null or empty list skips the check and renders with videoUrl left unset; otherwise
            // the first URL must end in .mp4, case-sensitively, or error 220 is raised.
            if (mobInfo.materialUrls != null && mobInfo.materialUrls.size() > 0) {
                String url = mobInfo.materialUrls.get(0);
                if (!url.endsWith(".mp4")) {
                    onMobError(220, "素材类型不一致");
                    return;
                }
                adRequestSession.videoUrl = url;
            }
        } else {
            //未输出广告
            onMobError(204, "没有广告");
            return;
        }
        mobAdLoader.render(adRequestSession, new FeedAdListenerWrapper(upLogMap, listener, sdkAdInfo.reportId));
    }

    @Override
    protected void onSdkResponse(DelegateChain delegate) {
        // With a fallback id set, this loader becomes the delegate's next link before the delegate
        // starts loading.
        if (!TextUtils.isEmpty(sdkAdInfo.fallbackId)) {
            delegate.setNext(this);
        }
        // The cast throws ClassCastException if the plugin delegate does not implement
        // NativeAdDelegate.
        this.delegate = (NativeAdDelegate) delegate;
        this.delegate.loadAd();
    }

}
