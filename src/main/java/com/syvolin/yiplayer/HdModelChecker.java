/*
 * Classifies the running device by comparing Build.MODEL with a fixed allow list and deny list,
 * and offers a small flag check; one lazily created instance holds both lists.
 */
package com.syvolin.yiplayer;

import android.os.Build;

import com.syvolin.log.AntsLog;

public class HdModelChecker {

    private static final String TAG = "HDListManager";

    /**
     * Allow list. Matching ignores case and trims spaces on both sides, so the capitalization of
     * an entry does not matter.
     */
    private String[] hdModels = new String[] {
            "MI 3", "MI 3C", "MI 3W", "MI 4W", "MI 4LTE", "MI 4LTE-CMCC", "MI 4LTE-CU", "Mi-4C",
            "MI 5", "MI NOTE LTE", "HM 2LTE-CMCC", "HM NOTE 1LTE",
            "H60-L02", "HUAWEI MT7-TL10", "HUAWEI GRA-UL10",
            "三星Galaxy Note III", "GT-I9300", "GT-N7100", "SCH-I939D", "SM-G9280",
            "X9007", "R819T",
            "Nexus 6",
            "Letv X900+"
    };
    /**
     * Deny list, checked only after the whole allow list has been scanned.
     */
    private String[] blackModels = new String[] {
            "XT1085",
            "N9518",
            "MI 2", "MI 1S", "HM 1SLTETD", "Redmi Note 3",
            "HTC M9e",
    };

    /** 单例 */
    private HdModelChecker() {
    }

    private static HdModelChecker instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static HdModelChecker getInstance() {
        if (instance == null) {
            instance = new HdModelChecker();
        }

        return instance;
    }

    /**
     * Returns true only when flag is 0 or 1 and isChecked is true. For example, flag 2 with
     * isChecked true gives false, and flag 1 with isChecked false also gives false.
     */
    public boolean isValidFlag(int flag, boolean isChecked) {
        if (flag != 0 && flag != 1) {
            return false;
        } else if (isChecked) {
            return true;
        }

        return false;
    }

    /**
     * 按机型白名单/黑名单检测：1-在白名单, 0-均不在, -1-在黑名单（黑名单优先）
     */
    public int checkModelList() {
        String phoneModel = Build.MODEL;

        int checkWhiteBlackList = 0;
        for (String model : hdModels) {
            // The first test is an exact case-insensitive match. The second also trims both
            // strings, so a model reported as "MI 3 " still matches "MI 3".
            if (phoneModel.equalsIgnoreCase(model)
                    || phoneModel.trim().equalsIgnoreCase(model.trim())) {
                checkWhiteBlackList = 1;
            }
        }
        // Runs after the allow loop and overwrites its 1, so a model in both lists ends at -1.
        // Neither loop breaks early, so every entry is compared.
        for (String model : blackModels) {
            if (phoneModel.equalsIgnoreCase(model)
                    || phoneModel.trim().equalsIgnoreCase(model.trim())) {
                checkWhiteBlackList = -1;
            }
        }

        AntsLog.d(TAG, "phone model:[" + phoneModel + "], checkWhiteBlackList:[" + checkWhiteBlackList
                + "]");
        return checkWhiteBlackList;
    }

}
