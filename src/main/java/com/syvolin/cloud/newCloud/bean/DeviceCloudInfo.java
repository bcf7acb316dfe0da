package com.syvolin.cloud.newCloud.bean;

import com.syvolin.base.bean.CloudServiceStatus;

import java.util.concurrent.TimeUnit;

/**
 * A camera's cloud plan as the cloud service reports it: whether a plan is in service, whether the
 * camera is bound to it, the plan's term and how it was bought. Times are in milliseconds.
 */
public class DeviceCloudInfo implements CloudServiceStatus {
    private String uid;
    private boolean inService;
    private boolean bind;
    private boolean hasVideo;
    private boolean openCloud;
    private boolean openDetection;
    private long startTime;
    private long endTime;
    private String orderCode;
    private String businessOrderCode;
    private int skuId;
    private int subtype;
    private int businessType;
    private int payType;
    private boolean autoRenew;
    private boolean fromApple;
    private boolean freeService;
    private boolean supportAllDay;
    private int maxVideoActiveDays;
    private long sumVideoDuration;
    private long todayVideoDuration;

    public String getUid() {
        return uid;
    }

    @Override
    public boolean isInService() {
        return inService;
    }

    @Override
    public boolean hasBind() {
        return bind;
    }

    /**
     * True while the cloud still keeps video of the camera, even after the plan has run out.
     */
    public boolean hasVideo() {
        return hasVideo;
    }

    /**
     * Whether the camera's upload to the cloud is switched on.
     */
    public boolean isOpenCloud() {
        return openCloud;
    }

    public boolean isOpenDetection() {
        return openDetection;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public long endTime() {
        return endTime;
    }

    public String getOrderCode() {
        return orderCode;
    }

    /**
     * The business order code of the service the camera is bound to.
     */
    @Override
    public String businessOrderCode() {
        return businessOrderCode;
    }

    public int getSkuId() {
        return skuId;
    }

    public int getSubtype() {
        return subtype;
    }

    public int getBusinessType() {
        return businessType;
    }

    public int getPayType() {
        return payType;
    }

    public boolean isAutoRenew() {
        return autoRenew;
    }

    public boolean isFromApple() {
        return fromApple;
    }

    public boolean isFreeService() {
        return freeService;
    }

    public boolean isSupportAllDay() {
        return supportAllDay;
    }

    public int getMaxVideoActiveDays() {
        return maxVideoActiveDays;
    }

    public long getSumVideoDuration() {
        return sumVideoDuration;
    }

    public long getTodayVideoDuration() {
        return todayVideoDuration;
    }

    /**
     * Whole days left until the plan ends, counted from now; 0 once it has ended.
     */
    public int getWillExpireDays() {
        long left = endTime - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) TimeUnit.MILLISECONDS.toDays(left);
    }
}
