/*
 * Holds coupon details. Gson maps the snake_case JSON keys to camelCase fields through
 * @SerializedName, while subtype keeps its own name.
 */
package com.dorvania.yicamera.bean.gson;

import com.google.gson.annotations.SerializedName;

public class BonusCouponInfo {
    public int subtype;
    @SerializedName("coupon_type")
    public int couponType;
    @SerializedName("coupon_discount")
    public int couponDiscount;
    @SerializedName("product_price")
    public int productPrice;
    @SerializedName("service_time")
    public int serviceTime;
}
