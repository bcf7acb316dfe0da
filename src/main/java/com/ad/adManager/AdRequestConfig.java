/*
 * Carries the options of one ad request, set either directly or through the nested Builder, whose
 * build copies its fields into a fresh config via the static setters. Those static setters take
 * the target config and return the value just stored. The no-arg constructor and the Builder start
 * from different defaults, so a config made with new and one made by build differ until fields are
 * set.
 */
package com.ad.adManager;

import com.ad.listener.AdSource;
import com.ad.listener.AdSource.AdSourceCallback;

public class AdRequestConfig {

    public int adType;
    public int count;
    public int delay;

    public int width;

    public int height;

    public float ratio;
    public float scale;

    public int position;
    public int orientation;

    public boolean mute;

    // 请求超时
    public int retryCount;

    /**
     * Starts at -1 both in the constructor and in the Builder.
     */
    public int maxAge;

    /**
     * Starts at 1; the Builder's setFullScreen ties it to fullScreen.
     */
    public int limit;

    public int offset;

    public boolean fullScreen;

    public boolean enabled;

    /**
     * Only setCallback assigns this; build never copies it, so configs from the Builder hold null
     * here until setCallback is called.
     */
    public AdSource callback;
    /**
     * Filled from the Builder's listener by build, or later by the instance setListener.
     */
    public AdSourceCallback listener;


    /**
     * Unlike the other static setters it returns the argument rather than re-reading the field;
     * the value is the same.
     */
    public static float setRatio(AdRequestConfig config, float ratio) {
        config.ratio = ratio;
        return ratio;
    }

    /**
     * Like each static setter below, it writes the field and then returns it, so the result equals
     * the argument.
     */
    public static int setAdType(AdRequestConfig config, int adType) {
        config.adType = adType;
        return config.adType;
    }

    /**
     * build uses this to copy the Builder's listener, which may be null; the instance setListener
     * below does the same without returning it.
     */
    public static AdSourceCallback setListener(AdRequestConfig config, AdSourceCallback listener) {
        config.listener = listener;
        return config.listener;
    }

    public static boolean setMute(AdRequestConfig config, boolean mute) {
        config.mute = mute;
        return config.mute;
    }

    public static float setScale(AdRequestConfig config, float scale) {
        config.scale = scale;
        return config.scale;
    }

    public static int setCount(AdRequestConfig config, int count) {
        config.count = count;
        return config.count;
    }

    public static boolean setFullScreen(AdRequestConfig config, boolean fullScreen) {
        config.fullScreen = fullScreen;
        return config.fullScreen;
    }

    public static boolean setEnabled(AdRequestConfig config, boolean enabled) {
        config.enabled = enabled;
        return config.enabled;
    }

    public static int setDelay(AdRequestConfig config, int delay) {
        config.delay = delay;
        return config.delay;
    }

    public static int setPosition(AdRequestConfig config, int position) {
        config.position = position;
        return config.position;
    }

    public static int setOrientation(AdRequestConfig config, int orientation) {
        config.orientation = orientation;
        return config.orientation;
    }

    /**
     * build passes the Builder's timeout here, so when that was set through setTimeout, retryCount
     * lies from 0 to 120, 30 by default.
     */
    public static int setRetryCount(AdRequestConfig config, int retryCount) {
        config.retryCount = retryCount;
        return config.retryCount;
    }

    public static int setMaxAge(AdRequestConfig config, int maxAge) {
        config.maxAge = maxAge;
        return config.maxAge;
    }

    public static int setLimit(AdRequestConfig config, int limit) {
        config.limit = limit;
        return config.limit;
    }

    public static int setOffset(AdRequestConfig config, int offset) {
        config.offset = offset;
        return config.offset;
    }

    public static int setWidth(AdRequestConfig config, int width) {
        config.width = width;
        return config.width;
    }

    public static int setHeight(AdRequestConfig config, int height) {
        config.height = height;
        return config.height;
    }


    public int getOffset() {
        return offset;
    }

    public void setListener(AdSourceCallback listener) {
        this.listener = listener;
    }

    /**
     * Leaves mute and fullScreen false and retryCount 0, whereas the Builder starts them at true,
     * true and 30.
     */
    public AdRequestConfig() {
        this.maxAge = -1;
        this.limit = 1;
        this.offset = 0;
        this.enabled = true;
    }

    public void setCallback(AdSource callback) {
        this.callback = callback;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getLimit() {
        return limit;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getAdType() {
        return adType;
    }

    public int getCount() {
        return count;
    }

    public int getDelay() {
        return delay;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getRatio() {
        return ratio;
    }

    public float getScale() {
        return scale;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPosition() {
        return position;
    }

    public boolean isMute() {
        return mute;
    }

    public AdSourceCallback getListener() {
        return listener;
    }

    public AdSource getCallback() {
        return callback;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Every build creates a new config from the builder's current fields, so one builder can
     * produce several configs, and they share the same listener reference.
     */
    public static class Builder {
        public int adType;
        public int count;
        public int delay;
        public int width;
        public int height;
        public int position;
        public int orientation;
        public boolean mute;
        /**
         * Copied into the config's retryCount by build; the config has no field named timeout.
         */
        public int timeout;
        public int maxAge;
        public int limit;
        public int offset;
        public float ratio;
        public float scale;
        public AdSourceCallback listener;
        public boolean fullScreen;
        public boolean enabled;

        /**
         * Other fields start at zero, false or null, matching what reset sets except for the
         * listener.
         */
        public Builder() {
            this.mute = true;
            this.timeout = 30;
            this.maxAge = -1;
            this.limit = 1;
            this.offset = 0;
            this.fullScreen = true;
            this.enabled = true;
        }


        /**
         * Restores the start values and zeroes the rest, but keeps the listener, so a reused
         * builder still passes the old listener on.
         */
        public Builder reset() {
            this.adType = 0;
            this.count = 0;
            this.delay = 0;
            this.orientation = 0;
            this.position = 0;
            this.mute = true;
            this.timeout = 30;
            this.maxAge = -1;
            this.limit = 1;
            this.offset = 0;
            this.width = 0;
            this.height = 0;
            this.ratio = 0.0F;
            this.scale = 0.0F;
            this.fullScreen = true;
            this.enabled = true;
            return this;
        }


        public Builder setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }

        /**
         * Out-of-range values are replaced, not clamped to the nearest bound: 150 and -5 both
         * become 30, while 0 and 120 are kept.
         */
        public Builder setTimeout(int timeout) {
            if (timeout < 0 || timeout > 120) {//时间最小值0，最大值120，默认30
                timeout = 30;
            }

            this.timeout = timeout;
            return this;
        }

        public Builder setListener(AdSourceCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        /**
         * Calls the static setters in a fixed order, but each touches a different field, so the
         * order does not change the result.
         */
        public AdRequestConfig build() {
            AdRequestConfig config = new AdRequestConfig();
            AdRequestConfig.setAdType(config, this.adType);
            AdRequestConfig.setCount(config, this.count);
            AdRequestConfig.setDelay(config, this.delay);
            AdRequestConfig.setPosition(config, this.position);
            AdRequestConfig.setOrientation(config, this.orientation);
            AdRequestConfig.setMute(config, this.mute);
            AdRequestConfig.setRetryCount(config, this.timeout);
            AdRequestConfig.setMaxAge(config, this.maxAge);
            AdRequestConfig.setLimit(config, this.limit);
            AdRequestConfig.setOffset(config, this.offset);
            AdRequestConfig.setListener(config, this.listener);
            AdRequestConfig.setWidth(config, this.width);
            AdRequestConfig.setHeight(config, this.height);
            AdRequestConfig.setRatio(config, this.ratio);
            AdRequestConfig.setScale(config, this.scale);
            AdRequestConfig.setFullScreen(config, this.fullScreen);
            AdRequestConfig.setEnabled(config, this.enabled);
            return config;
        }

        /**
         * Returns void, unlike most builder setters, so it cannot sit in a call chain.
         */
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        /**
         * Also overwrites limit: true gives 1, false gives 0. A setLimit made before this call is
         * lost, so call setLimit afterwards to keep a different limit.
         */
        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            this.limit = (fullScreen ? 1 : 0);
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Returns void like setOrientation, so it cannot be chained either.
         */
        public void setPosition(int position) {
            this.position = position;
        }

        public Builder setAdType(int adType) {
            this.adType = adType;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setMaxAge(int maxAge) {
            this.maxAge = maxAge;
            return this;
        }

        /**
         * Whatever is set here is overwritten by a later setFullScreen.
         */
        public Builder setLimit(int limit) {
            this.limit = limit;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }
    }
}
