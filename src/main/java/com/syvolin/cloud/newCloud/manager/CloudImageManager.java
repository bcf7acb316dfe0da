/*
 * All three public queries funnel into load, differing only in the time window and in how the list
 * is handed back. load finds the requested day in videoDays, reads the plan's end time from
 * CloudManager, hashes the pin code and asks CloudService for the pictures. It then turns each
 * picture into a CloudImageInfo, sorts them and delivers them on the main thread.
 */
package com.syvolin.cloud.newCloud.manager;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.common.AppLog;
import com.syvolin.base.http.digest.HmacSha1Util;
import com.syvolin.cloud.newCloud.CloudEnv;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.syvolin.cloud.newCloud.bean.CloudImageInfos;
import com.syvolin.cloud.newCloud.bean.CloudVideoDay;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.util.ResultCallback;
import com.dorvania.yicamera.listener.SimpleCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The pictures the cloud took of a camera's recordings, a day at a time, for the cloud player's
 * time bar.
 */
public class CloudImageManager {
    private static final String TAG = "CloudImageManager";
    /**
     * 86400, a long so that days * DAY_SECONDS stays long; 7 days from startTime 1700000000 give
     * endTime 1700604800.
     */
    private static final long DAY_SECONDS = 24 * 60 * 60L;

    private final IUserDataSource userDataSource;
    private final IDeviceDataSource deviceDataSource;

    public CloudImageManager(IUserDataSource userDataSource, IDeviceDataSource deviceDataSource) {
        this.userDataSource = userDataSource;
        this.deviceDataSource = deviceDataSource;
    }

    /**
     * The pictures of the day that starts at startDay (seconds), newest first, given to the
     * callback's onResult on the main thread; a failed request calls onDone instead.
     */
    public void fetchCloudImages(List<CloudVideoDay> videoDays, String uid, String pinCode, long startDay,
                                 ResultCallback<List<CloudImageInfo>> callback) {
        load(videoDays, uid, pinCode, startDay, startDay + DAY_SECONDS, callback::onResult, callback::onDone);
    }

    /**
     * The pictures taken from startTime to endTime (seconds), newest first; with limit > 0 only the
     * limit newest. A failed request calls onFailure.
     */
    public void queryCloudImages(List<CloudVideoDay> videoDays, String uid, String pinCode, long startTime, long endTime,
                                 int limit, SimpleCallback<List<CloudImageInfo>> callback) {
        // subList is a view of the sorted list; limit 20 on 35 images passes the first 20.
        load(videoDays, uid, pinCode, startTime, endTime,
                images -> callback.onSuccess(limit > 0 && images.size() > limit ? images.subList(0, limit) : images),
                callback::onFailure);
    }

    /**
     * The pictures of the given number of days from startTime (seconds) on, oldest first when isAsc.
     */
    public void queryCloudImagesSince(List<CloudVideoDay> videoDays, String uid, String pinCode, long startTime, int days,
                                      boolean isAsc, SimpleCallback<List<CloudImageInfo>> callback) {
        // Reverses the already sorted list in place before handing it over.
        load(videoDays, uid, pinCode, startTime, startTime + days * DAY_SECONDS, images -> {
            if (isAsc) {
                Collections.reverse(images);
            }
            callback.onSuccess(images);
        }, callback::onFailure);
    }

    private void load(List<CloudVideoDay> videoDays, String uid, String pinCode, long startDay, long endTime,
                      Consumer<List<CloudImageInfo>> onResult, Runnable onError) {
        // Stays -1 when videoDays is null or no day starts exactly at startDay; without a break, a
        // later duplicate day wins.
        int dateIndex = -1;
        for (int i = 0; videoDays != null && i < videoDays.size(); i++) {
            if (videoDays.get(i).timeStamp == startDay) {
                dateIndex = i;
            }
        }
        // A final copy, because the lambda below may only capture effectively final locals and
        // dateIndex is reassigned.
        final int dayIndex = dateIndex;
        DeviceCloudInfo cloudInfo = CloudManager.getInstance().getDeviceCloudInfo(uid);
        // 0 when CloudManager holds no plan for the camera, including when uid is null.
        long expireTime = cloudInfo == null ? 0 : cloudInfo.getEndTime();
        // A null or empty pin code is sent as an empty string instead of being hashed.
        String pinCodeHash = pinCode == null || pinCode.isEmpty() ? "" : HmacSha1Util.hmacSha1Hex(pinCode, uid);
        CloudEnv.getCloudService().getCloudImages(uid, expireTime, startDay, endTime, pinCodeHash)
                .map(object -> {
                    List<CloudImageInfo> images = new ArrayList<>();
                    for (CloudImageInfos item : object.images) {
                        CloudImageInfo image = new CloudImageInfo();
                        image.id = item.id;
                        image.createTime = item.createTime;
                        image.imageUrl = item.url;
                        image.imagePassword = item.password;
                        // Entries without a uid take the uid that was asked for.
                        image.uid = item.uid == null ? uid : item.uid;
                        image.type = item.type;
                        image.expireTime = item.expireTime;
                        // Every picture of one answer gets the same day index.
                        image.dateIndex = dayIndex;
                        image.headerId = item.headerId;
                        images.add(image);
                    }
                    // Uses CloudImageInfo's own ordering; the callers above rely on it giving
                    // newest first.
                    Collections.sort(images);
                    return images;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult::accept, error -> {
                    AppLog.error(TAG, "cloud images failed: " + error);
                    // The callback learns no detail of the error; only the log has it.
                    onError.run();
                });
    }
}
