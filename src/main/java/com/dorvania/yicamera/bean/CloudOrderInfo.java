package com.dorvania.yicamera.bean;

import java.io.Serializable;

/**
 * A cloud order of the user, as the server's order list gives it: its number, state (1 unpaid,
 * 2 paid, -1 cancelled), product, price (and the reduced price of a free payment until its valid
 * time), the service's term and the cameras it covers.
 */
public class CloudOrderInfo implements Serializable, Comparable<CloudOrderInfo> {
    public String orderNo;
    /** The camera of the order, and its model. */
    public String uid;
    public String deviceModel;
    public String accountId;
    public int status;
    public String productName;
    public int paymentType;
    public double price;
    public double oldPrice;
    /** What a coupon saved on the order, as text (empty: none). */
    public String savedPrice;
    public boolean isFreePayment;
    public long validTime;
    public long addTime;
    public long createTime;
    public long payTime;
    public long startTime;
    public long endTime;
    public String deviceIds;
    public int serviceType;
    public int servicePeriod;
    public int serviceUnit;
    public boolean serviceUsed;
    public boolean serviceNotUsed;
    /** The order's type (1: service card, 2: subscription, 7: a time card) and the most cameras it covers. */
    public int orderType;
    public int deviceLimit;
    /** A subscription's next deduction and the end of its free trial (0: none). */
    public long nextPaymentTime;
    public long trialTime;
    /** What the purchase page hands over for paying: product, store id, coupon, prices (total as text). */
    public int productId;
    public int skuId;
    public String couponCode;
    public double couponDiscount;
    public double producePrice;
    public String totalFee;

    public boolean hasTrial() {
        return trialTime > 0;
    }

    /** The newest order first. */
    @Override
    public int compareTo(CloudOrderInfo another) {
        return Long.compare(another.createTime, createTime);
    }
}
