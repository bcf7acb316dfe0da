/*
 * Holds video playback settings for interstitial ads, built through the nested Builder. The
 * defaults are muted playback, a maximum duration of 0 and the WIFI policy. build copies the
 * builder's current primitive values into final fields, so a built option does not change when the
 * builder is reused.
 */
package com.mob.adsdk.interstitial;

import com.mob.adsdk.utils.ClassKeeper;

public class InterstitialOption implements ClassKeeper {
    /**
     * 视频播放策略
     */
    public static final class AutoPlayPolicy implements ClassKeeper {
        public static final int WIFI = 0;
        public static final int ALWAYS = 1;
        public static final int NEVER = 2;
    }

    public static final class Builder implements ClassKeeper {

        private boolean autoPlayMuted = true;

        /**
         * 0 means no duration was accepted, since setMaxVideoDuration only stores values from 5 to
         * 60.
         */
        private int maxVideoDuration = 0;

        private int autoPlayPolicy = AutoPlayPolicy.WIFI;

        /**
         * 设置广告的视频播放策略
         *
         * @param autoPlayPolicy 视频播放策略，是一个int值，它的取值范围为AutoPlayPolicy的三个常量值
         * @return Builder对象
         */
        public final Builder setAutoPlayPolicy(int autoPlayPolicy) {
            // No range check is applied, so any int is stored, not only the three AutoPlayPolicy
            // values.
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }


        /**
         * 设置视频广告自动播放时是否静音
         *
         * @param autoPlayMuted true:静音播放，false:非静音播放
         * @return Builder对象
         */
        public final Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }


        /**
         * 设置允许的最大视频时长。
         *
         * @param maxVideoDuration 最大视频时长，单位为秒。有效值是[5-60]，
         *                         传入的参数在[5-60]内则设置有效，其它值将被忽略。
         * @return Builder对象
         */
        public final Builder setMaxVideoDuration(int maxVideoDuration) {
            // Out-of-range values keep the previous setting: setting 30 then 90 leaves 30, while 4
            // on a fresh builder leaves the default 0.
            if (maxVideoDuration >= InterstitialOption.VIDEO_DURATION_SETTING_MIN && maxVideoDuration <= InterstitialOption.VIDEO_DURATION_SETTING_MAX) {
                this.maxVideoDuration = maxVideoDuration;
            }
            return this;
        }


        public final InterstitialOption build() {
            return new InterstitialOption(this);
        }
    }

    /**
     * 设置允许视频的最小时长，单位为秒
     */
    public static final int VIDEO_DURATION_SETTING_MIN = 5;

    /**
     * 设置允许视频的最大时长，单位为秒
     */
    public static final int VIDEO_DURATION_SETTING_MAX = 60;

    private final boolean autoPlayMuted;

    private final int maxVideoDuration;

    private final int autoPlayPolicy;

    /**
     * Private, so instances come only from Builder.build.
     */
    private InterstitialOption(Builder builder) {
        this.autoPlayMuted = builder.autoPlayMuted;
        this.maxVideoDuration = builder.maxVideoDuration;
        this.autoPlayPolicy = builder.autoPlayPolicy;
    }

    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public boolean isAutoPlayMuted() {
        return autoPlayMuted;
    }
}
