/*
 * Holds the splash-screen image URLs for four screen sizes, parsed from a JSON object or string,
 * and reports through isValid whether parsing succeeded. needDownload decides whether the stored
 * splash must be replaced by comparing only the 1080x1920 URL of the online and local entries.
 */
package com.dorvania.yicamera.config;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashJson {

    public String url640x960;
    public String url640x1136;
    public String url750x1334;
    public String url1080x1920;
    
    private JSONObject mSplash;
    
    public boolean isValid;

    /**
     * A null object fails on the first lookup and is recorded as invalid instead of being thrown.
     */
    public SplashJson(JSONObject jsonobject) {
        try {
            mSplash = jsonobject;
            parseFromJson();
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
    }

    public SplashJson(String string) {
        
        try {
            mSplash = new JSONObject(string);
            parseFromJson();
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
    }

    public String toString() {
        return String.valueOf(mSplash);
    }

    /**
     * Only url1080x1920 is required; the others become an empty string when missing, so a section
     * with just that key is valid.
     */
    private void parseFromJson() throws JSONException {
        url640x960 = mSplash.optString("url640x960");
        url640x1136 = mSplash.optString("url640x1136");
        url750x1334 = mSplash.optString("url750x1334");
        url1080x1920 = mSplash.getString("url1080x1920");
    }

    /**
     * An invalid local entry with a valid online one gives true; two valid entries with the same
     * 1080x1920 URL give false even if the smaller URLs differ. Neither argument may be null.
     */
    public static boolean needDownload(SplashJson splashOnline, SplashJson splashLocal) {
        boolean download = false;
        if (splashOnline.isValid) {
            if (!splashLocal.isValid || splashLocal.isValid && !splashLocal.url1080x1920.equals(splashOnline.url1080x1920)) {
                download = true;
            }
        }
        return download;
    }
}
