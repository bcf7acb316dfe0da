package com.syvolin.cloud.newCloud.bean;

/**
 * The free cloud plan that comes with a camera: it may be activated until expiredTime
 * (milliseconds) and then runs serviceCycle days, serviceLoop times over.
 */
public class FreeCloudInfo {
    private String uid;
    private boolean activated;
    private long expiredTime;
    private int serviceCycle;
    private int serviceLoop;

    public String getUid() {
        return uid;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public int getServiceCycle() {
        return serviceCycle;
    }

    public int getServiceLoop() {
        return serviceLoop;
    }

    /**
     * True while the free plan is neither activated nor past the last day to activate it.
     */
    public boolean shouldActive() {
        return !activated && expiredTime > System.currentTimeMillis();
    }
}
