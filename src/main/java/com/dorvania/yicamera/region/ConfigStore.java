/*
 * Static accessors that keep user settings, remote config sections and cached picture URLs in the
 * shared preference store under fixed keys. Section objects are saved as their toString text and
 * loaded by passing the stored string back to the matching string constructor. The home-page and
 * theme savers also post an RxBus event, and they write the preference before posting it. Getters
 * that pass no default rely on PreferenceHelper's own result for a missing key.
 */
package com.dorvania.yicamera.region;

import android.util.Log;

import com.dorvania.yicamera.bus.event.HomeConfigChangeEvent;
import com.dorvania.yicamera.event.StatusConfig;
import com.dorvania.yicamera.util.NewYearThemeHelper;
import com.syvolin.base.RxBus;
import com.syvolin.base.util.PreferenceHelper;

public class ConfigStore {
    /**
     * Statistics collection stays off until the user has explicitly saved a setting.
     */
    public static boolean isStatisticEnabled() {
        return PreferenceHelper.getInstance().getBoolean("isUserSettingStatistic", false);
    }

    public static void saveUserStatisticSetting(boolean enable) {
        PreferenceHelper.getInstance().putBoolean("isUserSettingStatistic", enable);
    }

    public static int getTestUrlSwitch() {
        // No default is passed, so a key that was never saved returns whatever PreferenceHelper's
        // getInt gives for a missing entry.
        return PreferenceHelper.getInstance().getInt("TEST_URL_SWITCH");
    }

    public static int getLogSwitch() {
        return PreferenceHelper.getInstance().getInt("LOG_SWITCH");
    }

    public static void saveLogSwitch(int value) {
        PreferenceHelper.getInstance().putInt("LOG_SWITCH", value);
    }

    /**
     * Only the exact value 1 counts as on; 0, 2 or any other stored value reads as off.
     */
    public static boolean isLogOn() {
        return getLogSwitch() == 1;
    }

    public static boolean isSupported(){
        return true;
    }

    public static void savePrivilegePage(PrivilegePagesConfig privilegePagesConfig) {
        PreferenceHelper.getInstance().putString("KEY_PRIVILEGE_PAGE", privilegePagesConfig.toString());
    }

    public static PrivilegePagesConfig loadPrivilegePage() {
        // If nothing was saved, the constructor receives whatever getString returns for a missing
        // key.
        return new PrivilegePagesConfig(PreferenceHelper.getInstance().getString("KEY_PRIVILEGE_PAGE"));
    }

    public static void saveProductPages(ProductPagesConfig productPagesConfig) {
        PreferenceHelper.getInstance().putString("KEY_PRODUCT_PAGES", productPagesConfig.toString());
    }

    public static ProductPagesConfig loadProductPages() {
        return new ProductPagesConfig(PreferenceHelper.getInstance().getString("KEY_PRODUCT_PAGES"));
    }

    public static void saveAdCardPic(String picUrl) {
        PreferenceHelper.getInstance().putString("AD_CARD_PIC", picUrl);
    }

    public static String getAdCardPic() {
        return PreferenceHelper.getInstance().getString("AD_CARD_PIC");
    }

    public static String getFirmwareUpdatePath() {
        return PreferenceHelper.getInstance().getString("FIRMWARE_UPDATE_MANUAL_PATH_KEY");
    }

    public static void saveFirmwareUpdatePath(String path) {
        PreferenceHelper.getInstance().putString("FIRMWARE_UPDATE_MANUAL_PATH_KEY", path);
    }

    public static void saveAdCard(AdCardConfig card) {
        PreferenceHelper.getInstance().putString("AD_CARD_JSON", card.toString());
    }

    public static AdCardConfig loadAdCard() {
        return new AdCardConfig(PreferenceHelper.getInstance().getString("AD_CARD_JSON"));
    }

    public static void saveAdAnimation(AdAnimationConfig card) {
        PreferenceHelper.getInstance().putString("AD_ANIMATION_JSON", card.toString());
    }

    public static AdAnimationConfig loadAdAnimation() {
        return new AdAnimationConfig(PreferenceHelper.getInstance().getString("AD_ANIMATION_JSON"));
    }

    public static void saveAdAnimationPic(String picUrl) {
        PreferenceHelper.getInstance().putString("AD_ANIMATION_PIC", picUrl);
    }

    public static String getAdAnimationPic() {
        return PreferenceHelper.getInstance().getString("AD_ANIMATION_PIC");
    }

    public static void saveCloudStorage(AdImageConfig storageConfig) {
        PreferenceHelper.getInstance().putString("CLOUD_STORAGE_JSON", storageConfig.toString());
    }

    public static  AdImageConfig loadCloudStorage(){
        return new AdImageConfig(PreferenceHelper.getInstance().getString("CLOUD_STORAGE_JSON"));
    }

    public static boolean isDefaultEnabled() {
        return true;
    }

    /**
     * AppConfig.toString returns its raw JSON, so the whole remote config is stored as received.
     */
    public static void saveConfig(AppConfig config) {
        PreferenceHelper.getInstance().putString("CONFIG_JSON", config.toString());
    }

    public static void saveAds(AdItemConfig config) {
        PreferenceHelper.getInstance().putString("ADS_JSON", config.toString());
    }

    public static void saveAdsAlert(AdAlertListConfig value) {
        PreferenceHelper.getInstance().putString("ADS_ALERT_JSON_KEY", value.toString());
    }


    public static AdAlertListConfig loadAdsAlert() {
        return new AdAlertListConfig(PreferenceHelper.getInstance().getString("ADS_ALERT_JSON_KEY"));
    }

    /**
     * A missing or unreadable stored value yields an AppConfig with every field at its default,
     * because the string constructor swallows parse errors.
     */
    public static AppConfig loadConfig() {
        return new AppConfig(PreferenceHelper.getInstance().getString("CONFIG_JSON"));
    }

    /**
     * The int is appended to the key, giving one slot per value; for example, value 3 stores under
     * CLOUD_STORAGE_PIC_KEY3, and getCloudStoragePic(3) reads it back.
     */
    public static void setCloudStoragePic(int value, String url) {
        PreferenceHelper.getInstance().putString("CLOUD_STORAGE_PIC_KEY" + value, url);
    }

    public static String getCloudStoragePic(int value) {
        return PreferenceHelper.getInstance().getString("CLOUD_STORAGE_PIC_KEY" + value);
    }

    public static void saveCloudStorageIntlPrice(String json) {
        PreferenceHelper.getInstance().putString("CLOUD_STORAGE_INTERNATIONAL_PRICE_KEY", json);
    }

    public static String getCloudStorageIntlPrice() {
        return PreferenceHelper.getInstance().getString("CLOUD_STORAGE_INTERNATIONAL_PRICE_KEY");
    }

   public static void saveP2pResolution(P2pResolutionConfig config) {
        PreferenceHelper.getInstance().putString("P2P_RESOLUTION_JSON", config.toString());
    }

    public static P2pResolutionConfig loadP2pResolution() {
        return new P2pResolutionConfig(PreferenceHelper.getInstance().getString("P2P_RESOLUTION_JSON"));
    }

    public static void saveHomepageLive(boolean homepageLive) {
        PreferenceHelper.getInstance().putBoolean("CONFIG_HOMEPAGELIVE", homepageLive);
        // The preference is written before the StatusConfig event is posted, so subscribers are
        // told of a change already handed to the store.
        RxBus.getInstance().post(new StatusConfig());
    }

    public static void saveHomeTheme(boolean homeTheme) {
        PreferenceHelper.getInstance().putBoolean("CONFIG_HOME_THEME", homeTheme);
        // prepare is called after the write and before HomeConfigChangeEvent is posted.
        NewYearThemeHelper.prepare();
        RxBus.getInstance().post(new HomeConfigChangeEvent());
    }

    public static void saveBatchOpen(boolean batchOpen) {
        PreferenceHelper.getInstance().putBoolean("CONFIG_HOME_BATCHOPEN", batchOpen);
        // Uses the same no-argument HomeConfigChangeEvent as saveHomeTheme, so no data about which
        // setting changed is passed with it.
        RxBus.getInstance().post(new HomeConfigChangeEvent());
    }

    public static boolean isHomeThemeEnabled() {
        return PreferenceHelper.getInstance().getBoolean("CONFIG_HOME_THEME", false);
    }

    public static boolean isBatchOpenEnabled() {
        return PreferenceHelper.getInstance().getBoolean("CONFIG_HOME_BATCHOPEN", false);
    }

    public static void saveWechatPay(boolean payOpen){
        Log.d("ConfigJson", "-----------------------------setWechatPay : payOpen = " + payOpen);
        PreferenceHelper.getInstance().putBoolean("CONFIG_WECHAT_PAY", payOpen);
    }

    public static boolean isWechatPayEnabled(){
        // Unlike the other booleans here, both payment getters default to true when nothing was
        // saved, matching AppConfig's defaults.
        return PreferenceHelper.getInstance().getBoolean("CONFIG_WECHAT_PAY", true);
    }

    public static void saveAliPay(boolean payOpen){
        Log.d("ConfigJson", "-----------------------------setAliPay : payOpen = " + payOpen);
        PreferenceHelper.getInstance().putBoolean("CONFIG_ALI_PAY", payOpen);
    }

    public static boolean isAliPayEnabled(){
        return PreferenceHelper.getInstance().getBoolean("CONFIG_ALI_PAY", true);
    }

    public static AdItemConfig loadAds() {
        return new AdItemConfig(PreferenceHelper.getInstance().getString("ADS_JSON"));
    }

    public static void saveAdsPic(String picUrl) {
        PreferenceHelper.getInstance().putString("ADS_PIC", picUrl);
    }

    public static String getAdsPic() {
        return PreferenceHelper.getInstance().getString("ADS_PIC");
    }

    public static void saveAdsAlertPic(String picUrl) {
        PreferenceHelper.getInstance().putString("ADS_ALERT_PIC_KEY", picUrl);
    }

    public static String getAdsAlertPic() {
        return PreferenceHelper.getInstance().getString("ADS_ALERT_PIC_KEY");
    }

}
