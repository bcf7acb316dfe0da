package com.dorvania.yicamera.vlog;

import com.aliyun.svideosdk.common.struct.common.AliyunVideoParam;

/**
 * The output settings of a made video (vlog): 720 x 1280 portrait at 25 frames a second and
 * 2000 kbit/s unless the builder is told otherwise.
 */
public class VideoParamConfig {
    private final AliyunVideoParam videoParam;

    private VideoParamConfig(AliyunVideoParam videoParam) {
        this.videoParam = videoParam;
    }

    public AliyunVideoParam getVideoParam() {
        return videoParam;
    }

    public static class VideoParamBuilder {
        private int width = 720;
        private int height = 1280;
        private int frameRate = 25;
        private int bitrate = 2000;

        public VideoParamConfig build() {
            return new VideoParamConfig(new AliyunVideoParam(width, height, frameRate, bitrate));
        }
    }
}
