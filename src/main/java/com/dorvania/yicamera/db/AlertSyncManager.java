/*
 * Walks alerts back through time from a server, one page at a time, and merges them into local
 * storage for one of two device families chosen by the constructor flag. startSync and requestSync
 * set a device id and a time window in seconds under the lock, register a callback and call
 * loadFromServerToCache. That method fetches a page, moves endTime to just below the oldest alert
 * and calls itself until a page comes back empty. It then keeps only alerts of visible matching
 * devices, writes them through AlertDbManager and hands them to every waiting callback.
 * loadFromServerOnce and loadDeleteFromServerOnce page the same way but use none of the shared
 * state.
 */
package com.dorvania.yicamera.db;

import android.os.Bundle;

import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.log.AntsLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertSyncManager {
    /**
     * Page size sent with every fetch; the one-shot loaders take a page of exactly this size as a
     * sign that more pages remain.
     */
    public static final int PAGE_SIZE = 100;

    private String tag = "AlertSyncFromServer";
    /**
     * Selects the HTTP client and which devices pass the device filter; fixed at construction.
     */
    private boolean mine = false;

    /**
     * Guards listeners, syncState and the window when a sync starts or ends.
     */
    private Object lock = new Object();
    /**
     * Milliseconds; it only grows through updateLastTime, and requestSync starts an incremental
     * window just past it.
     */
    private long lastAlertTime = Alert.AlertStatus.isEqual();
    /**
     * Window bounds in seconds; endTime moves down after each page.
     */
    private long startTime;
    private long endTime;
    /**
     * 0 idle, 1 fetching, -1 last run failed; after a failure pendingAlerts and the window are
     * kept, so a later requestSync resumes the same paging.
     */
    private int syncState = 0;
    private String uid = "";
    /**
     * Collects the pages of the current run and is cleared only when a run succeeds.
     */
    private List<Alert> pendingAlerts = new ArrayList<>();
    private List<ResultCallback<List<Alert>>> listeners = new ArrayList<>();

    /**
     * Protected, so instances come from this package or a subclass; the tag suffix keeps the two
     * instances' log lines apart.
     */
    protected AlertSyncManager(boolean isMine) {
        mine = isMine;
        if (mine) {
            tag += ":MI";
        } else {
            tag += ":YI";
        }
    }

    private List<Alert> filterAlertList(List<Alert> rawList) {
        AntsLog.d(tag, "filterAlertList size : " + rawList.size());
        if (rawList != null && rawList.size() > 0) {
            Alert firstAlert = rawList.get(0);
            Alert lastAlert = rawList.get(rawList.size() - 1);
            // 首尾同属一类时，直接以最后一条作为下一页的结束时间
            if (firstAlert.isMine() == lastAlert.isMine()) {
                // Example: a last alert at 7,500 ms gives endTime 6, so the next page ends at the
                // second before it.
                endTime = rawList.get(rawList.size() - 1).getStartTimestamp() / 1000 - 1;
            } else {
                // Mixed list: each variable ends up holding the timestamp of the last alert of its
                // kind in list order.
                long mineLastTime = 0;
                long otherLastTime = 0;
                for (Alert alert : rawList) {
                    if (alert.isMine()) {
                        mineLastTime = alert.getStartTimestamp();
                    } else {
                        otherLastTime = alert.getStartTimestamp();
                    }
                }
                long maxTime = Math.max(mineLastTime, otherLastTime);
                AntsLog.d(tag, "mineLastTime:" + mineLastTime + ", otherLastTime:" + otherLastTime + ", lastTime:" + maxTime);
                // Only alerts at or after the later of the two cut-offs survive, and the next page
                // restarts one second below it. Example: mine last at 5,000 ms and other last at
                // 8,000 ms give maxTime 8,000; alerts before 8,000 are removed and endTime becomes
                // 7.
                for (int i = rawList.size() - 1; i >= 0; i--) {
                    if (rawList.get(i).getStartTimestamp() < maxTime) {
                        rawList.remove(i);
                    }
                }
                endTime = maxTime / 1000 - 1;
                // Orders the kept alerts by Alert's own compareTo.
                Collections.sort(rawList);
            }
        }
        return rawList;
    }

    private void loadFromServerToCache() {
        AntsLog.d(tag, "loadFromServerToCache, start:" + AppDateUtil.formatToNormalStyle(startTime * 1000) +
                ", end:" + AppDateUtil.formatToNormalStyle(endTime * 1000));
        // The List overload is the success path and the Bundle overload the failure path; each
        // successful page schedules the next request from inside the callback.
        HttpClientFactory.getClient(mine).fetchAlerts(uid, startTime, endTime, PAGE_SIZE, new com.dorvania.yicamera.http.api.ResultCallback<List<Alert>>() {
            @Override
            public void onResult(int statusCode, List<Alert> alerts) {
                if (alerts.size() > 0) {
                    // Only China-region pages are trimmed by filterAlertList; elsewhere the page
                    // is kept whole and endTime steps below its last alert.
                    if (RegionConfig.isChinaCountry()) {
                        pendingAlerts.addAll(filterAlertList(alerts));
                    } else {
                        pendingAlerts.addAll(alerts);
                        endTime = alerts.get(alerts.size() - 1).getStartTimestamp() / 1000 - 1;
                    }
                    // 继续拉取下一页
                    loadFromServerToCache();
                } else {
                    // An empty page ends the run.
                    List<Alert> validAlerts = filterAlertsByDevice(pendingAlerts);
                    AntsLog.d(tag, "loadFromServerToCache, delta increase:" + pendingAlerts.size() + ", valid delta increase:" + validAlerts.size());
                    if (validAlerts.size() > 0) {
                        AlertDbManager.getInstance().addAlertInfoList(validAlerts);
                    }

                    // Listeners are copied and cleared under the lock and called after it is
                    // released, so a callback that calls requestSync finds state 0 and starts a
                    // new incremental sync.
                    List<ResultCallback<List<Alert>>> tempListeners = new ArrayList<>();
                    synchronized (lock) {
                        tempListeners.addAll(listeners);
                        listeners.clear();
                        pendingAlerts.clear();
                        syncState = 0;
                    }
                    for (int i = 0; i < tempListeners.size(); i++) {
                        tempListeners.get(i).onSuccess(validAlerts);
                    }
                }
            }

            @Override
            public void onResult(int statusCode, Bundle resultList) {
                // A failure leaves pendingAlerts and the window in place; state -1 lets
                // requestSync retry from the same page.
                List<ResultCallback<List<Alert>>> tempListeners = new ArrayList<>();
                synchronized (lock) {
                    tempListeners.addAll(listeners);
                    listeners.clear();
                    syncState = -1;
                }
                for (int i = 0; i < tempListeners.size(); i++) {
                    tempListeners.get(i).onFailure();
                }
            }
        });
    }

    /**
     * Visible devices whose isH18OrM20Mi flag equals mine, keyed by DID; a later device with the
     * same DID replaces an earlier one, and a null or empty device list gives an empty map.
     */
    private Map<String, DeviceInfo> getDevicesByMine() {
        // 根据当前设备是否是小米设备进行过滤
        Map<String, DeviceInfo> deviceMap = new HashMap<>();
        List<DeviceInfo> allDevices = DevicesManager.getInstance().getVisibleDevices();
        if (allDevices != null && allDevices.size() > 0) {
            for (DeviceInfo device : allDevices) {
                if (device.isH18OrM20Mi() == mine) {
                    deviceMap.put(device.DID, device);
                }
            }
        }
        return deviceMap;
    }

    /**
     * Keeps, in order, the alerts whose getTimezone value equals a DID in that map; null or empty
     * input returns a new empty list.
     */
    public List<Alert> filterAlertsByDevice(List<Alert> oriAlerts) {
        List<Alert> fitAlerts = new ArrayList<>();
        if (oriAlerts != null && oriAlerts.size() > 0) {
            Map<String, DeviceInfo> deviceMap = getDevicesByMine();
            for (Alert alertInfo : oriAlerts) {
                if (deviceMap.containsKey(alertInfo.getTimezone())) {
                    fitAlerts.add(alertInfo);
                }
            }
        }
        return fitAlerts;
    }

    public void resetLastTime() {
        lastAlertTime = Alert.AlertStatus.isEqual();
    }

    /**
     * Keeps the largest value seen, so older timestamps are ignored.
     */
    public void updateLastTime(long timestamp) {
        if (lastAlertTime < timestamp) {
            lastAlertTime = timestamp;
        }
    }

    /**
     * Overwrites uid and the window even while a run is in progress, and starts fetching while
     * holding the lock.
     */
    public void startSync(String did, long from, long to, ResultCallback<List<Alert>> callback) {
        synchronized (lock) {
            startTime = from;
            endTime = to;
            uid = did;
            listeners.add(callback);
            syncState = 1;
            loadFromServerToCache();
        }
    }

    /**
     * While state is 1 the callback only joins the running sync and receives its result.
     */
    public void requestSync(String did, ResultCallback<List<Alert>> callback) {
        synchronized (lock) {
            listeners.add(callback);
            if (syncState == -1) {
                syncState = 1;
                loadFromServerToCache();
            } else if (syncState == 0) {
                syncState = 1;
                uid = did;
                // Converts milliseconds to seconds and adds one to skip the second already stored:
                // 12,345,678 ms gives start 12,346.
                startTime = lastAlertTime / 1000 + 1;
                endTime = System.currentTimeMillis() / 1000;
                loadFromServerToCache();
            }
        }
    }

    /**
     * Builds up the pages in results (created if null) by recursion, stopping at the first page
     * shorter than PAGE_SIZE. Reports 20000 with device-filtered alerts or -10002 with a null
     * Bundle, and writes nothing to the database.
     */
    public void loadFromServerOnce(final String did, final long startTime, final long endTime,
                                   final List<Alert> results,
                                   final com.dorvania.yicamera.http.api.ResultCallback<List<Alert>> callback) {
        final List<Alert> resultList = results == null ? new ArrayList<Alert>() : results;
        HttpClientFactory.getClient(mine).fetchAlerts(did, startTime, endTime, PAGE_SIZE, new com.dorvania.yicamera.http.api.ResultCallback<List<Alert>>() {
            @Override
            public void onResult(int statusCode, List<Alert> alertList) {
                resultList.addAll(alertList);
                if (alertList.size() == PAGE_SIZE) {
                    // Index 99 is the last alert of a full page; the next request ends one second
                    // before it.
                    long newEndTime = alertList.get(99).getStartTimestamp() / 1000 - 1;
                    loadFromServerOnce(did, startTime, newEndTime, resultList, callback);
                } else {
                    List<Alert> validAlerts = filterAlertsByDevice(resultList);
                    AntsLog.d(tag, "loadFromServerOnce, increase:" + resultList.size() + ", valid increase:" + validAlerts.size());
                    callback.onResult(20000, validAlerts);
                }
            }

            @Override
            public void onResult(int statusCode, Bundle resultList) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

    /**
     * Same paging and result codes as loadFromServerOnce, but using fetchAlertSummary.
     */
    public void loadDeleteFromServerOnce(final String did, final long startTime, final long endTime,
                                         final List<Alert> results,
                                         final com.dorvania.yicamera.http.api.ResultCallback<List<Alert>> callback) {
        final List<Alert> resultList = results == null ? new ArrayList<Alert>() : results;
        HttpClientFactory.getClient(mine).fetchAlertSummary(did, startTime, endTime, PAGE_SIZE, new com.dorvania.yicamera.http.api.ResultCallback<List<Alert>>() {
            @Override
            public void onResult(int statusCode, List<Alert> alertList) {
                resultList.addAll(alertList);
                if (alertList.size() == PAGE_SIZE) {
                    long newEndTime = alertList.get(99).getStartTimestamp() / 1000 - 1;
                    loadDeleteFromServerOnce(did, startTime, newEndTime, resultList, callback);
                } else {
                    List<Alert> validAlerts = filterAlertsByDevice(resultList);
                    AntsLog.d(tag, "loadDeleteFromServerOnce, increase:" + resultList.size() + ", valid increase:" + validAlerts.size());
                    callback.onResult(20000, validAlerts);
                }
            }

            @Override
            public void onResult(int statusCode, Bundle resultList) {
                callback.onResult(-10002, (Bundle) null);
            }
        });
    }

}
