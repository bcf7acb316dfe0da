/*
 * Holds one award granted to a user in an activity, with its type, count, timestamps and delivery
 * details. Lists of these sort by createTime with the newest first, and toString prints every
 * field for logging.
 */
package com.dorvania.yicamera.bean.gson;

public class AwardsAllocateResult implements Comparable<AwardsAllocateResult> {

    /**
     * AWARD_TYPE_VIRTUAL and AWARD_SUBTYPE_SERVICE_CODE both equal 2. A bare 2 only has meaning
     * alongside the field it was read from, awardType or awardSubType.
     */
    public final static int AWARD_TYPE_OBJECT = 1;
    public final static int AWARD_TYPE_VIRTUAL = 2;
    public final static int AWARD_SUBTYPE_SERVICE_CODE = 2;
    public final static int AWARD_SUBTYPE_COUPON = 4;

    public String id;
    public String actId;
    public int enabled;
    public String awardId;
    public String awardName;
    public int awardType;
    public int awardSubType;
    public long createTime;
    public long updateTime;
    public long expireTime;
    public int awardCount;
    public String awardReferId;
    public String userId;
    public int state;
    public String deliveryName;
    public String deliveryAddress;
    public long deliveryTime;
    public String deliveryMobile;

    /**
     * Orders by descending createTime. 300 against 100 gives -1, so the award created at 300 comes
     * first, and equal times give 0. This is the natural order, so a sorted set treats two awards
     * with the same createTime as equal.
     */
    @Override
    public int compareTo(AwardsAllocateResult another) {
        if (createTime > another.createTime) {
            return -1;
        } else if (createTime < another.createTime) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return "AwardsAllocateResult{" +
                "id='" + id + '\'' +
                ", actId='" + actId + '\'' +
                ", enabled=" + enabled +
                ", awardId='" + awardId + '\'' +
                ", awardName='" + awardName + '\'' +
                ", awardType=" + awardType +
                ", awardSubType=" + awardSubType +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                ", expireTime=" + expireTime +
                ", awardCount=" + awardCount +
                ", awardReferId='" + awardReferId + '\'' +
                ", userId='" + userId + '\'' +
                ", state=" + state +
                ", deliveryName='" + deliveryName + '\'' +
                ", deliveryAddress='" + deliveryAddress + '\'' +
                ", deliveryTime=" + deliveryTime +
                ", deliveryMobile='" + deliveryMobile + '\'' +
                '}';
    }
}
