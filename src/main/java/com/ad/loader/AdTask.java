/*
 * Base state for one ad request against a single placement config. The constructor stamps
 * requestTime and takes requestId from the reporter, so freshness is measured from construction.
 * The task holds the loaded SDK ad or ads, the caller's listener wrapper and the provider
 * listener. A loader calls init() and setAd() before loading. fail() sends the error to an
 * attached listener, or destroys the task when none is attached, and isNotExpired() treats a task
 * as fresh for one minute.
 */
package com.ad.loader;

import android.content.Context;

import com.ad.adManager.LoadAdError;
import com.ad.api.BaseAd;
import com.ad.listener.AdLoadListener;
import com.ad.nativead.ListenerHolder;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;

import java.util.List;

public abstract class AdTask<B extends AdLoadListener, P extends BaseAd> {

    public PositionCache.PosHolder config;
    public AdEventReporter reporter;

    public String requestId;

    /**
     * requestId stays null when no reporter is given; requestTime is taken here rather than when
     * loading starts, so a task built early ages from its construction.
     */
    public AdTask(PositionCache.PosHolder config, AdEventReporter reporter) {
        this.config = config;
        this.reporter = reporter;
        if (reporter != null) {
            this.requestId = reporter.getRequestId();
        }
        requestTime = System.currentTimeMillis();
    }

    public int getAdType() {
        return 0;
    }

    // 取最后一层的价格，没有配置时为1
    public float getPrice() {
        // config must be non-null here; for layers {5, 20, 80} the result is 80.0f, because the
        // int layer value is widened to float.
        int[] layers = config.layers;
        if (layers != null && layers.length > 0) {
            return layers[layers.length - 1];
        }
        return 1;
    }

    public void setPrice(float price) {

    }

    /**
     * fail() branches on whether this holds a listener, so setAd() decides whether an error
     * reaches a caller or triggers destroy().
     */
    public ListenerHolder<B> adHolder = new ListenerHolder<>();
    public P sdkAd;
    public List<P> sdkAds;

    public Context context;
    public com.ad.provider.AdLoadListener listener;
    public boolean failed;

    /**
     * 存储广告价格,默认为 0
     */
    public float ecpm = 0;
    public long timeoutMillis;
    /**
     * 优先级
     */
    public int priority = 1;
    public int index;
    public int state;
    public boolean enabled = true;

    public void destroy() {
        AdLog.debug("destroy ad" + getAdName());
        if (adHolder.getListener() != null) {
            return;
        }
        adHolder.setListener(null);
        listener = null;
        P sdkAd = this.sdkAd;
        if (sdkAd != null) {
            sdkAd.destroy2();
        }
    }

    public void setAd(B ad) {
        adHolder.setListener(ad);
    }

    public void init(Context context, com.ad.provider.AdLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setIndex(int index) {

    }

    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void fail(int code, String message) {
        // failed is set before notifying, so isFailed() already returns true inside the listener's
        // onAdError.
        failed = true;
        //有监听时回调错误
        if (adHolder.getListener() != null) {
            adHolder.getListener().onAdError(new LoadAdError(code, message));
        } else {
            //执行广告销毁事件
            destroy();
        }
    }

    public String getAdName() {
        return config.placementId;
    }


    public double getCpm() {

        return config.weight;
    }

    public int getFloorPrice() {
        return config.cacheTimeout;
    }

    public int getBidPrice() {
        return config.layer;
    }

    public boolean isFailed() {
        return failed;
    }

    // 1分钟
    private static final long CACHE_TIME_THRESHOLD = 60 * 1000;


    /**
     * 判断缓存的广告是否过期
     *
     * @return boolean
     */
    public boolean isNotExpired() {
        AdLog.log(String.format("task 请求时间 = %s  当前时间 = %s  是否超时 = %s", requestTime, System.currentTimeMillis(), System.currentTimeMillis() - requestTime));
        // Elapsed time is recomputed on every call, so a task created at t=1000 ms is fresh up to
        // t=60999 and expired from t=61000.
        return System.currentTimeMillis() - requestTime < CACHE_TIME_THRESHOLD;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public long requestTime;

    /**
     * Not filled in this class; MediationTask passes whatever getTrackers() returns to
     * reportGromoreResponse when a waterfall ad succeeds.
     */
    public List<TrackInfo> trackers;

    public List<TrackInfo> getTrackers() {
        return trackers;
    }

}
