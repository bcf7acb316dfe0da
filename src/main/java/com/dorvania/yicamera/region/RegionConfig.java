/*
 * Holds the app's region state in static fields: the selected country and server, the locale list
 * loaded from the locale.json asset, the UI locale tag and the flags that depend on them. init
 * must run first. It moves a stored three-letter country code to its two-letter form, finds the
 * server in the locale list, and falls back to the list's first entry. Then it derives
 * chinaServer, the locale tag, the dogfood flag and the RuntimeFlags settings, and refreshes
 * retention periods. selectCountry and setCountryAndServer change the selection later and save the
 * country so that the next init picks it up.
 */
package com.dorvania.yicamera.region;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dorvania.yicamera.bean.gson.LocaleInfo;
import com.dorvania.yicamera.constants.RetentionPeriods;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RegionConfig {
    /**
     * Empty until init or setCountryAndServer runs, so before then every country and server check
     * returns false and getServerCode returns the empty string.
     */
    private static String selectedCountry = "";
    private static String selectedServer = "";
    /**
     * Starts as true and keeps that value until init or setCountryAndServer recomputes it from the
     * selected server.
     */
    public static boolean chinaServer = true;

    public static final String COUNTRY_CHN = "CHN";
    public static final String COUNTRY_USA = "USA";
    public static final String COUNTRY_KOR = "KOR";
    public static final String COUNTRY_TWN = "TWN";
    public static final String COUNTRY_ISR = "ISR";
    public static final String COUNTRY_EU = "EU";
    public static final String COUNTRY_PHL = "PHL";
    public static final String COUNTRY_IDN = "IDN";
    public static final String COUNTRY_SEA = "SEA";
    public static final String COUNTRY_JPN = "JPN";

    public static final String LANG_ZH_CN = "zh-CN";
    public static final String LANG_ZH_TW = "zh-TW";
    public static final String LANG_KO_KR = "ko-KR";
    public static final String LANG_EN_US = "en-US";
    public static final String LANG_FR_FR = "fr-FR";
    public static final String LANG_DE_DE = "de-DE";
    public static final String LANG_IT_IT = "it-IT";
    public static final String LANG_ES_ES = "es-ES";
    public static final String LANG_JA_JP = "ja-JP";

    /**
     * Only this default is visible here: init does not assign channel, and readChannel is not
     * called from the code shown.
     */
    public static String channel = "xiaomi";
    public static String flavor = "china";
    private static String timeZoneId = "Asia/Shanghai";
    private static String localeTag = LANG_ZH_CN;

    /**
     * Filled by init from the locale.json asset; each entry pairs a two-letter country code with a
     * server code.
     */
    public static List<LocaleInfo> localeList = new ArrayList<>();

    public static boolean dogfoodBuild = false;

    /**
     * Returns the system default zone ID, such as the init default "Asia/Shanghai", and stores it.
     */
    public static String refreshTimeZoneId() {
        timeZoneId = TimeZone.getDefault().getID();
        return timeZoneId;
    }

    /**
     * Returns null when the package lookup fails.
     */
    private static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);

            String msg = appInfo.metaData.getString(key);
            return msg;
        } catch (PackageManager.NameNotFoundException e) {
            AntsLog.d("get manifest meta data error", e.toString());
            return null;
        }
    }

    public static void init(Context context) {
        // readFlavor always returns "international", so after init isMiVersion is false even with
        // the "xiaomi" channel.
        flavor = readFlavor(context);
        timeZoneId = TimeZone.getDefault().getID();
        InputStream is = null;
        try {
            is = context.getAssets().open("locale.json");
            // The buffer is sized from available() and filled by a single read before the JSON is
            // decoded.
            byte buf[] = new byte[is.available()];
            is.read(buf);
            String json = new String(buf);
            List<LocaleInfo> list = new Gson().fromJson(json,
                    new TypeToken<List<LocaleInfo>>() {
                    }.getType());
            // The list is cleared only after Gson has decoded the asset, so a failed load keeps
            // the earlier contents.
            localeList.clear();
            localeList.addAll(list);
        } catch (Exception e) {
            AntsLog.E("load country failed " + e.toString());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String country = PreferenceHelper.getInstance().getString("LoginSelectedCountry", "");
        if (!TextUtils.isEmpty(country)) {
            // Older stored values were three-letter codes. Each known one is rewritten to a
            // two-letter code, both in preferences and in this local variable: EU becomes FR, and
            // both IDN and SEA become ID. Unknown values are used unchanged.
            if (country.equals(COUNTRY_CHN)) {
                PreferenceHelper.getInstance().putString("LoginSelectedCountry", "CN");
                country = "CN";
            } else if (country.equals(COUNTRY_USA)) {
                PreferenceHelper.getInstance().putString("LoginSelectedCountry", "US");
                country = "US";
            } else if (country.equals(COUNTRY_KOR)) {
                PreferenceHelper.getInstance().putString("LoginSelectedCountry", "KR");
                country = "KR";
            } else if (country.equals(COUNTRY_TWN)) {
                PreferenceHelper.getInstance().putString("LoginSelectedCountry", "TW");
                country = "TW";
            } else if (country.equals(COUNTRY_ISR)) {
                PreferenceHelper.getInstance().putString("LoginSelectedCountry", "IL");
                country = "IL";
            } else if (country.equals(COUNTRY_EU)) {
                PreferenceHelper.getInstance().putString("LoginSelectedCountry", "FR");
                country = "FR";
            } else if (country.equals(COUNTRY_PHL)) {
                PreferenceHelper.getInstance().putString("LoginSelectedCountry", "PH");
                country = "PH";
            } else if (country.equals(COUNTRY_IDN) || country.equals(COUNTRY_SEA)) {
                PreferenceHelper.getInstance().putString("LoginSelectedCountry", "ID");
                country = "ID";
            } else if (country.equals(COUNTRY_JPN)) {
                PreferenceHelper.getInstance().putString("LoginSelectedCountry", "JP");
                country = "JP";
            }
            selectedCountry = country;
            // Takes the server of the first locale entry whose code matches the stored country.
            // Example: a stored "USA" becomes "US" and then picks that entry's server.
            for (LocaleInfo locale : localeList) {
                if (selectedCountry.equals(locale.code)) {
                    selectedServer = locale.server;
                    break;
                }
            }

            // selectedServer is not cleared beforehand, so a server left from an earlier call also
            // skips this fallback to the first list entry.
            if (TextUtils.isEmpty(selectedServer)) {
                LocaleInfo locale = localeList.get(0);
                selectedCountry = locale.code;
                selectedServer = locale.server;
            }
        } else {
            // With no stored choice, the device locale's country picks the entry.
            Locale current = context.getResources().getConfiguration().locale;
            for (LocaleInfo locale : localeList) {
                if (locale.code.equals(current.getCountry())) {
                    selectedServer = locale.server;
                    selectedCountry = locale.code;
                    break;
                }
            }

            if (TextUtils.isEmpty(selectedServer)) {
                LocaleInfo locale = localeList.get(0);
                selectedCountry = locale.code;
                selectedServer = locale.server;
            }
        }
        // Derived after the server is chosen, because isChinaServer reads selectedServer.
        if (isChinaServer()) {
            chinaServer = true;
        } else {
            chinaServer = false;
        }
        // Runs after the country is settled, because the tag rules treat the "CN" country
        // specially.
        resolveLocaleTag();

        if (channel.equals("dogfood") || channel.equals("googledogfood")) {
            dogfoodBuild = true;
        } else {
            dogfoodBuild = false;
        }

        // Flags are set after the country and server are final, and retention periods are
        // refreshed last.
        applyRegionFlags();
        RetentionPeriods.refreshRetentionPeriods();
    }

    /**
     * Keeps the current server when no entry matches. The loop has no break, so if several entries
     * share the code, the last one wins.
     */
    public static void selectCountry(String country) {
        String server = RegionConfig.selectedServer;
        for (LocaleInfo locale : localeList) {
            if (country.equals(locale.code)) {
                server = locale.server;
            }
        }
        setCountryAndServer(country, server);
    }

    public static void setCountryAndServer(String country, String server) {
        selectedCountry = country;
        selectedServer = server;
        // Saved under the same key init reads, so the choice is used again at the next start.
        PreferenceHelper.getInstance().putString("LoginSelectedCountry", selectedCountry);
        applyRegionFlags();
        // chinaServer is recomputed here as well, because the server may have changed.
        if (isChinaServer()) {
            chinaServer = true;
        } else {
            chinaServer = false;
        }
        RetentionPeriods.refreshRetentionPeriods();
    }

    private static boolean isEuropeCode(String code) {
        // Two-letter codes counted as Europe for isEuCountry.
        return code.equals("GB") || code.equals("FR")
                || code.equals("DE") || code.equals("IT")
                || code.equals("ES");
    }

    private static boolean isSoutheastAsiaCode(String code) {
        // Two-letter codes counted as Southeast Asia for isSeaCountry; ID, which init substitutes
        // for SEA, is among them.
        return code.equals("ID") || code.equals("PH")
                || code.equals("VN") || code.equals("LA")
                || code.equals("KH") || code.equals("TH")
                || code.equals("MM") || code.equals("SG")
                || code.equals("MY") || code.equals("BN")
                || code.equals("TL");
    }

    /**
     * Builds a "language-country" tag from the JVM default locale, not from the Context
     * configuration. For the "CN" country, only "zh-CN" is kept and any other tag becomes "en-US".
     * Elsewhere "zh-CN" and "zh-TW" are kept, other languages map by prefix, and anything else
     * falls to "en-US". Examples: "fr-CA" gives "fr-FR", while "zh-HK" and "pt-BR" give "en-US".
     */
    public static String resolveLocaleTag() {
        Locale locale = Locale.getDefault();
        String languageCode = locale.getLanguage();
        String countryCode = locale.getCountry();
        StringBuilder systemLocaleTag = new StringBuilder()
                .append(languageCode).append('-')
                .append(countryCode);
        String actualLocaleTag = systemLocaleTag.toString();
        if (selectedCountry.equals("CN")) {
            if (!LANG_ZH_CN.equals(actualLocaleTag)) {
                actualLocaleTag = LANG_EN_US;
            }
        } else if (LANG_ZH_CN.equals(actualLocaleTag)
                || LANG_ZH_TW.equals(actualLocaleTag)) {
            // keep the system locale tag
        } else if (actualLocaleTag.startsWith("ko")) {
            actualLocaleTag = LANG_KO_KR;
        } else if (actualLocaleTag.startsWith("en")) {
            actualLocaleTag = LANG_EN_US;
        } else if (actualLocaleTag.startsWith("fr")) {
            actualLocaleTag = LANG_FR_FR;
        } else if (actualLocaleTag.startsWith("es")) {
            actualLocaleTag = LANG_ES_ES;
        } else if (actualLocaleTag.startsWith("it")) {
            actualLocaleTag = LANG_IT_IT;
        } else if (actualLocaleTag.startsWith("de")) {
            actualLocaleTag = LANG_DE_DE;
        } else if (actualLocaleTag.startsWith("ja")) {
            actualLocaleTag = LANG_JA_JP;
        } else {
            actualLocaleTag = LANG_EN_US;
        }
        localeTag = actualLocaleTag;
        return localeTag;
    }

    private static String readChannel(Context context) {
        // Falls back to "xiaomi" when the "UMENG_CHANNEL" metadata is missing or empty.
        String tmp = readMetaData(context, "UMENG_CHANNEL");
        return TextUtils.isEmpty(tmp) ? "xiaomi" : tmp;
    }

    public static String getSelectedCountry() {
        return selectedCountry;
    }

    private static String readFlavor(Context context) {
        // Ignores the context and always returns "international", which replaces the "china"
        // default in init.
        return "international";
    }

    public static String getSelectedServer() {
        return selectedServer;
    }

    public static boolean isChinaCountry() {
        // Country checks compare two-letter codes, while the server checks below compare the
        // three-letter server codes.
        return RegionConfig.selectedCountry.equals("CN");
    }

    public static boolean isTaiwanCountry() {
        return RegionConfig.selectedCountry.equals("TW");
    }

    public static boolean isKoreaCountry() {
        return RegionConfig.selectedCountry.equals("KR");
    }

    public static boolean isIsraelCountry() {
        return RegionConfig.selectedCountry.equals("IL");
    }

    public static boolean isEuCountry() {
        // Accepts the older "EU" code as well as the two-letter European country codes.
        return RegionConfig.selectedCountry.equals("EU")
                || isEuropeCode(RegionConfig.selectedCountry);
    }

    public static boolean isSeaCountry() {
        // Accepts the old "SEA" value as well as the two-letter Southeast Asian codes.
        return RegionConfig.selectedCountry.equals("SEA")
                || isSoutheastAsiaCode(RegionConfig.selectedCountry);
    }

    public static boolean isJapanCountry() {
        return RegionConfig.selectedCountry.equals("JP");
    }

    public static boolean isUsCountry() {
        return RegionConfig.selectedCountry.equals("US");
    }

    public static boolean isUsaServer() {
        // Server checks compare selectedServer with the three-letter constants, so they are
        // independent of the chosen country.
        return COUNTRY_USA.equals(selectedServer);
    }

    public static boolean isEuServer() {
        return COUNTRY_EU.equals(selectedServer);
    }

    public static boolean isChinaServer() {
        return COUNTRY_CHN.equals(selectedServer);
    }

    public static boolean isSeaServer() {
        return COUNTRY_SEA.equals(selectedServer);
    }

    /**
     * The China build sold through Xiaomi: its Mi Home cameras (H18, M20) are reached through the
     * Xiaomi account.
     */
    public static boolean isMiVersion() {
        // Holds only with the field defaults; once init has set flavor to "international", this
        // returns false.
        return "china".equals(flavor) && "xiaomi".equals(channel);
    }

    /**
     * On the China server, camera type 55 is the Y502C; elsewhere it is the Y28GA.
     */
    public static boolean isY502cRegion() {
        return isChinaServer();
    }

    /**
     * On the China server, alerts are shown in full without a purchase.
     */
    public static boolean isAlertUnrestrictedRegion() {
        return isChinaServer();
    }

    /**
     * On the China server the cloud recording mode is not offered, so the css flag request carries
     * no mode.
     */
    public static boolean isCssModeHidden() {
        return isChinaServer();
    }

    /**
     * The app's own push switch lives on the app server; the Xiaomi build's pushes go through the
     * Xiaomi account instead.
     */
    public static boolean isAppPushSwitchSupported() {
        // Because of that, this returns true after init.
        return !isMiVersion();
    }

    /**
     * Braze messaging serves the servers outside China only.
     */
    public static boolean isBrazeDisabled() {
        return isChinaServer();
    }

    /**
     * Maps "SEA" to "SG" and "CHN" to "CN" and returns other servers unchanged, so "USA" stays
     * "USA".
     */
    public static String getServerCode() {
        if (COUNTRY_SEA.equals(selectedServer)) {
            return "SG";
        }
        if (COUNTRY_CHN.equals(selectedServer)) {
            return "CN";
        }
        return selectedServer;
    }

    private static void applyRegionFlags() {
        // Clears the flags first so that nothing from a previous region is left when the server or
        // country changes.
        RuntimeFlags.resetFlags();
        // The branches are checked in order and only the first match applies, so server checks
        // come before country checks. Example: country "TW" on the "USA" server gets the USA
        // settings only.
        if (isUsaServer()) {
            RuntimeFlags.debugEnabled = true;
            RuntimeFlags.mockModeEnabled = true;
            RuntimeFlags.forceUpdateFlag = true;
            RuntimeFlags.firstLaunchFlag = true;
        } else if (isEuServer()) {
            RuntimeFlags.testModeEnabled = true;
            RuntimeFlags.mockModeEnabled = true;
            RuntimeFlags.forceUpdateFlag = true;
            RuntimeFlags.firstLaunchFlag = true;
        } else if (isTaiwanCountry() || isKoreaCountry()) {
            RuntimeFlags.mockModeEnabled = true;
            RuntimeFlags.forceUpdateFlag = true;
            RuntimeFlags.firstLaunchFlag = true;
        } else if (isChinaCountry()) {
            RuntimeFlags.firstLaunchFlag = true;
        } else if (isJapanCountry()) {
            RuntimeFlags.mockModeEnabled = true;
            RuntimeFlags.forceUpdateFlag = true;
            RuntimeFlags.firstLaunchFlag = true;
        } else if (isSeaServer()) {
            RuntimeFlags.testModeEnabled = true;
            RuntimeFlags.mockModeEnabled = true;
            RuntimeFlags.forceUpdateFlag = true;
            RuntimeFlags.firstLaunchFlag = true;
        }

        // Chosen apart from the branches above, from the country only: CN or TW give 8, KR gives
        // 9, and every other country gives 0.
        if (isChinaCountry() || isTaiwanCountry()) {
            RuntimeFlags.environmentType = 8;
        } else if (isKoreaCountry()) {
            RuntimeFlags.environmentType = 9;
        } else {
            RuntimeFlags.environmentType = 0;
        }
    }
}
