/*
 * Reads the gift-pack title, subtitle and flag from the giftpack section. optString gives an empty
 * string for any missing key, so a successful parse leaves no field null.
 */
package com.dorvania.yicamera.region;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * config gift pack
 */
public class GiftPackConfig extends JsonConfig {

    public String giftPackTitle;
    public String giftPackSubTitle;
    public String giftPackFlag;

    public GiftPackConfig(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseJson() throws JSONException {
        giftPackTitle = json.optString("giftpackTitle");
        giftPackSubTitle = json.optString("giftpackSubTitle");
        giftPackFlag = json.optString("giftpackFlag");
    }



}
