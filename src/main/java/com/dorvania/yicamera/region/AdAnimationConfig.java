/*
 * Holds an animation URL and an optional start and end time read from JSON. It decides whether the
 * animation file must be fetched and reports whether the current moment lies outside that time
 * window. Times are read in GMT+8 when RegionConfig reports the China country and in GMT
 * otherwise.
 */
package com.dorvania.yicamera.region;

import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAnimationConfig extends JsonConfig {
    private static final String TAG = "AdAnimationJson";

    public String startTime;
    public String endTime;
    public String url;

    public AdAnimationConfig(String jsonString) {
        super(jsonString);
    }

    public AdAnimationConfig(JSONObject json) {
        super(json);
    }

    /**
     * Returns true when the new config is valid and the old one is invalid or has another URL, and
     * also whenever the target file is missing, even when the new config is invalid. After a
     * successful parse url is never null, because optString gives the empty string for absent
     * keys.
     */
    public static boolean shouldDownload(AdAnimationConfig newConfig, AdAnimationConfig oldConfig, String targetPath) {
        boolean downloadForDifferentUrl = false;
        if (newConfig.valid
                && (!oldConfig.valid
                || (oldConfig.valid && !oldConfig.url.equals(newConfig.url))
        )) {
            downloadForDifferentUrl = true;
        }

        File target = new File(targetPath);
        boolean downloadForMissFile = !target.exists();

        return downloadForDifferentUrl || downloadForMissFile;
    }

    @Override
    protected void parseJson() throws JSONException {
        startTime = json.optString("startTime");
        endTime = json.optString("endTime");
        url = json.optString("url");
    }

    public boolean isExpired() {
        AntsLog.d(TAG, "isExpire, start:" + startTime + ", end:" + endTime);
        Date now = new Date();
        TimeZone timezone = TimeZone.getTimeZone("GMT+0:00");
        if (RegionConfig.isChinaCountry()) {
            timezone = TimeZone.getTimeZone("GMT+8:00");
        }

        Date startDate = parseDate(startTime, timezone);
        Date endDate = parseDate(endTime, timezone);
        // Missing or unreadable times parse to null, and with neither bound the animation never
        // expires.
        if (startDate == null && endDate == null) {
            return false;
        }

        if (startDate != null && endDate == null) {
            // With only a start time, the animation counts as expired until the current time
            // passes that start.
            return !now.after(startDate);
        }

        if (startDate == null) {
            return !now.before(endDate);
        }

        // With both bounds, it is live only strictly between them, so a moment equal to either
        // bound counts as expired.
        return !(now.after(startDate) && now.before(endDate));
    }
}
