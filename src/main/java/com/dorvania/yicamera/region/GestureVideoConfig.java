/*
 * Holds four gesture-video URLs keyed by locale, read from the section JSON in parseJson.
 */
package com.dorvania.yicamera.region;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureVideoConfig extends JsonConfig{
    public String englishVideo;
    public String simplifiedChineseVideo;
    public String traditionalChineseVideo;
    public String koreanVideo;
    public GestureVideoConfig(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseJson() throws JSONException {
        // getString throws JSONException when a key is absent, so if ko-KR is missing, parsing
        // stops at once and the other three fields stay null.
        koreanVideo = json.getString("gesture_video_ko-KR");
        englishVideo = json.getString("gesture_video_en-US");
        traditionalChineseVideo = json.getString("gesture_video_zh-TW");
        simplifiedChineseVideo = json.getString("gesture_video_zh-CN");
    }
}
