/*
 * Pulls time-lapse photo records from the server page by page and saves them through
 * TimelapsedDbManager, merging overlapping sync requests into one run. requestSync queues a
 * callback under the lock and starts syncFromServer only when no run is active, so later callers
 * share the running fetch. syncFromServer walks backwards through the time window, moving endTime
 * below the oldest item of each page until a page comes back empty. It then saves everything
 * fetched and notifies the queued listeners. loadPhotosOnce is a separate one-shot paged fetch for
 * a given uid that uses none of the shared sync state.
 */
package com.dorvania.yicamera.db;

import android.os.Bundle;

import com.dorvania.yicamera.base.YiHttpManager;
import com.dorvania.yicamera.bean.TimelapsedPhotography;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimelapsedSyncManager {
    private String TAG = "TimelapsedSyncFromServer";

    public static final int PAGE_SIZE = 100;
    private final Object lock = new Object();

    private List<ResultCallback<List<TimelapsedPhotography>>> syncListeners = new ArrayList<>();

    private List<TimelapsedPhotography> fetchedPhotos = new ArrayList<>();

    private long startTime;
    private long endTime;

    /**
     * Seconds, like startTime and endTime. The retention start is divided by 1000 because it is in
     * milliseconds. The sync itself never moves this value; only updateLastSyncTime and
     * resetSyncTime do.
     */
    private long lastSyncTime = TimelapsedPhotography.getRetentionStartTime() / 1000;
    private int syncState = 0;      // 0 -- at rest; 1 -- syncing; -1 -- error

    private void syncFromServer() {
        AntsLog.d(TAG, "loadFromServerToCache, start:" + AppDateUtil.formatToNormalStyle(startTime * 1000) + ", end:" + AppDateUtil.formatToNormalStyle(endTime * 1000));

        YiHttpManager.getTimelapsePhotos("", startTime, endTime, "4,5",
                0, PAGE_SIZE, new com.dorvania.yicamera.http.api.ResultCallback<List<TimelapsedPhotography>>() {
            @Override
            public void onResult(int i, Bundle bundle) {
                // Listeners are copied and the queue is emptied under the lock, then called
                // outside it. A callback that calls requestSync therefore queues itself for a
                // fresh run instead of landing in the list being iterated.
                List<ResultCallback<List<TimelapsedPhotography>>> currentListeners = new ArrayList<>();
                synchronized (lock) {
                    // Cache listeners.
                    currentListeners.addAll(syncListeners);
                    syncListeners.clear();

                    // State -1 is kept until the next requestSync. That call restarts with the
                    // current startTime and endTime, so a retry continues below the last page that
                    // succeeded. fetchedPhotos still holds the earlier pages.
                    syncState = -1;
                }

                // Callback after unlocking.
                for (int idx = 0; idx < currentListeners.size(); idx++) {
                    currentListeners.get(idx).onFailure();
                }
            }

            @Override
            public void onResult(int i, List<TimelapsedPhotography> photographies) {
                // Paging stops only on an empty page, so a run always makes one extra request
                // after the last non-empty page.
                if (photographies.size() > 0) {
                    fetchedPhotos.addAll(photographies);
                    // The next request ends one unit before the last item of this page, so that
                    // item is not fetched again. Example: if the last item's createTime is 1000,
                    // the next call asks for photos up to 999.
                    endTime = photographies.get(photographies.size() - 1).createTime - 1;
                    syncFromServer();
                } else {
                    int deltaIncrease = fetchedPhotos.size();

                    AntsLog.d(TAG, "loadFromServerToCache, delta increase:" + deltaIncrease + ", valid delta increase:" + fetchedPhotos.size());

                    if (fetchedPhotos.size() > 0) {
                        // Nothing is written when the whole window was empty, but listeners are
                        // still told of success with an empty list.
                        TimelapsedDbManager.getInstance().saveAll(fetchedPhotos);
                    }

                    // Complete sync.
                    synchronized (lock) {
                        Iterator<ResultCallback<List<TimelapsedPhotography>>> it = syncListeners.iterator();
                        while (it.hasNext()) {
                            ResultCallback<List<TimelapsedPhotography>> listener = it.next();
                            // Success listeners are called while the lock is held, unlike the
                            // failure path. A callback that calls requestSync here runs on the
                            // same thread, so it re-enters the lock and adds to syncListeners
                            // during iteration.
                            listener.onSuccess(fetchedPhotos);
                        }

                        syncListeners.clear();
                        syncState = 0;
                        // A new list replaces the old one rather than clearing it, so the list
                        // handed to listeners is not changed by the next run.
                        fetchedPhotos = new ArrayList<>();
                    }
                }
            }
        });
    }

    public void resetSyncTime() {
        lastSyncTime = TimelapsedPhotography.getRetentionStartTime() / 1000;
    }

    /**
     * Only moves forward. An older or equal time is ignored, so the next window never starts
     * before data already synced.
     */
    public void updateLastSyncTime(long newTime) {
        if (lastSyncTime < newTime) {
            lastSyncTime = newTime;
        }
    }

    /**
     * While a run is active (state 1), the callback is only queued and receives that run's result.
     */
    public void requestSync(ResultCallback<List<TimelapsedPhotography>> callback) {
        synchronized (lock) {
            syncListeners.add(callback);
            if (syncState == -1) {
                syncState = 1;
                syncFromServer();
            } else if (syncState == 0) {
                syncState = 1;
                // The window starts one second after the last sync time, so a record at exactly
                // lastSyncTime is not fetched again.
                startTime = lastSyncTime + 1;
                endTime = System.currentTimeMillis() / 1000;

                syncFromServer();
            }
        }
    }

    /**
     * Each call fetches one page, adds it to result, and calls itself for the next page. The
     * accumulated list is passed along until a short page ends the chain. The literal 100 matches
     * PAGE_SIZE, and the PAGE_SIZE test below relies on that. Unlike syncFromServer, a page
     * shorter than PAGE_SIZE ends paging without one more request.
     */
    public void loadPhotosOnce(final String uid, final long startTime, long endTime, List<TimelapsedPhotography> result,
                               final com.dorvania.yicamera.http.api.ResultCallback<List<TimelapsedPhotography>> callback) {
        if (result == null) {
            result = new ArrayList<>();
        }

        final List<TimelapsedPhotography> fResult = result;

        YiHttpManager.getTimelapsePhotos(uid, startTime, endTime, "4,5",
                0, 100, new com.dorvania.yicamera.http.api.ResultCallback<List<TimelapsedPhotography>>() {
            @Override
            public void onResult(int i, List<TimelapsedPhotography> photographies) {
                fResult.addAll(photographies);

                // A full page may be followed by more; continue just before the last item.
                if (photographies.size() == PAGE_SIZE) {
                    // Example: if the 100th item has createTime 5000, the next page covers
                    // startTime through 4999.
                    long lastStartTime = photographies.get(PAGE_SIZE - 1).createTime - 1;
                    loadPhotosOnce(uid, startTime, lastStartTime, fResult, callback);

                } else {
                    int deltaIncrease = fResult.size();

                    AntsLog.d(TAG, "loadFromServerOnce, increase:" + fResult.size() + ", valid increase:" + deltaIncrease);

                    // On success the caller gets code 20000 with every page gathered so far.
                    callback.onResult(20000, fResult);
                }
            }

            @Override
            public void onResult(int i, Bundle bundle) {
                // On failure any pages already gathered are dropped, and the caller gets -10002
                // with a null Bundle.
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }
}
