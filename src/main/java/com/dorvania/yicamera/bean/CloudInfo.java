package com.dorvania.yicamera.bean;

/**
 * A camera's cloud service as the server holds it (CloudOrderRepository.queryCloudInfo): its
 * service time, the days each clip is kept, its recorded and uploaded minutes, its cloud switch
 * and mode, and the subscription's type, renewal and product.
 */
public class CloudInfo {
    public int days;
    public boolean cloudOpen;
    public long startTime;
    public long endTime;
    public long recordMinutes;
    public long uploadMinutes;
    public boolean cloudSwitchOn;
    public boolean cloudModeOn;
    public long nextPaymentTime;
    public int serviceType;
    public boolean autoRenew;
    public int productId;
}
