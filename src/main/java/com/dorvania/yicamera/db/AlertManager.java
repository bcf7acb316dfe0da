/*
 * Keeps one shared manager that reads alerts from the local database and keeps them in step with
 * the server. A local AlertSyncManager always exists, and a cloud one is added only when the HTTP
 * client type is 2. Each database read goes through queryAlerts, which limits rows to the visible
 * devices and moves the matching manager's last-sync time to the first row returned. The header
 * and footer refresh paths first ask the managers to sync, then read the database, return the
 * page, and for a first page reconcile it against server results in the background; a change there
 * drops the singleton. Deletion goes to the server first and touches local storage only on
 * success, and separate methods prune or wipe cached media folders.
 */
package com.dorvania.yicamera.db;

import android.content.Context;
import android.os.Bundle;

import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.constants.RetentionPeriods;
import com.dorvania.yicamera.http.api.HttpClientFactory;
import com.dorvania.yicamera.listener.DataCallback;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Lazily created singleton; clearInstance drops it so the next getInstance call builds a fresh one
 * and reruns the constructor's seeding queries.
 */
public class AlertManager {
    private static final String TAG = "AlertManager";
    private static AlertManager instance = null;

    /**
     * Always created in the constructor and never set back to null, so it is present whenever an
     * instance exists.
     */
    private AlertSyncManager localAlerts;
    /**
     * Null unless the HTTP client type was 2 at construction, so every use checks it first.
     */
    private AlertSyncManager cloudAlerts;

    private AlertManager() {
        localAlerts = null;
        cloudAlerts = null;
        localAlerts = new AlertSyncManager(false);
        // A one-row query on type 0 seeds the local manager's last-sync time from the first stored
        // alert, so later delta syncs start from there instead of from zero.
        queryAlerts(0,"", null, 0, 0, 0, 1);

        // The cloud manager is only built when the client type is 2, and it is seeded the same way
        // with a one-row type 1 query.
        if (HttpClientFactory.getType() == 2) {
            cloudAlerts = new AlertSyncManager(true);
            queryAlerts(1,"", null, 0, 0, 0, 1);
        }
    }

    public static AlertManager getInstance() {
        if (instance == null) {
            instance = new AlertManager();
        }
        return instance;
    }

    /**
     * Shortcut that keeps deleted alerts in the result by passing false for isExcludeDeleteAlert.
     */
    private List<Alert> queryAlerts(int type, String DID, List<Integer> eventTypeList,
                                   long startTimestamp, long endTimestamp, int offset, int limit) {
        return queryAlerts(type, DID, eventTypeList, startTimestamp, endTimestamp, offset, limit, false);
    }

    /**
     * Type 0 updates the local manager, type 1 the cloud manager, and any other value
     * (getFooterRefresh passes -1) reads a mixed result and updates from pickAlert. Offset and
     * limit are passed to the database unchanged, and syncMiAlerts and syncYiAlerts pass -1 for
     * both.
     */
    public List<Alert> queryAlerts(int type, String DID, List<Integer> eventTypeList,
                                   long startTimestamp, long endTimestamp, int offset, int limit, boolean isExcludeDeleteAlert) {
        // Any list holding the all-types code is replaced by the twenty specific codes, so a
        // request such as [allCode, 3] becomes the full list and the 3 is not kept on its own.
        if (eventTypeList != null && eventTypeList.contains(Alert.AlertStatus.getAllTypeCode())) {
            eventTypeList = getAllAlertTypes();
        }
        // The device list is rebuilt on every call, so a change in visible devices or permissions
        // affects the next query at once.
        List<Alert> list = AlertDbManager.getInstance().queryAlertsByCam(type, DID, eventTypeList,
                startTimestamp, endTimestamp, offset, limit, isExcludeDeleteAlert, getDeviceDids());
        // The last-sync time comes from the first element only, so a null or empty result leaves
        // both managers' times as they were.
        if (list != null && list.size() > 0) {
            if (type == 0) {
                localAlerts.updateLastTime(list.get(0).getStartTimestamp());
            } else if (type == 1) {
                if (cloudAlerts != null) {
                    cloudAlerts.updateLastTime(list.get(0).getStartTimestamp());
                }
            } else {
                // In the mixed case the local time is taken from pickAlert with index 0, and the
                // cloud time only when a cloud manager exists.
                Alert miAlert = pickAlert(list, 0);
                if (miAlert != null) {
                    localAlerts.updateLastTime(miAlert.getStartTimestamp());
                }

                if (cloudAlerts != null) {
                    Alert yiAlert = pickAlert(list, 1);
                    if (yiAlert != null) {
                        cloudAlerts.updateLastTime(yiAlert.getStartTimestamp());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Expands the all-types code the same way queryAlerts does, then asks AlertRepo which days
     * hold alerts for the given device ids and types. alertIds must be non-null, because its size
     * is read without a check.
     */
    public List<String> filterDids(List<String> list, List<Integer> alertIds) {
        if (alertIds != null && alertIds.contains(Alert.AlertStatus.getAllTypeCode())) {
            alertIds = getAllAlertTypes();
        }
        // The Integer list is unboxed into an int array because getAlertDays takes primitive
        // types.
        int[] types = new int[alertIds.size()];
        for (int i = 0; i < alertIds.size(); i++) {
            types[i] = alertIds.get(i).intValue();
        }
        // blockingGet waits for the repository result, so the calling thread is held until it
        // arrives; do not call this from a thread that must not block.
        return AlertRepo.Companion.getAlertDays(list.toArray(new String[0]), types).blockingGet();
    }

    /**
     * Builds the twenty specific type codes, 0 to 19, in order; the all-types code itself is not
     * among them.
     */
    private List<Integer> getAllAlertTypes() {
        List<Integer> list = new ArrayList<>();
        list.add(Alert.AlertStatus.getTypeCode0());
        list.add(Alert.AlertStatus.getTypeCode1());
        list.add(Alert.AlertStatus.getTypeCode2());
        list.add(Alert.AlertStatus.getTypeCode3());
        list.add(Alert.AlertStatus.getTypeCode4());
        list.add(Alert.AlertStatus.getTypeCode5());
        list.add(Alert.AlertStatus.getTypeCode6());
        list.add(Alert.AlertStatus.getTypeCode7());
        list.add(Alert.AlertStatus.getTypeCode8());
        list.add(Alert.AlertStatus.getTypeCode9());
        list.add(Alert.AlertStatus.getTypeCode10());
        list.add(Alert.AlertStatus.getTypeCode11());
        list.add(Alert.AlertStatus.getTypeCode12());
        list.add(Alert.AlertStatus.getTypeCode13());
        list.add(Alert.AlertStatus.getTypeCode14());
        list.add(Alert.AlertStatus.getTypeCode15());
        list.add(Alert.AlertStatus.getTypeCode16());
        list.add(Alert.AlertStatus.getTypeCode17());
        list.add(Alert.AlertStatus.getTypeCode18());
        list.add(Alert.AlertStatus.getTypeCode19());
        return list;
    }

    /**
     * Collects the DIDs that queries may return: visible devices the user owns or may view, minus
     * any for which isDeviceM20 is true.
     */
    private List<String> getDeviceDids() {
        List<String> list = new ArrayList<>();
        for (DeviceInfo info : DevicesManager.getInstance().getVisibleDevices()) {
            // An owned device passes even without view permission, and an M20 device is left out
            // even when it is owned.
            if ((info.isMy || info.hasViewPermission()) && !info.isDeviceM20()) {
                list.add(info.DID);
            }
        }
        return list;
    }

    /**
     * Cleans up in two steps, the database first and then the cache folders, each named by a date.
     * A missing cache folder stops the method after the database step.
     */
    public void retireOutOfDate(Context context) {
        AntsLog.d(TAG, "retireOutOfDate");
        // Retire outdated alerts in the database
        AlertDbManager.getInstance().retireOutOfDate();

        // Delete cached files that are undated or past the retention period
        String path = Alert.AlertStatus.getCachePath(context);
        File file = new File(path);
        if (!file.exists()) return;
        Date now = new Date();
        // listFiles returns null when the path is not a directory or cannot be read, so the null
        // check below guards both cases.
        File[] fileList = file.listFiles();
        if (fileList == null || fileList.length <= 0) return;
        for (int j = 0; j < fileList.length; j++) {
            // A name that does not parse as a year-month-day date gives null, and that entry is
            // deleted at once without an age check.
            Date date = AppDateUtil.parseDateYmd(fileList[j].getName());
            if (date == null) {
                FileUtils2.delete(fileList[j]);
                continue;
            }
            // Math.abs means an entry dated too far in the future is removed as well as one that
            // is too old; an entry exactly retentionMillis away is also deleted because the test
            // is >=.
            if (date != null && Math.abs(now.getTime() - date.getTime()) >= RetentionPeriods.retentionMillis) {
                FileUtils2.delete(fileList[j]);
            }
        }
    }

    /**
     * Deletes every entry inside the media directory but keeps the directory itself; a missing
     * path or a regular file stops it straight away.
     */
    public void clearCache(Context context) {
        File file = new File(FileUtils2.getMediaDir(context));
        if (!file.exists() || !file.isDirectory()) return;
        File[] fileList = file.listFiles();
        // listFiles can still return null on an I/O error even after the directory check, so the
        // loop is skipped in that case.
        if (fileList == null) return;
        for (int j = 0; j < fileList.length; j++) {
            FileUtils2.delete(fileList[j]);
        }
    }

    /**
     * Asks the local manager for alerts deleted on the server within the window and removes them
     * through AlertRepo. Results come back asynchronously, so this returns before any deletion
     * happens.
     */
    public void refreshAlerts(String uid, long startTime, long endTime, DataCallback<List<Alert>> dataCallback) {
        // The condition reduces to "not a China server, or a China server with a non-H18 device";
        // a China server with only H18 devices skips the request.
        if (!RegionConfig.isChinaServer() ||
                RegionConfig.isChinaServer() && DevicesManager.getInstance().hasNonH18Device()) {
            // The manager works in seconds, so the millisecond bounds are divided by 1000 with
            // integer truncation; for example 12999 ms becomes 12.
            localAlerts.loadDeleteFromServerOnce(uid, startTime / 1000, endTime / 1000, null,
                    new com.dorvania.yicamera.http.api.ResultCallback<List<Alert>>() {
                        @Override
                        public void onResult(int resultCode, List<Alert> alerts) {
                            // An empty or null server list deletes nothing, and the error overload
                            // below ignores the failure silently.
                            if ((alerts != null) && (alerts.size() > 0)) {
                                AlertRepo.Companion.deleteAlerts(alerts);
                            }
                        }

                        @Override
                        public void onResult(int resultCode, Bundle extra) {
                        }
                    });
        }
    }

    /**
     * Fetches server alerts within five seconds either side of the given alert and reports the
     * first one that isSameDevice matches. No match, an empty list or an error all end in
     * onFailure.
     */
    public void updateVideoUrl(String uid, Alert alert, ResultCallback<Alert> resultCallback) {
        AntsLog.d(TAG, "updateVideoUrl");
        // The window is built in milliseconds and then cut to seconds; for a start of 12000 ms the
        // request covers 7 to 17 seconds, with at most 100 results.
        HttpClientFactory.getClient(false).fetchAlerts(uid,
                (alert.getStartTimestamp() - 5000) / 1000, (alert.getStartTimestamp() + 5000) / 1000, 100,
                new com.dorvania.yicamera.http.api.ResultCallback<List<Alert>>() {
                    @Override
                    public void onResult(int resultCode, List<Alert> alerts) {
                        if ((alerts != null) && (alerts.size() > 0)) {
                            for (int i = 0; i < alerts.size(); i++) {
                                // Only the first match counts, and the return keeps the onFailure
                                // below from also firing.
                                if (alert.isSameDevice(alerts.get(i))) {
                                    resultCallback.onSuccess(alerts.get(i));
                                    return;
                                }
                            }
                        }
                        resultCallback.onFailure();
                    }

                    @Override
                    public void onResult(int resultCode, Bundle extra) {
                        resultCallback.onFailure();
                    }
                });
    }

    /**
     * Syncs the cloud and local managers in parallel and reports all new alerts together through
     * dispatchResult once both have settled. A source that never started counts as already failed.
     */
    public void getDeltaRefresh(String uid, ResultCallback<List<Alert>> resultCallback) {
        AntsLog.d(TAG, "getDeltaRefresh");
        // Per source: 0 pending, 1 failed or not requested, 2 succeeded
        int[] states = {1, 1};
        // Both callbacks append to this one list, so the result holds new alerts from either
        // source in whatever order the callbacks ran.
        final List<Alert> newAlerts = new ArrayList<>();
        if (cloudAlerts != null) {
            states[0] = 0;
            cloudAlerts.requestSync(uid, new ResultCallback<List<Alert>>() {
                @Override
                public void onSuccess(List<Alert> list) {
                    states[0] = 2;
                    newAlerts.addAll(list);
                    // A one-row query after new alerts moves the manager's last-sync time forward
                    // to the newest stored alert.
                    if (list.size() > 0) {
                       queryAlerts(1,"", null, 0, 0, 0, 1);
                    }
                    dispatchResult(states[0], states[1], newAlerts, resultCallback);
                }

                @Override
                public void onFailure() {
                    states[0] = 1;
                    dispatchResult(states[0], states[1], newAlerts, resultCallback);
                }
            });
        }
        if (localAlerts != null) {
            states[1] = 0;
            localAlerts.requestSync(uid, new ResultCallback<List<Alert>>() {
                @Override
                public void onSuccess(List<Alert> list) {
                    states[1] = 2;
                    newAlerts.addAll(list);
                    if (list.size() > 0) {
                      queryAlerts(0,"", null, 0, 0, 0, 1);
                    }
                    dispatchResult(states[0], states[1], newAlerts, resultCallback);
                }

                @Override
                public void onFailure() {
                    states[1] = 1;
                    dispatchResult(states[0], states[1], newAlerts, resultCallback);
                }
            });
        }
        // This call only reports when both states are already non-zero, for example when no sync
        // was started and each source still counts as failed.
        dispatchResult(states[0], states[1], newAlerts, resultCallback);
    }

    /**
     * Shortcut that passes false for isExcludeDeleteAlert.
     */
    public void getHeaderRefresh(String uid, String did, List<Integer> eventTypeList, long startMillionSeconds, long endMillionSeconds, int startIndex, int endIndex, DataCallback<List<Alert>> dataCallback) {
        getHeaderRefresh(uid, did, eventTypeList, startMillionSeconds, endMillionSeconds, startIndex, endIndex, false, dataCallback);
    }

    /**
     * Used for a pull-down refresh: when the window reaches past the current time it syncs first
     * and loads the page from the database only after every sync it started has settled.
     */
    public void getHeaderRefresh(String uid, String did, List<Integer> eventTypeList, long startMillionSeconds, long endMillionSeconds, int startIndex, int endIndex, boolean isExcludeDeleteAlert, DataCallback<List<Alert>> dataCallback) {
        AntsLog.d(TAG, "getHeaderRefresh, start:" + startIndex + ", end:" + endIndex + ", startMillionSeconds:" + AppDateUtil.formatToNormalStyle(startMillionSeconds) + ", endMillionSeconds:" + AppDateUtil.formatToNormalStyle(endMillionSeconds));
        // A window that ends at or before the current time cannot hold unsynced alerts, so the
        // database is read at once.
        if (System.currentTimeMillis() < endMillionSeconds) {
            // The same codes as in getDeltaRefresh: 0 pending, 1 failed or skipped, 2 succeeded;
            // the footer load runs once both are non-zero, whatever the outcome.
            int[] states = {1, 1};
            if (cloudAlerts != null) {
                states[0] = 0;
                cloudAlerts.requestSync(uid, new ResultCallback<List<Alert>>() {
                    @Override
                    public void onSuccess(List<Alert> alerts) {
                        states[0] = 2;
                        if (states[0] > 0 && states[1] > 0) {
                            getFooterRefresh(uid, true, did, eventTypeList, startMillionSeconds, endMillionSeconds, startIndex, endIndex, isExcludeDeleteAlert, dataCallback);
                        }
                    }

                    @Override
                    public void onFailure() {
                        states[0] = 1;
                        if (states[0] > 0 && states[1] > 0) {
                            getFooterRefresh(uid, true, did, eventTypeList, startMillionSeconds, endMillionSeconds, startIndex, endIndex, isExcludeDeleteAlert, dataCallback);
                        }
                    }
                });
            }
            // Uses isChinaCountry here while refreshAlerts uses isChinaServer; the local sync is
            // skipped only for China with H18 devices alone.
            if (!RegionConfig.isChinaCountry() ||
                    RegionConfig.isChinaCountry() && DevicesManager.getInstance().hasNonH18Device()) {
                states[1] = 0;
                localAlerts.requestSync(uid, new ResultCallback<List<Alert>>() {
                    @Override
                    public void onSuccess(List<Alert> alerts) {
                        states[1] = 2;
                        if (states[0] > 0 && states[1] > 0) {
                            getFooterRefresh(uid, true, did, eventTypeList, startMillionSeconds, endMillionSeconds, startIndex, endIndex, isExcludeDeleteAlert, dataCallback);
                        }
                    }

                    @Override
                    public void onFailure() {
                        states[1] = 1;
                        if (states[0] > 0 && states[1] > 0) {
                           getFooterRefresh(uid, true, did, eventTypeList, startMillionSeconds, endMillionSeconds, startIndex, endIndex, isExcludeDeleteAlert, dataCallback);
                        }
                    }
                });
            }
            // When neither sync was started, both states stay 1 and the page is loaded here right
            // away.
            if (states[0] > 0 && states[1] > 0) {
                getFooterRefresh(uid, true, did, eventTypeList, startMillionSeconds, endMillionSeconds, startIndex, endIndex, isExcludeDeleteAlert, dataCallback);
            }
        } else {
            // Still passes true for syncFromServer, so a first page in a past window still starts
            // the background reconcile.
            getFooterRefresh(uid, true, did, eventTypeList, startMillionSeconds, endMillionSeconds, startIndex, endIndex, isExcludeDeleteAlert, dataCallback);
        }
    }

    /**
     * Shortcut that passes false for isExcludeDeleteAlert.
     */
    public void getFooterRefresh(String uid, boolean syncFromServer, String did, List<Integer> eventTypeList, long startMillionSeconds, long endMillionSeconds, int startIndex, int endIndex, DataCallback<List<Alert>> dataCallback) {
        getFooterRefresh(uid, syncFromServer, did, eventTypeList, startMillionSeconds, endMillionSeconds, startIndex, endIndex, false, dataCallback);
    }

    /**
     * Reads a page from the database across all sources and hands it back at once. For a first
     * page in a valid window it then starts a background reconcile with the server when
     * syncFromServer is true.
     */
    public void getFooterRefresh(String uid, boolean syncFromServer, String did, List<Integer> eventTypeList, long startMillionSeconds, long endMillionSeconds, int startIndex, int endIndex, boolean isExcludeDeleteAlert, DataCallback<List<Alert>> dataCallback) {
        AntsLog.d(TAG, "getFooterRefresh, start:" + startIndex + ", end:" + endIndex + ", startMillionSeconds:" + AppDateUtil.formatToNormalStyle(startMillionSeconds) + ", endMillionSeconds:" + AppDateUtil.formatToNormalStyle(endMillionSeconds));
        // Type -1 selects the mixed query path, and startIndex and endIndex go to the database as
        // offset and limit.
        List<Alert> alerts = queryAlerts(-1, did, eventTypeList, startMillionSeconds, endMillionSeconds, startIndex, endIndex, isExcludeDeleteAlert);
        if (alerts == null) {
            alerts = new ArrayList<>();
        }
        // The caller always gets a list, never null, and it gets it before any server request
        // starts; later server changes reach the UI only through a new singleton and a new query.
        dataCallback.onSuccess(alerts);
        // startIndex 0 or -1 marks a first page; both bounds must be at or after getMinTimestamp,
        // or no server request is made.
        if (syncFromServer && (startIndex == 0 || startIndex == -1) && startMillionSeconds >= Alert.AlertStatus.getMinTimestamp() && endMillionSeconds >= Alert.AlertStatus.getMinTimestamp()) {
            // Once both syncs are done and either changed the database, the singleton is reset
            int[] states = {1, 1};
            if (cloudAlerts != null) {
                states[0] = 0;
                // Loads cloud alerts for the window in seconds; syncMiAlerts compares them with
                // stored type 1 rows.
                cloudAlerts.loadFromServerOnce(uid, startMillionSeconds / 1000, endMillionSeconds / 1000, null,
                        new com.dorvania.yicamera.http.api.ResultCallback<List<Alert>>() {
                            @Override
                            public void onResult(int resultCode, List<Alert> serverAlerts) {
                                // State 2 here means the database was changed, not merely that the
                                // request succeeded; an unchanged result counts as 1.
                                if (syncMiAlerts(startMillionSeconds, endMillionSeconds, serverAlerts)) {
                                    states[0] = 2;
                                } else {
                                    states[0] = 1;
                                }
                                if (states[0] > 0 && states[1] > 0 && (states[0] == 2 || states[1] == 2)) {
                                    clearInstance();
                                }
                            }

                            @Override
                            public void onResult(int resultCode, Bundle bundle) {
                                states[0] = 1;
                                if (states[0] > 0 && states[1] > 0 && (states[0] == 2 || states[1] == 2)) {
                                    clearInstance();
                                }
                            }
                        });
            }
            if (!RegionConfig.isChinaCountry() ||
                    RegionConfig.isChinaCountry() && DevicesManager.getInstance().hasNonH18Device()) {
                states[1] = 0;
                // Loads the alerts deleted on the server for the window, and syncYiAlerts removes
                // their stored type 0 copies.
                localAlerts.loadDeleteFromServerOnce(uid, startMillionSeconds / 1000, endMillionSeconds / 1000, null,
                        new com.dorvania.yicamera.http.api.ResultCallback<List<Alert>>() {
                            @Override
                            public void onResult(int resultCode, List<Alert> serverAlerts) {
                                // State 2 again means at least one stored row was deleted.
                                if (syncYiAlerts(startMillionSeconds, endMillionSeconds, serverAlerts)) {
                                    states[1] = 2;
                                } else {
                                    states[1] = 1;
                                }
                                if (states[0] > 0 && states[1] > 0 && (states[0] == 2 || states[1] == 2)) {
                                    clearInstance();
                                }
                            }

                            @Override
                            public void onResult(int resultCode, Bundle bundle) {
                                states[1] = 1;
                                if (states[0] > 0 && states[1] > 0 && (states[0] == 2 || states[1] == 2)) {
                                    clearInstance();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Deletes alerts on the server, and after a success also from AlertDbManager by id and from
     * the AlertRepo DAO by object. A null or empty list fails at once without a request.
     */
    public void uploadAlerts(String uid, List<Alert> list, ResultCallback<Boolean> resultCallback) {
        if (list == null || list.size() == 0) {
            resultCallback.onFailure();
            return;
        }
        List<String> ids = new ArrayList<>();
        List<Alert> alerts = new ArrayList<>();
        List<Alert> otherAlerts = new ArrayList<>();
        for (Alert alert : list) {
            ids.add(alert.getId());
            alerts.add(alert);
        }
        if (HttpClientFactory.getType() == 2) {
            if (alerts.size() > 0) {
                // The local copies are removed only after the server reports success, so a failed
                // or error response leaves both local stores as they were.
                HttpClientFactory.getClient(false).deleteAlerts(uid, alerts, new com.dorvania.yicamera.http.api.ResultCallback<Boolean>() {
                    @Override
                    public void onResult(int resultCode, Boolean success) {
                        if (otherAlerts.size() > 0) {
                            HttpClientFactory.getClient(true).deleteAlerts(uid, otherAlerts, new com.dorvania.yicamera.http.api.ResultCallback<Boolean>() {
                                @Override
                                public void onResult(int resultCode, Boolean otherSuccess) {
                                    if (success && otherSuccess) {
                                        AlertDbManager.getInstance().deleteAlerts(ids);
                                        AlertRepo.Companion.getAlertDao().deleteAlerts(list.toArray(new Alert[0]));
                                    }
                                    resultCallback.onSuccess(success && otherSuccess);
                                }

                                @Override
                                public void onResult(int resultCode, Bundle bundle) {
                                    resultCallback.onFailure();
                                }
                            });
                            return;
                        }
                        // The Boolean from the server is passed on as is, so the caller sees false
                        // when the server refused and onFailure only on a transport error.
                        if (success) {
                            AlertDbManager.getInstance().deleteAlerts(ids);
                            AlertRepo.Companion.getAlertDao().deleteAlerts(list.toArray(new Alert[0]));
                        }
                        resultCallback.onSuccess(success);
                    }

                    @Override
                    public void onResult(int resultCode, Bundle bundle) {
                        resultCallback.onFailure();
                    }
                });
            } else if (otherAlerts.size() > 0) {
                HttpClientFactory.getClient(true).deleteAlerts(uid, otherAlerts, new com.dorvania.yicamera.http.api.ResultCallback<Boolean>() {
                    @Override
                    public void onResult(int resultCode, Boolean success) {
                        if (success) {
                            AlertDbManager.getInstance().deleteAlerts(ids);
                            AlertRepo.Companion.getAlertDao().deleteAlerts(list.toArray(new Alert[0]));
                        }
                        resultCallback.onSuccess(success);
                    }

                    @Override
                    public void onResult(int resultCode, Bundle bundle) {
                        resultCallback.onFailure();
                    }
                });
            } else {
                resultCallback.onSuccess(true);
            }
        } else if (alerts.size() > 0) {
            // For any other client type the same delete-then-clean-up order is used with the
            // non-cloud client.
            HttpClientFactory.getClient(false).deleteAlerts(uid, alerts, new com.dorvania.yicamera.http.api.ResultCallback<Boolean>() {
                @Override
                public void onResult(int resultCode, Boolean success) {
                    if (success) {
                        AlertDbManager.getInstance().deleteAlerts(ids);
                        AlertRepo.Companion.getAlertDao().deleteAlerts(list.toArray(new Alert[0]));
                    }
                    resultCallback.onSuccess(success);
                }

                @Override
                public void onResult(int resultCode, Bundle bundle) {
                    resultCallback.onFailure();
                }
            });
        } else {
            resultCallback.onSuccess(true);
        }
    }

    /**
     * Builds a new AlertSyncManager for each call instead of using the shared fields, so this sync
     * does not move the singleton's last-sync times.
     */
    public void fetchAlerts(String uid, boolean cloud, long startMillionSeconds, long endMillionSeconds, ResultCallback<List<Alert>> resultCallback) {
        AlertSyncManager syncManager = new AlertSyncManager(cloud);
        syncManager.startSync(uid, startMillionSeconds, endMillionSeconds, resultCallback);
    }

    /**
     * Resets both managers' last-sync times and empties both local stores, but keeps the instance;
     * the next delta sync starts from the beginning.
     */
    public void release() {
        if (localAlerts != null) {
            localAlerts.resetLastTime();
        }
        if (cloudAlerts != null) {
            cloudAlerts.resetLastTime();
        }
        // AlertRepo is cleared before AlertDbManager; neither step checks the other's result.
        AlertRepo.Companion.deleteAllAlerts();
        AlertDbManager.getInstance().removeAllAlertInfo();
    }

    private Alert pickAlert(List<Alert> list, int i) {
        for (Alert alert : list) {
            if (i == 0) {
                return alert;
            }
        }
        return null;
    }


    /**
     * Only drops the reference; callbacks already holding the old instance keep using it until
     * they finish.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Fetches the matching server alert and copies its video URL, image URL, play time, extra info
     * and push type into the given alert before saving it. Other fields of the given alert are
     * kept.
     */
    public void refreshAlertInfo(String uid, final Alert alert, final ResultCallback<Boolean> resultCallback) {
        updateVideoUrl(uid, alert, new ResultCallback<Alert>() {
            @Override
            public void onSuccess(Alert fetched) {
                // A null fetched alert reports success with false, which is different from the
                // onFailure sent for a missing match or an error.
                if (fetched != null) {
                    alert.setVideoUrl(fetched.getVideoUrl());
                    alert.setImageUrl(fetched.getImageUrl());
                    alert.setPlayTime(fetched.getPlayTime());
                    alert.setExtraInfo(fetched.getExtraInfo());
                    alert.setPushType(fetched.getPushType());
                    AlertDbManager.getInstance().updateAlert(alert);
                    resultCallback.onSuccess(true);
                    return;
                }
                resultCallback.onSuccess(false);
            }

            @Override
            public void onFailure() {
                resultCallback.onFailure();
            }
        });
    }

    /**
     * Reconciles stored type 1 alerts in the window against the server list, both ways, using
     * isSameDevice as the match. For stored {A, B} and server {B, C} it deletes A, adds C and
     * returns true. The list must be non-null, since the log line reads its size.
     */
    private boolean syncMiAlerts(long start, long end, List<Alert> list) {
        AntsLog.d(TAG, "syncMiAlertToDb, start:" + AppDateUtil.formatToNormalStyle(start) + ", end:" + AppDateUtil.formatToNormalStyle(end) + ", result:" + list.size());
        // Offset and limit of -1 are passed through to read the whole window.
        List<Alert> oldAlerts = queryAlerts(1,"", null, start, end, -1, -1);
        if (oldAlerts != null) {
            List<String> needDelete = new ArrayList<>();
            List<Alert> needAdd = new ArrayList<>();
            // First pass: a stored alert with no server match is marked for deletion. The loop
            // compares every pair, so the cost grows with the product of the two list sizes.
            for (Alert oldAlert : oldAlerts) {
                Iterator<Alert> iterator = list.iterator();
                boolean found = true;
                while (true) {
                    if (iterator.hasNext()) {
                        if (oldAlert.isSameDevice(iterator.next())) {
                            found = true;
                            break;
                        }
                    } else {
                        found = false;
                        break;
                    }
                }
                if (!found) {
                    needDelete.add(oldAlert.getId());
                }
            }
            // Second pass: a server alert with no stored match is added; duplicates in the server
            // list that match nothing stored are all added.
            for (Alert newAlert : list) {
                Iterator<Alert> oldIterator = oldAlerts.iterator();
                boolean found = false;
                while (true) {
                    if (oldIterator.hasNext()) {
                        if (newAlert.isSameDevice(oldIterator.next())) {
                            found = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!found) {
                    needAdd.add(newAlert);
                }
            }

            AntsLog.d(TAG, "syncMiAlertToDb, old size:" + oldAlerts.size() + ", new size:" + list.size() + ", needDelete size:" + needDelete.size() + ", needAdd size:" + needAdd.size());
            // Returns false when both sets already agree, which keeps getFooterRefresh from
            // resetting the singleton.
            if (needDelete.size() <= 0 && needAdd.size() <= 0) {
                return false;
            }
            if (needDelete.size() > 0) {
                AlertDbManager.getInstance().deleteAlerts(needDelete);
            }
            if (needAdd.size() > 0) {
                AlertDbManager.getInstance().addAlertInfoList(needAdd);
            }
            return true;
        }
        return false;
    }


    /**
     * Treats the server list as alerts that should no longer be stored, and deletes any stored
     * type 0 alert in the window that matches one by isSameDevice. For stored {A, B} and server
     * {B} it deletes B and returns true.
     */
    private boolean syncYiAlerts(long start, long end, List<Alert> list) {
        AntsLog.d(TAG, "syncYiAlertToDb, start:" + AppDateUtil.formatToNormalStyle(start) + ", end:" + AppDateUtil.formatToNormalStyle(end) + ", result:" + list.size());
        // Reads the whole window, so matches are only looked for among alerts in the same time
        // range.
        List<Alert> oldAlerts = queryAlerts(0,"", null, start, end, -1, -1);
        if (oldAlerts != null) {
            // Stored alerts that appear in the server result are deleted
            List<String> needDelete = new ArrayList<>();
            for (Alert oldAlert : oldAlerts) {
                Iterator<Alert> iterator = list.iterator();
                boolean found = true;
                while (true) {
                    if (iterator.hasNext()) {
                        if (oldAlert.isSameDevice(iterator.next())) {
                            found = true;
                            break;
                        }
                    } else {
                        found = false;
                        break;
                    }
                }
                // Unlike syncMiAlerts, a match causes deletion here, and nothing is ever added.
                if (found) {
                    needDelete.add(oldAlert.getId());
                }
            }
            AntsLog.d(TAG, "syncYiAlertToDb, old size:" + oldAlerts.size() + ", new size:" + list.size() + ", needDelete size:" + needDelete.size());
            if (needDelete.size() <= 0) {
                return false;
            }
            AlertDbManager.getInstance().deleteAlerts(needDelete);
            return true;
        }
        return false;
    }

    /**
     * Reports only after both sources have settled. It fails only when both failed or were
     * skipped, and otherwise passes on the collected list. For states (2, 1) the caller gets
     * onSuccess, for (1, 1) onFailure, and for (0, 2) nothing yet.
     */
    private void dispatchResult(int miResult, int yiResult, List<Alert> list, ResultCallback<List<Alert>> resultCallback) {
        if (miResult > 0 && yiResult > 0) {
            // A single success is enough for onSuccess, even if it brought no new alerts, so an
            // empty list still means at least one sync worked.
            if (miResult == 1 && yiResult == 1) {
                resultCallback.onFailure();
            } else {
                resultCallback.onSuccess(list);
            }
        }
    }
}
