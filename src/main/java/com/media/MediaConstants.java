/*
 * Groups media settings as enums that each carry an int code, read through getValue. In
 * AudioCodec, QualityLevel, H264Codec and MediaParamKey, the code equals the constant's position
 * in declaration order, starting from 0. LayerType instead starts at -1 for OUTPUT_LAYER.
 */
package com.media;

/**
 * 媒体配置预设参数。
 */
public class MediaConstants {
    /**
     * 音频编解码器类型。
     */
    public static enum AudioCodec {
        SoftAAC(0), HardwareAAC(1), PCM(2);
        AudioCodec(int value) {
            this.value = value;
        }
        /**
         * Package-private and not final, so code in com.media can reassign a constant's code at
         * run time.
         */
        int value;
        public int getValue() {return value;}
    }

    /**
     * 视频码率类型。
     */
    public static enum QualityLevel {

        Super(0), High(1), Meidan(2), Low(3), Poor(4), ExtraPoor(5);

        QualityLevel(int value) {
            this.value = value;
        }
        int value;

        public int getValue() {
            return value;
        }
    }

    /**
     * 视频编解码器类型。
     */
    public static enum H264Codec {
        ALIVC_CODEC_H264_HARDWARE(0),
        ALIVC_CODEC_H264_OPENH264(1),
        ALIVC_CODEC_H264_FFMPEG(2),
        ALIVC_CODEC_H264_ADAPTIVE(3);
        H264Codec(int value) {
            this.value = value;
        }
        int value;
        public int getValue() {return  value;}
    }

    /**
    *  MediaParam key 预设配置
    */
    public enum MediaParamKey {
        /**
         * Codes run from 0 to 16 with no gaps, one per key.
         */
        VideoCodecIdKey(0), VideoWidthKey(1), VideoHeightKey(2),
        VideoFormatKey(3), VideoStrategyKey(4), VideoQualityKey(5),
        VideoGopSizeKey(6), VideoBpsKey(7), VideoFpsKey(8),
        VideoAlignKey(9),VideoRotateKey(10),
        VideoCrfKey(11), AudioCodecIdKey(12), AudioSampleRateKey(13),
        AudioChannelsKey(14), AudioFormatKey(15), AudioBitRateKey(16);
        MediaParamKey(int value) {
            this.value = value;
        }
        int value;
        public int getValue() {return  value;}
    }

    /**
     * Overlay 层级。
     */
    public enum LayerType {
        /**
         * The only negative code among these enums.
         */
        OUTPUT_LAYER(-1),
        DEFAULT_LAYER(0);

        LayerType(int value) {
            this.value = value;
        }
        /**
         * Private here, unlike the value fields of the other enums.
         */
        private int value;
        public int getValue() { return value; }
    }
}
