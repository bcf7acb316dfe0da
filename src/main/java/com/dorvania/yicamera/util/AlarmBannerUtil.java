/*
 * Decides which alert banner, if any, to show for a camera and broadcasts the outcome as an
 * AlertBannerEvent on RxBus instead of returning it. fetchAlertBanner first rules devices out from
 * the local record, then asks the cloud for a message banner. When that reply sets noOrder to 1,
 * it hands off to fetchDeviceBanner, which asks for a text banner. Each branch of both methods
 * ends by posting one event, so a listener gets an empty event rather than silence when there is
 * nothing to show or a request fails.
 */
package com.dorvania.yicamera.util;

import android.text.TextUtils;
import android.util.Log;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.http.okhttp.CloudApi;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.event.AlertBannerEvent;
import com.syvolin.base.RxBus;

import org.json.JSONObject;

import io.reactivex.functions.Consumer;

public class AlarmBannerUtil {

    public static void fetchAlertBanner(String friendCamera) {
        // A uid with no local record leaves both flags false, so the cloud request still runs for
        // it.
        DeviceInfo deviceInfo = DevicesManager.getInstance().getDeviceByUid(friendCamera);
        boolean isBought = deviceInfo != null && !deviceInfo.isMyDevice();
        boolean isAccessOnly = deviceInfo != null && deviceInfo.isSupport4G();
        if (isBought || isAccessOnly) {
            //非本人设备或4G设备无广告
            RxBus.getInstance().post(new AlertBannerEvent());
            return;
        }
        CloudApi.getMessageBanner(friendCamera).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                Log.d("AlarmDeviceBannerUtil", "getAlertListBanner --------- " + jsonObject);
                // Only a reply whose code is 20000 and that carries a data object can produce a
                // banner; any other reply falls through to the empty event at the end.
                if (jsonObject != null && jsonObject.optInt("code") == 20000) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        final String url = data.optString("url");
                        final int type = data.optInt("type");
                        int noOrder = data.optInt("noOrder");
                        // noOrder of 1 takes precedence over a url in the same reply, and the type
                        // read here is carried into the event of the second request.
                        if (noOrder == 1) {
                            //fetch banner
                            fetchDeviceBanner(friendCamera,type);
                            return;
                        } else if (!TextUtils.isEmpty(url)) {
                            // The true flag marks the payload as a url; fetchDeviceBanner posts
                            // the text it receives with false instead.
                            RxBus.getInstance().post(new AlertBannerEvent(url, true, type));
                            return;
                        }
                    }
                }
                RxBus.getInstance().post(new AlertBannerEvent());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed request is reported the same way as a reply with no banner.
                RxBus.getInstance().post(new AlertBannerEvent());
            }
        });
    }

    /**
     * type is only passed through into the posted event; an empty or missing text yields the empty
     * event.
     */
    public static void fetchDeviceBanner(String friendCamera, final int type) {
        CloudApi.getDeviceBanner(friendCamera).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                Log.d("AlarmDeviceBannerUtil", "getDeviceBanner --------- " + jsonObject);
                if (jsonObject != null && jsonObject.optInt("code") == 20000) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        String text = data.optString("text");
                        if (!TextUtils.isEmpty(text)) {
                            RxBus.getInstance().post(new AlertBannerEvent(text, false, type));
                            return;
                        }
                    }
                }
                RxBus.getInstance().post(new AlertBannerEvent());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                RxBus.getInstance().post(new AlertBannerEvent());
            }
        });
    }
}
