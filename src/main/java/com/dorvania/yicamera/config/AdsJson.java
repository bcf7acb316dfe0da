/*
 * Holds one advertisement entry read from a JSON object: a display rate, a link, a start and end
 * time, and image URLs for four screen sizes. Both constructors parse at once and record success
 * in isValid instead of throwing, so callers must check isValid before reading the fields. The
 * static needDownload and needUpdate compare an online entry with the stored one. They decide
 * whether a new image must be fetched or only the stored record replaced.
 */
package com.dorvania.yicamera.config;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsJson {

    private static final String TAG = "AdsJson";
    public int rate;
    public String adsUrl;
    public String url640x960;
    public String url640x1136;
    public String url750x1334;
    public String url1080x1920;
    public String startDate;
    public String expireDate;

    /**
     * The source object, kept so toString can hand the same JSON back for storage.
     */
    private JSONObject mAds;

    /**
     * False when the source was null, unparsable or missing a required key; the other fields may
     * then be partly filled and should not be used.
     */
    public boolean isValid;

    /**
     * A null object, which ConfigJson passes when its key is absent, fails inside parseFromJson
     * and is caught here as invalid.
     */
    public AdsJson(JSONObject jsonobject) {
        try {
            mAds = jsonobject;
            parseFromJson();
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
    }

    public AdsJson(String string) {
        try {
            mAds = new JSONObject(string);
            parseFromJson();
            isValid = true;
        } catch (Exception e) {
            isValid = false;
        }
    }

    /**
     * Gives the text null when no object was held.
     */
    public String toString() {
        return String.valueOf(mAds);
    }

    /**
     * Seeds a new Random with the millisecond part of the clock, takes a value in 0..999 and
     * reduces it to 0..99. rate is the threshold, so rate 30 returns true for values 0 to 29, rate
     * 0 never returns true, and rate 100 or more always does.
     */
    public boolean isShow() {
        long mi = new Date().getTime() % 1000;
        Random r = new Random(mi);
        int per = r.nextInt(1000);
        per = per % 100;
        Log.d(TAG,"Percent:" + per);
        if (per < rate) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false only while now lies strictly between startDate and expireDate, both in the
     * pattern yyyy/MM/dd HH:mm:ss in the default time zone; a null or badly formatted date is
     * logged and counted as expired.
     */
    public boolean isExpire() {
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date now = new Date();
            Date start = sf.parse(startDate);
            Date expire = sf.parse(expireDate);
            if (now.after(start) && now.before(expire)) {
                return false;
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return true;
    }
    
    /**
     * Requires both entries to be valid; the optional URLs are never null because optString yields
     * an empty string, so every equals call here has a non-null receiver.
     */
    public boolean isEqual(AdsJson a) {
        boolean equal = false;
        if (a != null && isValid && a.isValid) {
            if (rate == a.rate && adsUrl.equals(a.adsUrl) 
                    && startDate.equals(a.startDate) && expireDate.equals(a.expireDate)
                    && url640x960.equals(a.url640x960) && url640x1136.equals(a.url640x1136)
                    && url750x1334.equals(a.url750x1334) && url1080x1920.equals(a.url1080x1920)) {
                equal = true;
            }
        }
        return equal;
    }

    /**
     * rate, adsUrl, startDate, expireDate and url1080x1920 are required and throw JSONException
     * when missing; the three smaller image URLs default to an empty string.
     */
    private void parseFromJson() throws JSONException {
        rate = mAds.getInt("rate");
        adsUrl = mAds.getString("adsUrl");
        startDate = mAds.getString("startDate");
        expireDate = mAds.getString("expireDate");
        url640x960 = mAds.optString("url640x960");
        url640x1136 = mAds.optString("url640x1136");
        url750x1334 = mAds.optString("url750x1334");
        url1080x1920 = mAds.getString("url1080x1920");
    }

    /**
     * True when the online entry is valid and the local one is invalid or names a different
     * 1080x1920 image; other fields are not compared, so a change in rate alone needs no download.
     * Both arguments must be non-null.
     */
    public static boolean needDownload(AdsJson adsOnline, AdsJson adsLocal) {
        boolean download = false;
        if (adsOnline.isValid) {
            if (!adsLocal.isValid || adsLocal.isValid && !adsLocal.url1080x1920.equals(adsOnline.url1080x1920)) {
                download = true;
            }
        }
        return download;
    }

    /**
     * Unlike needDownload, this reports nothing when the local entry is invalid; any differing
     * field between two valid entries, including rate or dates, triggers an update.
     */
    public static boolean needUpdate(AdsJson adsOnline, AdsJson adsLocal) {
        boolean update = false;
        if (adsOnline.isValid && adsLocal.isValid) {
            if (! adsLocal.isEqual(adsOnline)) {
                update = true;
            }
        }
        return update;
    }
}
