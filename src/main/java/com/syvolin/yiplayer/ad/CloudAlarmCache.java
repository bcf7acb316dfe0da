/*
 * Caches cloud alarm statuses keyed by device uid in a lazily created singleton. loadAlarms
 * subscribes to CloudManager's alarm stream. On success it stores the delivered map as is, which
 * may be null. On error it clears the map. Either way it then posts a DeviceStatus event on RxBus
 * so listeners re-read through getAlarms.
 */
package com.syvolin.yiplayer.ad;

import android.util.Log;

import com.syvolin.base.RxBus;
import com.syvolin.cloud.model.DeviceStatus;
import com.syvolin.cloud.newCloud.bean.CloudAlarmStatus;
import com.syvolin.cloud.newCloud.manager.CloudManager;

import java.util.HashMap;
import java.util.List;

import io.reactivex.functions.Consumer;

public class CloudAlarmCache {
    private static CloudAlarmCache instance;
    /**
     * Holds the map object delivered by CloudManager itself, not a copy.
     */
    private HashMap<String, List<CloudAlarmStatus>> alarmsByUid;

    public static CloudAlarmCache getInstance() {
        if(CloudAlarmCache.instance == null) {
            synchronized(CloudAlarmCache.class) {
                if(CloudAlarmCache.instance == null) {
                    CloudAlarmCache.instance = new CloudAlarmCache();
                }
            }
        }

        return CloudAlarmCache.instance;
    }

    public List<CloudAlarmStatus> getAlarms(String uid) {
        HashMap<String, List<CloudAlarmStatus>> alarms = this.alarmsByUid;
        List<CloudAlarmStatus> result = null;
        if(alarms != null) {
            // Returns null when no load has succeeded or the uid has no entry.
            result = alarms.get(uid);
        }

        return result;
    }

    public void loadAlarms() {
        CloudManager.getInstance().getCloudAlarmStatus().subscribe(new Consumer() {
            public void handleAlarms(HashMap<String, List<CloudAlarmStatus>> alarms) throws Exception {
                // Stored before the event is posted, so listeners reacting to DeviceStatus read
                // the new map.
                CloudAlarmCache.this.alarmsByUid = alarms;
                if(alarms != null) {
                    for(String uid : alarms.keySet()) {
                        Log.d("updateCloudAlarmStatus", "------------------- uid = " + uid);
                        // Reads back through getAlarms, which sees the map just stored.
                        Log.d("updateCloudAlarmStatus", "------------------- uid = " + CloudAlarmCache.this.getAlarms(uid).size());
                    }
                }

                // Posted whether or not the delivered map is null.
                RxBus.getInstance().post(new DeviceStatus());
            }

            @Override
            public void accept(Object value) throws Exception {
                this.handleAlarms(((HashMap)value));
            }
        }, new Consumer() {
            public void handleError(Throwable error) throws Exception {
                CloudAlarmCache.this.alarmsByUid = null;
                // The error path also posts, so listeners refresh to the cleared state.
                RxBus.getInstance().post(new DeviceStatus());
            }

            @Override
            public void accept(Object value) throws Exception {
                this.handleError(((Throwable)value));
            }
        });
    }
}
