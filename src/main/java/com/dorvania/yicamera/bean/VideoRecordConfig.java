/*
 * Holds the video record length, a top-level appParam key that defaults to 6.
 */
package com.dorvania.yicamera.bean;

import org.json.JSONObject;

public class VideoRecordConfig {

    public static final String VIDEO_RECORD_LENGTH_KEY = "video_record_length";

    public int videoRecordLength = 6;

    public VideoRecordConfig() {
    }

    public void parse(JSONObject jsonObject) {
        // A missing or non-numeric value resets it to 6; a null object throws.
        videoRecordLength = jsonObject.optInt(VIDEO_RECORD_LENGTH_KEY, 6);
    }

    public void update(JSONObject appParamObject) {
        try {
            appParamObject.put(VIDEO_RECORD_LENGTH_KEY, videoRecordLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
