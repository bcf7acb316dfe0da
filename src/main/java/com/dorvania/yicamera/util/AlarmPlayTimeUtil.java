/*
 * Asks the cloud for a device's lock index and broadcasts it as an IndexHolder event on RxBus. An
 * unknown device, one that is not the user's, a 4G-capable device, an empty uid or a failed
 * request each post an IndexHolder with no value, so subscribers still get an event. A reply with
 * code 20000 posts its data value.
 */
package com.dorvania.yicamera.util;

import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.event.IndexHolder;
import com.dorvania.yicamera.http.okhttp.CloudApi;
import com.syvolin.base.RxBus;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

public class AlarmPlayTimeUtil {
    public static void requestAlarmPlayTime(String uid) {
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(uid);

        if(null == deviceInfo || (null != deviceInfo && !deviceInfo.isMyDevice()) || (null != deviceInfo && deviceInfo.isSupport4G())) {
            RxBus.getInstance().post(new IndexHolder());
            return;
        }
        if (!TextUtils.isEmpty(uid)) {

            CloudApi.getDeviceLock(uid).subscribe(new Consumer<JSONObject>() {

                @Override
                public void accept(JSONObject responseObject) throws Exception {

                    Log.d("AlarmPlayTimeUtil", "--------- " + responseObject);
                    // A null reply or any code other than 20000 returns without posting anything,
                    // unlike the error and early-exit paths.
                    if(null == responseObject) {
                        return;
                    }
                    int code = responseObject.optInt("code", 0);
                    if(20000 != code) {
                        return;
                    }
                    // A missing or non-numeric data field yields -1.
                    int index = responseObject.optInt("data", -1);
                    Log.d("AlarmPlayTimeUtil", "---------data " + index);
                    RxBus.getInstance().post(new IndexHolder(index));
                }
            }, new Consumer<Throwable>() {

                @Override
                public void accept(Throwable error) throws Exception {
                    Log.d("AlarmPlayTimeUtil", "--------- " + error.getMessage());
                    RxBus.getInstance().post(new IndexHolder());
                }
            });
        } else {
            RxBus.getInstance().post(new IndexHolder());
        }
    }
}
