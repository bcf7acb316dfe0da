/*
 * Image record with CloudImageInfo's ordering and expiry rules, but with url and password fields
 * and no local path helper.
 */
package com.syvolin.cloud.newCloud.bean;

import android.util.Pair;

public class CloudImageInfos implements Comparable<CloudImageInfos> {

    public String id;
    public long createTime;

    public String url;
    public String password;
    public String uid;
    public int type;
    public long expireTime;
    public int dateIndex;
    public long headerId;
    public static final String CACHE_DIR_STR = "ivCache";

    @Override
    public int compareTo(CloudImageInfos cloudImageInfo) {
        // Newest first: a larger createTime returns -1 and sorts ahead; a null argument returns 1.
        if (cloudImageInfo == null) {
            return 1;
        }
        if (createTime < cloudImageInfo.createTime) {
            return 1;
        }
        if (createTime > cloudImageInfo.createTime) {
            return -1;
        }
        return 0;
    }

    public boolean isExpire() {
        // Expired only when expireTime is positive and earlier than the current epoch second.
        if (expireTime > 0
                && expireTime < System.currentTimeMillis() / 1000) {
            return true;
        }

        return false;
    }

    public Pair<String, String> getVideoThumbnailUrlPassword() {
        return new Pair<>(url, password);
    }
}
