/*
 * Holds the most recent CloudDisplay fetched via cameraInterface.getCloudDisplay in a lazily
 * created singleton. loadDeviceInfo clears the held value before requesting, so getDeviceInfo
 * returns null until the fetch delivers. A delivered value is stored and passed to the callback.
 * An error leaves the value null. refresh runs the same load without a callback.
 */
package com.syvolin.yiplayer.ad;

import com.dorvania.yicamera.bean.CloudDisplay;
import com.syvolin.base.bean.BaseObserver;
import com.syvolin.cloud.newCloud.util.ResultCallback;
import com.syvolin.log.AntsLog;
import com.syvolin.yiplayer.PlayerModuleManager;

public class LiveAdTitleHolder {
    private static LiveAdTitleHolder instance;
    private CloudDisplay deviceInfo;

    public static LiveAdTitleHolder getInstance() {
        if(LiveAdTitleHolder.instance == null) {
            synchronized(LiveAdTitleHolder.class) {
                if(LiveAdTitleHolder.instance == null) {
                    LiveAdTitleHolder.instance = new LiveAdTitleHolder();
                }
            }
        }

        return LiveAdTitleHolder.instance;
    }

    public CloudDisplay getDeviceInfo() {
        return this.deviceInfo;
    }

    public void loadDeviceInfo(final ResultCallback callback) {
        // Cleared first so a stale value is not served while the new request is pending.
        this.deviceInfo = null;
        PlayerModuleManager.cameraInterface.getCloudDisplay(new BaseObserver() {
            public void handleDeviceInfo(CloudDisplay info) {
                LiveAdTitleHolder.this.deviceInfo = info;
                // The callback is skipped when it is null or no info arrived, and it is never
                // called on error.
                if(callback != null && info != null) {
                    callback.onResult(info);
                }
            }

            @Override
            public void onError(Throwable error) {
                // BaseObserver's own error handling runs before the value is cleared and logged.
                super.onError(error);
                LiveAdTitleHolder.this.deviceInfo = null;
                AntsLog.d("LiveAdTitleUtil", "" + error.getMessage());
            }

            @Override
            public void onNext(Object value) {
                this.handleDeviceInfo(((CloudDisplay)value));
            }
        });
    }

    public void refresh() {
        this.loadDeviceInfo(null);
    }
}
