/*
 * Holds one promotion activity: its name and description, its icon and access URLs, its start and
 * end times, and enabled and state values. toString prints all of these for logging.
 */
package com.dorvania.yicamera.bean.gson;

public class PromotionActivityInfo {
    public String id;
    public String actIconUrl;
    public int enabled;
    public long actEndTime;
    public String actAccessUrl;
    public int state;
    public String actDesc;
    public long actStartTime;
    public String actName;

    @Override
    public String toString() {
        return "PromotionActivityInfo{" +
                "id='" + id + '\'' +
                ", actIconUrl='" + actIconUrl + '\'' +
                ", enabled=" + enabled +
                ", actEndTime=" + actEndTime +
                ", actAccessUrl='" + actAccessUrl + '\'' +
                ", state=" + state +
                ", actDesc='" + actDesc + '\'' +
                ", actStartTime=" + actStartTime +
                ", actName='" + actName + '\'' +
                '}';
    }
}
