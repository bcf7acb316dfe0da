/*
 * Holds the settings used to start the ad networks: the application, ids, per-network enable
 * flags, privacy permission flags and a listener. Callers fill a Builder through chained setters
 * and call build(), which copies every Builder field onto a new AdConfig through the static
 * helpers at the bottom of the class. The built object stays mutable, because its fields are
 * public and a few instance setters can switch flags after building. Some Builder setters that
 * take an id also switch on a matching enable flag.
 */
package com.ad.adManager;

import android.app.Application;

import com.bytedance.sdk.openadsdk.TTCustomController;

public class AdConfig {
    /**
     * Prints the application, appId under the label "appKey", appSecret, debug under "isDebug",
     * the network enable flags and bdId under "bdid". The per-network app ids, permission flags,
     * listener and transport settings are not included.
     */
    public String toString() {
        return "AdConfig{" +
                "application=" + this.application +
                ", appKey='" + this.appId + '\'' +
                ", appSecret='" + this.appSecret + '\'' +
                ", isDebug=" + this.debug +
                ", enablePangle=" + this.enablePangle +
                ", enableAdnet=" + this.enableAdnet +
                ", useAdnet2_0=" + this.useAdnet2_0 +
                ", enableKuaiShou=" + this.enableKuaiShou +
                ", enableSigmob=" + this.enableSigmob +
                ", enablePX=" + this.enablePX +
                ", enableBD=" + this.enableBD +
                ", bdid='" + this.bdId + '\'' +
                '}';
    }

    public Application application;
    /**
     * The main id passed to the Builder's setAppId. It is separate from the per-network ids
     * further down.
     */
    public String appId;
    public String appSecret;
    public boolean debug;
    /**
     * Network enable flags. They start false, and the Builder can switch some of them on as a side
     * effect of setting an id.
     */
    public boolean enablePangle;
    public boolean enableAdnet;
    public boolean useAdnet2_0;
    public boolean enableKuaiShou;
    public boolean enableSigmob;
    public boolean enablePX;
    public boolean enableBD;
    public String bdId;
    /**
     * Per-network app ids. build() copies them unchanged, including null when the Builder never
     * set one.
     */
    public String pangleAppId;
    public String adnetAppId;
    public String sigmobAppId;
    public String kuaishouAppId;
    public AdData listener;
    /**
     * Privacy permission flags. Each stays false unless the matching Builder method
     * (allowPersonalizedAds, allowLocation, allowDeviceId, allowAndroidId or allowPhoneState) was
     * called.
     */
    public boolean allowPersonalizedAds;
    public boolean allowLocation;
    public boolean allowDeviceId;
    public boolean allowAndroidId;
    public boolean allowPhoneState;
    public boolean useTTLocation;
    public boolean enableCrash;
    public boolean enableOtherNetwork;
    public boolean useSecureTransport;
    public String customUserAgent;

    public String channel;

    /**
     * Has no counterpart in the Builder, so build() never sets it. It stays false unless the
     * public field is assigned on the built object.
     */
    public boolean enableMiscNetwork;
    public TTCustomController customController;
    public String region;
    public String deviceModel;
    public String userIdentifier;
    /**
     * Stored and returned by reference. Writing to the array passed in, or to the one getConfigIds
     * returns, changes what this config holds.
     */
    public int[] configIds;
    /**
     * Defaults to true here and in the Builder. Ad loading stays on unless
     * setEnableAdLoading(false) is called before build().
     */
    public boolean enableAdLoading = true;

    public AdConfig() {
    }

    public boolean isEnableOtherNetwork() {
        return this.enableOtherNetwork;
    }

    public boolean isUseSecureTransport() {
        return useSecureTransport;
    }

    public String getCustomUserAgent() {
        return customUserAgent;
    }

    public String getPangleAppId() {
        return this.pangleAppId;
    }

    public String getAdnetAppId() {
        return this.adnetAppId;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getSigmobAppId() {
        return this.sigmobAppId;
    }

    public String getKuaishouAppId() {
        return this.kuaishouAppId;
    }

    public String getBdId() {
        return this.bdId;
    }

    public AdData getListener() {
        return this.listener;
    }

    public boolean isAllowPersonalizedAds() {
        return this.allowPersonalizedAds;
    }

    public boolean isAllowLocation() {
        return this.allowLocation;
    }

    public boolean isAllowDeviceId() {
        return this.allowDeviceId;
    }

    public boolean isAllowAndroidId() {
        return this.allowAndroidId;
    }

    public boolean isAllowPhoneState() {
        return this.allowPhoneState;
    }

    public boolean isUseTTLocation() {
        return this.useTTLocation;
    }

    public boolean isEnableAdLoading() {
        return this.enableAdLoading;
    }

    public boolean isEnableCrash() {
        return this.enableCrash;
    }

    /**
     * Always returns null, as do getOptionalId2 and getOptionalId3. The class is not final, so a
     * subclass can override them.
     */
    public String getOptionalId1() {
        return null;
    }

    public String getOptionalId2() {
        return null;
    }

    public String getOptionalId3() {
        return null;
    }

    /**
     * Returns the stored array itself, not a copy, so callers share it with this config.
     */
    public int[] getConfigIds() {
        return this.configIds;
    }

    public TTCustomController getCustomController() {
        return this.customController;
    }

    public boolean isEnableMiscNetwork() {
        return this.enableMiscNetwork;
    }

    public Application getApplication() {
        return this.application;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppSecret() {
        return this.appSecret;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public boolean isEnablePangle() {
        return this.enablePangle;
    }

    /**
     * Instance setters like this one change a flag after build(). The static helpers below do the
     * same job for the build path.
     */
    public void setEnablePangle(boolean enablePangle) {
        this.enablePangle = enablePangle;
    }

    public void setEnableAdnet(boolean enableAdnet) {
        this.enableAdnet = enableAdnet;
    }

    public boolean isEnableAdnet() {
        return this.enableAdnet;
    }

    public boolean isUseAdnet2_0() {
        return useAdnet2_0;
    }

    public void setEnableKuaiShou(boolean enableKuaiShou) {
        this.enableKuaiShou = enableKuaiShou;
    }

    public boolean isEnableKuaiShou() {
        return this.enableKuaiShou;
    }

    public boolean isEnableSigmob() {
        return this.enableSigmob;
    }

    public boolean isEnablePX() {
        return this.enablePX;
    }

    public boolean isEnableBD() {
        return this.enableBD;
    }

    public void setEnableBD(boolean enableBD) {
        this.enableBD = enableBD;
    }

    public void setEnableOtherNetwork(boolean enableOtherNetwork) {
        this.enableOtherNetwork = enableOtherNetwork;
    }

    public void setUseSecureTransport(boolean useSecureTransport) {
        this.useSecureTransport = useSecureTransport;
    }


    /**
     * Collects settings before an AdConfig exists. Its fields are public, so userIdentifier,
     * deviceModel, region, channel and configIds, which have no setter here, are set by assigning
     * them directly.
     */
    public static class Builder {
        public Application application;
        public String appId;
        public String appSecret;
        public boolean debug;
        public boolean enablePangle;
        public boolean enableAdnet;
        public boolean useAdnet2_0;
        public boolean enableKuaiShou;
        public boolean enableSigmob;
        public boolean enablePX;
        public boolean enableBD;
        public boolean enableOtherNetwork;
        public boolean useSecureTransport;
        public String customUserAgent;
        public String channel;
        public String pangleAppId;
        public String adnetAppId;
        public String sigmobAppId;
        public String kuaishouAppId;
        public String bdId;
        public AdData listener;
        public TTCustomController customController;
        public boolean allowPersonalizedAds;
        public boolean allowLocation;
        public boolean allowDeviceId;
        public boolean allowAndroidId;
        public boolean allowPhoneState;
        public boolean useTTLocation;
        public boolean enableAdLoading = true;
        public boolean enableCrash;
        public String userIdentifier;
        public String deviceModel;
        public String region;
        public int[] configIds;

        /**
         * Only the application is taken up front. Every flag starts false except enableAdLoading.
         */
        public Builder(Application application) {
            this.application = application;
        }

        public Builder setListener(AdData listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCustomController(TTCustomController controller) {
            this.customController = controller;
            return this;
        }

        public Builder setEnableCrash(boolean enableCrash) {
            this.enableCrash = enableCrash;
            return this;
        }

        /**
         * Stores the argument in appId.
         */
        public Builder setAppId(String appKey) {
            this.appId = appKey;
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public Builder setEnableAdLoading(boolean enableAdLoading) {
            this.enableAdLoading = enableAdLoading;
            return this;
        }

        public Builder setDebug(boolean isDebug) {
            this.debug = isDebug;
            return this;
        }

        /**
         * Also turns enablePangle on, so a separate enablePangle() call is not needed.
         */
        public Builder setPangleAppId(String pangleAppId) {
            this.pangleAppId = pangleAppId;
            this.enablePangle = true;
            return this;
        }

        /**
         * Leaves enableAdnet unchanged; use enableAdnet() to switch that flag on.
         */
        public Builder setAdnetAppId(String adnetAppId) {
            this.adnetAppId = adnetAppId;
            return this;
        }

        public Builder setSigmobAppId(String sigmobAppId) {
            this.sigmobAppId = sigmobAppId;
            this.enableAdnet = true;
            return this;
        }

        /**
         * Also turns enableKuaiShou on.
         */
        public Builder setKuaishouAppId(String kuaishouAppId) {
            this.kuaishouAppId = kuaishouAppId;
            this.enableKuaiShou = true;
            return this;
        }

        /**
         * Also turns enableBD on.
         */
        public Builder setBdId(String bdId) {
            this.bdId = bdId;
            this.enableBD = true;
            return this;
        }

        public Builder allowAndroidId() {
            this.allowAndroidId = true;
            return this;
        }

        public Builder allowDeviceId() {
            this.allowDeviceId = true;
            return this;
        }

        /**
         * Returns void, so it cannot sit inside a setter chain and has to be called on the Builder
         * variable on its own. The same holds for useTTLocation().
         */
        public void allowPhoneState() {
            this.allowPhoneState = true;
        }

        public Builder allowPersonalizedAds() {
            this.allowPersonalizedAds = true;
            return this;
        }

        public Builder allowLocation() {
            this.allowLocation = true;
            return this;
        }

        public void useTTLocation() {
            this.useTTLocation = true;
        }

        /**
         * These enable methods only switch a flag on. The Builder offers no way to switch one back
         * off before build().
         */
        public Builder enablePangle() {
            this.enablePangle = true;
            return this;
        }

        public Builder enableAdnet() {
            this.enableAdnet = true;
            return this;
        }

        public Builder useAdnet2_0() {
            this.useAdnet2_0 = true;
            return this;
        }

        public Builder enableKuaiShou() {
            this.enableKuaiShou = true;
            return this;
        }

        public Builder enableSigmob() {
            this.enableSigmob = true;
            return this;
        }

        public Builder enablePX() {
            this.enablePX = true;
            return this;
        }

        public Builder enableBD() {
            this.enableBD = true;
            return this;
        }

        public Builder enableOtherNetwork() {
            this.enableOtherNetwork = true;
            return this;
        }

        public Builder useSecureTransport() {
            this.useSecureTransport = true;
            return this;
        }

        public Builder setCustomUserAgent(String customUserAgent) {
            this.customUserAgent = customUserAgent;
            this.useSecureTransport = true;
            return this;
        }

        /**
         * Copies each Builder field onto a fresh AdConfig. Order does not matter, because each
         * helper writes exactly one field. The Builder is not reset, so building again gives
         * another config that shares the same application, listener, controller and configIds
         * objects.
         */
        public AdConfig build() {
            AdConfig config = new AdConfig();
            AdConfig.setAppId(config, this.appId);
            AdConfig.setApplication(config, this.application);
            AdConfig.setAppSecret(config, this.appSecret);
            AdConfig.setDebug(config, this.debug);
            AdConfig.setEnablePangle(config, this.enablePangle);
            AdConfig.setEnableAdnet(config, this.enableAdnet);
            AdConfig.setUseAdnet2_0(config, this.useAdnet2_0);
            AdConfig.setEnableKuaiShou(config, this.enableKuaiShou);
            AdConfig.setEnableSigmob(config, this.enableSigmob);
            AdConfig.setEnablePX(config, this.enablePX);
            AdConfig.setEnableBD(config, this.enableBD);
            AdConfig.setEnableOtherNetwork(config, this.enableOtherNetwork);
            AdConfig.setPangleAppId(config, this.pangleAppId);
            AdConfig.setAdnetAppId(config, this.adnetAppId);
            AdConfig.setSigmobAppId(config, this.sigmobAppId);
            AdConfig.setKuaishouAppId(config, this.kuaishouAppId);
            AdConfig.setBdId(config, this.bdId);

            AdConfig.setCustomController(config, this.customController);
            AdConfig.setUserIdentifier(config, this.userIdentifier);
            AdConfig.setDeviceModel(config, this.deviceModel);
            AdConfig.setRegion(config, this.region);
            AdConfig.setUseSecureTransport(config, this.useSecureTransport);
            AdConfig.setCustomUserAgent(config, this.customUserAgent);
            AdConfig.setChannel(config, this.channel);
            AdConfig.setEnableAdLoading(config, this.enableAdLoading);
            AdConfig.setConfigIds(config, this.configIds);

            AdConfig.setAllowPersonalizedAds(config, this.allowPersonalizedAds);
            AdConfig.setAllowLocation(config, this.allowLocation);
            AdConfig.setAllowDeviceId(config, this.allowDeviceId);
            AdConfig.setAllowAndroidId(config, this.allowAndroidId);
            AdConfig.setAllowPhoneState(config, this.allowPhoneState);
            AdConfig.setUseTTLocation(config, this.useTTLocation);

            AdConfig.setListener(config, this.listener);
            AdConfig.setEnableCrash(config, this.enableCrash);
            return config;
        }
    }

    /**
     * Static helpers used by build(). Each one assigns a single field of the given config and
     * returns the assigned value.
     */
    public static Application setApplication(AdConfig config, Application application) {
        return config.application = application;
    }

    public static String setAppId(AdConfig config, String appId) {
        return config.appId = appId;
    }

    public static String setAppSecret(AdConfig config, String appSecret) {
        return config.appSecret = appSecret;
    }

    public static boolean setDebug(AdConfig config, boolean debug) {
        return config.debug = debug;
    }

    public static boolean setEnablePangle(AdConfig config, boolean enablePangle) {
        return config.enablePangle = enablePangle;
    }

    public static boolean setEnableAdnet(AdConfig config, boolean enableAdnet) {
        return config.enableAdnet = enableAdnet;
    }

    public static boolean setUseAdnet2_0(AdConfig config, boolean useAdnet2_0) {
        return config.useAdnet2_0 = useAdnet2_0;
    }

    public static boolean setEnableKuaiShou(AdConfig config, boolean enableKuaiShou) {
        return config.enableKuaiShou = enableKuaiShou;
    }

    public static boolean setEnableSigmob(AdConfig config, boolean enableSigmob) {
        return config.enableSigmob = enableSigmob;
    }

    public static boolean setEnablePX(AdConfig config, boolean enablePX) {
        return config.enablePX = enablePX;
    }

    public static boolean setEnableBD(AdConfig config, boolean enableBD) {
        return config.enableBD = enableBD;
    }

    public static boolean setEnableOtherNetwork(AdConfig config, boolean enableOtherNetwork) {
        return config.enableOtherNetwork = enableOtherNetwork;
    }

    public static String setPangleAppId(AdConfig config, String pangleAppId) {
        return config.pangleAppId = pangleAppId;
    }

    public static String setAdnetAppId(AdConfig config, String adnetAppId) {
        return config.adnetAppId = adnetAppId;
    }

    public static String setSigmobAppId(AdConfig config, String sigmobAppId) {
        return config.sigmobAppId = sigmobAppId;
    }

    public static String setKuaishouAppId(AdConfig config, String kuaishouAppId) {
        return config.kuaishouAppId = kuaishouAppId;
    }

    public static String setBdId(AdConfig config, String bdId) {
        return config.bdId = bdId;
    }

    public static AdData setListener(AdConfig config, AdData listener) {
        return config.listener = listener;
    }

    public static boolean setAllowPersonalizedAds(AdConfig config, boolean allowPersonalizedAds) {
        return config.allowPersonalizedAds = allowPersonalizedAds;
    }

    public static boolean setAllowLocation(AdConfig config, boolean allowLocation) {
        return config.allowLocation = allowLocation;
    }

    public static boolean setAllowDeviceId(AdConfig config, boolean allowDeviceId) {
        return config.allowDeviceId = allowDeviceId;
    }

    public static boolean setAllowAndroidId(AdConfig config, boolean allowAndroidId) {
        return config.allowAndroidId = allowAndroidId;
    }

    public static boolean setAllowPhoneState(AdConfig config, boolean allowPhoneState) {
        return config.allowPhoneState = allowPhoneState;
    }

    public static boolean setUseTTLocation(AdConfig config, boolean useTTLocation) {
        return config.useTTLocation = useTTLocation;
    }

    public static boolean setEnableAdLoading(AdConfig config, boolean enableAdLoading) {
        return config.enableAdLoading = enableAdLoading;
    }

    public static TTCustomController setCustomController(AdConfig config, TTCustomController customController) {
        return config.customController = customController;
    }

    public static boolean setEnableCrash(AdConfig config, boolean enableCrash) {
        return config.enableCrash = enableCrash;
    }

    public static String setRegion(AdConfig config, String region) {
        return config.region = region;
    }

    public static String setDeviceModel(AdConfig config, String deviceModel) {
        return config.deviceModel = deviceModel;
    }

    public static String setUserIdentifier(AdConfig config, String userIdentifier) {
        return config.userIdentifier = userIdentifier;
    }

    public static String setUseSecureTransport(AdConfig config, String customUserAgent) {
        return config.customUserAgent = customUserAgent;
    }

    public static boolean setUseSecureTransport(AdConfig config, boolean useSecureTransport) {
        return config.useSecureTransport = useSecureTransport;
    }

    public static String setCustomUserAgent(AdConfig config, String customUserAgent) {
        return config.customUserAgent = customUserAgent;
    }

    public static String setChannel(AdConfig config, String channel) {
        return config.channel = channel;
    }

    // 设置配置Id列表
    public static int[] setConfigIds(AdConfig config, int[] configIds) {
        return config.configIds = configIds;
    }
}
