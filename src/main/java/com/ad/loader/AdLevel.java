/*
 * Tracks one layer of placements that are requested together and decides when the layer has a
 * result. Placements enter through addPosition, which seeds a price for each placement. Each
 * returning AdTask goes through addResult, which keeps ready ads sorted best-first, counts
 * failures and sets resultState, sometimes before every request has returned. cancel, getStatus
 * and the timeout helpers let the caller stop waiting, and the level holds at most one scheduled
 * timeout future.
 */
package com.ad.loader;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import com.ad.util.AdLog;

public class AdLevel {
    /**
     * Once set, addResult settles the state as soon as any result arrives, and a successful result
     * arriving afterwards sets hasResultAfterCancel.
     */
    public boolean cancelled;
    public boolean hasResultAfterCancel;
    public boolean completed;
    public RunnableScheduledFuture timeoutFuture;
    public List<AdTask> readyAds = new ArrayList<>();
    public int totalCount;
    public int failedCount;
    public List<PositionCache.PosHolder> positions = new ArrayList<>();
    /**
     * Positions leave this list only when their ad fails; successful results stay listed.
     */
    public List<PositionCache.PosHolder> pendingPositions = new ArrayList<>();
    public int resultState = 0; // 0加载中，1加载成功，3加载失败
    /**
     * Price per placementId, seeded from the first layer value in addPosition and refreshed by
     * successful type-1 ads; sortPendingPositions orders by it.
     */
    public Map<String, Float> priceByPlacement = new ArrayMap<>();

    /**
     * Returns null when no position has been added; otherwise index must be within positions.
     */
    public PositionCache.PosHolder getPosition(int index) {
        if (positions.isEmpty()) {
            return null;
        }
        return positions.get(index);
    }

    public void addPosition(PositionCache.PosHolder position) {
        totalCount++;
        positions.add(position);
        pendingPositions.add(position);
        // Example: layers {8, 5} stores 8.0, and a missing or empty layers array stores -1; a
        // repeated placementId overwrites its price but is counted again.
        priceByPlacement.put(position.placementId, (float) (position.layers != null && position.layers.length > 0 ? position.layers[0] : -1));
    }

    public void addResult(AdTask ad) {
        if (ad.isFailed()) {
            failedCount++;
            pendingPositions.remove(ad.config);
        } else {
            if (ad.getAdType() == 1) { // 每次请求成功的广告实时更新该代码位的价格
                float price = ad.getPrice();
                float dstPrice = priceByPlacement.get(ad.getAdName());
                if (dstPrice != price) { // 代码位下层级价格不一致
                    priceByPlacement.put(ad.getAdName(), price);
                }
            }
            if (cancelled) {
                hasResultAfterCancel = true;
            }
            readyAds.add(ad);
            // Re-sorting after each add keeps the best ad at index 0, which getFirstReadyAd and
            // the early-release check below read.
            sortReadyAds();
        }

        // Example: totalCount 3 with one ready and two failed gives 1; when nothing is ready, the
        // failure check below handles the all-failed case.
        if (totalCount == readyAds.size() + failedCount && !readyAds.isEmpty()) {
            // 所有请求都已返回且有广告
            resultState = 1;
            return;
        }

        if (failedCount == totalCount) {
            resultState = 3;
            return;
        }

        // Reached only while some requests are still out, so a cancelled level stops waiting and
        // takes whatever is ready.
        if (cancelled) {
            // 如果取消了，有广告就返回
            resultState = readyAds.isEmpty() ? 3 : 1;
            return;
        }

        AdTask bestAd = readyAds.isEmpty() ? null : readyAds.get(0);
        // Sorted here because a successful result may have just changed a placement price.
        sortPendingPositions();
        // 如果最高价格大于等于待返回的最高坑位，提前流出
        PositionCache.PosHolder topPending = pendingPositions.isEmpty() ? null : pendingPositions.get(0);
        double topPrice = topPending != null && topPending.layers != null && topPending.layers.length > 0 ? topPending.layers[0] : -1;
        // Example: a best ad priced 5.0 against a top pending price of 4.0 releases the level; at
        // equal prices of 5.0, an ad cpm of 3 against weight 2 also releases it, while cpm 1 keeps
        // it loading.
        if (bestAd != null && topPending != null && ((bestAd.getPrice() > topPrice)
                || (bestAd.getPrice() == topPrice && bestAd.getCpm() >= topPending.weight))) {
            resultState = 1;
        } else {
            resultState = 0;
        }
    }

    /**
     * Removing the earlier future from the executor queue keeps at most one timeout pending for
     * the level.
     */
    public void setTimeoutFuture(RunnableScheduledFuture runnable, ScheduledThreadPoolExecutor executor) {
        if (timeoutFuture != null) {
            executor.remove(timeoutFuture);
        }
        timeoutFuture = runnable;
    }

    public void cancelTimeout(ScheduledThreadPoolExecutor executor) {
        AdLog.debug("START_MULT_LEVEL_TASK 层超时取消了 =======" + positions.get(0).layer);
        if (timeoutFuture != null) {
            executor.remove(timeoutFuture);
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
        // Gives an immediate verdict: 1 if anything is ready, otherwise 3.
        resultState = readyAds.size() <= 0 ? 3 : 1;
    }

    /** The bidding type of the level's placements (taken from its first): 1 fixed price, 3 real-time bidding. */
    public int getType() {
        return positions.isEmpty() ? 0 : positions.get(0).biddingType;
    }

    public boolean isBidding() {
        return getType() == 3;
    }

    /** The layer index of this level, -1 while it has no placement. */
    public int getLevel() {
        return positions.isEmpty() ? -1 : positions.get(0).layer;
    }

    public int getResultState() {
        return resultState;
    }

    public void markCompleted() {
        completed = true;
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * Returns 4 when cancelled with an ad arriving afterwards, 3 when cancelled without one, 1
     * once every request has returned and 2 while some are still out.
     */
    public int getStatus() {
        if (cancelled) {
            return hasResultAfterCancel ? 4 : 3;
        }

        if (readyAds.size() + failedCount == totalCount) {
            return 1;
        }

        return 2;
    }

    public AdTask getFirstReadyAd() {
        return readyAds.size() > 0 ? readyAds.get(0) : null;
    }

    public int getReadyCount() {
        return readyAds.size();
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getPendingCount() {
        return pendingPositions.size();
    }

    /**
     * Orders by price descending, breaking ties by higher cpm first.
     */
    public final void sortReadyAds() {
        Collections.sort(readyAds, new Comparator<AdTask>() {
            @Override
            public int compare(AdTask o1, AdTask o2) {
                float p1 = o1.getPrice();
                float p2 = o2.getPrice();
                if (p1 == p2) {
                    return o1.getCpm() > o2.getCpm() ? -1 : (o1.getCpm() == o2.getCpm() ? 0 : 1);
                } else {
                    return p2 - p1 > 0 ? 1 : -1;
                }
            }
        });
    }

    /**
     * Uses the same ordering as sortReadyAds, reading each placement's price from priceByPlacement
     * and breaking ties by weight.
     */
    public final void sortPendingPositions() {
        Collections.sort(pendingPositions, new Comparator<PositionCache.PosHolder>() {
            @Override
            public int compare(PositionCache.PosHolder o1, PositionCache.PosHolder o2) {
                float p1 = priceByPlacement.get(o1.placementId);
                float p2 = priceByPlacement.get(o2.placementId);
                if (p1 == p2) {
                    return o1.weight > o2.weight ? -1 : (o1.weight == o2.weight ? 0 : 1);
                } else {
                    return p2 - p1 > 0 ? 1 : -1;
                }
            }
        });
    }
}
