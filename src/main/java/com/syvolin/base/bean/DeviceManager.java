package com.syvolin.base.bean;

import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.P2PDevice;

import java.util.List;

/**
 * The device data source together with the cameras' connections and the camera requests that the
 * baby, alert and device-function modules make.
 */
public interface DeviceManager extends IDeviceDataSource {
    List<DeviceInfo2> devices();

    DeviceInfo2 findDevice(String uid);

    P2PDevice getP2PDevice(DeviceInfo2 deviceInfo);

    P2PDevice createP2PDevice(DeviceInfo2 deviceInfo);

    AntsCamera getAntsCamera(P2PDevice device);

    AntsCamera createAntsCamera(P2PDevice device);

    void queryDormancyTime(String uid, BaseObserver observer);

    void startTimelapsedPhotography(String uid, String endTime, String interval, BaseObserver<Boolean> observer);

    void stopTimelapsedPhotographyByUID(String uid, String type, BaseObserver<Boolean> observer);
}
