package com.dorvania.yicamera.bean;

/**
 * A cloud service code (a charge card's password) as the server checks it: what it gives (days of
 * recording, months), the term it would run, its expiry and whether it is used (status 1).
 */
public class CloudServiceCode {
    public int productType;
    public int productDuration;
    public int productOption;
    public long startTime;
    public long endTime;
    public long expireTime;
    public int status;
}
