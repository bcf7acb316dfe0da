/*
 * Classifies the running device by Build.MODEL against a fixed allow list and a fixed deny list,
 * and provides a small flag check. One shared instance is created on the first getInstance call
 * and reused after that.
 */
package com.syvolin.cloud.newCloud.manager;

import android.os.Build;

import com.syvolin.base.common.AppLog;

public class PhoneModelChecker {
    private static final String TAG = "HDListManager";
    private String[] whiteList = {"MI 3",
            "MI 3C",
            "MI 3W",
            "MI 4W",
            "MI 4LTE",
            "MI 4LTE-CMCC",
            "MI 4LTE-CU",
            "Mi-4C",
            "MI 5",
            "MI NOTE LTE",
            "HM 2LTE-CMCC",
            "HM NOTE 1LTE",
            "H60-L02",
            "HUAWEI MT7-TL10",
            "HUAWEI GRA-UL10",
            "三星Galaxy Note III", "GT-I9300", "GT-N7100",
            "SCH-I939D",
            "X9007",
            "R819T",
            "Nexus 6",
            "Letv X900+"};
    private String[] blackList = {"XT1085",
            "N9518",
            "MI 2",
            "MI 1S",
            "HM 1SLTETD",
            "Redmi Note 3",
            "HTC M9e",
            "SM-G9280"
    };

    private PhoneModelChecker() {
    }

    private static PhoneModelChecker instance;

    public static PhoneModelChecker getInstance() {
        if (instance == null) {
            instance = new PhoneModelChecker();
        }

        return instance;
    }

    /**
     * Returns true only when flag is 0 or 1 and baseResult is true; for example, (1, true) gives
     * true, while (2, true) and (0, false) give false.
     */
    public boolean isValidFlag(final int flag, final boolean baseResult) {
        if (flag == 0 || flag == 1) {
            if (baseResult) {
                return true;
            }
        }
        return false;
    }

    // Returns 1 if the device model is on the white list, -1 if on the black list, 0 otherwise
    public int checkModel() {
        String phoneModel = Build.MODEL;
        int checkWhiteBlackList = 0;
        for (String model : whiteList) {
            // Matching ignores case and surrounding whitespace on both sides, so "mi 3 " matches
            // "MI 3". The loop does not stop at the first match.
            if (phoneModel.equalsIgnoreCase(model)
                    || phoneModel.trim().equalsIgnoreCase(model.trim())) {
                checkWhiteBlackList = 1;
            }
        }
        // The deny list is checked second and overwrites the result, so a model present in both
        // lists yields -1.
        for (String model : blackList) {
            if (phoneModel.equalsIgnoreCase(model)
                    || phoneModel.trim().equalsIgnoreCase(model.trim())) {
                checkWhiteBlackList = -1;
            }
        }
        AppLog.debug(TAG, "phone model:[" + phoneModel + "], checkWhiteBlackList:[" + checkWhiteBlackList + "]");
        return checkWhiteBlackList;

    }


}
