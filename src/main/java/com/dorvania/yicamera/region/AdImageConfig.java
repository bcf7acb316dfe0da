/*
 * Parses an "images" array of index and URL pairs and decides whether the image set must be
 * fetched again, comparing only the URLs, in order. While parsing, it also stores the "price_link"
 * value through ConfigStore.
 */
package com.dorvania.yicamera.region;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdImageConfig extends JsonConfig {
    public List<Integer> indexes;
    public List<String> urls;

    public AdImageConfig(String jsonString) {
        super(jsonString);
    }

    public AdImageConfig(JSONObject json) {
        super(json);
    }

    /**
     * True when the new config is valid and the old one is invalid or lists different URLs, and
     * also whenever the target file is missing.
     */
    public static boolean shouldDownload(AdImageConfig newConfig, AdImageConfig oldConfig, String targetPath) {
        boolean downloadForDifferentContent = false;
        if (newConfig.valid
                && (!oldConfig.valid
                || (oldConfig.valid && !oldConfig.isSameImages(newConfig))
        )) {
            downloadForDifferentContent = true;
        }

        File target = new File(targetPath);
        boolean downloadForMissFile = !target.exists();

        return downloadForDifferentContent || downloadForMissFile;
    }

    @Override
    protected void parseJson() throws JSONException {
        // With no "images" array, array is null and the loop throws, so the config becomes invalid
        // and nothing is stored.
        JSONArray array = json.optJSONArray("images");
        indexes = new ArrayList<>();
        urls = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            int index = object.optInt("index");
            String url = object.optString("url");
            urls.add(url);
            indexes.add(index);
        }
        // Runs on every successful parse, including when an older stored config is rebuilt, and
        // saves the empty string when "price_link" is absent.
        ConfigStore.saveCloudStorageIntlPrice(json.optString("price_link"));
    }

    /**
     * Indexes are ignored and the order of URLs matters. Example: ["a","b"] against ["b","a"]
     * differs at i = 0 and returns false. Both configs must be valid, which guarantees that both
     * URL lists exist.
     */
    public boolean isSameImages(AdImageConfig other) {
        if (other == null
                || urls == null
                || !valid
                || !other.valid
                || urls.size() != other.urls.size()
        ) {
            return false;
        }
        for (int i = 0; i < urls.size(); i++) {
            if (!urls.get(i).equals(other.urls.get(i))) {
                return false;
            }
        }
        return true;
    }
}
