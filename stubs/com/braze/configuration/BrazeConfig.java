// Stands for the Braze SDK's configuration (not served, a plain stand-in): the builder takes the
// settings the app passes and builds a config that holds none of them, as nothing is sent.
package com.braze.configuration;

public class BrazeConfig {

    public static class Builder {
        public Builder setApiKey(String apiKey) {
            return this;
        }

        public Builder setIsFirebaseCloudMessagingRegistrationEnabled(boolean enabled) {
            return this;
        }

        public Builder setAdmMessagingRegistrationEnabled(boolean enabled) {
            return this;
        }

        public Builder setFirebaseCloudMessagingSenderIdKey(String senderId) {
            return this;
        }

        public Builder setSessionTimeout(int seconds) {
            return this;
        }

        public Builder setHandlePushDeepLinksAutomatically(boolean enabled) {
            return this;
        }

        public Builder setSmallNotificationIcon(String iconName) {
            return this;
        }

        public Builder setLargeNotificationIcon(String iconName) {
            return this;
        }

        public Builder setTriggerActionMinimumTimeIntervalSeconds(int seconds) {
            return this;
        }

        public Builder setIsLocationCollectionEnabled(boolean enabled) {
            return this;
        }

        public Builder setNewsfeedVisualIndicatorOn(boolean on) {
            return this;
        }

        public Builder setDefaultNotificationAccentColor(int color) {
            return this;
        }

        public Builder setBadNetworkDataFlushInterval(int seconds) {
            return this;
        }

        public Builder setGoodNetworkDataFlushInterval(int seconds) {
            return this;
        }

        public Builder setGreatNetworkDataFlushInterval(int seconds) {
            return this;
        }

        public Builder setInAppMessageTestPushEagerDisplayEnabled(boolean enabled) {
            return this;
        }

        /**
         * Each setter returns this unchanged, so a chain of calls gives the same empty config as
         * build alone, while Braze applies those settings once the config reaches configure.
         */
        public BrazeConfig build() {
            return new BrazeConfig();
        }
    }
}
