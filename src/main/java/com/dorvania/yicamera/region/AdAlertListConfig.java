/*
 * Parses an "ads" array of alert entries, each tagged with a position, into items, and decides for
 * one position at a time whether the alert picture must be fetched again. shouldDownload looks up
 * the item at a given position in a new and an old config. When the new config has no usable item
 * there, it deletes the stored picture, clears its saved path and stores the new config through
 * ConfigStore. Otherwise it asks for a download when the item changed or the target file is
 * absent. Parsing runs inside the JsonConfig constructor, and any exception there leaves the
 * config invalid with an empty items list.
 */
package com.dorvania.yicamera.region;

import android.text.TextUtils;

import com.dorvania.yicamera.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdAlertListConfig extends JsonConfig {
    private static final String TAG = "AdsAlertJson";

    public static final int MAX_ITEMS = 4;
    /**
     * Has no initializer, so the list that parseJson builds during the superclass constructor
     * survives; an initializer here would run afterwards and replace it.
     */
    public List<AdAlertItem> items;

    public AdAlertListConfig(String jsonString) {
        super(jsonString);
    }

    public AdAlertListConfig(JSONObject json) {
        super(json);
    }

    public static boolean shouldDownload(AdAlertListConfig newConfig, AdAlertListConfig oldConfig, int position, String targetPath) {
        // An invalid config gives null here, and for the new config that leads to the cleanup
        // branch below.
        AdAlertItem newItem = newConfig.valid ? newConfig.getItemByPosition(position) : null;
        AdAlertItem oldItem = oldConfig.valid ? oldConfig.getItemByPosition(position) : null;

        // Cleanup branch: json is null when the text did not parse. The branch deletes the file
        // named by ConfigStore.getAdsAlertPic, blanks that saved path, stores the new config and
        // reports that no download is needed.
        if (newConfig.json == null
                || newItem == null
                || TextUtils.isEmpty(newItem.getImgUrl())) {
            File file = new File(ConfigStore.getAdsAlertPic());
            if (file.exists()) {
                FileUtils2.delete(file);
            }
            ConfigStore.saveAdsAlertPic("");
            ConfigStore.saveAdsAlert(newConfig);
            return false;
        }
        boolean shouldSave = false;
        // oldItem is null when the old config was invalid or had nothing at this position, and
        // that alone counts as changed. Otherwise a different id, image URL or link URL counts as
        // changed. Example: old id 3 and new id 4 at position 1 give true even when the file
        // exists.
        if (newConfig.valid
                && (oldItem == null
                || (oldItem.getId() != newItem.getId()
                || !oldItem.getImgUrl().equals(newItem.getImgUrl())
                || !oldItem.getAdsUrl().equals(newItem.getAdsUrl())
        ))) {
            shouldSave = true;
        }

        File target = new File(targetPath);
        // A missing file forces a download even when nothing changed.
        boolean downloadForMissFile = !target.exists();

        return shouldSave || downloadForMissFile;
    }

    /**
     * Returns the first item whose position matches, so a later entry with the same position is
     * never returned; with no match the result is null.
     */
    public AdAlertItem getItemByPosition(int position) {
        if (items == null || items.size() == 0) {
            return null;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPosition() == position) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    protected void parseJson() throws JSONException {
        items = new ArrayList<>();
        // With no "ads" array, array is null and the loop throws, so the constructor marks the
        // config invalid; an element that is not an object fails the same way through a null
        // object.
        JSONArray array = json.optJSONArray("ads");
        JSONObject object;
        for (int i = 0; i < array.length(); i++) {
            object = array.optJSONObject(i);
            // Missing numbers default to 0 and missing strings to the empty string, so an entry
            // without a position is found at position 0.
            int position = object.optInt("position", 0);
            int id = object.optInt("id", 0);
            int type = object.optInt("type", 0);
            String adsUrl = object.optString("adsUrl");
            String imgUrl = object.optString("imgUrl");
            String startDate = object.optString("startDate");
            String expireDate = object.optString("expireDate");
            AdAlertItem item = new AdAlertItem(position, id, type, adsUrl, imgUrl, startDate, expireDate);
            items.add(item);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        // Replaces any partly built list from a failed parse with an empty one.
        items = new ArrayList<>();
    }

    public class AdAlertItem {
        private int position;
        private int id;
        private int type;
        private String adsUrl;
        private String imgUrl;
        private String startDate;
        private String expireDate;

        public AdAlertItem(int position, int id, int type, String adsUrl, String imgUrl, String startDate, String expireDate) {
            this.position = position;
            this.id = id;
            this.type = type;
            this.adsUrl = adsUrl;
            this.imgUrl = imgUrl;
            this.startDate = startDate;
            this.expireDate = expireDate;
        }

        public int getPosition() {
            return position;
        }

        public int getId() {
            return id;
        }

        public String getAdsUrl() {
            return adsUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public int getType() {
            return type;
        }
    }
}
