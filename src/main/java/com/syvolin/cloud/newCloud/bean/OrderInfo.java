package com.syvolin.cloud.newCloud.bean;

/**
 * A pending (not yet started) order of a service: its term, how many cameras it covers
 * (serviceMax), how many days of video it keeps (serviceLoop), its cycle in months and whether its
 * cameras change when it starts (changeStatus 1).
 */
public class OrderInfo {
    private long startTime;
    private long endTime;
    private int changeStatus;
    private int serviceMax;
    private int serviceLoop;
    private int serviceCycle;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getChangeStatus() {
        return changeStatus;
    }

    public int getServiceMax() {
        return serviceMax;
    }

    public int getServiceLoop() {
        return serviceLoop;
    }

    public int getServiceCycle() {
        return serviceCycle;
    }
}
