/*
 * Stores four help-video URLs, one per locale, parsed from the help_video section and exposed
 * through read-only getters.
 */
package com.dorvania.yicamera.region;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app帮助视频地址
 */

public class HelpVideoConfig extends JsonConfig {
    private String englishVideoUrl;
    private String koreanVideoUrl;
    private String traditionalChineseVideoUrl;
    private String simplifiedChineseVideoUrl;

    public HelpVideoConfig(JSONObject jsonObject) {
        super(jsonObject);
    }

    @Override
    protected void parseJson() throws JSONException {
        // getString throws JSONException on the first absent key. For example, with
        // help_video_ko-KR missing, the English URL is already set while both Chinese URLs stay
        // null.
        englishVideoUrl = json.getString("help_video_en-US");
        koreanVideoUrl = json.getString("help_video_ko-KR");
        traditionalChineseVideoUrl = json.getString("help_video_zh-TW");
        simplifiedChineseVideoUrl = json.getString("help_video_zh-CN");
    }

    public String getKoreanVideoUrl() {
        return koreanVideoUrl;
    }

    public String getTraditionalChineseVideoUrl() {
        return traditionalChineseVideoUrl;
    }

    public String getSimplifiedChineseVideoUrl() {
        return simplifiedChineseVideoUrl;
    }

    public String getEnglishVideoUrl() {
        return englishVideoUrl;
    }
}
