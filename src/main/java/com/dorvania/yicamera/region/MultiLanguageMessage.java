/*
 * Wraps a per-locale message map built from a JSON object, of which parseJson reads only the ja-JP
 * entry.
 */
package com.dorvania.yicamera.region;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiLanguageMessage extends JsonConfig{
    private static final String MESSAGE_JSON_TAG = "MultiLanguageMessageJson";

    public Map<String, String> messages;
    public static final String japaneseLocale = "ja-JP";

    public MultiLanguageMessage(String jsonString) {
        super(jsonString);
    }

    public MultiLanguageMessage(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void reset() {
        super.reset();
        // Replaces the map with an empty one alongside the base reset, rather than leaving the
        // previous messages in place.
        messages = new HashMap<>();
    }

    @Override
    protected void parseJson() throws JSONException {
        messages = new HashMap<>();
        // optString gives an empty string when ja-JP is absent, so after parsing the map always
        // holds a ja-JP key, possibly mapped to "".
        String japaneseMessage = json.optString(japaneseLocale);
        messages.put(japaneseLocale, japaneseMessage);
    }
}
