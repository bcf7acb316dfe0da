/*
 * Rebuilds the activity's `couponList` from the server's reply and then refreshes `couponAdapter`.
 */
package com.dorvania.yicamera.activity.cloud;

import com.dorvania.yicamera.base.CloudOrderRepository;
import com.dorvania.yicamera.bean.UserCouponInfo;

import java.util.List;

/** The user's coupons still to use for the choose device screen's coupon list, then "no coupon" last. */
class CouponListCallback implements CloudOrderRepository.ResultCallback<List<UserCouponInfo>> {
    private final CloudInternationalChooseDeviceActivity activity;

    CouponListCallback(CloudInternationalChooseDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success, int responseCode, List<UserCouponInfo> coupons) {
        activity.dismissLoading();
        // The list is cleared before the success check, so a failed request leaves only the last
        // entry.
        activity.couponList.clear();
        if (success) {
            for (UserCouponInfo coupon : coupons) {
                // A coupon is kept only if it is neither expired nor used.
                if (!coupon.isExpired && !coupon.isUsed) {
                    activity.couponList.add(coupon);
                }
            }
        }
        // The -1 entry is always appended, even after a failure, so the list is never empty. For
        // example, three coupons with one used give three rows.
        activity.couponList.add(new UserCouponInfo(-1));
        activity.couponAdapter.notifyDataSetChanged();
    }
}
