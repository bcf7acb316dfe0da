/*
 * Serializable cloud storage plan with its prices, sortable by service time, with helpers for
 * price per unit of time and a discount figure.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;

public class CloudStorageInfo implements Serializable, Comparable<CloudStorageInfo> {
    public int productId;
    public int productType;
    public int productSubtype;
    public int serviceTime;
    public double productPrice;
    public double discountPrice;
    public double discountRate;
    public int coupon;
    public int sku;
    public int maxDeviceCount;
    public String currency;
    public boolean isDiscount;
    public boolean isSupportAllDay;

    @Override
    public int compareTo(CloudStorageInfo another) {
        if (null == another) return 1;
        if (this.serviceTime < another.serviceTime) {
            return -1;
        } else if (this.serviceTime > another.serviceTime) {
            return 1;
        }
        return 0;
    }

    /**
     * Price per unit of serviceTime, or the full price when serviceTime is 0; for example, 60 over
     * 12 gives 5.0.
     */
    public double getComparePrice() {
        return ((double) serviceTime != 0) ? productPrice / (double)serviceTime : productPrice;
    }

    /**
     * Returns 10 times productPrice over the sum of productPrice and discountPrice, or
     * productPrice when that sum is 0. For example, 80 and 20 give 8.0. The value is computed here
     * and the discountRate field is not read.
     */
    public double getDiscountRate() {
        return (productPrice + discountPrice) != 0 ? 10 * productPrice / (productPrice + discountPrice) : productPrice;
    }

    @Override
    public String toString() {
        return "CloudStorageInfo{" +
                "productId=" + productId +
                ", productType=" + productType +
                ", productSubtype=" + productSubtype +
                ", serviceTime=" + serviceTime +
                ", productPrice=" + productPrice +
                ", discountPrice=" + discountPrice +
                ", discountRate=" + discountRate +
                ", coupon=" + coupon +
                ", sku=" + sku +
                ", maxDeviceCount=" + maxDeviceCount +
                ", currency='" + currency + '\'' +
                ", isDiscount=" + isDiscount +
                ", isSupportAllDay=" + isSupportAllDay +
                '}';
    }

    // CloudServiceChooseActivity: the plan's name, handed on to its order.
    public String productName;
}
