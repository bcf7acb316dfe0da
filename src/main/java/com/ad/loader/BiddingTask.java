/*
 * Sends each bidding placement of a slot to the first adapter whose ad type equals that
 * placement's platform, then counts the answers down in pendingCount. Every ready answer, error or
 * unmatched placement lowers the count by one. Each result goes to both the MultiLevelLoader
 * (updateBidding) and the MediationTask (onBiddingDone), with a flag that becomes true once the
 * count reaches zero. setListener() and setTask() must be called before startBidding(), because
 * null targets are skipped.
 */
package com.ad.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ad.adManager.AdRequestConfig;
import com.ad.listener.AdLoadListener;
import com.ad.nativead.AdSdkInitializer;
import com.ad.provider.AdProvider;
import com.ad.report.AdEventReporter;
import com.ad.util.AdLog;

import java.util.List;

/**
 * 负责执行完成外部传入的竞价请求，并返回竞价结果
 */
public class BiddingTask<T extends AdLoadListener> implements com.ad.provider.AdLoadListener {

    public final AdEventReporter reporter;

    public final AdSdkInitializer adSource;

    public Context context;

    public int adType;

    public ViewGroup container;
    public AdRequestConfig adManager;

    public MultiLevelLoader listener;

    /**
     * Outstanding placements. For 3 placements with one unmatched, the count is 2 after the loop,
     * and the second answer passes finished=true.
     */
    public int pendingCount;


    public BiddingTask(Context context, String adSlot, AdRequestConfig adManager, ViewGroup container,
                       int adType, AdSdkInitializer adSource, T ad, AdEventReporter reporter) {
        this.reporter = reporter;
        this.adSource = adSource;
        new Handler(Looper.getMainLooper());
        this.context = context;
        this.adType = adType;
        this.container = container;
        this.adManager = adManager;
    }

    public void setListener(MultiLevelLoader listener) {
        this.listener = listener;
    }

    public MediationTask task;

    public void setTask(MediationTask task) {
        this.task = task;
    }

    public void startBidding(List<PositionCache.PosHolder> posList) {
        runBidding(posList);
    }

    public final void runBidding(List<PositionCache.PosHolder> posList) {
        AdLog.log("startBiddingTask");
        List<AdProvider> providerList = adSource.getAdapters();
        // With no adapters nothing can answer, so completion is reported at once; the listener's
        // flag reads pendingCount, which is still 0 on a fresh task because it is only assigned
        // below.
        if (providerList.isEmpty()) {
            if (listener != null) {
                listener.updateBidding(null, pendingCount == 0);
            }
            if (task != null) {
                task.onBiddingDone(null, true);
            }
            return;
        }
        int size = providerList.size();

        pendingCount = posList.size();
        if (reporter != null) {
            // Every placement in the list is reported as requested before any adapter is called.
            reporter.reportLayerRequest(-1, posList, 0);
        }
        for (int j = 0; j < posList.size(); j++) {
            PositionCache.PosHolder adConfig = posList.get(j);
            AdLog.log("startBiddingTask " + adConfig.placementId + "  "
                    + (adConfig.layers != null && adConfig.layers.length > 0 ? adConfig.layers[0] : null));
            // Each placement goes to the first adapter whose type matches its platform; placements
            // with no match are counted off here, as they never answer.
            boolean matched = false;
            for (int i = 0; i < size; i++) {
                AdProvider adapter = providerList.get(i);
                if (adapter.getAdType() != adConfig.platform) {
                    continue;
                }
                matched = true;
                // adType selects which adapter entry point receives the placement, and a type with
                // no case here sends nothing.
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
                // Stops at the first matching adapter, so each placement is requested at most
                // once.
                break;
            }
            if (!matched) {
                // An unmatched placement will never call back, so it is counted off here; if it is
                // the last outstanding one, completion is signalled immediately.
                pendingCount--;
                if (pendingCount == 0) {
                    if (listener != null) {
                        listener.updateBidding(null, true);
                    }
                    if (task != null) {
                        task.onBiddingDone(null, true);
                    }
                }
            }
        }
    }

    @Override
    public void onAdReady(AdTask task) {
        // The decrement comes first, so the flag passed on is true exactly for the answer that
        // clears the last outstanding placement.
        pendingCount--;
        AdLog.debug("bidding 返回成功 ", 8, task);
        reporter.reportAdInvoke(0, task.config, task.getPrice(), "", 0);
        if (listener != null) {
            listener.updateBidding(task, pendingCount == 0);
        }
        if (this.task != null) {
            this.task.onBiddingDone(task, pendingCount == 0);
        }
    }

    @Override
    public void onAdError(AdTask task, int code, String msg, int logLevel) {
        pendingCount--;
        AdLog.warn("bidding 返回失败 " + task.getAdName() + " error " + code + msg, logLevel);
        if (reporter != null) {
            reporter.reportAdInvoke(code, task.config, task.getPrice(), msg, task.timeoutMillis - task.requestTime);
        }
        if (listener != null) {
            // A failed placement is forwarded as a null result, which MediationTask does not add
            // as a candidate.
            listener.updateBidding(null, pendingCount == 0);
        }
        if (this.task != null) {
            this.task.onBiddingDone(null, pendingCount == 0);
        }
    }

}
