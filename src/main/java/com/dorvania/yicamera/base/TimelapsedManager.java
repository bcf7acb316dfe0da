/*
 * Keeps a local database cache of time-lapse photos in step with the server for the user's own
 * lapse-capable devices, and serves pages of it. loadHeader and loadFooter answer first from
 * TimelapsedDbManager. For a first page inside the retention window they then fetch from the
 * server through TimelapsedSyncManager and reconcile: cached rows the server no longer has are
 * deleted, matching rows hand their state to the fresh ones, and the fresh list is saved. Every
 * cache query also records the first row's createTime as the syncer's last sync time. Other
 * methods delete photos on the server and then in the cache, query alert days, and remove expired
 * download folders.
 */
package com.dorvania.yicamera.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.bean.TimelapsedPhotography;
import com.dorvania.yicamera.listener.DataCallback;
import com.dorvania.yicamera.listener.ResultCallback;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.db.TimelapsedDbManager;
import com.dorvania.yicamera.db.TimelapsedSyncManager;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelapsedManager {
    private static final String TAG = "TimelapsedManager";
    private static TimelapsedManager instance;
    private TimelapsedSyncManager syncer = null;


    /**
     * Runs one query over all lapse devices, with start and end 0, offset 0 and limit 1. If it
     * returns a row, that row seeds the syncer's last sync time.
     */
    private TimelapsedManager() {
        syncer = new TimelapsedSyncManager();
        this.queryPhotographs("", 0, 0, 0, 1);
    }


    public static TimelapsedManager getInstance() {
        if (instance == null) {
            instance = new TimelapsedManager();
        }
        return instance;
    }

    /**
     * Milliseconds are divided by 1000, so the database receives seconds; 1500 ms becomes 1. An
     * empty did widens the query to every id from getLapseVideoDids.
     */
    private List<TimelapsedPhotography> queryPhotographs(String did, long startMillionSeconds, long endMillionSeconds, int start, int limit) {
        List<String> dids;
        if (TextUtils.isEmpty(did)) {
            dids = getLapseVideoDids();
        } else {
            dids = new ArrayList<>();
            dids.add(did);
        }
        List<TimelapsedPhotography> list = TimelapsedDbManager.getInstance().queryPhotos(startMillionSeconds / 1000, endMillionSeconds / 1000, start, limit,
                dids);

        // Uses the first row in the order the database returned it.
        if ((list != null) && (list.size() > 0)) {
            syncer.updateLastSyncTime(list.get(0).createTime);
        }

        return list;
    }

    /**
     * Delegates with an empty did, which reconciles across all lapse devices.
     */
    private boolean syncToDb(long startMillionSeconds, long endMillionSeconds, List<TimelapsedPhotography> result) {
        return syncToDb("", startMillionSeconds, endMillionSeconds, result);
    }

    /**
     * Returns true when the cache was rewritten; loadFooter calls onFinish only then. Example:
     * cache {A,B} and server {B,C} give needDelete {A}. Server B takes A's... no: server B takes
     * the cached B's state, then A is deleted and {B,C} is saved.
     */
    private boolean syncToDb(String did, long startMillionSeconds, long endMillionSeconds, List<TimelapsedPhotography> result) {
        AntsLog.d(TAG, "syncTimelapsedToDb, start:" + AppDateUtil.formatToNormalStyle(startMillionSeconds) + ", end:"
                + AppDateUtil.formatToNormalStyle(endMillionSeconds) + ", result:" + result.size());
        // Uses start and limit of -1, and the given device (all lapse devices when did is empty),
        // so the whole cached range is compared.
        List<TimelapsedPhotography> oldOfOthers = queryPhotographs(did, startMillionSeconds, endMillionSeconds, -1, -1);
        if (oldOfOthers != null) {
            List<TimelapsedPhotography> records = new ArrayList<>();
            List<TimelapsedPhotography> needDelete = new ArrayList<>();
            List<TimelapsedPhotography> needAdd = new ArrayList<>();

            if (result.size() > 0) {
                records.addAll(result);
            }


            boolean isMatch = false;
            for (TimelapsedPhotography old : oldOfOthers) {
                //查看还存在的结果
                isMatch = false;
                for (TimelapsedPhotography now : records) {
                    // copyStateFrom carries the cached row's state onto the server row before the
                    // server list is saved.
                    if (old.isSameVideo(now)) {
                        now.copyStateFrom(old);
                        needAdd.add(now);
                        isMatch = true;
                        break;
                    }
                }
                //服务器删除了，移除
                if (!isMatch) {
                    needDelete.add(old);
                }
            }

            AntsLog.d(TAG, " syncToDb: " + " newSize: " + records.size() + " needDelete: " + needDelete.size() + " needAdd: "
                    + records.size() + " existedSize: " + needAdd.size());

            // If the server is empty and nothing is cached, nothing is written and false is
            // returned. If the server is empty but rows are cached, every cached row is deleted
            // and true is returned.
            if ((needDelete.size() > 0) || (records.size() > 0)) {
                TimelapsedDbManager.getInstance().deletePhotos(needDelete);
                TimelapsedDbManager.getInstance().saveAll(records);

                return true;
            }
        }

        return false;
    }

    /**
     * Drops the singleton, so the next getInstance builds a new syncer and reruns the seed query.
     * Unlike close, it does not reset sync time or clear the database.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * A null or empty dids list falls back to every lapse device.
     */
    public List<String> queryByDids(List<String> dids) {
        if ((dids == null) || (dids.size() == 0)) {
            dids = getLapseVideoDids();
        }
        List<String> result = TimelapsedDbManager.getInstance().queryAlertDays(dids);
        return result;
    }

    /**
     * First asks the database to drop outdated rows. Then each child of the download directory is
     * deleted if its name does not parse as a date, or if its date is at least 10 days
     * (864,000,000 ms) from now in either direction.
     */
    public void retireOutdatedFiles(Context context) {
        AntsLog.d(TAG, "retireOutOfDate");
        TimelapsedDbManager.getInstance().deleteOutOfDate();

        String preFixPath = TimelapsedPhotography.getDownloadDir(context);
        File preFix = new File(preFixPath);

        if (preFix.exists()) {
            Date now = new Date();
            File[] children = preFix.listFiles();
            if ((children != null) && (children.length > 0)) {
                Date check = null;

                for (int i = 0; i < children.length; i++) {
                    check = AppDateUtil.parseDateYmd(children[i].getName());
                    if (check == null) {
                        FileUtils2.delete(children[i]);
                    } else if ((check != null) && ((Math.abs(now.getTime() - check.getTime()) >= 10 * 24 * 60 * 60 * 1000))) {
                        FileUtils2.delete(children[i]);
                    }
                }//for
            }//if

        }
    }

    /**
     * If endMillionSeconds is still in the future, a sync runs first and the cache page is served
     * only after it succeeds; a sync failure calls onStart. When no lapse device exists, nothing
     * is called back at all. For a past range the cache is served directly. Both paths pass
     * isFromServer true.
     */
    public void loadHeader(final String did, final long startMillionSeconds, final long endMillionSeconds,
                         final int start, final int limit, final DataCallback<List<TimelapsedPhotography>> callback) {
        AntsLog.d(TAG, "getHeaderRefresh, start:" + start + ", end:" + limit + ", startMillionSeconds:"
                + AppDateUtil.formatToNormalStyle(startMillionSeconds) + ", endMillionSeconds:" + AppDateUtil.formatToNormalStyle(endMillionSeconds));

        if (System.currentTimeMillis() < endMillionSeconds) {
            if (DevicesManager.getInstance().hasLapseDevice()) {
                syncer.requestSync(new ResultCallback<List<TimelapsedPhotography>>() {
                    @Override
                    public void onSuccess(List<TimelapsedPhotography> result) {
                        TimelapsedManager.this.loadFooter(true, did, startMillionSeconds, endMillionSeconds, start, limit, callback);
                    }

                    @Override
                    public void onFailure() {
                        callback.onStart();
                    }
                });
            }
        } else {
            TimelapsedManager.this.loadFooter(true, did, startMillionSeconds, endMillionSeconds, start, limit, callback);
        }
    }

    //缓存删除
    public void deletePhotographs(final List<TimelapsedPhotography> photos, final ResultCallback<Boolean> callback) {
        // Joins the recordIds with commas, so ids 12 and 34 become "12,34", and asks the server to
        // delete them. A null or empty list calls onFailure without sending a request.
        if ((photos != null) && (photos.size() != 0)) {
            StringBuilder recordIds = new StringBuilder();

            for (TimelapsedPhotography photo : photos) {
                recordIds.append(photo.recordId);
                recordIds.append(",");
            }

            // Removes the comma appended after the last id.
            recordIds.deleteCharAt(recordIds.length() - 1);

            if (recordIds.length() > 0) {
                YiHttpManager.deleteMemoMotions(recordIds.toString(), new com.dorvania.yicamera.http.api.ResultCallback<Boolean>() {
                    // Cached rows are removed only when the server reports true. The server's
                    // answer goes to onSuccess either way.
                    @Override
                    public void onResult(int errorCode, Boolean result) {
                        if (result) {
                            TimelapsedDbManager.getInstance().deletePhotos(photos);
                        }
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onResult(int errorCode, Bundle bundle) {
                        callback.onFailure();
                    }
                });
            }
        } else {
            callback.onFailure();
        }
    }

    /**
     * Always delivers the cached page through onSuccess first, as an empty list when the query
     * returns null. A server fetch follows only when isFromServer is set, start is 0 or -1, both
     * bounds are at or after the retention start time, and a lapse device exists.
     */
    public void loadFooter(final boolean isFromServer, final String did, final long startMillionSeconds, final long endMillionSeconds,
                         final int start, final int limit, final DataCallback<List<TimelapsedPhotography>> callback) {
        AntsLog.d(TAG, "getFooterRefresh, start:" + start + ", end:" + limit + ", startMillionSeconds:"
                + AppDateUtil.formatToNormalStyle(startMillionSeconds) + ", endMillionSeconds:" + AppDateUtil.formatToNormalStyle(endMillionSeconds));

        List<TimelapsedPhotography> cache = queryPhotographs(did, startMillionSeconds, endMillionSeconds, start, limit);

        if (cache == null) {
            cache = new ArrayList<>();
        }

        callback.onSuccess(cache);

        if ((isFromServer) && ((start == 0) || (start == -1)) && (startMillionSeconds >= TimelapsedPhotography.getRetentionStartTime())
                && (endMillionSeconds >= TimelapsedPhotography.getRetentionStartTime()) && (DevicesManager.getInstance().hasLapseDevice())
                ) {
            // Bounds are passed to the syncer in seconds.
            syncer.loadPhotosOnce(did, startMillionSeconds / 1000, endMillionSeconds / 1000, null,
                    new com.dorvania.yicamera.http.api.ResultCallback<List<TimelapsedPhotography>>() {
                        // onFinish fires only when reconciliation changed the cache. A fetch
                        // failure calls onStart instead.
                        @Override
                        public void onResult(int errorCode, List<TimelapsedPhotography> result) {
                            if (syncToDb(did, startMillionSeconds, endMillionSeconds, result)) {
                                callback.onFinish();
                            }
                        }

                        @Override
                        public void onResult(int errorCode, Bundle bundle) {
                            callback.onStart();
                        }
                    });
        }
    }

    /**
     * Resets the syncer's sync time and clears every cached row. The singleton itself is kept.
     */
    public void close() {
        if (syncer != null) {
            syncer.resetSyncTime();
        }
        TimelapsedDbManager.getInstance().clearAll();
    }

    /**
     * Counts only visible devices that have isMy set and support lapse video.
     */
    public List<String> getLapseVideoDids() {
        List<String> dids = new ArrayList<>();
        List<DeviceInfo> list = DevicesManager.getInstance().getVisibleDevices();
        for (DeviceInfo info : list) {
            if (info.isMy && info.isSupportLapse_video()) {
                dids.add(info.DID);
            }
        }

        return dids;
    }

}
