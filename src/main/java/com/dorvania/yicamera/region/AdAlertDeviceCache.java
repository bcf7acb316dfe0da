/*
 * Keeps one in-memory list per process that maps devices, by their UID, to an on/off switch.
 * Callers reach it through getInstance. isDeviceEnabled registers a device it has not seen as
 * enabled before it reads the switch, while disableDevice only changes entries that already exist.
 * Nothing is saved to storage, and after release the next getInstance starts again with an empty
 * list.
 */
package com.dorvania.yicamera.region;

import com.dorvania.yicamera.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class AdAlertDeviceCache {
    private static final String TAG = "AdAlertVideoConfig";
    private static AdAlertDeviceCache instance;
    /**
     * New entries are added only by ensureDevice, which checks for the UID first, so the list
     * holds at most one entry per UID.
     */
    private List<DeviceEntry> entries = new ArrayList<>();
    static class DeviceEntry {
        private DeviceInfo device;
        private boolean enabled;
        /**
         * Pairs a device with its switch and stores the DeviceInfo reference as passed.
         */
        DeviceEntry(DeviceInfo device, boolean enabled) {
            this.device = device;
            this.enabled = enabled;
        }

        public DeviceInfo getDevice() {
            return device;
        }

        public void setDevice(DeviceInfo device) {
            this.device = device;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean getEnabled() {
            return enabled;
        }
    }
    private AdAlertDeviceCache() {
    }

    public static synchronized AdAlertDeviceCache getInstance() {
        if (instance == null) {
            instance = new AdAlertDeviceCache();
        }
        return instance;
    }

    /**
     * 释放资源
     */
    public static synchronized void release() {
        // Once the instance is cleared, the next getInstance builds a new cache, so every switch
        // earlier turned off reads as enabled again.
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Returns as soon as an entry with the same UID exists; when none exists it adds an enabled
     * entry for the device.
     */
    public void ensureDevice(DeviceInfo device) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getDevice().UID.equals(device.UID)) {
                return;
            }
        }
        entries.add(new DeviceEntry(device, true));
    }

    /**
     * Does nothing when no entry has this UID, so a later isDeviceEnabled call for that device
     * adds it as enabled and returns true.
     */
    public void disableDevice(DeviceInfo device) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getDevice().UID.equals(device.UID)) {
                entries.get(i).setEnabled(false);
            }
        }
    }

    public boolean isDeviceEnabled(DeviceInfo device) {
        // Registering first means a device not yet in the list always reads as enabled.
        ensureDevice(device);
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getDevice().UID.equals(device.UID)) {
                return entries.get(i).getEnabled();
            }
        }
        return false;
    }
}
