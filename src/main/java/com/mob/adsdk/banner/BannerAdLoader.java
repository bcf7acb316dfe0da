/*
 * Loads banner ads for one slot and keeps reloading them on a timer. loadAd runs the base loader
 * and then loadMobAd. Results arrive in one of three ways: onSdkResponse starts a third-party
 * delegate built by createDelegate, onMobResponse renders the SDK's own MobBanner, and onMobError
 * reports failure. Each of the three reschedules the shared refresh task on the Handler, and the
 * task calls loadAd again. destroy() sets the interval to 0, which stops the cycle, then tears
 * down the banner and the delegate chain.
 */
package com.mob.adsdk.banner;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.mob.adsdk.model.AdRequest;
import com.mob.adsdk.model.PlatformInfo;
import com.mob.adsdk.base.BaseAdLoader;
import com.mob.adsdk.base.DelegateChain;
import com.mob.adsdk.nativ.express.MobADSize;
import com.mob.adsdk.service.AdRequestSession;
import com.mob.adsdk.utils.ClassKeeper;
import com.mob.adsdk.utils.MobAdLogger;

import java.lang.reflect.Constructor;

public class BannerAdLoader extends BaseAdLoader implements BannerAdDelegate, ClassKeeper {

    private BannerAdDelegate delegate;
    private BannerAdListener listener;
    /**
     * new Handler() binds to the looper of the thread that constructs this loader, so refreshes
     * run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable refreshTask;
    /**
     * Refresh period in milliseconds; 0 disables refreshing. The default is 30 seconds.
     */
    private int refreshInterval = 30000;
    private MobADSize adSize;
    private ViewGroup container;
    private com.mob.adsdk.msad.banner.MobBanner bannerAd;
    private AdRequestSession requestInfo;

    public BannerAdLoader(Activity activity, ViewGroup container, MobADSize adSize, String sdkAdId, BannerAdListener listener) {
        super(activity, sdkAdId);
        this.container = container;
        this.adSize = adSize;
        this.listener = listener;
    }

    /**
     * Created lazily and then reused, so removeCallbacks in scheduleRefresh always cancels the
     * very instance that was posted.
     */
    private Runnable getRefreshTask() {
        if (refreshTask == null) {
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // Checked when the task runs, so a refresh posted before destroy() or before
                    // the activity finishes does nothing and posts nothing further.
                    if (activity != null && !activity.isFinishing() && refreshInterval != 0) {
                        loadAd();
                    }
                }
            };
        }
        return refreshTask;
    }

    /**
     * Removes any pending refresh before posting, so at most one refresh is queued. With an
     * interval of 0 it only cancels.
     */
    private void scheduleRefresh(int delay) {
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
        // 是否需要刷新
        if (refreshInterval == 0) {
            return;
        }
        handler.postDelayed(getRefreshTask(), delay);
    }

    @Override
    protected DelegateChain createDelegate(PlatformInfo pInfo) {
        String clazz = pInfo.className;
        DelegateChain adDelegate = null;
        if ("com.mob.ad.plugins.four.PlatImpl".equalsIgnoreCase(clazz)
                || "com.mob.ad.plugins.five.PlatImpl".equalsIgnoreCase(clazz)
                || "com.mob.ad.plugins.twentytwo.PlatImpl".equalsIgnoreCase(clazz)
                || "com.mob.ad.plugins.thirteen.PlatImpl".equalsIgnoreCase(clazz)) {
            try {
                Class<?> cls = getChain(clazz, BannerAdDelegate.class);
                if (cls != null) {
                    if ("com.mob.ad.plugins.thirteen.PlatImpl".equalsIgnoreCase(clazz) || "com.mob.ad.plugins.twentytwo.PlatImpl".equalsIgnoreCase(clazz)) {
                        Constructor<?> c = cls.getConstructor(Activity.class, ViewGroup.class, MobADSize.class, PlatformInfo.class, BannerAdListener.class);
                        adDelegate = (DelegateChain) c.newInstance(activity, container, adSize, pInfo, listener);
                    } else {
                        Constructor<?> c = cls.getConstructor(Activity.class, MobADSize.class, PlatformInfo.class, BannerAdListener.class);
                        adDelegate = (DelegateChain) c.newInstance(activity, adSize, pInfo, listener);
                    }
                }
            } catch (Throwable t) {
                MobAdLogger.eNoPrint(t);
            }
        }
        return adDelegate;
    }

    @Override
    public void destroy() {
        // A refresh already posted is not removed, but it becomes a no-op because the task checks
        // the interval.
        this.refreshInterval = 0;
        if (bannerAd != null) {
            bannerAd.destroy();
        }

        // The loader itself can be the next link, which onSdkResponse sets. Skipping it avoids
        // calling this destroy() again. Only the delegate and its immediate next link are
        // destroyed.
        if (delegate != null && !(delegate instanceof BannerAdLoader)) {
            delegate.destroy();
            DelegateChain next = ((DelegateChain) delegate).getNext();
            if (next != null && !(next instanceof BannerAdLoader)) {
                ((BannerAdDelegate) next).destroy();
            }
        }
    }

    @Override
    public void loadAd() {
        super.loadAd();
        loadMobAd();
    }

    @Override
    protected void onMobError(int code, String message) {
        // After the error is reported, a new load is tried after a full refresh interval, unless
        // refreshing is disabled.
        listener.onError(code, message);
        mobErrorMonitor(code, message, sdkAdInfo.slotId);
        scheduleRefresh(refreshInterval);
    }

    @Override
    protected void onMobResponse(AdRequest request) {
        // The previous own-network banner is destroyed before a new one replaces it, so only one
        // is alive at a time.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = new com.mob.adsdk.msad.banner.MobBanner(activity);
        requestInfo = new AdRequestSession();
        requestInfo.adTag = sdkAdInfo.adTag;
        requestInfo.init(request, upLogMap);
        bannerAd.render(requestInfo, adSize, new com.mob.adsdk.msad.banner.MobBannerListener(upLogMap, listener, sdkAdInfo.slotId));
        // adView is read after render(), so the session holds the view that render produced.
        requestInfo.adView = bannerAd.adView;
        scheduleRefresh(refreshInterval);
    }

    @Override
    protected void onSdkResponse(DelegateChain adDelegate) {
        // This loader becomes the chain's next link only when the slot has a fallback id.
        if (!TextUtils.isEmpty(sdkAdInfo.fallbackId)) {
            adDelegate.setNext(this);
        }
        delegate = (BannerAdDelegate) adDelegate;
        delegate.loadAd();
        // A Baidu delegate refreshes after 28000 ms; every other platform uses refreshInterval.
        scheduleRefresh(adDelegate.getSdkAdInfo().platformId == com.mob.adsdk.utils.AdPlatforms.Platform.BAIDU.getId() ? 28000 : refreshInterval);
    }

    /**
     * Takes seconds. A negative value is ignored and 0 disables refreshing. Values from 1 to 29
     * become 30, and values above 120 become 120. Examples: 10 gives 30000 ms, 200 gives 120000
     * ms. The change applies from the next scheduleRefresh, so a refresh already posted keeps its
     * old delay.
     */
    public void setRefresh(int interval) {
        if (interval < 0) {
            return;
        } else if (interval > 0) {
            if (interval < 30) {
                interval = 30;
            } else if (interval > 120) {
                interval = 120;
            }
        }
        refreshInterval = interval * 1000;
    }
}
