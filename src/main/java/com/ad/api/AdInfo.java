/*
 * Read-only ad description: id, title, text, expiry time, media URLs and string extras.
 */
package com.ad.api;

import java.util.Map;

public interface AdInfo {
    String getAdId();
    String getAdTitle();
    String getAdDesc();
    long getExpireTime();
    String getImageUrl();
    String getVideoUrl();
    Map<String, String> getExtras();
}
