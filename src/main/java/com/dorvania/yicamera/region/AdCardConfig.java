/*
 * Holds a card's picture URL, tap action, top flag and an optional start and end time read from
 * JSON. shouldDownload decides whether the card picture must be fetched. When the new JSON lacks a
 * "url" key, it deletes the stored picture and resets the saved state through ConfigStore.
 * isExpired checks the current time against the window, using GMT+8 for the China country and GMT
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

public class AdCardConfig extends JsonConfig {
    private static final String TAG = "AdCardJson";

    public String startTime;
    public String endTime;
    public String url;
    public String action;
    public boolean top;

    public AdCardConfig(String jsonString) {
        super(jsonString);
    }

    public AdCardConfig(JSONObject json) {
        super(json);
    }

    public static boolean shouldDownload(AdCardConfig newConfig, AdCardConfig oldConfig, String targetPath) {
        // json is null when the text did not parse. In that case, or when the "url" key is absent,
        // the stored picture file is deleted, the new config is saved with an empty picture path,
        // and no download is requested.
        if (newConfig.json == null
                || !newConfig.json.has("url")) {
            File file = new File(ConfigStore.getAdCardPic());
            if (file.exists()) {
                FileUtils2.delete(file);
            }
            ConfigStore.saveAdCard(newConfig);
            ConfigStore.saveAdCardPic("");
            return false;
        }
        boolean shouldSave = false;
        // A valid new config counts as changed when the old one is invalid or differs in URL or
        // action; comparing them is null-free because optString returns the empty string for
        // absent keys.
        if (newConfig.valid
                && (!oldConfig.valid
                || (oldConfig.valid && (!oldConfig.url.equals(newConfig.url) || !oldConfig.action.equals(newConfig.action)))
        )) {
            shouldSave = true;
        }

        File target = new File(targetPath);
        // A missing target file requests a download even when nothing changed.
        boolean downloadForMissFile = !target.exists();

        return shouldSave || downloadForMissFile;
    }

    @Override
    protected void parseJson() throws JSONException {
        url = json.optString("url");
        action = json.optString("action");
        startTime = json.optString("startTime");
        endTime = json.optString("endTime");
        // Reads the "isTop" key, which is false when absent.
        top = json.optBoolean("isTop");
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
        // Bounds follow the same rules as the other ad configs: no bounds means not expired, only
        // a start means expired until it passes, only an end means expired from that moment on.
        if (startDate == null && endDate == null) {
            return false;
        }

        if (startDate != null && endDate == null) {
            return !now.after(startDate);
        }

        if (startDate == null) {
            return !now.before(endDate);
        }

        // With both bounds, the card is live only strictly between them.
        return !(now.after(startDate) && now.before(endDate));
    }
}
