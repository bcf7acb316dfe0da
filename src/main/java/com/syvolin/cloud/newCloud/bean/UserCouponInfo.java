/*
 * Coupon record carrying its SKU, type, service and coupon durations, device limit, timestamps,
 * status flags and a discount. Instances are Serializable and sort oldest first by
 * lastModifiedDate, then by createTime; toString lists every field.
 */
package com.syvolin.cloud.newCloud.bean;

import java.io.Serializable;

public class UserCouponInfo implements Serializable, Comparable<UserCouponInfo> {

    public String CouponCode;
    public int skuId;
    public int skuGroupId;
    public int couponType;

    public int cloudProductSubtype;

    public int cloudServiceTime;

    public int couponTime;

    public int maxDeviceCount;

    public long createTime;

    /**
     * createTime, expiredTime and lastModifiedDate are longs stored as given; isExpired is a
     * separate flag that nothing here derives from expiredTime.
     */
    public long expiredTime;

    public boolean isUsed;

    public boolean isExpired;


    public boolean isSupportAllDay;

    // 是否选中
    public boolean isSelect;
//    折扣
    public double couponDiscount;
    public long lastModifiedDate;

    public int status;

    /**
     * isAvailable starts true, while the other booleans start false.
     */
    public boolean isAvailable = true;

    public UserCouponInfo() {
    }



    /**
     * Sets only skuGroupId; every other field keeps its default.
     */
    public UserCouponInfo(int skuGroupId) {
        this.skuGroupId = skuGroupId;
    }

    @Override
    public int compareTo(UserCouponInfo cloudPayAlarmPackageInfo) {
        // A null argument compares as equal rather than throwing.
        if (cloudPayAlarmPackageInfo == null) {
            return 0;
        }
        // Ascending by lastModifiedDate, then by createTime: lastModifiedDate 5 versus 3 gives 1,
        // and equal lastModifiedDate with createTime 2 versus 4 gives -1.
        if(lastModifiedDate>cloudPayAlarmPackageInfo.lastModifiedDate){
            return 1;
        }else  if(lastModifiedDate<cloudPayAlarmPackageInfo.lastModifiedDate){
            return -1;
        }
        if(createTime<cloudPayAlarmPackageInfo.createTime){
            return -1;
        }if(createTime>cloudPayAlarmPackageInfo.createTime){
            return 1;
        }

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
