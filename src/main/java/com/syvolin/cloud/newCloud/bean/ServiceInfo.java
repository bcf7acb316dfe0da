package com.syvolin.cloud.newCloud.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One cloud service (plan) the user bought: its order, its term, and the cameras bound to it (at
 * most deviceMaxCnt). Times are in milliseconds.
 */
public class ServiceInfo implements Serializable {
    private String orderCode;
    private String businessOrderCode;
    private String afterOrderCode;
    private int skuId;
    private int subtype;
    private long startTime;
    private long endTime;
    private boolean inService;
    private List<String> uidList = new ArrayList<>();
    private int deviceMaxCnt;
    private boolean faceService;
    private boolean faceCloudService;
    private boolean supportAllDay;
    private boolean fromApple;
    private boolean autoRenew;
    private boolean oneTime;
    private boolean canceledOrExpired;
    private boolean notSupportManualRenew;
    private String appPlatform;
    private int deviceWorkMode;
    /** The kind of service (9: the baby service) and its state (20: in use). */
    private int businessType;
    private int serviceStatus;

    public String getOrderCode() {
        return orderCode;
    }

    public String getBusinessOrderCode() {
        return businessOrderCode;
    }

    /**
     * The order that follows this one when it is renewed, or null.
     */
    public String getAfterOrderCode() {
        return afterOrderCode;
    }

    public int getSkuId() {
        return skuId;
    }

    public int getSubtype() {
        return subtype;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isInService() {
        return inService;
    }

    public List<String> getUidList() {
        return uidList == null ? new ArrayList<>() : uidList;
    }

    public int getDeviceMaxCnt() {
        return deviceMaxCnt;
    }

    /**
     * A face-detection service rather than a video plan.
     */
    public boolean isFaceService() {
        return faceService;
    }

    /**
     * A service of face detection together with cloud video.
     */
    public boolean isFaceCloudService() {
        return faceCloudService;
    }

    public boolean isSupportAllDay() {
        return supportAllDay;
    }

    public boolean isFromApple() {
        return fromApple;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public boolean isOneTime() {
        return oneTime;
    }

    public boolean isCanceledOrExpired() {
        return canceledOrExpired;
    }

    public boolean isNotSupportManualRenew() {
        return notSupportManualRenew;
    }

    public String getAppPlatform() {
        return appPlatform;
    }

    public int getDeviceWorkMode() {
        return deviceWorkMode;
    }

    public int getBusinessType() {
        return businessType;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    /**
     * Whether the camera is one of those bound to this service.
     */
    public boolean hasDevice(String uid) {
        return uid != null && getUidList().contains(uid);
    }
}
