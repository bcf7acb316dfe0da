package com.syvolin.babycam;

import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.DeviceManager;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.P2PDevice;

/**
 * The baby module's CameraProvider (handed to AppComponentHolder.initComponent): the cameras of the
 * app's DeviceManager, found by uid.
 */
public class DeviceManagerCameraProvider implements CameraProvider {
    private final DeviceManager deviceManager;

    public DeviceManagerCameraProvider(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    @Override
    public P2PDevice getDevice(String deviceIdentifier) {
        DeviceInfo2 info = deviceManager.findDevice(deviceIdentifier);
        return info == null ? null : deviceManager.getP2PDevice(info);
    }

    @Override
    public AntsCamera createCamera(P2PDevice device) {
        return deviceManager.getAntsCamera(device);
    }
}
