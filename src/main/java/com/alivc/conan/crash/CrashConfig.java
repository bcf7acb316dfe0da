/*
 * Plain holder for one crash-reporting session: start and end times, process name, version name
 * and device id. Each field has a setter and a getter with no checks, so any field stays null or
 * zero until it is set.
 */
package com.alivc.conan.crash;

public class CrashConfig {
    /**
     * Stays zero until setStartTime is called; nothing checks that it comes before endTime.
     */
    private long startTime;
    private long endTime;
    private String processName;
    private String versionName;
    private String deviceId;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getProcessName() {
        return processName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
