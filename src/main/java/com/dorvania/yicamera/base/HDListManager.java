/*
 * Decides whether hardware video decoding may be used on this device by matching the device model
 * against two built-in model lists. A whitelisted model lets the user's choice stand, a
 * blacklisted model always disables hardware decoding, and an unlisted model is treated like a
 * whitelisted one.
 */
package com.dorvania.yicamera.base;

import android.os.Build;

public class HDListManager {

    private String[] whitelist = {"MI 3", "MI 3C", "MI 3W", "MI 4W",
            "MI 4LTE", "MI 4LTE-CMCC","MI 4LTE-CU","MI NOTE LTE",
            "HM 2LTE-CMCC","HM NOTE 1LTE",//小米红米
            "H60-L02","HUAWEI MT7-TL10","HUAWEI GRA-UL10",//华为
            "三星Galaxy Note III",  "GT-I9300", "GT-N7100", "SCH-I939D",
            "X9007","R819T","Letv X900+"};//其他

    private String[] blacklist = {"XT1085","Nexus 6","N9518","MI 2","MI 1S"};

    private static HDListManager instance;

    private HDListManager() {
    }

    /**
     * Created lazily on the first call, and the same instance is returned after that.
     */
    public static HDListManager getInstance() {
        return instance == null ? (instance = new HDListManager()) : instance;
    }

    /**
     * Returns 1 for a whitelisted model, -1 for a blacklisted one, and 0 for a null or unlisted
     * model. The whitelist is checked first and matching ignores case and surrounding spaces, so "
     * mi 3 " matches "MI 3".
     */
    public int checkWhiteBlackList() {
        int value = 0;
        final String model = Build.MODEL;
        if (null != model) {
            for (String item : whitelist) {
                if (model.equalsIgnoreCase(item) || model.trim().equalsIgnoreCase(item.trim())) {
                    return 1;
                }
            }
            for (String item : blacklist) {
                if (model.equalsIgnoreCase(item) || model.trim().equalsIgnoreCase(item.trim())) {
                    return -1;
                }
            }
        }
        return value;
    }

    /**
     * Returns the user's choice only for 0 or 1. -1 and any other value give false, so a
     * blacklisted model never uses hardware decoding even if the user chose it.
     */
    public boolean isUseHardDecode(int whiteOrBlack, boolean isChooseHardDecode) {
        boolean value = false;
        switch (whiteOrBlack) {
            case 0:
            case 1:
                value = isChooseHardDecode;
                break;
        }
        return value;
    }
}
