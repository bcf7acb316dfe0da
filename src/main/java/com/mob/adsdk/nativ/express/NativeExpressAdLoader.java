/*
 * Loads express-style native ads either through a platform plugin created by reflection or through
 * the SDK's own ad response, which it validates and renders. The base loader's hooks drive the
 * flow: createDelegate builds a plugin delegate and onSdkResponse starts it. onMobResponse checks
 * material URLs against the content type and ad style before handing a request session to the
 * renderer. Each rejection goes through onMobError, which notifies the listener and reports the
 * code.
 */
package com.mob.adsdk.nativ.express;

import android.app.Activity;
import android.text.TextUtils;

import com.mob.adsdk.model.MobAdInfo;
import com.mob.adsdk.model.PlatformInfo;
import com.mob.adsdk.base.DelegateChain;
import com.mob.adsdk.base.BaseAdLoader;
import com.mob.adsdk.msad.nativ.ExpressAdListenerWrapper;
import com.mob.adsdk.msad.nativ.ExpressAdRender;
import com.mob.adsdk.msad.nativ.NativeAdStyle;
import com.mob.adsdk.service.AdRequestSession;
import com.mob.adsdk.utils.ClassKeeper;
import com.mob.adsdk.utils.MobAdLogger;

import java.util.ArrayList;

public class NativeExpressAdLoader extends BaseAdLoader implements NativeExpressAdDelegate, ClassKeeper {

    private NativeExpressAdListener listener;
    private NativeExpressAdDelegate delegate;
    private MobADSize adSize;
    private ExpressAdPadding padding;
    private NativeExpressStyle style;
    private ExpressAdRender mobAdLoader;
    private AdRequestSession adInfo;

    private boolean alwaysLoad;

    public NativeExpressAdLoader(Activity activity, MobADSize adsize, ExpressAdPadding padding, String adId, NativeExpressAdListener listener) {
        this(activity, adsize, padding, adId, listener, false);
    }

    public NativeExpressAdLoader(Activity activity, MobADSize size, String adId, NativeExpressAdListener listener) {
        // Passes a padding built from -1, and alwaysLoad defaults to false.
        this(activity, size, new ExpressAdPadding(-1), adId, listener);
    }

    public NativeExpressAdLoader(Activity activity, MobADSize adsize, ExpressAdPadding padding, String adId, NativeExpressAdListener listener, boolean alwaysLoad) {
        super(activity, adId);
        this.padding = padding;
        this.adSize = adsize;
        this.listener = listener;
        this.alwaysLoad = alwaysLoad;
    }

    /**
     * Returns true when the list is null, has fewer than length entries, or any of its first
     * length entries is null or empty; for example ["a", ""] counts as empty for length 2 but not
     * for length 1, and any non-null list passes for length 0.
     */
    public boolean checkEmpty(ArrayList<String> array, int length) {
        if (array == null || array.size() < length) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (TextUtils.isEmpty(array.get(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected DelegateChain createDelegate(PlatformInfo info) {
        // Only the three listed plugin class names get a delegate; any other name, a null result
        // from getChain, or a reflection failure such as a constructor mismatch (which is logged)
        // returns null.
        String className = info.pluginClassName;
        DelegateChain delegate = null;
        if ("com.mob.ad.plugins.four.PlatImpl".equalsIgnoreCase(className)
                || "com.mob.ad.plugins.five.PlatImpl".equalsIgnoreCase(className)
                || "com.mob.ad.plugins.thirteen.PlatImpl".equalsIgnoreCase(className)) {
            try {
                Class<?> server = getChain(className, NativeExpressAdDelegate.class);
                if (server != null) {
                    // The plugin class must expose a public constructor taking exactly Activity,
                    // MobADSize, PlatformInfo and NativeExpressAdListener, in that order.
                    delegate = (DelegateChain) server.getConstructor(new Class[]{Activity.class, MobADSize.class, PlatformInfo.class, NativeExpressAdListener.class})
                            .newInstance(activity, adSize, info, listener);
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
        mobAdLoader = new ExpressAdRender(activity);
        NativeAdStyle adType = NativeAdStyle.parse(String.valueOf(mobInfo.adStyle));
        adInfo = new AdRequestSession();
        adInfo.traceId = sdkAdInfo.traceId;
        adInfo.fill(mobInfo, upLogMap);
        adInfo.adType = adType;
        adInfo.alwaysLoad = alwaysLoad;
        int type = mobInfo.contentType;
        adInfo.contentType = type;
        // 1: image material, 2: video material
        if (type == 1) {
            // Image material needs a non-empty first URL; a MEDIA style or a first URL ending in
            // .mp4 is rejected with 218, and THREE_IMAGE or TWO_IMAGE styles need that many
            // non-empty URLs.
            if (mobInfo.materialUrls == null || checkEmpty(mobInfo.materialUrls, 1)) {
                onMobError(218, "没有匹配到广告");
                return;
            }
            if (adInfo.adType == NativeAdStyle.MEDIA || mobInfo.materialUrls.get(0).endsWith(".mp4")) {
                onMobError(218, "没有匹配到广告");
                return;
            }
            if (adInfo.adType == NativeAdStyle.THREE_IMAGE && checkEmpty(mobInfo.materialUrls, 3)) {
                onMobError(218, "没有匹配到广告");
                return;
            }
            if (adInfo.adType == NativeAdStyle.TWO_IMAGE && checkEmpty(mobInfo.materialUrls, 2)) {
                onMobError(218, "没有匹配到广告");
                return;
            }
        } else if (type == 2) {
            if (mobInfo.materialUrls == null || checkEmpty(mobInfo.materialUrls, 1)) {
                onMobError(218, "没有匹配到广告");
                return;
            }
            String url = mobInfo.materialUrls.get(0);
            // Video material is accepted only if its first URL ends in .mp4; "clip.MP4" fails
            // because endsWith is case-sensitive, and the error here is 220 rather than 218.
            if (!url.endsWith(".mp4")) {
                onMobError(220, "素材类型不一致");
                return;
            }
            adInfo.videoUrl = url;
        } else {
            //未输出广告
            onMobError(204, "没有广告");
            return;

        }
        // The style is whatever setNativeExpressStyle stored before this response arrived, and it
        // may still be null.
        mobAdLoader.render(adInfo, adSize, padding, new ExpressAdListenerWrapper(upLogMap, listener, sdkAdInfo.reportId), style);
        // Read only after render returns, so it takes whatever view render left in the holder.
        adInfo.adView = mobAdLoader.holder.adView;
    }

    @Override
    protected void onSdkResponse(DelegateChain delegate) {
        // When a fallback id exists, this loader is linked as the delegate's next in the chain
        // before loading starts.
        if (!TextUtils.isEmpty(sdkAdInfo.fallbackId)) {
            delegate.setNext(this);
        }
        // The cast throws ClassCastException if the plugin delegate does not implement
        // NativeExpressAdDelegate.
        this.delegate = (NativeExpressAdDelegate) delegate;
        this.delegate.loadAd();
    }

    public void setNativeExpressStyle(NativeExpressStyle style) {
        this.style = style;
    }

}
