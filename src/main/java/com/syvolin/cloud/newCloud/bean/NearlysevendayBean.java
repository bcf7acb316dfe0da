package com.syvolin.cloud.newCloud.bean;

/**
 * The user's cloud notice of the last seven days: the tip shown on the device list, whether the
 * user is new to the cloud (newUserFlag 1), whether a plan has run out and whether it renews.
 */
public class NearlysevendayBean {
    private String indexTips;
    private String directBroadcastTips;
    private int newUserFlag;
    private boolean isoverdue;
    private boolean autoRenewal;

    public String getIndexTips() {
        return indexTips;
    }

    public String getDirectBroadcastTips() {
        return directBroadcastTips;
    }

    public int getNewUserFlag() {
        return newUserFlag;
    }

    public boolean getIsoverdue() {
        return isoverdue;
    }

    public boolean getAutoRenewal() {
        return autoRenewal;
    }
}
