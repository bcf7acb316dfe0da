/*
 * Classifies the device by Build.MODEL against two fixed lists of model names, and checks a
 * resolution flag pair. checkModel scans the allow list and then the deny list, comparing without
 * regard to case, and returns 1, -1 or 0. matchesFlag depends only on its arguments. One instance
 * is shared through getInstance.
 */
package com.dorvania.yicamera.base;

import android.os.Build;

import com.syvolin.log.AntsLog;

/**
 * HD模式机型过滤
 */

public class HdModelChecker {

    private static final String logTag = "HDListManager";
    private static HdModelChecker instance;
    /**
     * 白名单设备型号
     */
    private String[] whiteListModels = new String[]{
            "MI 3", "MI 3C", "MI 3W",
            "MI 4W", "MI 4LTE", "MI 4LTE-CMCC", "MI 4LTE-CU", "Mi-4C", "MI 5", "MI NOTE LTE",
            "HM 2LTE-CMCC", "HM NOTE 1LTE",
            "H60-L02", "HUAWEI MT7-TL10", "HUAWEI GRA-UL10",
            "三星Galaxy Note III",
            "GT-I9300", "GT-N7100", "SCH-I939D", "SM-G9280", "X9007",
            "R819T", "Nexus 6","Letv X900+", "nexus6P"
    };
    /**
     * 黑名单设备型号
     */
    private String[] blackListModels = new String[]{
            "XT1085",
            "N9518",
            "MI 2",
            "MI 1S",
            "HM 1SLTETD",
            "Redmi Note 3",
            "HTC M9e"
    };

    private HdModelChecker(){}

    /**
     * Created on the first call and returned on every later call.
     */
    public static HdModelChecker getInstance(){
        if(instance == null){
            instance = new HdModelChecker();
        }
        return instance;
    }

    /**
     *
     * @param resolutionSupportFlag     仅0或1时可能匹配
     * @param resolutionSupport         是否支持
     * @return                          flag匹配且支持则返回true
     */
    public boolean matchesFlag(int resolutionSupportFlag, boolean resolutionSupport) {
        // For example, flag 1 with support true returns true, while flag 2 returns false whatever
        // the support value is.
        if (resolutionSupportFlag == 0
                || resolutionSupportFlag == 1) {
            if (resolutionSupport) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 白名单和黑名单检查, 返回是否支持(黑白名单只检查MODEL).
     * @return                          1,白名单; -1,黑名单; 0,不在名单中;
     */
    public int checkModel() {
        // Stays 0 when the model is in neither list.
        int checkWhiteBlackList = 0;
        String modelName = Build.MODEL;
        for (String model : whiteListModels) {
            // The second comparison also ignores spaces at either end, so a model "MI 5 " matches
            // "MI 5". The loop does not stop at a match, but every allow-list match sets the same
            // value.
            if (modelName.equalsIgnoreCase(model) || modelName.trim().equalsIgnoreCase(model.trim())) {
                checkWhiteBlackList = 1;
            }
        }
        // Runs after the allow-list scan, so a model found in both lists gets -1.
        for (String model : blackListModels) {
            if (modelName.equalsIgnoreCase(model) || modelName.trim().equalsIgnoreCase(model.trim())) {
                checkWhiteBlackList = -1;
            }
        }

        AntsLog.d(logTag, "phone model:["+modelName+"], checkWhiteBlackList:["+checkWhiteBlackList+"]");

        return checkWhiteBlackList;
    }

}
