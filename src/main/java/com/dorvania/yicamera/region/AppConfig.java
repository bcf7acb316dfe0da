/*
 * Parses the app's remote configuration JSON into public fields. Scalar flags are read directly
 * with defaults, and each nested section is handed to its own config object. Both constructors
 * settle on a non-null JSONObject before calling parseConfig, so every field is filled once at
 * construction. The kept JSON is what toString returns, which lets ConfigStore store the whole
 * object and rebuild it later through the string constructor.
 */
package com.dorvania.yicamera.region;

import android.util.Log;

import com.syvolin.log.AntsLog;

import org.json.JSONObject;

public class AppConfig {
    /**
     * Starts as an empty object so that bad or null input still leaves parseConfig and toString
     * something to read; in that case toString yields "{}".
     */
    private JSONObject json = new JSONObject();
    public int bindSwitch;
    public int disableNonMiNewAccount;
    public int disableNonMiBind;
    /**
     * Defaults to 1 here and in parseConfig, unlike the other int flags, which default to 0.
     */
    public int weixinFlag = 1;

    public UpgradeConfig upgradeConfig;
    public HelpVideoConfig helpVideoConfig;
    public AdCardConfig adCardConfig;
    public AdAnimationConfig adAnimationConfig;
    public AdImageConfig cloudStorageConfig;
    public GestureVideoConfig gestureVideoConfig;
    public AdItemConfig adsConfig;
    public P2pResolutionConfig p2pResolutionConfig;
    public PromActivitiesConfig promActivitiesConfig;
    public ProductPagesConfig h5ProductPagesConfig;
    public PrivilegePagesConfig csPrivilegePagesConfig;
    public boolean premiumUser;
    public boolean homepageLive;
    public boolean homeTheme;
    public boolean batchOpen;
    public boolean shareMark;
    /**
     * Both payment flags default to true, so a config without vxPayFlag or zfbPayFlag leaves both
     * payments on.
     */
    public  boolean wechatPayFlag = true;
    public  boolean aliPayFlag = true;
    public GiftPackConfig giftPackConfig;

    /**
     * Any parse failure, including null or malformed text, is swallowed and the empty object is
     * parsed instead, so every field takes its default.
     */
    public AppConfig(String jsonString) {
        try {
            json = new JSONObject(jsonString);
        } catch (Exception e) {
            // invalid input keeps the empty object
        }
        parseConfig();
    }

    public AppConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            json = jsonObject;
        }
        parseConfig();
    }

    private void parseConfig() {
        // optInt returns the given default when a key is missing or cannot be read as a number;
        // for example {"bindSwitch":"x"} gives 0.
        bindSwitch = json.optInt("bindSwitch", 0);
        disableNonMiNewAccount = json.optInt("disableNonMiNewAccount", 0);
        disableNonMiBind = json.optInt("disableNonMiBind", 0);
        weixinFlag = json.optInt("weixinFlag", 1);

        // optJSONObject yields null when a key is absent or not an object, and each section config
        // then receives that null.
        upgradeConfig = new UpgradeConfig(json.optJSONObject("androidUpgrate"));
        helpVideoConfig = new HelpVideoConfig(json.optJSONObject("help_video"));
        adCardConfig = new AdCardConfig(json.optJSONObject("ad_card"));
        adAnimationConfig = new AdAnimationConfig(json.optJSONObject("ad_animation"));
        cloudStorageConfig = new AdImageConfig(json.optJSONObject("cloud_storage"));
        gestureVideoConfig = new GestureVideoConfig(json.optJSONObject("gesture_video"));
        adsConfig = new AdItemConfig(json.optJSONObject("adsUrl"));
        p2pResolutionConfig = new P2pResolutionConfig(json.optJSONObject("p2p_resolution"));
        promActivitiesConfig = new PromActivitiesConfig(json.optJSONObject("prom_activities"));
        giftPackConfig = new GiftPackConfig(json.optJSONObject("giftpack"));
        h5ProductPagesConfig = new ProductPagesConfig(json.optJSONObject("h5productpages"));
        csPrivilegePagesConfig = new PrivilegePagesConfig(json.optJSONObject("csprivilegepages"));
        premiumUser = json.optBoolean("premium_user", false);
        homepageLive = json.optBoolean("homepageLive", false);
        homeTheme = json.optBoolean("homeTheme", false);
        batchOpen = json.optBoolean("batchOpen", false);
        shareMark = json.optBoolean("shareMark", false);
        AntsLog.d("ConfigJson", "-----------------------------homepageLive = " + homepageLive);
        AntsLog.d("ConfigJson", "-----------------------------homeTheme = " + homeTheme);
        AntsLog.d("ConfigJson", "-----------------------------batchOpen = " + batchOpen);
        wechatPayFlag = json.optBoolean("vxPayFlag", true);
        aliPayFlag = json.optBoolean("zfbPayFlag", true);
        Log.d("ConfigJson", "-----------------------------wechatPay = " + wechatPayFlag);
        Log.d("ConfigJson", "-----------------------------aliPay = " + aliPayFlag);
    }

    /**
     * Reads any top-level key as a long, returning 0 when it is missing or not numeric.
     */
    public long getLong(String name) {
        return json != null ? json.optLong(name, 0) : 0;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
