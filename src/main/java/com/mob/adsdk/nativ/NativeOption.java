/*
 * Holds display and playback settings for native ads, built through a nested builder that supplies
 * defaults and range-checks the video duration. Once build copies the builder's fields, the option
 * offers only getters, so callers cannot change it afterwards. The nested policy classes hold
 * integer constants for the playback settings.
 */
package com.mob.adsdk.nativ;

import com.mob.adsdk.utils.ClassKeeper;

public class NativeOption implements ClassKeeper {

    /**
     * Inclusive bounds, in the same unit as maxVideoDuration, that setMaxVideoDuration accepts;
     * the upper bound is also the builder's default.
     */
    public static final int VIDEO_DURATION_SETTING_MIN = 5;
    public static final int VIDEO_DURATION_SETTING_MAX = 60;

    private final boolean autoPlayMuted;

    private final int maxVideoDuration;

    private final int autoPlayPolicy;

    private boolean needCoverImage;
    private boolean needProgressBar;

    private boolean enableDetailPage;
    private boolean enableUserControl;

    private boolean detailPageMuted;

    /**
     * Copies each builder field once, so changing the builder after build leaves earlier options
     * unchanged, and each build call yields a separate snapshot.
     */
    private NativeOption(Builder builder) {
        this.autoPlayMuted = builder.autoPlayMuted;
        this.maxVideoDuration = builder.maxVideoDuration;
        this.autoPlayPolicy = builder.autoPlayPolicy;
        this.needCoverImage = builder.needCoverImage;
        this.needProgressBar = builder.needProgressBar;
        this.enableDetailPage = builder.enableDetailPage;
        this.enableUserControl = builder.enableUserControl;
        this.detailPageMuted = builder.detailPageMuted;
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

    public boolean isDetailPageMuted() {
        return detailPageMuted;
    }

    public boolean isEnableDetailPage() {
        return enableDetailPage;
    }

    public boolean isEnableUserControl() {
        return enableUserControl;
    }

    public boolean isNeedCoverImage() {
        return needCoverImage;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    /**
     * Values for setAutoPlayPolicy; the builder starts at WIFI but stores any int without checking
     * it against these constants.
     */
    public static final class AutoPlayPolicy implements ClassKeeper {
        public static final int WIFI = 0;
        public static final int ALWAYS = 1;
        public static final int NEVER = 2;

    }

    public static final class VideoPlayPolicy implements ClassKeeper {
        public static final int UNKNOWN = 0;
        public static final int AUTO = 1;
        public static final int MANUAL = 2;
    }

    public static final class Builder implements ClassKeeper {
        /**
         * Defaults used when a setter is never called: autoplay on WIFI, muted autoplay, cover
         * image and progress bar shown, detail page and user control off, and the detail page not
         * muted.
         */
        private int autoPlayPolicy = AutoPlayPolicy.WIFI;
        private int maxVideoDuration = VIDEO_DURATION_SETTING_MAX;
        private boolean autoPlayMuted = true;
        private boolean needCoverImage = true;
        private boolean needProgressBar = true;

        private boolean enableDetailPage = false;

        private boolean enableUserControl = false;

        private boolean detailPageMuted = false;

        public final NativeOption build() {
            return new NativeOption(this);
        }

        public final Builder setAutoPlayMuted(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public final Builder setAutoPlayPolicy(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public final Builder setDetailPageMuted(boolean detailPageMuted) {
            this.detailPageMuted = detailPageMuted;
            return this;
        }

        public final Builder setEnableDetailPage(boolean enableDetailPage) {
            this.enableDetailPage = enableDetailPage;
            return this;
        }

        public final Builder setEnableUserControl(boolean enableUserControl) {
            this.enableUserControl = enableUserControl;
            return this;
        }

        /**
         * Out-of-range values are ignored silently and the chain continues: 30 is stored, while 3
         * or 90 leave the previous value, which is 60 by default.
         */
        public final Builder setMaxVideoDuration(int maxVideoDuration) {
            if (maxVideoDuration >= VIDEO_DURATION_SETTING_MIN && maxVideoDuration <= VIDEO_DURATION_SETTING_MAX) {
                this.maxVideoDuration = maxVideoDuration;
            }
            return this;
        }

        public final Builder setNeedCoverImage(boolean needCoverImage) {
            this.needCoverImage = needCoverImage;
            return this;
        }

        public final Builder setNeedProgressBar(boolean needProgressBar) {
            this.needProgressBar = needProgressBar;
            return this;
        }
    }
}
