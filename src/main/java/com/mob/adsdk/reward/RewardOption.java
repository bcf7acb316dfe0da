/*
 * Holds reward video settings in final fields, which are set once from a nested Builder and read
 * through getters. The Builder starts from defaults and takes its orientation from the activity's
 * current configuration. Each setter returns the same builder for chaining until build() copies
 * the values.
 */
package com.mob.adsdk.reward;

import android.app.Activity;

import com.mob.adsdk.utils.ClassKeeper;

public class RewardOption implements ClassKeeper {
    private final String userId;
    private final int orientation;
    private final String mediaExtra;
    private final String rewardName;
    private final int rewardAmount;
    private final int adCount;
    private final boolean skipLongTime;

    /**
     * Copies every builder field when the option is built, so setter calls made on the builder
     * afterwards leave this option unchanged.
     */
    private RewardOption(Builder builder) {
        this.userId = builder.userId;
        this.orientation = builder.orientation;
        this.mediaExtra = builder.mediaExtra;
        this.rewardName = builder.rewardName;
        this.rewardAmount = builder.rewardAmount;
        this.adCount = builder.adCount;
        this.skipLongTime = builder.skipLongTime;
    }

    public int getAdCount() {
        return this.adCount;
    }

    public String getMediaExtra() {
        return this.mediaExtra;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getRewardAmount() {
        return this.rewardAmount;
    }

    public String getRewardName() {
        return this.rewardName;
    }

    public String getUserId() {
        return this.userId;
    }

    public boolean isSkipLongTime() {
        return this.skipLongTime;
    }

    public static final class Builder implements ClassKeeper {
        /**
         * These defaults apply when a setter is never called: one ad, empty strings, a zero amount
         * and skipLongTime off.
         */
        private int adCount = 1;
        /**
         * The only constructor overwrites this 1, so it never reaches a built option.
         */
        private int orientation = 1;
        private String userId = "";
        private String mediaExtra = "";
        private String rewardName = "";
        private int rewardAmount = 0;
        private boolean skipLongTime = false;

        // 默认横竖屏 = 当前屏幕
        public Builder(Activity activity) {
            // Android's Configuration orientation is 1 for portrait and 2 for landscape;
            // setOrientation can replace it.
            this.orientation = activity.getResources().getConfiguration().orientation;
        }

        /**
         * Each call returns a new, separate option, so one builder can yield several snapshots.
         */
        public final RewardOption build() {
            return new RewardOption(this);
        }

        public final Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public final Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        public final Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public final Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public final Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public final Builder setSkipLongTime(boolean skipLongTime) {
            this.skipLongTime = skipLongTime;
            return this;
        }

        public final Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

    }
}
