// Stand-in for the Xiaomi push SDK's configuration (com.xiaomi.mipush.sdk.PushConfiguration): which
// other vendors' push channels the client may open. It only keeps the choices.
package com.xiaomi.mipush.sdk;

public class PushConfiguration {

    private boolean hmsPush;
    private boolean fcmPush;
    private boolean ftosPush;
    private boolean cosPush;

    public static class PushConfigurationBuilder {
        private final PushConfiguration configuration = new PushConfiguration();

        public PushConfigurationBuilder openHmsPush(boolean open) {
            configuration.hmsPush = open;
            return this;
        }

        public PushConfigurationBuilder openFCMPush(boolean open) {
            configuration.fcmPush = open;
            return this;
        }

        public PushConfigurationBuilder openFTOSPush(boolean open) {
            configuration.ftosPush = open;
            return this;
        }

        public PushConfigurationBuilder openCOSPush(boolean open) {
            configuration.cosPush = open;
            return this;
        }

        public PushConfiguration build() {
            return configuration;
        }
    }
}
