package com.syvolin.base.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The account's cameras, as the modules ask for them, and the requests about one camera.
 */
public interface IDeviceDataSource {
    DeviceInfo2 getDeviceInfo(String uid);

    DeviceInfo2 getDevice(String uid);

    DeviceInfo2 getDeviceByUid(String uid);

    List<DeviceInfo2> getDeviceList();

    void setDeviceList(List<DeviceInfo2> list);

    List<DeviceInfo2> getDevices();

    List<DeviceInfo2> getAllDevices();

    List<DeviceInfo2> getPlayerDeviceList();

    List<DeviceInfo2> getCloudDeviceList();

    List<DeviceInfo2> getCameraList();

    List<DeviceInfo2> getMyCameraList();

    void sortDeviceList(List<DeviceInfo2> list);

    JSONArray getAbilitySet();

    void getDormancyTime(String uid, BaseObserver<Integer> observer);

    void getVoicePackageList(String did, BaseObserver<JSONObject> observer);

    void getVoiceFile(String did, int index, String language, BaseObserver<JSONObject> observer);

    void bindVoicePackage(String did, int key, String name, BaseObserver<JSONObject> observer);

    /** The account's VIP state (day, type, user, userType) as JSON. */
    void getVipInfo(BaseObserver<JSONObject> observer);

    /** The ad title shown over the live view (a SubTitleInfo). */
    void requestSubTitleInfo(BaseObserver<Object> observer);
}
