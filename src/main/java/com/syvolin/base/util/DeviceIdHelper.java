/*
 * Produces two identifiers that stay the same across calls by persisting them: a device id taken
 * from the system ANDROID_ID setting or from a generated UUID, and an origin string built from the
 * lengths of Build fields. The device id is stored through PreferenceHelper. The origin is stored
 * Base64-encoded in a private SharedPreferences file named origin.
 */
package com.syvolin.base.util;

import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.syvolin.base.BaseApplication;
import com.syvolin.base.common.AppLog;

import java.util.UUID;

public class DeviceIdHelper {
    /**
     * This value is treated the same as a missing id, which sends getDeviceId to the generated
     * fallback.
     */
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c";
    private static final String CPU_ABI = "armeabi-v7a";

    public static String getDefaultOrigin(){
        return getOrigin() + "default";
    }

    /**
     * The first non-empty ANDROID_ID seen is stored under deviceAndroidId and returned from then
     * on, even if the system later reports a different value. When ANDROID_ID is empty or equals
     * INVALID_ANDROID_ID, a random UUID prefixed with yps_ is created once and reused.
     */
    public static String getDeviceId(){
        String deviceId = "";
        String androidId = Settings.System.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId) || androidId.equals(INVALID_ANDROID_ID)) {
            //假device
            deviceId = PreferenceHelper.getInstance().getString("deviceAndroidUuid");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "yps_" + UUID.randomUUID().toString();
                PreferenceHelper.getInstance().putString("deviceAndroidUuid", deviceId);
            }
        } else {
            String oldDeviceId = PreferenceHelper.getInstance().getString("deviceAndroidId");
            AppLog.debug("YiPushServiceManager", "androidId:" + androidId + ",oldId:" + oldDeviceId);
            if (TextUtils.isEmpty(oldDeviceId)) {
                PreferenceHelper.getInstance().putString("deviceAndroidId", androidId);
                deviceId = androidId;
            } else if (oldDeviceId.equals(androidId)) {
                deviceId = androidId;
            } else {
                deviceId = oldDeviceId;
            }
        }
        return deviceId;
    }

    /**
     * The origin is built only once; later calls decode the stored Base64, so the value does not
     * change if Build fields change. The format is "35", two digits, "1", then ten more digits, 15
     * characters in all, where each digit is the last digit of a field's length; a BRAND of length
     * 12 contributes 2.
     */
    private static String getOrigin(){
        String origin = "";
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("origin", 0);
        String originId = sp.getString("origin_id", "");
        if (TextUtils.isEmpty(originId)) {
            origin = "35" +
                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                    "1" +
                    Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 +
                    Build.HOST.length() % 10 + Build.ID.length() % 10 +
                    Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 +
                    Build.TYPE.length() % 10 + Build.USER.length() % 10;
            sp.edit().putString("origin_id", Base64.encodeToString(origin.getBytes(), Base64.DEFAULT)).apply();
        }else{
            origin = new String(Base64.decode(originId, Base64.DEFAULT));
        }
        return origin;
    }


}
