/*
 * Holds a single ad's type, id, link URL, image URL and date window read from JSON. It tells
 * whether the image must be fetched, whether two configs differ, and whether the ad lies outside
 * its window. shouldDownload resets the stored picture and the saved ad through ConfigStore when
 * the new JSON has no "imgUrl" key. Dates are read in GMT+8 for the China country and in GMT
 * otherwise.
 */
package com.dorvania.yicamera.region;

import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItemConfig extends JsonConfig {
    public int type;
    public int id;
    public String adsUrl;
    public String imgUrl;
    public String startDate;
    public String expireDate;

    private static final String TAG = "AdsJson";

    public AdItemConfig(String jsonString) {
        super(jsonString);
    }

    public AdItemConfig(JSONObject json) {
        super(json);
    }

    /**
     * Both configs must be valid; when either is invalid the result is false, even though they
     * differ.
     */
    public static boolean isChanged(AdItemConfig newConfig, AdItemConfig oldConfig) {
        return newConfig.valid && oldConfig.valid && !oldConfig.isSameAs(newConfig);
    }

    public static boolean shouldDownload(AdItemConfig newConfig, AdItemConfig oldConfig, String targetPath) {
        // json is null when the text did not parse. In that case, or without "imgUrl", the picture
        // file is deleted, its saved path is cleared, the new config is stored and false is
        // returned.
        if (newConfig.json == null
                || !newConfig.json.has("imgUrl")) {
            File file = new File(ConfigStore.getAdsPic());
            if (file.exists()) {
                FileUtils2.delete(file);
            }
            ConfigStore.saveAdsPic("");
            ConfigStore.saveAds(newConfig);
            return false;
        }
        boolean shouldSave = false;
        // Only the id is compared, so a new image URL under the same id triggers a download only
        // when the target file is missing.
        if (newConfig.valid
                && (!oldConfig.valid
                || (oldConfig.valid && oldConfig.id != newConfig.id)
        )) {
            shouldSave = true;
        }

        File target = new File(targetPath);
        boolean downloadForMissFile = !target.exists();

        return shouldSave || downloadForMissFile;
    }

    @Override
    protected void parseJson() throws JSONException {
        // These three keys are required: getString throws when one is absent, so the constructor
        // marks the config invalid. The keys read below are optional and default to 0 or the empty
        // string.
        adsUrl = json.getString("adsUrl");
        startDate = json.getString("startDate");
        expireDate = json.getString("expireDate");

        type = json.optInt("type");
        imgUrl = json.optString("imgUrl");
        id = json.optInt("id");
    }

    public boolean isSameAs(AdItemConfig other) {
        if (other == null) {
            return false;
        }

        // The valid checks come first, so the string fields, which are never null after a
        // successful parse, are compared only between valid configs.
        return valid
                && other.valid
                && id == other.id
                && type == other.type
                && adsUrl.equals(other.adsUrl)
                && startDate.equals(other.startDate)
                && expireDate.equals(other.expireDate)
                && imgUrl.equals(other.imgUrl);
    }

    public boolean isExpired() {
        AntsLog.d(TAG, "isExpire, start:" + startDate + ", end:" + expireDate);
        Date now = new Date();
        TimeZone timezone = TimeZone.getTimeZone("GMT+0:00");
        if (RegionConfig.isChinaCountry()) {
            timezone = TimeZone.getTimeZone("GMT+8:00");
        }

        Date startTime = parseDate(startDate, timezone);
        Date endTime = parseDate(expireDate, timezone);
        // No usable bounds means the ad never expires.
        if (startTime == null && endTime == null) {
            return false;
        }

        if (startTime != null && endTime == null) {
            // With only a start date, the ad counts as expired until that date passes.
            return !now.after(startTime);
        }

        if (startTime == null) {
            // With only an end date, the ad counts as expired from that moment on.
            return !now.before(endTime);
        }

        return !(now.after(startTime) && now.before(endTime));
    }
}
