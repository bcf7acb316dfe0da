package com.syvolin.cloud.newCloud.bean;

/**
 * The server's answer to activating a charge card: the order it made and the plan of that order.
 */
public class CardActivationCodeInfo {
    private String orderCode;
    private String planId;

    public String getOrderCode() {
        return orderCode;
    }

    public String getPlanId() {
        return planId;
    }
}
