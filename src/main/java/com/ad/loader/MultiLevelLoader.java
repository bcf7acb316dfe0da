/*
 * Runs a tiered ad load for one slot. load() checks the slot ID and obtains the placement config.
 * loadAd() groups the slot's candidate positions into numbered levels, and startLevels() starts
 * level 0 at once and schedules the later levels on the main Handler after cumulative delays. Each
 * startTask() call moves currentLevel on by one, sends that level's requests to the matching
 * providers and arms a per-level timeout on a one-thread executor. Provider callbacks, per-level
 * timeouts and the total timeout all go into the synchronized handleResult(), which uses
 * taskCount, the level result states and the price floor bottomEcpm to wait, start the next level
 * early or call finishTask(). finishTask() picks the winning ad, reports the others as unused,
 * posts the result or error on the main thread and releases the executor unless the side
 * MediationTask is still running.
 */
package com.ad.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;

import com.ad.adManager.AdRequestConfig;
import com.ad.adManager.LoadAdError;
import com.ad.nativead.AdSdkInitializer;
import com.ad.util.AdDisplayUtil;
import com.ad.util.AdListUtils;
import com.ad.util.AdLog;
import com.ad.util.AdPrefs;
import com.ad.util.AdReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 分层加载Loader，按层级依次请求瀑布流与竞价广告
 *
 * <ol>
 *     <li>各层按配置的延时依次启动请求</li>
 *     <li>单层超时或出结果后，决定结束请求还是继续等待后续层</li>
 * </ol>
 * @param <T> 可拿到最终返回结果的 广告接口
 */
public class MultiLevelLoader<T extends com.ad.listener.AdLoadListener> implements com.ad.provider.AdLoadListener {
    /**
     * These values are handed unchanged to every provider call in startTask(). adType picks which
     * provider method is invoked, and container is passed only for adType 1.
     */
    public Context context;
    public int adType;
    public String slotId;
    public ViewGroup container;
    public com.ad.adManager.AdRequestConfig managerParams;
    /**
     * Receives the final ad or error. finishTask() posts it through AdReporter on the main thread,
     * while validation failures in load() and loadAd() call it directly.
     */
    public final T listener;
    /**
     * Sink for request, response and error statistics. loadAd() unregisters it from LoaderRegistry
     * right after the levels are started and the total timeout is armed, not when the load
     * finishes.
     */
    public final com.ad.report.AdEventReporter statsListener;
    /**
     * Supplies the provider adapters to loadAd() and the request config to requestConfig() and
     * requestSlotConfig().
     */
    public final com.ad.nativead.AdSdkInitializer slot;
    /**
     * 旁路的聚合加载任务
     */
    public MediationTask subLoader;

    /**
     * Price floor that starts at 0. Levels whose first position is priced below it are cut off,
     * and updateBidding() and updateGromore() raise it when a higher price arrives.
     */
    public float bottomEcpm;

    /**
     * Bound to the main looper. Delayed level starts run here, and results and errors are posted
     * to the front of its queue.
     */
    public final Handler mainHandler;

    /**
     * 本地缓存
     */
    public AdTask cachedAd;

    /**
     * 请求过程中返回的待展示的广告集合，如果最终没有选用，则需要上报未使用
     */
    public final List<AdTask> pendingAds = new ArrayList<>();

    /**
     * 请求与超时任务使用的线程池
     */
    public ScheduledThreadPoolExecutor executor;

    /**
     * Keyed by each config's layer number. startTask() and the scans in handleResult() and
     * finishTask() look levels up by consecutive index from 0 to levels.size() - 1.
     */
    public final Map<Integer, AdLevel> levels = new HashMap<>();

    /**
     * 正在进行的任务数，全部完成后结束等待
     */
    public volatile int taskCount = 0;
    /**
     * Fetched in loadAd(). startTask() matches each position's platform against getAdType() of
     * these adapters.
     */
    public List<com.ad.provider.AdProvider> platforms;
    /**
     * 是否结束
     */
    public boolean finished;
    /**
     * 是否已经超时
     */
    public boolean timedOut;
    /**
     * 是否已加载广告位配置
     */
    public boolean configLoaded = false;
    /**
     * 加载模式 0：常规 1：缓存
     */
    public int loadMode = 0;
    /**
     * Candidate positions from AdReporter.getCandidates(). If this is null or empty, buildLevels()
     * creates no levels and only the side task or a cached ad can produce a result.
     */
    public List<PositionCache.PosHolder> adConfigs;
    /**
     * Read from PositionCache.isCacheEnabled(). When true, the first ready ad records the request
     * time, and a success in a type-1 level no longer cancels the later delayed starts.
     */
    public boolean biddingEnabled;

    /**
     * 每层相对上一层的延迟启动时间（ms）
     */
    public int[] levelDelays;
    /**
     * 各层级计划开始的时间
     */
    public Map<Integer, Long> levelStartTimes = new ArrayMap<>();
    /**
     * 各层级实际开始的时间
     */
    public Map<Integer, Long> levelRealStartTimes = new ArrayMap<>();
    /**
     * 当前正在请求广告的层级
     */
    public volatile int currentLevel = -1;
    /**
     * 单层超时时间（ms）
     */
    public int levelTimeoutMs = 500;
    /**
     * 总超时时间（ms）
     */
    public int maxTimeoutMs = 5000;

    /**
     * Delayed start runnables. Index i belongs to level i + 1, because level 0 starts at once and
     * has no runnable. cancelLevelTasks() and the re-entry path of startLevels() depend on this
     * mapping.
     */
    public List<Runnable> levelTasks = new ArrayList<>();
    /**
     * Per-level timeouts armed by startTask(). They are kept here so that cancelScheduled() can
     * take them off the executor when the load ends.
     */
    public List<RunnableScheduledFuture> scheduledFutures = new ArrayList<>();

    /**
     * Set at construction, so the logged and recorded elapsed times include config fetching as
     * well as the ad requests.
     */
    public long startTime = System.currentTimeMillis();
    /**
     * Total timeout armed in loadAd(). cancel() removes it before shutting the executor down.
     */
    public RunnableScheduledFuture timeoutFuture;
    /**
     * Stays zero until the first ready ad arrives in bidding mode, so the request time is recorded
     * only once per loader.
     */
    public long firstLoadTime = 0;

    /**
     * Only stores the arguments and binds mainHandler to the main looper. The executor, levels,
     * platforms and timing settings are filled in later by loadAd(), so nothing runs until load()
     * is called.
     */
    public MultiLevelLoader(Context context, String slotId, AdRequestConfig params, ViewGroup container, int adType, AdSdkInitializer slot2, T listener, com.ad.report.AdEventReporter statsListener) {
        this.listener = listener;
        this.statsListener = statsListener;
        this.slot = slot2;
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.adType = adType;
        this.slotId = slotId;
        this.container = container;
        this.managerParams = params;
    }

    /**
     * Removes the total timeout when one was armed, and shuts down the executor.
     */
    public void cancel() {
        // Set first, so that startTask() returns before submitting to an executor that is being
        // shut down, and late ads in onAdReady() take the finished branch.
        this.finished = true;
        if (executor != null) {
            if (timeoutFuture != null) {
                // ScheduledThreadPoolExecutor by default still runs delayed tasks that are already
                // queued after shutdown(). Without this removal the total timeout could still fire
                // later and post subLoader.onTimeout().
                executor.remove(timeoutFuture);
            }
            executor.shutdown();
        }
    }

    /**
     * 按配置的延时依次启动各层请求
     *
     * @param startLevel 起始层级
     */
    public final void startLevels(int startLevel) {
        // With no levels nothing is scheduled and taskCount stays 0, which loadAd() takes as the
        // signal to tell the side task that there are no waterfall candidates.
        if (levels.isEmpty()) {
            return;
        }
        long realTime = System.currentTimeMillis();
        // An empty levelTasks means this is the first call, so every level is planned from
        // scratch. Otherwise the call comes from handleResult() after a level failed, and it
        // restarts the plan from startLevel.
        if (levelTasks.isEmpty()) {
            //开启所有layer
            long totalDelay = 0;
            // levelDelays[i] is the gap after the previous level, so with delays {0, 200, 300}
            // level 1 starts 200 ms and level 2 starts 500 ms from now. Levels at or beyond
            // levelDelays.length are not scheduled here. The loop also stops at the first level
            // below the floor, which leaves every later level unscheduled.
            for (int i = 1; i < levels.size() && i < levelDelays.length; i++) {
                if (isBelowBottom(levels.get(i))) {
                    AdLog.debug("bottomECPMLimit levelTaskMap " + i + "  " + levels.get(i).getPosition(0).layers[0] + " bottom " + bottomEcpm);
                    break;
                }
                // The count is raised when a level is scheduled, not when it starts, so taskCount
                // also covers requests that have not been sent yet.
                taskCount += levels.get(i).getTotalCount();
                totalDelay += levelDelays[i];
                // The runnable carries no level index. startTask() advances currentLevel itself,
                // so levels start in the order their runnables run.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        startTask(platforms);
                    }
                };
                // The planned time is wall-clock time for logging, while postAtTime needs uptime.
                // Both add the same totalDelay.
                long startTime = realTime + totalDelay;
                AdLog.info("startMultLevelTask 理想开启任务时间: " + i + "   ---  " + (startTime));
                levelStartTimes.put(i, startTime);
                mainHandler.postAtTime(runnable, SystemClock.uptimeMillis() + totalDelay);
                levelTasks.add(runnable);
            }
            // Level 0 is started synchronously on the calling thread. Its levelDelays entry is
            // never used.
            if (startLevel == 0) {
                if (!isBelowBottom(levels.get(0))) {
                    taskCount += levels.get(0).getTotalCount();
                    AdLog.info("startMultLevelTask 直接开启下层: ");
                    levelStartTimes.put(0, System.currentTimeMillis());
                    startTask(platforms);
                } else {
                    AdLog.debug("bottomECPMLimit levelTaskMap " + (levels.get(0) != null ? levels.get(0).getPosition(0).layers[0] : -1) + " bottom " + bottomEcpm);
                }
            }
        } else {
            // Reached with startLevel = currentLevel + 1. For example, with currentLevel 0 and
            // startLevel 1, the pending runnables for levels 1 and up are removed and their counts
            // taken back. Level 1 is then posted at once with its count re-added, and levels 2 and
            // up are rescheduled below.
            int next = startLevel;
            for (; next < levels.size(); next++) {
                if (currentLevel < next) {
                    AdLog.info("startMultLevelTask 直接开启下层re: " + next);
                    for (int j = next; j < levels.size(); j++) {
                        // Level j's delayed runnable is at index j - 1.
                        int rem = j - 1;
                        if (rem < levelTasks.size()) {
                            AdLevel adLevel = levels.get(j);
                            AdLog.info("startMultLevelTask isClose: " + adLevel.isCompleted() + " count: " + taskCount);
                            if (!adLevel.isCompleted()) {
                                // Undoes the count added when this level was scheduled. The
                                // restarted levels add their counts back below.
                                taskCount -= adLevel.getTotalCount();
                            }
                            Runnable remRunnable = levelTasks.get(rem);
                            if (remRunnable != null) {
                                mainHandler.removeCallbacks(remRunnable);
                            }
                        }
                    }
                    // If the next level is below the floor, the method returns with the later
                    // levels' runnables removed and their counts already taken out of taskCount.
                    if (!isBelowBottom(levels.get(next))) {
                        taskCount += levels.get(next).getTotalCount();
                        levelStartTimes.put(next, System.currentTimeMillis());
                        Runnable rerunnable = new Runnable() {
                            @Override
                            public void run() {
                                startTask(platforms);
                            }
                        };
                        // Posted to the main thread instead of running startTask() inside the
                        // caller. currentLevel then advances to next when it runs.
                        mainHandler.post(rerunnable);
                        break;
                    } else {
                        AdLog.debug("bottomECPMLimit levelTaskMap " + next + "  " + (levels.get(next).getPosition(0).layers[0]) + " bottom " + bottomEcpm);
                        return;
                    }
                }
            }
            // The remaining levels are rescheduled with the same cumulative gaps, now measured
            // from the moment this call began.
            long totalDelay = 0;
            for (int i = next + 1; i < levels.size() && i < levelDelays.length; i++) {
                int remove = i - 1;
                if (remove < levelTasks.size()) {
                    if (isBelowBottom(levels.get(i))) {
                        AdLog.debug("bottomECPMLimit levelTaskMap " + i + "  " + levels.get(i).getPosition(0).layers[0] + " bottom " + bottomEcpm);
                        return;
                    }
                    taskCount += levels.get(i).getTotalCount();
                    totalDelay += levelDelays[i];
                    Runnable runnable = levelTasks.get(remove);
                    // The old runnable's callbacks were removed above. The new one goes back in at
                    // the same index, so the i - 1 mapping still holds.
                    levelTasks.remove(runnable);
                    Runnable nextRunnable = new Runnable() {
                        @Override
                        public void run() {
                            startTask(platforms);
                        }
                    };
                    long startTime = realTime + totalDelay;
                    AdLog.info("startMultLevelTask 理想开启任务时间re: " + i + "   ---  " + (startTime));
                    levelStartTimes.put(i, startTime);
                    mainHandler.postAtTime(nextRunnable, SystemClock.uptimeMillis() + totalDelay);
                    levelTasks.add(remove, nextRunnable);
                } else {
                    // A level without a runnable from the first pass was never scheduled, so it is
                    // not restarted here.
                    break;
                }
            }

        }
    }

    @Override
    public void onAdReady(AdTask task) {
        if (statsListener != null && task != null) {
            statsListener.reportAdInvoke(0, task.config, task.getPrice(), null, (task.timeoutMillis - task.requestTime));
        }
        AdLog.debug("startMultLevelTask 距离请求时间 " + (System.currentTimeMillis() - task.requestTime) + "  level " + task.config.layer + " pos " + task.config.placementId, task.getAdType(), null);
        if (task != null) {
            task.listener = null;
            // Only the first ready ad in bidding mode records the time since construction into
            // PositionCache.
            if (biddingEnabled && firstLoadTime == 0) {
                firstLoadTime = System.currentTimeMillis();
                PositionCache.getInstance().recordRequestTime(slotId, System.currentTimeMillis() - startTime);
            }
        }
        // Once the load has finished, a late ad is handed to AdReporter.deliverAd with false,
        // whereas reportUnusedAds() passes true for ads that lost.
        if (finished) {
            AdReporter.deliverAd(task, slotId, false);
            return;
        }
        AdLog.debug(String.format("onPhoneAdLoaded: %d, listSize: %d", task.getBidPrice(), pendingAds.size()), task != null ? task.getAdType() : -1, task);
        // getBidPrice() is passed as the level key; handleResult and finishTask look levels up by
        // it.
        handleResult(task, false, task != null ? task.getBidPrice() : -1);
    }

    @Override
    public void onAdError(AdTask task, int errorCode, String message, int adType) {
        // Error code -109 is left out of the invoke statistics. Every other error is reported with
        // the task's config and price.
        if (statsListener != null && task != null && errorCode != -109) {
            statsListener.reportAdInvoke(errorCode, task.config, task.getPrice(), message, (task.timeoutMillis - task.requestTime));
        }
        AdLog.error("startMultLevelTask" + errorCode + " 距离请求时间 " + (System.currentTimeMillis() - task.requestTime) + "  level " + task.config.layer + " pos " + task.config.placementId, task.getAdType(), null);

        if (task != null) {
            task.listener = null;
            // Runs before handleResult(), which checks isFailed() to decide whether the task joins
            // pendingAds.
            task.fail(errorCode, message);
        }
        AdLog.error(String.format("onPhoneAdError msg: %s, code: %d", message, errorCode), adType);
        handleResult(task, false, task.getBidPrice());
    }

    /**
     * Raises the floor to the task's price when that price is higher: with a floor of 5, a price
     * of 8 sets it to 8, while a price of 3 leaves it at 5. Each uncompleted level from
     * currentLevel on that is now below the floor is marked completed and its pending requests are
     * taken out of taskCount. Once taskCount reaches zero, the load finishes with the first ready
     * ad, or with an error if none is ready.
     */
    public synchronized void updateBidding(AdTask task, boolean undo) {
        if (task == null || finished) {
            return;
        }
        float ecpm = task.getPrice();
        AdLog.debug("bottomECPMLimit updateBiddingTask " + ecpm + " bottom " + bottomEcpm);
        AdLog.debug("b currentLevel " + currentLevel);
        if (bottomEcpm < ecpm) {
            bottomEcpm = ecpm;
        }
        // With currentLevel at -1 no level has started yet, so only the floor changes.
        // startLevels() and startTask() apply it later through isBelowBottom().
        if (currentLevel > -1) {
            for (int i = currentLevel; i < levels.size(); i++) {
                AdLevel adLevel = levels.get(i);
                if (!adLevel.isCompleted()) {
                    if (isBelowBottom(adLevel)) {
                        AdLog.debug("b currentLevel remnant" + adLevel.getPendingCount() + "   " + i + "   " + taskCount);
                        levels.get(i).markCompleted();
                        taskCount -= levels.get(i).getPendingCount();
                    }
                }
            }
        }
        if (taskCount <= 0) {
            finishTask(null);
        }
    }

    /**
     * 处理单个任务的返回或超时结果
     *
     * @param task     返回的任务，超时时为null
     * @param timeout  是否超时
     * @param ecpmStep 层级，-2 表示总超时
     */
    public final synchronized void handleResult(AdTask task, boolean timeout, int ecpmStep) {
        //有任务返回时，进行中的任务数减一
        if (task != null) {
            // Only real task results lower the count. Per-level and total timeouts pass null and
            // leave it unchanged.
            taskCount--;
        }
        // After a timeout or a finish every later result is only logged, so a ready ad arriving
        // here does not reach pendingAds.
        if (!timedOut && !finished) {
            //总超时
            if (ecpmStep == -2) {
                // finishTask(null) still picks the first ready ad from any level. timedOut only
                // decides the error code (-303 instead of -300) when no ad is ready.
                timedOut = true;
                finishTask(null);
                return;
            }
            // ecpmStep is the level key. Unknown keys are ignored, but taskCount has already been
            // lowered by then.
            AdLevel adLevel = levels.get(ecpmStep);
            if (adLevel == null) {
                return;
            }

            if (!timeout) {
                AdLog.debug(" tasksCount   -1 --- " + taskCount);
                //未失败的广告加入待展示集合
                if (!task.isFailed()) {
                    // Ready ads are collected here so that finishTask() can report every one
                    // except the winner as unused.
                    pendingAds.add(task);
                }
                adLevel.addResult(task);
                // State 0 waits, state 1 finishes or waits for earlier levels, and state 3 looks
                // at later levels. Any other value falls through with no action.
                int result = adLevel.getResultState();
                AdLog.info("startMultLevelTask 广告反回事件 第 --- " + ecpmStep + "层 --- " + result + " --- " + System.currentTimeMillis(), task.getAdType(), task);
                // 0-尚未得到结果
                if (result == 0) {
                    //取消后续层的延时启动
                    if (currentLevel == ecpmStep && !task.isFailed() && adLevel.getType() == 1 && !biddingEnabled) {
                        // In non-bidding mode, the first success in the current type-1 level stops
                        // the delayed starts of levels currentLevel + 1 and up, while this level
                        // keeps waiting for its other requests.
                        cancelLevelTasks(currentLevel);
                    }
                    return;
                } else if (result == 1) {
                    if (adLevel.isBidding()) {
                        // A bidding level finishes as soon as it has a result, with no regard to
                        // the other levels.
                        task = adLevel.getFirstReadyAd();
                        finishTask(task);
                    } else {
                        // A non-bidding level finishes only when no earlier level is still in
                        // state 0. If level 2 succeeds while level 0 is pending, it waits. When
                        // level 0 later ends in state 3, the scan below finds level 2, provided
                        // level 1 is not pending, and finishes with it.
                        adLevel.cancelTimeout(executor);
                        //检查之前的层级是否仍有未出结果的
                        boolean shouldSold = false;
                        for (int i = 0; i < ecpmStep; i++) {
                            AdLevel adLevel1 = levels.get(i);
                            if (adLevel1 != null && adLevel1.getResultState() == 0) {
                                shouldSold = true;
                                break;
                            }
                        }
                        if (shouldSold) {
                            if (currentLevel == ecpmStep && !task.isFailed() && adLevel.getType() == 1 && !biddingEnabled) {
                                cancelLevelTasks(currentLevel);
                            }
                        } else {
                            AdLog.debug("结束 结束");

                            task = adLevel.getFirstReadyAd();
                            finishTask(task);
                        }
                    }
                    return;
                } else if (result == 3) {
                    // Later levels are scanned in order and skipped while null. The first existing
                    // one decides: state 0 stops the scan and waits, state 1 wins. For example, if
                    // level 1 fails while level 2 already has an ad and no level 3 exists, the
                    // load finishes with level 2's ad.
                    if (!adLevel.isBidding()) {
                        adLevel.cancelTimeout(executor);
                        AdLevel winner = null;
                        //查找之后层级中已成功的结果
                        boolean shouldSold = false;
                        for (int i = ecpmStep + 1; i < levels.size(); i++) {
                            winner = levels.get(i);
                            if (winner != null && winner.getResultState() == 0) {
                                break;
                            } else if (winner != null && winner.getResultState() == 1) {
                                shouldSold = true;
                                break;
                            }
                        }
                        if (shouldSold) {
                            finishTask(winner.getFirstReadyAd());
                            return;
                        } else {
                            // If no later level won and this is the level started last, the next
                            // level starts now instead of waiting for its delay.
                            if (currentLevel == ecpmStep && currentLevel < levels.size() - 1) {
                                startLevels(currentLevel + 1);
                            }
                        }
                    }
                    AdLog.debug(" tasksCount   1 --- " + taskCount);
                    // A bidding level in state 3 skips the scan. Any state-3 level ends the load
                    // once no requests are outstanding.
                    if (taskCount <= 0) {
                        finishTask(null);
                    }
                    return;
                }
            } else {
                AdLog.debug(" tasksCount   0 --- " + taskCount);
                AdLog.info("startMultLevelTask 任务超时事件 第 --- " + ecpmStep + "层 --- " + System.currentTimeMillis(), -1);
                // A timed-out level is cancelled and its state re-read. A ready ad finishes the
                // load. Otherwise the same scan of later levels runs, but a timeout does not start
                // the next level early.
                adLevel.cancel();
                int result = adLevel.getResultState();
                if (result != 1) {
                    AdLevel winner = null;
                    //查找之后层级中已成功的结果
                    boolean shouldSold = false;
                    for (int i = ecpmStep + 1; i < levels.size(); i++) {
                        winner = levels.get(i);
                        if (winner != null && winner.getResultState() == 0) {
                            break;
                        } else if (winner != null && winner.getResultState() == 1) {
                            shouldSold = true;
                            break;
                        }
                    }
                    if (shouldSold) {
                        finishTask(winner.getFirstReadyAd());
                    } else if (taskCount <= 0) {
                        // With nothing outstanding, finishTask(null) still falls back to the first
                        // ready ad in any level.
                        finishTask(null);
                    }
                    return;
                } else {
                    task = adLevel.getFirstReadyAd();
                    finishTask(task);
                }
            }

        } else {
            AdLog.debug("cancel handleLoadRewardResult", task != null ? task.getAdType() : -1, task);
        }
    }


    /**
     * Groups the configs by layer, keeping each level's positions in config order, and stops at
     * the first config priced at or below the floor, so every config after it is skipped too. With
     * a floor of 0 and configs priced 30 (layer 0), 20 (layer 0), 10 (layer 1) and 0 (layer 2),
     * level 0 holds 30 and 20, level 1 holds 10, and the 0 config ends the loop. Existing levels
     * are kept, so repeated calls add to them.
     */
    public final void buildLevels(List<com.ad.provider.AdProvider> providers, List<PositionCache.PosHolder> configs) {
        if (configs == null) {
            return;
        }
        for (int i = 0; i < configs.size(); i++) {
            PositionCache.PosHolder posHolder = configs.get(i);
            if (posHolder.layers[0] <= bottomEcpm) {
                break;
            }
            AdLevel adLevel = levels.get(posHolder.layer);
            if (adLevel == null) {
                adLevel = new AdLevel();
                levels.put(posHolder.layer, adLevel);
            }
            adLevel.addPosition(posHolder);
        }
        AdLog.debug(" lsize " + levels.size());
    }

    /**
     * Only the first position's price is tested, and strictly. With a floor of 10, a level priced
     * 10 is not below it here, although buildLevels() drops such a config. A null level or one
     * with no first position counts as not below.
     */
    public final boolean isBelowBottom(AdLevel adLevel) {
        return (adLevel == null) ? false : (adLevel.getPosition(0) == null ? false : adLevel.getPosition(0).layers[0] < bottomEcpm);
    }

    /**
     * 开始下一层的请求任务
     *
     * @param providers 已添加的广告平台
     * @return 该层是否已有结果
     */
    public final synchronized boolean startTask(final List<com.ad.provider.AdProvider> providers) {
        if (timedOut || finished) {
            return false;
        }
        // currentLevel advances on every call that gets past the finished check, including calls
        // that then stop on a missing or below-floor level, so each scheduled runnable uses up one
        // level index.
        currentLevel++;
        final int levelIndex = currentLevel;
        final AdLevel level = levels.get(currentLevel);
        //层数越界
        if (level == null) {
            AdLog.error("startMultLevelTask 开启失败: " + currentLevel + "   ---  " + levels.size(), -1);
            return false;
        }
        if (isBelowBottom(level)) {
            AdLog.debug("bottomECPMLimit cancelMultRequest");
            // Removes the delayed starts of every later level, since levelTasks index currentLevel
            // holds level currentLevel + 1.
            cancelLevelTasks(currentLevel);
            return false;
        }
        if (statsListener != null) {
            statsListener.reportLayerRequest(currentLevel, adConfigs, levelTimeoutMs);
        }
        final int count = level.getTotalCount();
        long realStartTime = System.currentTimeMillis();
        AdLog.debug("currentLevel is   " + currentLevel + " " + levelStartTimes.size());
        // A level without a planned start time was started without being scheduled. The mismatch
        // is only logged.
        if (levelStartTimes.get(currentLevel) == null) {
            AdLog.error("currentLevel is wrong " + currentLevel + "   ---- size " + levels.size(), -1);
        } else {
            AdLog.info("startMultLevelTask 实际开启任务时间: " + currentLevel + "   ---  " + realStartTime + "   ---  误差（ms）" + (realStartTime - levelStartTimes.get(currentLevel)));
        }
        levelRealStartTimes.put(currentLevel, realStartTime);
        AdLog.info("startMultLevelTask 第 ---" + levelIndex + "层，共 --- " + count + "个任务开始");
        final List<PositionCache.PosHolder> bidTemps = new ArrayList<>();

        // Positions other than platform 2 are sent from the executor's single thread. Each goes to
        // the first provider whose getAdType() matches its platform, and the break after the call
        // sends it at most once. adType 3 and 4 both call destroyAd, and for adType values not
        // listed in the switch nothing is sent.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < count; i++) {
                    PositionCache.PosHolder tmp = level.getPosition(i);
                    for (int j = 0, s = providers.size(); j < s; j++) {
                        com.ad.provider.AdProvider temp = providers.get(j);
                        if ((temp.getAdType() == tmp.platform) && (tmp.platform != 2)) {
                            AdLog.info("startMultLevelTask  task start pos ---" + tmp.placementId + " --- layer  --- " + tmp.layer + " --- ecpm  --- " + tmp.layers[0]);
                            switch (adType) {
                                case 1:
                                    temp.showAd(context, tmp, managerParams, container, MultiLevelLoader.this, statsListener);
                                    break;
                                case 2:
                                    temp.pauseAd(context, tmp, managerParams, MultiLevelLoader.this, statsListener);
                                    break;
                                case 3:
                                    temp.destroyAd(context, tmp, managerParams, MultiLevelLoader.this, statsListener);
                                    break;
                                case 4:
                                    temp.destroyAd(context, tmp, managerParams, MultiLevelLoader.this, statsListener);
                                    break;
                                case 5:
                                    temp.loadAd(context, tmp, managerParams, MultiLevelLoader.this, statsListener);
                                    break;
                                case 7:
                                    temp.reportClick(context, tmp, managerParams, MultiLevelLoader.this, statsListener);
                                    break;
                                case 8:
                                    temp.preload(context, tmp, MultiLevelLoader.this);
                                    break;
                                case 9:
                                    temp.reportShow(context, tmp, managerParams, MultiLevelLoader.this, statsListener);
                                    break;
                                case 10:
                                    temp.reportClose(context, tmp, managerParams, MultiLevelLoader.this, statsListener);
                                    break;
                                default:
                                    break;
                            }
                            AdLog.info("startMultLevelTask广告请求结束  " + levelIndex + "层 已经过去时间(ms)" + (System.currentTimeMillis() - levelRealStartTimes.get(levelIndex)) + "   " + Thread.currentThread().getName() + "  " + tmp.placementId);
                            break;
                        }
                    }
                }
            }
        });
        // Platform-2 positions are sent afterwards on the calling thread, with this lock held, all
        // through the first provider whose getAdType() is 2.
        for (int i = 0; i < count; i++) {
            PositionCache.PosHolder holder = level.getPosition(i);
            if (holder.platform == 2) {
                bidTemps.add(level.getPosition(i));
            }
        }
        if (!bidTemps.isEmpty()) {
            com.ad.provider.AdProvider temp2 = null;
            // If no provider has type 2, temp2 stays null and nothing is loaded.
            for (int i = 0; i < providers.size(); i++) {
                if (providers.get(i).getAdType() == 2) {
                    temp2 = providers.get(i);
                    break;
                }
            }
            if (temp2 != null) {
                for (int i = 0; i < bidTemps.size(); i++) {
                    PositionCache.PosHolder holder = bidTemps.get(i);
                    AdLog.info("startMultLevelTask  task start pos ---" + holder.placementId + " --- ecpm  --- " + holder.layers[0]);
                    switch (adType) {
                        case 1:
                            temp2.showAd(context, holder, managerParams, container, this, statsListener);
                            break;
                        case 2:
                            temp2.pauseAd(context, holder, managerParams, this, statsListener);
                            break;
                        case 3:
                            temp2.destroyAd(context, holder, managerParams, this, statsListener);
                            break;
                        case 4:
                            temp2.destroyAd(context, holder, managerParams, this, statsListener);
                            break;
                        case 5:
                            temp2.loadAd(context, holder, managerParams, this, statsListener);
                            break;
                        case 7:
                            temp2.reportClick(context, holder, managerParams, this, statsListener);
                            break;
                        case 8:
                            temp2.preload(context, holder, this);
                            break;
                        case 9:
                            temp2.reportShow(context, holder, managerParams, this, statsListener);
                            break;
                        case 10:
                            temp2.reportClose(context, holder, managerParams, this, statsListener);
                            break;
                        default:
                            break;
                    }
                    AdLog.info("startMultLevelTask广告请求结束  " + levelIndex + "层 已经过去时间(ms)" + (System.currentTimeMillis() - levelRealStartTimes.get(levelIndex)) + "   " + Thread.currentThread().getName() + "  " + holder.placementId);
                }
            }
        }
        // A per-level timeout is armed only while the level has no result yet, for levelTimeoutMs
        // (500 by default) from now. The future is given to the level so that cancelTimeout() can
        // remove it, and it is kept in scheduledFutures for cancelScheduled().
        if (levels.get(levelIndex).getResultState() == 0) {
            if (levelRealStartTimes.get(levelIndex) != null) {
                long curTime = System.currentTimeMillis();
                AdLog.info("startMultLevelTask任务超时事件 初始化时间 " + " " + levelIndex + "层 " + (curTime) + "  ---  已经耗时（ms）" + (curTime - levelRealStartTimes.get(levelIndex)) + "预期在 " + (curTime + levelTimeoutMs) + "后超时" + "  === " + slotId + "  " + Thread.currentThread().getName() + "  " + taskCount);
            }
            Runnable timerRunnable = new Runnable() {
                @Override
                public void run() {
                    long curTime = System.currentTimeMillis();
                    if (levelStartTimes.get(levelIndex) != null) {
                        AdLog.info("任务超时事件 发送 " + levelIndex + " --- " + (curTime) + "  ---  误差（ms）" + (curTime - levelRealStartTimes.get(levelIndex) - levelTimeoutMs));
                    }
                    // Raises the executor thread's priority from the background level set by the
                    // thread factory. The change stays for later tasks that run on that thread.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    handleResult(null, true, levelIndex);
                }
            };
            RunnableScheduledFuture future = (RunnableScheduledFuture) executor.schedule(timerRunnable, levelTimeoutMs,
                    TimeUnit.MILLISECONDS);
            level.setTimeoutFuture(future, executor);
            scheduledFutures.add(future);
            // false means the level is still waiting. true means it already had a result when
            // dispatch returned.
            return false;
        } else {
            return true;
        }
    }

    public void load() {
        // The slot ID must be exactly 8 characters, so "" or "1234567" fails at once with -102 and
        // marks the loader finished.
        if (TextUtils.isEmpty(slotId) || slotId.length() != 8) {
            statsListener.reportTrafficRequest(slotId, AdDisplayUtil.getDisplayInfo(context));
            LoadAdError adError = new LoadAdError(-102, "代码位ID:" + slotId + "，为空或者长度不是8位");
            listener.onAdError(adError);
            finished = true;
            AdLog.error(adError.getMessage(), -1);
            return;
        }
        // If placements are cached and still fresh, the load goes ahead at once, or the slot's own
        // config is fetched first when this slot is missing. If they are stale, loadAd() runs on
        // the stale data and requestSlotConfig() still refreshes them, and configLoaded keeps its
        // callback from loading a second time. Without cached placements, loading waits for
        // requestSlotConfig().
        if (PositionCache.getInstance().hasPlacements()) {
            if (!isCacheExpired()) {
                if (!PositionCache.getInstance().hasAdGroup(slotId)) {
                    requestConfig();
                    return;
                }
                loadAd();
                return;
            }
            loadAd();
        }
        requestSlotConfig();
    }

    /**
     * Index i is level i + 1, so passing currentLevel removes the starts of the levels after the
     * current one. A value of -1, or one past the list, does nothing. Entries stay in the list so
     * the index mapping is kept.
     */
    public final void cancelLevelTasks(int fromin) {
        if (fromin < 0 || fromin > levelTasks.size() - 1) {
            return;
        }
        for (int i = fromin; i < levelTasks.size(); i++) {
            Runnable rm = levelTasks.get(i);
            mainHandler.removeCallbacks(rm);
        }
    }

    /**
     * 更改当前任务的bottom 瀑布流部分
     *
     * @param task
     */
    public synchronized void updateGromore(AdTask task) {
        if (task == null || finished) {
            return;
        }
        // Same effect as updateBidding(): raise the floor, drop below-floor levels from
        // currentLevel on, and finish once taskCount reaches zero.
        float ecpm = task.getPrice();
        AdLog.debug("bottomECPMLimit updateGromoreTask " + ecpm + " bottom " + bottomEcpm);
        AdLog.debug("a currentLevel " + currentLevel);
        if (bottomEcpm < ecpm) {
            bottomEcpm = ecpm;
        }
        if (currentLevel > -1) {
            for (int i = currentLevel; i < levels.size(); i++) {
                AdLevel adLevel = levels.get(i);
                if (!adLevel.isCompleted()) {
                    if (isBelowBottom(adLevel)) {
                        levels.get(i).markCompleted();
                        taskCount -= levels.get(i).getPendingCount();
                    }
                }
            }
        }
        if (taskCount <= 0) {
            finishTask(null);
        }
    }

    /**
     * @param task 结束请求
     */
    public final synchronized void finishTask(AdTask task) {
        // Set before anything else, so a result arriving meanwhile on another thread is ignored by
        // handleResult() and onAdReady().
        this.finished = true;
        if (task == null) {
            AdLog.info("f n");
            // Without a given task, the first ready ad in level index order wins, for example
            // level 1's ad over level 3's.
            for (int i = 0; i < levels.size(); i++) {
                AdLevel adLevel = levels.get(i);
                if (adLevel != null) {
                    task = adLevel.getFirstReadyAd();
                    if (task != null) {
                        break;
                    }
                }
            }
        }
        cancelScheduled();
        // The winner is excluded by identity, and every other collected ad is reported as unused.
        reportUnusedAds(task);
        cancelLevelTasks(currentLevel);
        if (statsListener != null) {
            statsListener.reportAdResponseAggregate();
            // Aggregated stats are flushed here only when there is no side task.
            if (subLoader == null) {
                statsListener.flushAggregate();
            }
        }
        if (task != null) {
            // The level is found by the bid-price key, the same key onAdReady() passed to
            // handleResult(). An ad from an unknown level is dispatched with level -1 and not
            // bidding.
            final AdLevel level = levels.get(task.getBidPrice());
            AdLog.debug("done   耗时：" + (System.currentTimeMillis() - startTime) + " currentL：" + currentLevel, task.getAdType(), task);
            final AdTask finalTask = task;
            // Posted to the front of the main queue so the result is delivered ahead of any work
            // already queued there.
            mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    AdReporter.dispatchAdResult(managerParams, listener, finalTask, statsListener, slotId,
                            level != null ? level.getLevel() : -1,
                            level != null ? level.isBidding() : false, subLoader, loadMode);
                }
            });
        } else {
            final LoadAdError err;
            if (timedOut) {
                err = new LoadAdError(-303, "广告加载超时");
            } else {
                err = new LoadAdError(-300, "广告加载失败");
            }

            mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    AdReporter.handleLoadError(managerParams, listener, err, statsListener, slotId, subLoader, loadMode);
                }
            });
            AdLog.debug("finishTask() " + err.getMessage() + err.getCode());
        }
        //旁路任务不存在或已结束时释放资源
        if (subLoader == null || subLoader.isFinished()) {
            cancel();
        }
    }

    public final boolean isCacheExpired() {
        long cacheTime = AdPrefs.getInstance().getLong(AdPrefs.KEY_LAUNCH_EXPIRE, 0L);
        // A stored value in the future gives a negative difference, so the cache counts as fresh.
        // Once the current time passes it the cache is expired, and an exact match still counts as
        // fresh.
        long expired = System.currentTimeMillis() - cacheTime;
        // The stored value is the launch configuration's expiry time (RequestHelper.saveLaunchConfig).
        // With nothing stored it defaults to 0, so the cache counts as expired.
        return expired > 0;
    }

    /**
     * Fetches the config for this slot only, used when the cached placements are fresh but lack
     * this slot. configLoaded makes sure loadAd() runs at most once even if several config
     * callbacks arrive.
     */
    public final void requestConfig() {
        RequestHelper.requestDefaultAd(slotId, slot.getConfig(), new RequestHelper.RequestCallback() {
            @Override
            public void onSuccess(String data) {
                if (!configLoaded) {
                    mainHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            loadAd();
                        }
                    });
                }
            }

            @Override
            public void onError(final String msg, int code, int httpCode) {
                AdLog.debug(msg + code);
                if (!configLoaded) {
                    // Except for code 10000002, an error falls back to the cached placements when
                    // any exist. Otherwise the listener gets -200 with the message.
                    if (code != 10000002 && PositionCache.getInstance().hasPlacements()) {
                        mainHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                loadAd();
                            }
                        });
                    } else {
                        statsListener.reportTrafficRequest(slotId, AdDisplayUtil.getDisplayInfo(context));
                        mainHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdError(new LoadAdError(-200, "平台请求失败:" + msg));
                            }
                        });
                    }
                }
                if (statsListener != null) {
                    // Error codes are split by range: -5 is reported as (-5, -1), 404 as (0, 404),
                    // and -300 as (0, -1).
                    statsListener.reportStrategyError(-200, (code > -260 && code < 0) ? code : 0, code >= 0 ? code : -1, msg, httpCode);
                }
            }
        }, AdDisplayUtil.getDisplayInfo(context));
    }

    /**
     * Must run before pendingAds is reused. The list is cleared afterwards, so a second call
     * reports nothing.
     */
    public final void reportUnusedAds(AdTask task) {
        if (pendingAds.isEmpty()) {
            return;
        }
        for (AdTask pending : pendingAds) {
            if (pending != task) {
                AdReporter.deliverAd(pending, slotId, true);
            }
        }
        pendingAds.clear();
    }

    public final void requestSlotConfig() {
        // Fetches the launch config for all slots and handles success and errors exactly as
        // requestConfig() does.
        RequestHelper.requestLaunch(slot.getConfig(), new RequestHelper.RequestCallback() {
            @Override
            public void onSuccess(String data) {
                if (!configLoaded) {
                    mainHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            loadAd();
                        }
                    });
                }
            }

            @Override
            public void onError(final String msg, int code, int httpCode) {
                AdLog.debug(msg + code);
                if (!configLoaded) {
                    if (code != 10000002 && PositionCache.getInstance().hasPlacements()) {
                        mainHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                loadAd();
                            }
                        });
                    } else {
                        statsListener.reportTrafficRequest(slotId, AdDisplayUtil.getDisplayInfo(context));
                        mainHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdError(new LoadAdError(-200, "平台请求失败:" + msg));
                            }
                        });
                    }
                }
                if (statsListener != null) {
                    statsListener.reportStrategyError(-200, (code > -260 && code < 0) ? code : 0, code >= 0 ? code : -1, msg, httpCode);
                }
            }
        }, AdDisplayUtil.getDisplayInfo(context));
    }

    public final void loadAd() {
        statsListener.reportTrafficRequest(slotId, AdDisplayUtil.getDisplayInfo(context));
        // Set before the checks, so later config callbacks do not call loadAd() again, even when
        // this call ends with an error.
        configLoaded = true;
        if (listener != null) {
            platforms = slot.getAdapters();
            if (AdListUtils.isEmpty(platforms)) {
                LoadAdError adError = new LoadAdError(-101, "初始化时未添加任何广告平台，请调用如setGdtId(String)等方法");
                listener.onAdError(adError);
                finished = true;
                AdLog.error(adError.getMessage(), -1);
                if (statsListener != null) {
                    statsListener.reportStrategyAdGroupError(0, -101, null);
                }
                return;
            }
            if (!PositionCache.getInstance().hasAdGroup(slotId)) {
                LoadAdError adError = new LoadAdError(-102, "平台策略内不包含该代码位ID：" + slotId);
                listener.onAdError(adError);
                finished = true;
                AdLog.error(adError.getMessage(), -1);
                if (statsListener != null) {
                    statsListener.reportStrategyAdGroupError(0, -102, null);
                }
                return;
            }
            // An AdxAd listener skips the local cache and sets loadMode to 1. For any other
            // listener, loadCache() may set cachedAd and loadMode.
            if (listener instanceof com.ad.cache.AdxAd) {
                loadMode = 1;
            } else {
                loadCache();
            }

            adConfigs = AdReporter.getCandidates(slotId);
            // Ends with -108 only when there are no waterfall candidates and no placements of
            // either kind for the side task.
            if ((adConfigs == null) && !PositionCache.getInstance().hasGromorePlacement(slotId)
                    && !PositionCache.getInstance().hasBiddingPlacements(slotId)) {
                LoadAdError adError = new LoadAdError(-108, "该代码位ID：" + slotId + "无任何广告位");
                listener.onAdError(adError);
                finished = true;
                AdLog.error(adError.getMessage(), -1);
                if (statsListener != null) {
                    statsListener.reportStrategyAdGroupError(0, -108, null);
                }
                return;
            }
            if ((PositionCache.getInstance().isAdxEnabled(slotId) && loadMode != 1)
                    || (PositionCache.getInstance().hasGromorePlacement(slotId) && !(listener instanceof com.ad.cache.AdxAd))
                    || PositionCache.getInstance().hasBiddingPlacements(slotId)) {
                // The side task is created when ADX is enabled outside cache mode, when a
                // placement for updateGromore()-style mediation exists for a listener that is not
                // AdxAd, or when bidding placements exist. It gets this loader only when there are
                // waterfall candidates to compete with.
                subLoader = new MediationTask<T>(context, slotId, managerParams, container, adType, slot,
                        listener, statsListener, adConfigs == null || adConfigs.isEmpty() ? null : this);
            }
            if (cachedAd != null){
                AdLog.info("done cache");
                // A cached ad is dispatched at once with level -1. The level requests below still
                // start afterwards.
                AdReporter.dispatchAdLoaded(managerParams, listener, cachedAd, statsListener, slotId, -1, false, subLoader);
            }

            if (subLoader != null && (adConfigs == null || adConfigs.isEmpty())) {
                // Tells the side task up front that the waterfall has no candidate.
                subLoader.addCandidate(null, -1);
            }
            if (subLoader != null) {
                subLoader.start(loadMode);
            }
            // Levels, floor settings, delays and timeouts must all be in place before
            // startLevels(). The executor is created next because startLevels(0) calls startTask()
            // synchronously, and startTask() uses it.
            buildLevels(platforms, adConfigs);
            biddingEnabled = PositionCache.getInstance().isCacheEnabled(slotId);
            levelTimeoutMs = PositionCache.getInstance().getRequestTimeout(slotId);
            levelDelays = PositionCache.getInstance().getLayerWeights(slotId);
            maxTimeoutMs = PositionCache.getInstance().getTimeout(slotId);
            String adGroupId = "";
            if (adConfigs != null && !adConfigs.isEmpty()) {
                adGroupId = adConfigs.get(0).adGroupId;
            }
            // Single thread at background priority: non-platform-2 dispatch, delayed level starts
            // and every timeout run one after another on it.
            executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override
                public Thread newThread(final Runnable r) {
                    return new Thread(r) {
                        @Override
                        public void run() {
                            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                            super.run();
                        }
                    };
                }
            });

            int timerDelay = PositionCache.getInstance().getLayerRequestDelay(slotId);
            // A positive delay moves the whole start, including arming the total timeout, onto the
            // executor thread after that delay. Otherwise everything runs now on the calling
            // thread.
            if (timerDelay > 0) {
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        startLevels(0);
                        AdLog.debug(" tasksCount   44 --- " + taskCount);
                        //没有分层任务时通知旁路任务
                        if (taskCount == 0 && subLoader != null) {
                            // Posted to the main thread because this code runs on the executor
                            // thread.
                            mainHandler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    subLoader.addCandidate(null, -1);
                                }
                            });
                        }
                        AdLog.debug("任务数量 : " + taskCount);
                        //仍有任务进行时设置总超时
                        if (!executor.isShutdown() && (taskCount > 0 || (subLoader != null && !subLoader.isFinished()))) {
                            Runnable timerRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        AdLog.debug("最大超时事件发送 : " + System.currentTimeMillis());
                                        if (subLoader != null) {
                                            mainHandler.postAtFrontOfQueue(new Runnable() {
                                                @Override
                                                public void run() {
                                                    subLoader.onTimeout();
                                                }
                                            });
                                        }
                                        // -2 tells handleResult() that this is the total timeout,
                                        // which marks timedOut and finishes the load.
                                        handleResult(null, true, -2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            timeoutFuture = (RunnableScheduledFuture) executor.schedule(timerRunnable, maxTimeoutMs, TimeUnit.MILLISECONDS);
                        }
                        unregister();
                    }
                }, timerDelay, TimeUnit.MILLISECONDS);
            } else {
                startLevels(0);
                AdLog.debug(" tasksCount   3 --- " + taskCount);
                //没有分层任务时通知旁路任务
                if (taskCount == 0 && subLoader != null) {
                    // Called directly here because this path already runs on the caller's thread.
                    subLoader.addCandidate(null, -1);
                }

                AdLog.debug("任务数量 : " + taskCount);
                //仍有任务进行时设置总超时
                if (!executor.isShutdown() && (taskCount > 0 || (subLoader != null && !subLoader.isFinished()))) {
                    Runnable timerRunnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdLog.debug("最大超时事件发送 : " + System.currentTimeMillis());
                                if (subLoader != null) {
                                    mainHandler.postAtFrontOfQueue(new Runnable() {
                                        @Override
                                        public void run() {
                                            subLoader.onTimeout();
                                        }
                                    });
                                }
                                handleResult(null, true, -2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    timeoutFuture = (RunnableScheduledFuture) executor.schedule(timerRunnable, maxTimeoutMs, TimeUnit.MILLISECONDS);
                }
                unregister();
            }
        }
    }

    public final void loadCache() {
        // Takes one ad from the slot's cache only when caching is enabled, the cache exists and it
        // holds a valid entry. A successful poll switches loadMode to 1.
        if (AdReporter.isCacheEnabled(slotId)) {
            com.ad.cache.AdCache cache = com.ad.cache.AdCacheManager.getInstance().getCache(slotId);
            if (cache != null && AdReporter.hasValidCache(slotId)) {
                AdLog.debug("优先使用缓存");
                com.ad.cache.AdResult<AdTask> adTaskAdResult = cache.pollAd(slotId);
                if (adTaskAdResult != null) {
                    cachedAd = adTaskAdResult.get();
                    loadMode = 1;
                }
            }
        }
    }

    public final void unregister() {
        if (statsListener != null) {
            // Done after the levels are started and the total timeout is armed, so the registry
            // drops the reporter while the requests may still be running.
            LoaderRegistry.getInstance().unregister(statsListener);
        }
    }

    public final void cancelScheduled() {
        // Removes only the timeouts that have not started yet. One that is already running still
        // calls handleResult(), which ignores it once finished is set.
        for (int i = 0; i < scheduledFutures.size(); i++) {
            Runnable runnable = scheduledFutures.get(i);
            executor.remove(runnable);
        }
    }
}
