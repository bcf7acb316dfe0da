/*
 * Holds a splash-ad response and exposes what a splash screen reads: image URL, jump URL,
 * duration, target type and monitor links. Every ad getter reads only the first entry of adInfos.
 * When the list or a nested value is missing, each getter falls back to null, -1, an empty list or
 * 5000, so the two link getters never return null.
 */
package com.dorvania.yicamera.bean.gson;

import java.util.ArrayList;
import java.util.List;

public class MiSplashAdInfos {

    /**
     * Milliseconds that getSplashDuration returns when adControl is null.
     */
    private static final long DEFAULT_AD_CONTROL_DURATION = 5000L;

    public int code;
    public String localCacheAddress;
    public List<CacheAsset> cacheAssets;
    public List<AdInfo> adInfos;
    public AdControl adControl;

    /**
     * Returns the first ad's own click-monitor list, not a copy, so changes to it change this
     * object. When there is no such list it returns a new empty one.
     */
    public List<String> getReportClickLinks() {
        if (adInfos != null && adInfos.size() > 0 && adInfos.get(0).clickMonitorUrls != null) {
            return adInfos.get(0).clickMonitorUrls;
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * Follows the same rules as getReportClickLinks, for view-monitor links.
     */
    public List<String> getReportShowLinks() {
        if (adInfos != null && adInfos.size() > 0 && adInfos.get(0).viewMonitorUrls != null) {
            return adInfos.get(0).viewMonitorUrls;
        } else {
            return new ArrayList<String>();
        }
    }

    /**
     * Returns null when there is no ad or the first ad has no assets; later assets are ignored.
     */
    public String getSplashImageURL() {
        if (adInfos != null && adInfos.size() > 0) {
            AdInfo adInfo = adInfos.get(0);
            if (adInfo.assets != null && adInfo.assets.size() > 0) {
                return adInfo.assets.get(0).url;
            }
        }
        return null;
    }

    /**
     * An adControl with duration 0 gives 0, not 5000; the default applies only when adControl
     * itself is null.
     */
    public long getSplashDuration() {
        return adControl != null ? adControl.duration : DEFAULT_AD_CONTROL_DURATION;
    }

    public String getSplashJumpURL() {
        return  adInfos != null && adInfos.size() > 0 ? adInfos.get(0).landingPageUrl : null;
    }

    /**
     * Returns -1 when adInfos is null or empty.
     */
    public int getTargetType() {
        if (adInfos != null && adInfos.size() > 0) {
            return adInfos.get(0).targetType;
        } else {
            return -1;
        }
    }

    public String getLocalCacheAddress() {
        return localCacheAddress;
    }

    public static class AdControl {
        public long duration;
    }

    public static class Asset {
        public int materialType;
        public String url;
        public String digest;
    }

    public static class CacheAsset {
        public int materialType;
        public String url;
        public String digest;
    }

    public static class AdInfo {
        public long id;
        public int adType;
        public String actionUrl;
        public String packageName;
        public String summary;
        public int targetType;
        public String iconUrl;
        public String landingPageUrl;
        public int totalDownloadNum;
        public String deeplink;
        public String title;
        public List<String> clickMonitorUrls;
        public List<String> viewMonitorUrls;
        public List<String> skipMonitorUrls;
        public List<String> startDownloadMonitorUrls;
        public List<String> finishDownloadMonitorUrls;
        public List<String> startInstallMonitorUrls;
        public List<String> finishInstallMonitorUrls;
        public List<Asset> assets;
    }
}
