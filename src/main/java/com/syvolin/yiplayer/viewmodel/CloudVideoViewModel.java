/*
 * Each request follows the same path: where it is set, loading is set true, the subscription is
 * switched to the main thread, and the result is published with setValue. All subscriptions are
 * kept in one CompositeDisposable, which onCleared clears so that no callback writes after the
 * ViewModel is gone. The user and device sources are filled in the constructor by the player
 * component, not by a ViewModel factory.
 */
package com.syvolin.yiplayer.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.common.AppLog;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.bean.QuickViewInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.cloud.newCloud.manager.CloudVideoLoader;
import com.syvolin.yiplayer.PlayerModuleManager;

import java.util.Map;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The cloud video screen's data (CloudVideoFragment2): the camera's days with cloud video, one
 * day's or slice's video info and the camera's cloud plan, each published on its LiveData; the
 * loading LiveData turns false when an answer (or a failure) is in.
 */
public class CloudVideoViewModel extends ViewModel {
    private static final String TAG = "CloudVideoViewModel";

    /**
     * Set by playerComponent.inject in the constructor, together with deviceDataSource.
     */
    @Inject
    IUserDataSource userDataSource;
    @Inject
    IDeviceDataSource deviceDataSource;

    /**
     * Only the date and video-info requests drive this; the cloud-plan queries leave it alone.
     */
    private final MutableLiveData<Boolean> loadingData = new MutableLiveData<>();
    private final MutableLiveData<DeviceCloudInfo> cloudStateData = new MutableLiveData<>();
    /**
     * Kept apart from cloudStateData so an observer can tell which of the two plan queries an
     * answer belongs to.
     */
    private final MutableLiveData<DeviceCloudInfo> cloudStateNoVideoData = new MutableLiveData<>();
    private final MutableLiveData<QuickViewInfo> quickViewInfoData = new MutableLiveData<>();
    private final MutableLiveData<Map<String, Object>> cloudVideoInfoData = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public CloudVideoViewModel() {
        // playerComponent must already be built before the first instance is created.
        PlayerModuleManager.playerComponent.inject(this);
    }

    public MutableLiveData<Boolean> getLoadingData() {
        return loadingData;
    }

    public MutableLiveData<DeviceCloudInfo> getCloudStateData() {
        return cloudStateData;
    }

    public MutableLiveData<DeviceCloudInfo> getCloudStateNoVideoData() {
        return cloudStateNoVideoData;
    }

    public MutableLiveData<QuickViewInfo> getQuickViewInfoData() {
        return quickViewInfoData;
    }

    public MutableLiveData<Map<String, Object>> getCloudVideoInfoData() {
        return cloudVideoInfoData;
    }

    /** The camera's days with cloud video between startTime and endTime (seconds). */
    public void getCloudVideoDates(String uid, long startTime, long endTime) {
        // setValue only works on the main thread, so callers must call these methods from it.
        loadingData.setValue(true);
        // observeOn puts the callbacks on the main thread, where setValue is allowed.
        disposables.add(CloudManager.getInstance().getQuickView(uid, startTime, endTime)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    loadingData.setValue(false);
                    quickViewInfoData.setValue(info);
                }, e -> {
                    // On failure quickViewInfoData is not written, so observers keep whatever
                    // value they had.
                    AppLog.debug(TAG, "getCloudVideoDates failed: " + e);
                    loadingData.setValue(false);
                }));
    }

    /** One day's or one slice's cloud video (see CloudVideoLoader.getCloudVideoInfo). */
    public void getCloudVideoInfo(int speed, String uid, int dateIndex, long startTime, long endTime,
                                  boolean isPartial, String pinCode, boolean supportSpeed) {
        loadingData.setValue(true);
        disposables.add(CloudVideoLoader.getInstance()
                .getCloudVideoInfo(speed, uid, dateIndex, startTime, endTime, isPartial, pinCode, supportSpeed)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    loadingData.setValue(false);
                    cloudVideoInfoData.setValue(info);
                }, e -> {
                    // As with the dates, a failure only ends loading; cloudVideoInfoData keeps its
                    // previous value.
                    AppLog.debug(TAG, "getCloudVideoInfo failed: " + e);
                    loadingData.setValue(false);
                }));
    }

    /** The camera's cloud plan, for a camera that has cloud video. */
    public void getCloudStateInfo(String uid) {
        queryCloudState(uid, cloudStateData);
    }

    /** The camera's cloud plan, asked when the camera has no cloud video. */
    public void getCloudStateInfoNoVideo(String uid) {
        queryCloudState(uid, cloudStateNoVideoData);
    }

    /**
     * Shared by both plan queries; the target decides which LiveData hears the answer.
     */
    private void queryCloudState(String uid, MutableLiveData<DeviceCloudInfo> target) {
        disposables.add(CloudManager.getInstance().queryDeviceCloudInfo(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(target::setValue, e -> {
                    AppLog.debug(TAG, "queryDeviceCloudInfo failed: " + e);
                    // On failure the target still gets a value: whatever
                    // CloudManager.getDeviceCloudInfo returns for the uid.
                    target.setValue(CloudManager.getInstance().getDeviceCloudInfo(uid));
                }));
    }

    @Override
    protected void onCleared() {
        // Disposes every running request so that none of them calls setValue afterwards.
        disposables.clear();
    }
}
