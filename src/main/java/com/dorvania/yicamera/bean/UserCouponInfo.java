/*
 * Carries one coupon's data as public fields and orders coupons by last modification time, then by
 * creation time. It is Serializable, so an instance can be stored or passed whole, and toString
 * prints every field.
 */
package com.dorvania.yicamera.bean;

import java.io.Serializable;

/**
 * 优惠券相关
 */
public class UserCouponInfo implements Serializable, Comparable<UserCouponInfo> {
    public String CouponCode;

    /**
     * 套餐id
     */
    public int skuId;

    /**
     * 兑换码分组id
     */
    public int skuGroupId;

    public int couponType;

    public int cloudProductSubtype;

    /**
     * 服务时长
     */
    public int cloudServiceTime;

    /**
     * 使用服务时长
     */
    public int couponTime;

    /**
     * 最多绑定设备
     */
    public int maxDeviceCount;

    /**
     * 开始时间
     */
    public long createTime;

    /**
     * 过期时间
     */
    public long expiredTime;

    public boolean isUsed;

    /**
     * 是否过期
     */
    public boolean isExpired;

    /**
     * 是否支持全天录像
     */
    public boolean isSupportAllDay;

    /**
     * 是否选中
     */
    public boolean isSelect;

    /**
     * 折扣
     */
    public double couponDiscount;

    public int status;

    public long lastModifiedDate;

    /**
     * 判断是否可用
     */
    public boolean isAvailable = true;

    public UserCouponInfo() {
    }

    /**
     * Sets only skuGroupId. Every other field keeps its Java default, except isAvailable, which
     * starts true.
     */
    public UserCouponInfo(int skuGroupId) {
        this.skuGroupId = skuGroupId;
    }

    @Override
    public int compareTo(UserCouponInfo another) {
        // A null argument compares as equal (0) instead of throwing.
        if (another == null)
            return 0;
        // Sorts ascending by lastModifiedDate, with createTime breaking ties. Example:
        // lastModifiedDate 5 against 3 gives 1, and both at 5 with createTime 2 against 9 gives
        // -1.
        if (lastModifiedDate > another.lastModifiedDate)
            return 1;
        if (lastModifiedDate < another.lastModifiedDate)
            return -1;
        if (createTime < another.createTime)
            return -1;
        if (createTime > another.createTime)
            return 1;
        return 0;
    }

    @Override
    public String toString() {
        return "UserCouponInfo{" +
                "CouponCode='" + CouponCode + '\'' +
                ", skuId=" + skuId +
                ", skuGroupId=" + skuGroupId +
                ", couponType=" + couponType +
                ", cloudProductSubtype=" + cloudProductSubtype +
                ", cloudServiceTime=" + cloudServiceTime +
                ", couponTime=" + couponTime +
                ", maxDeviceCount=" + maxDeviceCount +
                ", createTime=" + createTime +
                ", expiredTime=" + expiredTime +
                ", isUsed=" + isUsed +
                ", isExpired=" + isExpired +
                ", isSupportAllDay=" + isSupportAllDay +
                ", isSelect=" + isSelect +
                ", couponDiscount=" + couponDiscount +
                ", lastModifiedDate=" + lastModifiedDate +
                ", status=" + status +
                ", isAvailable=" + isAvailable +
                '}';
    }
}
