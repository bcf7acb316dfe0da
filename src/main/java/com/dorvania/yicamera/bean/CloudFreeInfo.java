/*
 * Serializable record of a free cloud service entry for a device, sortable by expiry time.
 */
package com.dorvania.yicamera.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class CloudFreeInfo implements Serializable, Comparable<CloudFreeInfo> {
    public String uid;
    public String sn;
    public String password;
    public int serviceTime;
    public long startTime;
    public long endTime;
    public long expireTime;
    public int productId;
    public int productType;
    public int productSubType;
    public double productPrice;

    @Override
    public int compareTo(CloudFreeInfo another) {
        if ((null == another)) return 1;
        if (this.expireTime < another.expireTime) {
            return -1;
        } else if (this.expireTime > another.expireTime) {
            return 1;
        } else {
            if ((!TextUtils.isEmpty(this.sn)) && (!TextUtils.isEmpty(another.sn))) {
                if (this.sn.compareTo(another.sn) < 0) {
                    return -1;
                } else if (this.sn.compareTo(another.sn) > 0) {
                    return 1;
                }
            }
        }
        return 0;
    }
}
