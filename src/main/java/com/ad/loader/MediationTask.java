/*
 * Runs one round of ad selection for a slot. start() launches the bidding placements through a
 * BiddingTask, the waterfall placement through the first type-8 adapter, and the adx source
 * through the request config's listener, and successful results are collected into candidates.
 * Each source sets its own completion flag and calls tryFinish(), which decides only once (guarded
 * by finished) when the flags allow it or after onTimeout(). The decision sorts candidates by
 * price, then hands the best one to the caller, shows adx when adx pays more, uses a cached ad, or
 * reports an error. Results that arrive after the decision go to AdReporter.deliverAd with false.
 */
package com.ad.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.cache.AdCache;
import com.ad.cache.AdCacheManager;
import com.ad.cache.AdResult;
import com.ad.cache.AdxAd;
import com.ad.listener.AdLoadListener;
import com.ad.listener.AdSource;
import com.ad.listener.RewardAdListener2;
import com.ad.nativead.AdSdkInitializer;
import com.ad.provider.AdProvider;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;
import com.ad.util.AdReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 负责完成本层（层级相同的其他sdk）下的各sdk请求并最终选择出一个ECPM最高的显示给用户
 */
public class MediationTask<T extends AdLoadListener> implements com.ad.provider.AdLoadListener {

    //当前广告位上的格盘配置
    public PositionCache.PosHolder adConfig;

    //当前广告位的相关事件上报处理类
    public final AdEventReporter reporter;

    //格盘广告的调用类
    public final AdSdkInitializer adSource;

    public Context context;
    public String adSlot;

    public int adType;

    // 上层给的监听类，用来获取返回结果
    public final T ad;
    public ViewGroup container;
    public AdRequestConfig adManager;

    // 当前的所有广告
    public List<AdTask> candidates;

    // adx返回的广告
    public AdSource.AdSourceBase appAd;

    // 标注是否结束等待（结束后有广告就展示，没有就报错）
    public boolean finished;
    // 当前请求流程的上层加载器
    public MultiLevelLoader callback;

    public final Handler mainHandler;

    public MediationTask(Context context, String adSlot, AdRequestConfig adManager, ViewGroup container,
                         int adType, AdSdkInitializer adSource, T ad, AdEventReporter reporter, MultiLevelLoader callback
    ) {
        this.ad = ad;
        this.reporter = reporter;
        this.adSource = adSource;
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.adType = adType;
        this.adSlot = adSlot;
        this.container = container;
        this.adManager = adManager;
        this.callback = callback;
    }

    /**
     * Set by the waterfall answer or by any early exit in startAdapter, so tryFinish never waits
     * on a source that was not started.
     */
    public boolean loadFinished;  //格盘广告是否完成

    public boolean adxDone;  //adx广告是否完成
    public BiddingTask biddingTask;
    public boolean biddingDone; //竞价广告是否完成

    //loadType==1为请求到缓存  其他为直接展示
    public int loadType = 0;

    public void start(int loadType) {
        this.loadType = loadType;
        // candidates is created before any source starts, because any of them, such as a
        // BiddingTask with no adapters, may answer and call tryFinish synchronously.
        candidates = new ArrayList<AdTask>();
        startBidding();
        startAdapter();
        startAppAd();
    }

    @Override
    public void onAdReady(AdTask task) {
        loadFinished = true;

        reporter.reportGromoreResponse(task.config, task.getPrice(), -1, "", task.getTrackers());
        //表示格盘广告返回成功
        AdLog.log("gromore ", 8, task);

        // After the decision, a late waterfall result is handed off instead of added, because
        // candidates is no longer read.
        if (finished) {
            if (task != null) {
                AdReporter.deliverAd(task, adSlot, false);
            }
            return;
        }
        if (callback != null) {
            callback.updateGromore(task);
        }
        Log.w("PhoneAd_Log", "call tryFinishRequest onPhoneAdLoaded");
        candidates.add(task);

        tryFinish();
    }

    /**
     * Index supplied with the adx candidate. It stays -1 until addCandidate gets a non-null task,
     * and it is reported as the winner's rank unless the winner has ad type 8.
     */
    public int rankIndex = -1;
    public AdTask fallbackAd;

    //adx
    public synchronized void addCandidate(AdTask task, int index) {
        if (finished) {
            if (task != null) {
                AdReporter.deliverAd(task, adSlot, false);
            }
            return;
        }
        if (task != null) {
            // Only a non-null task makes isAdxPending() false, while a null result still marks adx
            // as done.
            fallbackAd = task;
            candidates.add(task);
            rankIndex = index;
        }
        adxDone = true;

        Log.w("PhoneAd_Log", "call tryFinishRequest tryFinishRequest");

        tryFinish();
    }

    @Override
    public void onAdError(AdTask task, int code, String msg, int logLevel) {
        loadFinished = true;

        AdLog.error("gromore " + task.getAdName() + " error " + code + msg, logLevel);
        reporter.reportGromoreResponse(adConfig, adConfig.layers[0], code, msg, null);

        Log.w("PhoneAd_Log", "call tryFinishRequest onPhoneAdError");
        tryFinish();
    }

    public synchronized void onBiddingDone(AdTask task, boolean finished) {
        if (this.finished) {
            if (task != null) {
                AdReporter.deliverAd(task, adSlot, false);
            }
            return;
        }
        // A null answer that is not final leaves biddingDone unset, so the other placements are
        // still awaited; the final flag sets it even when nothing won.
        if (task != null || finished) {
            Log.w("PhoneAd_Log", "bidding done");
            biddingDone = true;
        }
        if (task != null) {
            //竞价广告  添加到候选列表中
            candidates.add(task);
        }

        // tryFinish is attempted from here only while isAdxPending() holds; otherwise another
        // source's callback or the timeout drives the decision.
        if (isAdxPending()) {
            Log.w("PhoneAd_Log", "call tryFinishRequest updateBiddingTask");
            tryFinish();
        }
    }

    public boolean appAdReady;
    public boolean timedOut;

    public boolean isFinished() {
        return finished;
    }

    public void onTimeout() {
        // A timeout overrides every completion flag, so tryFinish decides with whatever candidates
        // exist and reports -303 if there are none.
        timedOut = true;
        tryFinish();
    }

    //判断adx是否要等待
    public final boolean isAdxPending() {
        // With no callback this is always true; otherwise it is true only when adx answered
        // without a candidate, so an adx candidate lets tryFinish skip waiting for bidding.
        if (callback == null) {
            return true;
        }
        return adxDone && fallbackAd == null;
    }

    //裁决广告
    public final synchronized void tryFinish() {
        if (finished) {
            return;
        }
        AdLog.debug("done finish"
                + loadFinished + " : "
                + appAdReady + " : "
                + adxDone + " : "
                + biddingDone + " : "
                + isAdxPending()
        );

        // Example: waterfall answered, adx source ready and an adx candidate received means the
        // round finishes without bidding; if adx answered with null, biddingDone must also be
        // true.
        if (timedOut
                || (loadFinished && appAdReady && adxDone && (!isAdxPending() || biddingDone))
        ) {
            // finished is set first, so re-entrant or late calls return at the top, before the
            // upper loader is told via cancel().
            finished = true;

            if (callback != null) {
                callback.cancel();
            }

            if (reporter != null) {
                reporter.flushAggregate();
            }

            //根据价格排序
            Collections.sort(candidates, new Comparator<AdTask>() {
                @Override
                public int compare(AdTask o1, AdTask o2) {
                    float p1 = o1.getPrice();
                    float p2 = o2.getPrice();
                    if (p1 > p2) {
                        return -1;
                    } else if (p1 == p2) {
                        if (o1.getAdType() == 8 || o2.getAdType() == 8) {
                            return o1.getAdType() - o2.getAdType();
                        } else {
                            return o2.config.biddingType - o1.config.biddingType;
                        }
                    } else {
                        return 1;
                    }
                }
            });

            // With loadType 1 the round only fills the cache: the best candidate goes to
            // deliverAd, and the caller's listener is not called, even when nothing loaded.
            if (loadType == 1) {
                AdLog.debug("done finish2"
                        + loadFinished + " : "
                        + appAdReady + " : "
                        + adxDone + " : "
                        + biddingDone + " : "
                        + isAdxPending()
                );

                if (candidates.isEmpty()) {
                    return;
                }
                AdReporter.deliverAd(candidates.get(0), adSlot, true);
                return;
            }

            // With no candidates, the adx ad is shown if one arrived; otherwise a cached ad for
            // the slot is used when caching is enabled, and only after that is an error reported.
            if (candidates.isEmpty()) {
                //显示adx
                if (appAd != null) {
                    showAdxAd();
                } else {
                    if (PositionCache.getInstance().isCacheEnabled(adSlot)) {
                        AdCache cache = AdCacheManager.getInstance().getCache(adSlot);
                        if (cache != null) {
                            AdResult<AdTask> adResult = cache.pollAd(adSlot);
                            if (adResult != null) {
                                AdReporter.prepareAd(ad, adResult.getAd(), reporter, adSlot, loadType);
                                return;
                            }
                        }
                    }
                    //回调onAdError()
                    final LoadAdError error;
                    if (timedOut) {
                        error = new LoadAdError(-303, "广告加载超时");
                    } else {
                        error = new LoadAdError(-300, "广告加载失败");
                    }
                    // Posted to the front of the main queue, so the caller's onAdError runs on the
                    // UI thread ahead of other pending work.
                    mainHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            ad.onAdError(error);
                        }
                    });

                    AdLog.log(error.getMessage() + error.getCode());
                }
                return;
            }

            // Adx wins only when its ecpm is strictly higher: a candidate at 50 against adx at 60
            // shows adx and passes the candidate to deliverAd, while 60 against 60 keeps the
            // candidate.
            if (appAd != null && candidates.get(0).getPrice() < appAd.getEcpm()) {
                showAdxAd();
                AdReporter.deliverAd(candidates.get(0), adSlot, true);
                return;
            }
            AdTask winner = candidates.get(0);
            // layerType is 2 for a winner with ad type 8, 4 when its config.biddingType is 3, and
            // 1 otherwise; showAdxAd reports 3.
            int layerType = winner.getAdType() == 8 ? 2 : (winner.config.biddingType == 3 ? 4 : 1);
            reporter.reportFinalWin(winner.config, winner.getPrice(), winner.getAdType() == 8 ? -1 : rankIndex, layerType);

            AdLog.debug("final done", winner.getAdType(), winner);

            //回调给调用者的监听，完成广告显示
            AdReporter.prepareAd(ad, candidates.get(0), reporter, adSlot, loadType);

            if (candidates.size() <= 1) {
                return;
            }
            // The runner-up, if there is one, is also passed to deliverAd, and candidates beyond
            // the second are dropped.
            AdReporter.deliverAd(candidates.get(1), adSlot, true);
        }
    }

    //设置adx广告的监听
    public final void startAppAd() {
        //判断adx广告位是否开启
        if (PositionCache.getInstance().isAdxEnabled(adSlot)) {
            // Adx is awaited only when the slot enables it and the request config has a listener;
            // every other path sets appAdReady at the end so tryFinish is not blocked.
            if (adManager != null && adManager.getListener() != null) {
                //创建新的监听返回类
                AdSource source = new AdSource() {
                    public AdSourceBase sourceBase;
                    public float ecpm;

                    @Override
                    public void start() {
                        reporter.reportAdxShow(ecpm);
                    }

                    @Override
                    public void stop() {
                        reporter.reportAdxImpression(ecpm);
                    }

                    @Override
                    public void pause() {
                        reporter.reportAdxClick(ecpm);
                    }

                    @Override
                    public void resume() {
                        // resume marks adx ready without an ad, so appAd stays null and the
                        // decision treats adx as absent.
                        if (appAdReady) {
                            return;
                        }
                        appAdReady = true;
                        Log.w("PhoneAd_Log", "call tryFinishRequest notifyAppAdError");
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            tryFinish();
                        } else {
                            mainHandler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    tryFinish();
                                }
                            });
                        }
                    }

                    @Override
                    public void setSourceBase(AdSourceBase adSourceBase) {
                        // Only the first non-null source base is kept; a null argument marks adx
                        // ready with ecpm 0 and leaves later calls free to set a source.
                        if (sourceBase != null) {
                            return;
                        }
                        appAdReady = true;
                        appAd = adSourceBase;
                        sourceBase = adSourceBase;

                        if (adSourceBase != null) {
                            ecpm = adSourceBase.getEcpm();
                        }
                        reporter.reportAdxResponse(ecpm);

                        Log.w("PhoneAd_Log", "call tryFinishRequest setAppAd");
                        // tryFinish always runs on the main thread, either directly or posted to
                        // the front of its queue.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            tryFinish();
                        } else {
                            mainHandler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    tryFinish();
                                }
                            });
                        }
                    }

                    @Override
                    public AdSourceBase getSourceBase() {
                        return sourceBase;
                    }

                };
                // The source is stored on the request config before the listener receives it, so
                // showAdxAd can read it back through getCallback().
                adManager.setCallback(source);
                reporter.reportAdxRequest();
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    //设置adx监听
                    adManager.getListener().setSource(source);
                } else {
                    mainHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            adManager.getListener().setSource(source);
                        }
                    });
                }
                return;
            }
        }
        appAdReady = true;
    }

    public final void startBidding() {
        // With no bidding placements, bidding counts as done at once; otherwise the BiddingTask
        // reports both to the upper loader and to onBiddingDone here.
        if (!PositionCache.getInstance().hasBiddingPlacements(adSlot)) {
            biddingDone = true;
            return;
        }
        List<PositionCache.PosHolder> posList = PositionCache.getInstance().getBiddingPlacements(adSlot);
        BiddingTask<T> biddingTask = new BiddingTask<>(context, adSlot, adManager, container, adType, adSource, ad, reporter);
        this.biddingTask = biddingTask;
        biddingTask.setListener(callback);
        biddingTask.setTask(this);
        biddingTask.startBidding(posList);
    }

    //执行格盘广告中的请求
    public final void startAdapter() {
        if (!PositionCache.getInstance().hasGromorePlacement(adSlot)) {
            AdLog.log("gromore closed");
            loadFinished = true;
            return;
        }
        List<AdProvider> providerList = adSource.getAdapters();
        if (providerList.isEmpty()) {
            loadFinished = true;
            return;
        }

        // A caller listener that is both AdxAd and RewardAdListener2 skips the waterfall entirely.
        if (ad instanceof AdxAd && ad instanceof RewardAdListener2) {
            loadFinished = true;
            return;
        }

        adConfig = PositionCache.getInstance().getGromorePlacement(adSlot);
        if (adConfig == null) {
            loadFinished = true;
            return;
        }
        //表示开始执行格盘请求
        AdLog.log("startGromoreTask");
        // Only the first type-8 adapter is used. loadFinished is set in the loop only when the
        // last adapter is reached with no type-8 match, because a match breaks out earlier.
        for (int i = 0; i < providerList.size(); i++) {
            //只有类型为8的适配器执行请求
            if (providerList.get(i).getAdType() != 8) {
                if (i == providerList.size() - 1) {
                    loadFinished = true;
                }
                continue;
            }
            AdProvider adapter = providerList.get(i);
            if (reporter != null) {
                //上报格盘广告的请求
                reporter.reportGromoreRequest(adConfig, PositionCache.getInstance().getTimeout(adSlot));
            }

            //根据类型区分要执行的方法
            switch (adType) {
                case 1:
                    adapter.showAd(context, adConfig, adManager, container, this, reporter);
                    break;
                case 2:
                    adapter.pauseAd(context, adConfig, adManager, this, reporter);
                    break;
                case 3:
                    adapter.destroyAd(context, adConfig, adManager, this, reporter);
                    break;
                case 4:
                    adapter.destroyAd(context, adConfig, adManager, this, reporter);
                    break;
                case 5:
                    adapter.loadAd(context, adConfig, adManager, this, reporter);
                    break;
                case 7:
                    adapter.reportClick(context, adConfig, adManager, this, reporter);
                    break;
                case 8:
                    adapter.preload(context, adConfig, this);
                    break;
                case 9:
                    adapter.reportShow(context, adConfig, adManager, this, reporter);
                    break;
                case 10:
                    adapter.reportClose(context, adConfig, adManager, this, reporter);
                    break;
            }
            break;
        }
    }

    public final void showAdxAd() {
        // Nothing is shown or reported without a request config listener; with a reporter present,
        // appAd must be non-null because its ecpm is reported.
        if (adManager != null && adManager.getListener() != null) {
            if (reporter != null) {
                reporter.reportFinalWin(null, appAd.getEcpm(), rankIndex, 3);
            }
            if (Looper.getMainLooper() == Looper.myLooper()) {
                adManager.getListener().showAdx(adManager.getCallback());
            } else {
                mainHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        adManager.getListener().showAdx(adManager.getCallback());
                        AdLog.log("使用adx广告");
                    }
                });
            }
        }
    }
}
