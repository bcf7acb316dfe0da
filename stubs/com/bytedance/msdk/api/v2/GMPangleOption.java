/*
 * Stand-in for the GroMore mediation SDK (Pangle's com.bytedance.msdk, not served): an ad service,
 * so a plain stand-in that lets the app's code run. Options handed to the Pangle network.
 */
package com.bytedance.msdk.api.v2;

public class GMPangleOption {
    private final boolean allowShowNotify;
    private final int[] directDownloadNetworkType;

    GMPangleOption(Builder builder) {
        this.allowShowNotify = builder.allowShowNotify;
        this.directDownloadNetworkType = builder.directDownloadNetworkType;
    }

    public static class Builder {
        private boolean allowShowNotify;
        private int[] directDownloadNetworkType = new int[0];
        private String[] needClearTaskReset = new String[0];

        public Builder setAllowShowNotify(boolean allowShowNotify) {
            this.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder setDirectDownloadNetworkType(int... types) {
            this.directDownloadNetworkType = types;
            return this;
        }

        public Builder setNeedClearTaskReset(String... activities) {
            this.needClearTaskReset = activities;
            return this;
        }

        public GMPangleOption build() {
            return new GMPangleOption(this);
        }
    }
}
