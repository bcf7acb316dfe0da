package com.syvolin.cloud.newCloud;

/**
 * What the app hands the cloud module for the signed-in user. AppConfig.clear() drops it when the
 * user signs out.
 */
public class CloudEnv {

    private CloudEnv() {
    }

    /**
     * The app's hook for cameras that take their cloud plan through the 4G device list: canBind
     * tells which cameras, onBound hears of cameras bound to a plan just bought.
     */
    public interface BindCallback {
        boolean canBind(String uid);

        void onBound(String uids);
    }

    public static final class AppConfig {
        private static volatile BindCallback bindCallback;

        private AppConfig() {
        }

        /**
         * Null when the app has registered none for this user.
         */
        public static BindCallback getBindCallback() {
            return bindCallback;
        }

        public static void clear() {
            bindCallback = null;
        }
    }
}
