package com.dorvania.yicamera.device;

import android.content.Context;
import android.os.Bundle;

import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.CloudStatusInfo;
import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.network.callback.ResponseCallback;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud screens' view of the user's cameras: a camera by its uid (from the app's device list),
 * its name, and its cloud state on the server.
 */
public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public DeviceInfo getDeviceInfo(String uid) {
        return DevicesManager.getInstance().getDeviceByUid(uid);
    }

    /** The name of a camera that is not in the user's list: its model. */
    public String getDeviceName(Context context, String model) {
        return model;
    }

    /** Asks the server for the camera's plan again, so that the screens showing it reload it. */
    public void refreshCloudInfo(String uid) {
        CloudManager.getInstance().queryDeviceCloudInfo(uid).subscribe(info -> CloudManager.getInstance().setNeedRefresh(true),
                error -> { });
    }

    public void queryCloudStatus(String uid, final ResponseCallback<CloudStatusInfo> callback) {
        CloudOrderRepository.queryCloudStatus(uid, new CloudOrderRepository.ResultCallback<CloudStatusInfo>() {
            @Override
            public void onResult(boolean success, int responseCode, CloudStatusInfo result) {
                if (success) {
                    callback.onSuccess(responseCode, result);
                } else {
                    callback.onFailure(responseCode, new Bundle());
                }
            }
        });
    }

    /** The cloud state of each camera, asked one after another; each answer carries its uid. */
    public void queryServerDeviceInfo(List<String> uids, ResponseCallback<List<CloudStatusInfo>> callback) {
        queryNextCloudStatus(uids, new ArrayList<>(), callback);
    }

    private void queryNextCloudStatus(final List<String> uids, final List<CloudStatusInfo> infos,
            final ResponseCallback<List<CloudStatusInfo>> callback) {
        if (infos.size() == uids.size()) {
            callback.onSuccess(0, infos);
            return;
        }
        final String uid = uids.get(infos.size());
        queryCloudStatus(uid, new ResponseCallback<CloudStatusInfo>() {
            @Override
            public void onFailure(int errorCode, Bundle msgData) {
                callback.onFailure(errorCode, msgData);
            }

            @Override
            public void onSuccess(int id, CloudStatusInfo response) {
                response.mDid = uid;
                infos.add(response);
                queryNextCloudStatus(uids, infos, callback);
            }
        });
    }
}
