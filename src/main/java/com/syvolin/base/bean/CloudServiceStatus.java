package com.syvolin.base.bean;

/**
 * A camera's cloud service as the cloud screens ask about it: whether it runs now, and the order
 * it belongs to.
 */
public interface CloudServiceStatus {
    boolean isInService();

    String businessOrderCode();

    /** Whether the camera is bound to the service. */
    boolean hasBind();

    long endTime();
}
