/*
 * Collects a log record as ordered string key-value pairs. Each Builder setter writes one key and
 * returns the builder for chaining. create() copies the collected pairs into a new bean, so later
 * setter calls on the same builder don't change beans already created.
 */
package com.dranero.reward.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One log record the SDK uploads (ad type, video and image request states, times); built with
 * Builder, sent by UniversalNetUtil.uploadLog as its fields.
 */
public class UploadInfoBean {
    /**
     * Keys keep the order in which their setters were first called.
     */
    private final Map<String, String> fields;

    private UploadInfoBean(Map<String, String> fields) {
        this.fields = fields;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public static class Builder {
        private final Map<String, String> fields = new LinkedHashMap<>();

        private Builder put(String key, Object value) {
            // String.valueOf stores a null argument as the text "null" rather than dropping it.
            // Setting a key again replaces its value but keeps its first position.
            fields.put(key, String.valueOf(value));
            return this;
        }

        /**
         * Numbers are stored as decimal text: type 3 becomes "3".
         */
        public Builder setSdkLogType(int type) {
            return put("sdk_log_type", type);
        }

        public Builder setClickTime(String time) {
            return put("click_time", time);
        }

        public Builder setVideoDockingMedia(int media) {
            return put("video_docking_media", media);
        }

        public Builder setVideoStatus(int status) {
            return put("video_status", status);
        }

        public Builder setImgRequestStatus(String status) {
            return put("img_request_status", status);
        }

        public Builder setVideoDuration(String seconds) {
            return put("video_duration", seconds);
        }

        public Builder setVideoTotalTime(String seconds) {
            return put("video_total_time", seconds);
        }

        public Builder setVideoPlayTime(String time) {
            return put("video_play_time", time);
        }

        public Builder setVideoOverTime(String time) {
            return put("video_over_time", time);
        }

        public Builder setVideoPlayError(String error) {
            return put("video_play_error", error);
        }

        public Builder setVideoPlayOver(String over) {
            return put("video_play_over", over);
        }

        public Builder setVideoPlayExit(String exit) {
            return put("video_play_exit", exit);
        }

        public Builder setVideoPlayClosed(String closed) {
            return put("video_play_closed", closed);
        }

        public UploadInfoBean create() {
            // Copied so each bean keeps its fields as they were at create().
            return new UploadInfoBean(new LinkedHashMap<>(fields));
        }
    }
}
