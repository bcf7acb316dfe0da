package com.dorvania.yicamera.bean;

/**
 * One deduction of a subscription (CloudOrderRepository.getDeductionRecords): the amount taken,
 * when, and its state as the payment service names it.
 */
public class DeductionRecord {
    public double amount;
    public long time;
    public String status;
}
