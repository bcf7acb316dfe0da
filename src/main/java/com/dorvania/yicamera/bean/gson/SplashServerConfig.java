/*
 * Holds splash settings from a server, including how traffic splits between two ad sources.
 */
package com.dorvania.yicamera.bean.gson;

public class SplashServerConfig {
    public String adChannel;
    public Distribution distribution;
    public AdIsShow is_show;
    public int displayTimes;
    public int minBGSwitchInternal;
    public int backgroundSwitch;

    public static class Distribution {
        public int tencent;
        public int mi;
    }

    /**
     * Both ratio getters return -1 when distribution is absent.
     */
    public int getTencentRatio(){
        return distribution == null ? -1 : distribution.tencent;
    }

    public int getMiRatio(){
        return distribution == null ? -1 : distribution.mi;
    }

    /**
     * Only the value 1 counts as on; 0, 2 or any other value is off.
     */
    public boolean isOpenBackgroundSwitch(){
        return backgroundSwitch == 1;
    }

}
