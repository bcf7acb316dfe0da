/*
 * Decides from a firmware version string and a device's model whether that firmware meets a
 * minimum, with thresholds chosen by region. It also tells whether one version string is newer
 * than another. Both checks use String.compareTo, which orders by character code, so they only
 * make sense for strings that share one fixed layout.
 */
package com.dorvania.yicamera.constants;

import android.text.TextUtils;

import com.dorvania.yicamera.bean.DeviceInfo;
import com.dorvania.yicamera.region.RegionConfig;

public class FirmwareUtil {

    public static String productKey = "yunyi.camera.v1";
    public static final String firmwareVersionE = "1.8.5.1E_201504101745";
    public static final String firmwareVersionI = "1.8.5.1I_201506291725";
    public static final String firmwareVersionH19 = "1.9.1.0G_201701161401";
    public static final String firmwareVersionH18A = "1.8.7.0A_201702081101";
    public static final String firmwareVersionH18B = "1.8.7.0B_201703271516";
    public static final String firmwareVersionH21 = "2.1.1_20161111195700";

    public static final byte deviceTypeTwo = 2;
    public static final byte deviceTypeFour = 4;
    public static final byte deviceTypeFive = 5;
    public static final byte deviceTypeSix = 6;
    public static final byte deviceTypeSeven = 7;
    public static final byte deviceTypeNine = 9;

    public static final int codeFive = 5;
    public static final int codeEleven = 11;
    public static final int codeTwelve = 12;
    public static final int codeThirteen = 13;
    public static final int codeSixteen = 16;

    public static boolean debugEnabled = false;
    public static String lastFirmwareVersion = "";

    public static boolean isFirmwareSupported(String firmwareVersion, DeviceInfo deviceInfo) {
        boolean isSupport = true;
        // In China H21 devices have no floor, so they always pass this check.
        if (RegionConfig.isChinaCountry()) {
            if ((deviceInfo.isDeviceH19() && firmwareVersion.compareTo(firmwareVersionH19) < 0)
                    || (deviceInfo.isDeviceH18() && firmwareVersion.compareTo(firmwareVersionH18B) < 0)) {
                isSupport = false;
            }
        } else {
            if ((deviceInfo.isDeviceH19() && firmwareVersion.compareTo(firmwareVersionH19) < 0)
                    || (deviceInfo.isDeviceH18() && firmwareVersion.compareTo(firmwareVersionH18A) < 0)
                    || (deviceInfo.isDeviceH21() && firmwareVersion.compareTo(firmwareVersionH21) < 0)) {
                isSupport = false;
            }
        }
        return  isSupport;
    }

    public static boolean isNewerVersion(String oldVersionStr, String newVersionStr) {
        return !TextUtils.isEmpty(oldVersionStr)
                && !TextUtils.isEmpty(newVersionStr)
                && oldVersionStr.length() == newVersionStr.length()
                && newVersionStr.compareTo(oldVersionStr) > 0;
    }

}
