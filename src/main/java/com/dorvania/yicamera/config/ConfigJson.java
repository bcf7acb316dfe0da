/*
 * Parses the app's remote configuration into switches and into ad, splash, upgrade and ad-card
 * sections. A string that fails to parse is replaced by an empty object, so every switch takes its
 * default and each section comes out invalid. Each section goes to its own class, which marks
 * itself invalid when its key is absent instead of failing the whole config. toString returns the
 * source JSON, so YiConfig can store it and rebuild the config later.
 */
package com.dorvania.yicamera.config;

import org.json.JSONObject;

public class ConfigJson {

    
    private JSONObject mDataJson;
    
    public int bindSwitch;
    
    public int disableNonMiNewAccount;
    
    public int disableNonMiBind;

    /**
     * Defaults to 1 both here and when the key is absent, unlike the other switches, which default
     * to 0.
     */
    public int weixinFlag = 1;
    
    public AdsJson adsJson;
    
    public SplashJson splashJson;
    
    public UpgradeJson upgrateJson;

    /**
     * Stays null when the config has no ad_card object, so callers must check it before use.
     */
    public AdCard ad_card;

    public ConfigJson(String string) {

        try {
            mDataJson = new JSONObject(string);
        } catch (Exception e) {
        	mDataJson = new JSONObject();
        	e.printStackTrace();
        }
        parseFromJson();
    }

    public ConfigJson(JSONObject jsonobject) {
        mDataJson = jsonobject;
        parseFromJson();
    }

    public String toString() {
        return mDataJson.toString();
    }

    private void parseFromJson() {
        bindSwitch = mDataJson.optInt("bindSwitch", 0);
        
        disableNonMiNewAccount = mDataJson.optInt("disableNonMiNewAccount", 0);
        
        disableNonMiBind = mDataJson.optInt("disableNonMiBind", 0);

        weixinFlag = mDataJson.optInt("weixinFlag", 1);
        
        // optJSONObject returns null for a missing or non-object value; the section constructors
        // catch the resulting failure and set isValid false.
        adsJson = new AdsJson(mDataJson.optJSONObject("adsUrl"));
        
        splashJson = new SplashJson(mDataJson.optJSONObject("splashUrl"));
        
        upgrateJson = new UpgradeJson(mDataJson.optJSONObject("androidUpgrate"));

        // Card fields missing from the object become empty strings, and isTop becomes false.
        JSONObject jsonAdCard = mDataJson.optJSONObject("ad_card");
        if(jsonAdCard != null){
            ad_card = new AdCard();
            ad_card.url = jsonAdCard.optString("url");
            ad_card.action = jsonAdCard.optString("action");
            ad_card.startTime = jsonAdCard.optString("startTime");
            ad_card.endTime = jsonAdCard.optString("endTime");
            ad_card.isTop = jsonAdCard.optBoolean("isTop");
        }
    }

    /**
     * An inner class, so each instance is tied to the ConfigJson that created it.
     */
    public class AdCard{
        public String url;
        public String action;
        public String startTime;
        public String endTime;
        public boolean isTop;
    }
}
