/*
 * Runs face-package work for alerts one at a time. addAlert and addAlerts enqueue alerts, and a
 * background polling thread takes them in turn. processAlert downloads and parses each package on
 * an io thread, then hands the faces to FaceTagManager on the main thread. The enabled flag acts
 * as a gate: the thread closes it when it takes an alert and every completion or error callback
 * reopens it, so only one alert is in flight. A static cache keyed by alert id holds packages for
 * all instances, and pendingAlerts remembers alerts already seen so repeats are not queued twice.
 */
package com.dorvania.yicamera.facetag;

import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.alert.Alert;
import com.dorvania.yicamera.alert.AlertRepo;
import com.dorvania.yicamera.util.AppDateUtil;
import com.syvolin.log.AntsLog;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FaceTagAlertPackageManager {
    private static final String TAG = "FaceTagAlertPackageMana";

    private volatile static FaceTagAlertPackageManager instance;
    /**
     * Shared by all instances; every access here synchronizes on the map itself.
     */
    private static HashMap<String, FaceTagAlertPackage> packageCache = new HashMap<>();

    /**
     * Alerts already accepted, compared with isSameAlert. The copy-on-write list lets iteration in
     * containsAlert and removePending tolerate concurrent adds and removals.
     */
    private List<Alert> pendingAlerts = new CopyOnWriteArrayList<>();
    private LinkedBlockingQueue<Alert> alertQueue;
    private AlertQueueThread queueThread;
    /**
     * How long the queue thread sleeps when the gate is closed or the queue is empty.
     */
    private long pollIntervalMs = 200;
    /**
     * Gate for the queue thread: true means no alert is being processed.
     */
    private AtomicBoolean enabled = new AtomicBoolean(true);

    /**
     * The alert the queue thread took most recently; removeAlerts leaves it alone.
     */
    private Alert currentAlert;

    /**
     * alertQueue is always null at this point, so the queue is created here.
     */
    public FaceTagAlertPackageManager() {
        if (alertQueue == null)
            alertQueue = new LinkedBlockingQueue<Alert>();
        pendingAlerts.clear();
    }

    /**
     * Returns the cached package for alertId, creating and caching one on the first request. Later
     * calls get the existing package, and their url, pwd and path are not applied. Returns null
     * for an empty alertId.
     */
    public static FaceTagAlertPackage getFaceTagPackage(String url, String pwd, String originImagePath, String alertId) {

        if (TextUtils.isEmpty(alertId)) {
            Log.e(TAG, "getFaceTagAlertPackage: alertId cannot be empty");
            return null;
        }

        FaceTagAlertPackage faceTagAlertPackage;
        synchronized (packageCache) {
            faceTagAlertPackage = packageCache.get(alertId);
            if (faceTagAlertPackage == null) {
                faceTagAlertPackage = new FaceTagAlertPackage(url, pwd, originImagePath, alertId);
                packageCache.put(alertId, faceTagAlertPackage);
            }
        }

        return faceTagAlertPackage;
    }

    /**
     * Same lookup as getFaceTagPackage, except that a newly created package also keeps the
     * timestamp.
     */
    public static FaceTagAlertPackage getFaceTagPackageWithTimestamp(String url, String pwd, String originImagePath, String alertId, long timestamp) {

        if (TextUtils.isEmpty(alertId)) {
            Log.e(TAG, "getFaceTagAlertPackage: alertId cannot be empty");
            return null;
        }

        FaceTagAlertPackage faceTagAlertPackage;
        synchronized (packageCache) {
            faceTagAlertPackage = packageCache.get(alertId);
            if (faceTagAlertPackage == null) {
                faceTagAlertPackage = new FaceTagAlertPackage(url, pwd, originImagePath, alertId, timestamp);
                packageCache.put(alertId, faceTagAlertPackage);
            }
        }

        return faceTagAlertPackage;
    }


    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance.
     */
    public static FaceTagAlertPackageManager getInstance() {

        if (instance == null) {
            synchronized (FaceTagAlertPackageManager.class) {
                if (instance == null) {
                    instance = new FaceTagAlertPackageManager();
                }
            }
        }
        return instance;
    }

    private void setEnabled(boolean enable) {
        enabled.set(enable);
    }

    private boolean containsAlert(Alert alert) {
        for (Alert a : pendingAlerts) {
            if (a.isSameAlert(alert))
                return true;
        }
        return false;
    }

    /**
     * Removes every pending entry that matches. The copy-on-write list iterates over a snapshot,
     * so removing inside the loop is allowed.
     */
    private void removePending(Alert alert) {
        for (Alert a : pendingAlerts) {
            if (a.isSameAlert(alert))
                pendingAlerts.remove(a);
        }
    }

    private static FaceTagAlertPackage cachedPackage(String alertId) {
        synchronized (packageCache) {
            return packageCache.get(alertId);
        }
    }

    /**
     * Loops until quit is called, taking the next alert only when the gate is open and sleeping
     * pollIntervalMs otherwise.
     */
    private class AlertQueueThread extends Thread {

        private boolean stopped = false;

        public void quit() {
            stopped = true;
        }

        @Override
        public void run() {
            super.run();
            while (!stopped) {
                LinkedBlockingQueue<Alert> queue = alertQueue;
                if (isEnabled() && queue != null && queue.size() > 0) {
                    // Closes the gate before polling; the processing callbacks reopen it.
                    setEnabled(false);
                    currentAlert = queue.poll();
                    if (currentAlert != null) {
                        // Recording alerts are first refreshed from the server through loadAlert;
                        // all others go straight to processAlert.
                        if (currentAlert.isRecording()) {
                            loadAlert(currentAlert);
                        } else {
                            processAlert(currentAlert);
                        }
                    } else {
                        // The queue was emptied between the size check and poll, so the gate is
                        // reopened at once.
                        setEnabled(true);
                    }
                } else {
                    try {
                        TimeUnit.MILLISECONDS.sleep(pollIntervalMs);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Runs the blocking download2 and then parse2 on an io thread. The value named pwd is the
     * alert's image path and becomes the package's originImagePath. The Single emits true only
     * when both steps succeed.
     */
    private void processAlert(final Alert alert) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                String pwd = alert.getImagePath(AntsApplication.getAntsApplication());
                FaceTagAlertPackage faceTagAlertPackage = FaceTagAlertPackageManager.getFaceTagPackageWithTimestamp(alert.getFaceTagUrl(), alert.getFaceTagPassword(), pwd, alert.getAlertId(), alert.getTime());

                boolean downloaded = faceTagAlertPackage.download2();

                boolean parsed = faceTagAlertPackage.parse2();

                // On failure the local files are deleted and the alert is dropped from
                // pendingAlerts, so adding it again queues a fresh attempt.
                if (!downloaded || !parsed) {
                    faceTagAlertPackage.clearLocalFiles();
                    removePending(alert);
                } else {
                    if (alert != null) {
                        synchronized (packageCache) {
                            // Puts the package back under its id so the main-thread callback finds
                            // it, even if the cache was cleared during processing.
                            packageCache.put(alert.getAlertId(), faceTagAlertPackage);
                        }
                    }
                }

                emitter.onSuccess(downloaded && parsed);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Runs on the main thread. Reopening the gate lets the queue thread take the next
                // alert, and listeners then receive the cached package's faces.
                setEnabled(true);
                if (aBoolean) {
                    FaceTagAlertPackage faceTagAlertPackage = cachedPackage(alert.getAlertId());
                    if (faceTagAlertPackage != null) {
                        FaceTagManager.getInstance().notifyFaceImages(faceTagAlertPackage.faceImages);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any exception thrown in subscribe, such as the null package returned for an
                // empty alert id, ends up here and only reopens the gate.
                setEnabled(true);
            }
        });

    }

    /**
     * Fetches fresh alert data from the server and processes whatever alert comes back. The gate
     * is reopened here only when nothing comes back or the fetch fails; otherwise processAlert
     * reopens it.
     */
    private void loadAlert(final Alert alert) {
        AlertRepo.Companion.updateAlertFromServer(alert).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Alert>() {
            @Override
            public void accept(Alert a) throws Exception {
                if (a != null) {
                    processAlert(a);
                } else {
                    setEnabled(true);
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable throwable) throws Exception {
                setEnabled(true);
            }
        });

    }

    private boolean isEnabled() {
        return enabled.get();
    }

    /**
     * A new alert is queued and recorded as pending. For a repeat, listeners get the faces at once
     * if its package is cached, downloaded and parsed; otherwise the alert is only added to
     * pendingAlerts again and is not queued. Either way, the queue thread is started if it is not
     * running.
     */
    public void addAlert(Alert alert) {
        if (alertQueue == null)
            alertQueue = new LinkedBlockingQueue<Alert>();
        if (!containsAlert(alert)) {
            alertQueue.add(alert);
            pendingAlerts.add(alert);
        } else {
            FaceTagAlertPackage pkg = cachedPackage(alert.getAlertId());
            if (pkg != null && pkg.isDownloaded() && pkg.isParsed()) {
                FaceTagManager.getInstance().notifyFaceImages(pkg.faceImages);
            } else {
                pendingAlerts.add(alert);
            }
        }
        startQueueThread();
    }

    /**
     * Applies the addAlert rules to each alert in the list, then starts the queue thread once at
     * the end.
     */
    public void addAlerts(List<Alert> alerts) {
        if (alertQueue == null)
            alertQueue = new LinkedBlockingQueue<Alert>();
        for (Alert alert : alerts) {
            // isAdd is true when the alert is already pending, which is the branch that does not
            // queue it.
            boolean isAdd = containsAlert(alert);
            AntsLog.d(TAG, "---------- isAdd = " + isAdd);
            AntsLog.d(TAG, "---------- alertid = " + alert.getAlertId());
            AntsLog.d(TAG, "---------- time = " + AppDateUtil.formatTimeAmPm(alert.getTime()));
            if (!isAdd){
                alertQueue.add(alert);
                pendingAlerts.add(alert);
            }
             else {
                FaceTagAlertPackage pkg = cachedPackage(alert.getAlertId());
                if (pkg != null && pkg.isDownloaded() && pkg.isParsed()) {
                    FaceTagManager.getInstance().notifyFaceImages(pkg.faceImages);
                } else {
                    pendingAlerts.add(alert);
                }
            }

        }

        startQueueThread();
    }

    /**
     * Starts a new thread only when none is alive, and reopens the gate for it.
     */
    private void startQueueThread() {
        if (queueThread == null || !queueThread.isAlive()) {
            queueThread = new AlertQueueThread();
            queueThread.start();
            setEnabled(true);
        }
    }

    /**
     * Empties the shared cache, the pending list and the queue, asks the thread to stop and
     * reopens the gate. The thread exits at its next loop check and skips work until then because
     * alertQueue is null. A later addAlert creates a new queue and thread.
     */
    public void clear() {
        synchronized (packageCache) {
            packageCache.clear();
        }
        pendingAlerts.clear();
        if (alertQueue != null)
            alertQueue.clear();
        alertQueue = null;
        if (queueThread != null)
            queueThread.quit();
        setEnabled(true);
        queueThread = null;
    }

    /**
     * Does nothing after clear, when alertQueue is null. Removal from the queue and the pending
     * list uses equals rather than isSameAlert.
     */
    public void removeAlerts(List<Alert> alerts) {
        if (alertQueue == null || alerts == null)
            return;
        for (Alert a : alerts) {
            // Only alerts other than the one currently being processed are removed.
            if (currentAlert == null || !currentAlert.isSameAlert(a)) {
                if (alertQueue != null)
                    alertQueue.remove(a);
                if (pendingAlerts != null)
                    pendingAlerts.remove(a);
            }
        }
    }

}
