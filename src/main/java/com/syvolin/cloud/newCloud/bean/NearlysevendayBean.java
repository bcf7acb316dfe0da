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
    private long addSevenEndTime;
    private String orderCode;
    private long endTime;
    private String cloudStorageTips;
    private long skuId;
    private String buttonTips;

    public NearlysevendayBean() {
    }

    public NearlysevendayBean(long addSevenEndTime, String directBroadcastTips, boolean autoRenewal, String indexTips,
                              String orderCode, boolean isoverdue, long endTime, String cloudStorageTips, long skuId,
                              String buttonTips, int newUserFlag) {
        this.addSevenEndTime = addSevenEndTime;
        this.directBroadcastTips = directBroadcastTips;
        this.autoRenewal = autoRenewal;
        this.indexTips = indexTips;
        this.orderCode = orderCode;
        this.isoverdue = isoverdue;
        this.endTime = endTime;
        this.cloudStorageTips = cloudStorageTips;
        this.skuId = skuId;
        this.buttonTips = buttonTips;
        this.newUserFlag = newUserFlag;
    }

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
