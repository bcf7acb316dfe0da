/*
 * Keeps process-wide region, language and release settings in static fields, which hold
 * mainland-China defaults until Init runs. Init reads the release channel and region from manifest
 * meta-data. From these and the device locale it derives time zone, language, location and the
 * dogfood flag. The location checks all read AppLocation, which changeLocation can overwrite and
 * persist so that a later Init on a non-china build picks it up again.
 */
package com.dorvania.yicamera.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dorvania.yicamera.util.DateUtil;
import com.syvolin.base.util.PreferenceHelper;
import com.syvolin.log.AntsLog;

import java.util.Locale;
import java.util.TimeZone;

public class AppConfig {

    public final static String ZH_CN = "zh-CN";
    public final static String EN_US = "en-US";
    public final static String KO_KR = "ko-KR";
    public final static String ZH_TW = "zh-TW";
    public final static String ZH_HK = "zh-HK";
    public final static String CHN = "CHN";
    public final static String TWN = "TWN";
    public final static String KOR = "KOR";
    public final static String USA = "USA";

    public static String AppMetaChannel = "xiaomi";

    public static String AppMetaLocation = "china";

    public static String AppTimezone = "Asia/Shanghai";

    public static String AppLanguage = AppConfig.ZH_CN;

    public static String AppLocation = CHN;

    public static boolean IsDogfood = false;

    public static boolean IsTokenChecked = false;
    /** Whether the latest package is offered after a subscription is cancelled (no config of this version turns it on). */
    public static boolean LatestPackageEnabled = false;

    public static boolean isLatestPackageEnabled() {
        return LatestPackageEnabled;
    }

    /**
     * Each call recomputes every field from the manifest, locale and saved preference, so earlier
     * assignments do not survive it.
     */
    public static void Init(Context ctx){
        // 1. determine app meta information
        // 1.1 determine meta-channel
        AppMetaChannel = GetReleaseChannel(ctx);
        AppMetaLocation = GetYiLocation(ctx);

        // 2. determine user information
        // 2.1 timezone
        AppTimezone = TimeZone.getDefault().getID();
        // 2.2 default language
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Builds tags such as zh-CN or en-GB to compare with the constants.
        String language = locale.getLanguage() + "-" + country;
        // Only the three Chinese tags are kept as they are; other languages map by prefix, so
        // en-GB becomes en-US, while zh-SG or fr-FR fall to the Chinese default.
        if (AppConfig.ZH_CN.equals(language) || AppConfig.ZH_TW.equals(language) || AppConfig.ZH_HK.equals(language)) {
            AppLanguage = language;
        } else if (language.startsWith("ko")) {
            AppLanguage = AppConfig.KO_KR;
        } else if (language.startsWith("en")) {
            AppLanguage = AppConfig.EN_US;
        } else {
            // default to Chinese
            AppLanguage = AppConfig.ZH_CN;
        }
        // 2.3 set location
        if ((AppMetaLocation.equals("china"))) {
            AppLocation = AppConfig.CHN;
        } else {
            // A saved choice is used verbatim; a value outside the four constants makes IsChina,
            // IsTaiwan, IsKorea and IsUSA all false.
            String defLocation = PreferenceHelper.getInstance().getString("LoginSelectedCountry", "");
            if (!TextUtils.isEmpty(defLocation)) {
                AppLocation = defLocation;
            } else {
                // no saved selection, use country, then timezone
                if (country.equals("TW")) {
                    AppLocation = AppConfig.TWN;
                } else if (country.equals("US")) {
                    AppLocation = AppConfig.USA;
                } else if (country.equals("KR")) {
                    AppLocation = AppConfig.KOR;
                } else {
                    // Last resort: a device whose country is JP and whose offset text equals
                    // GMT+9:00 is placed in KOR; any offset other than those two strings, such as
                    // GMT+7:00, lands in USA.
                    String timezone = DateUtil.getTimeZoneGMTOffset(AppTimezone);
                    if(timezone.equals("GMT+8:00")){
                        AppLocation = AppConfig.TWN;
                    }else if(timezone.equals("GMT+9:00")){
                        AppLocation = AppConfig.KOR;
                    }else{
                        AppLocation = AppConfig.USA;
                    }
                }
            }
        }

        // 2.4 set dogfood flag
        if (AppMetaChannel.equals("dogfood")) {
            IsDogfood = true;
        } else {
            IsDogfood = false;
        }

        //token check
        IsTokenChecked = false;
    }

    public static boolean IsChina() {
        return AppLocation.equals(CHN);
    }

    public static boolean IsTaiwan() {
        return AppLocation.equals(TWN);
    }

    public static boolean IsKorea() {
        return AppLocation.equals(KOR);
    }

    public static boolean IsUSA() {
        return AppLocation.equals(USA);
    }

    /** Any location but mainland China. */
    public static boolean isOverseas() {
        // Also true for a saved location that matches none of the four constants.
        return !IsChina();
    }

    /** Taiwan and Korea, which have a billing channel of their own. */
    public static boolean isSecondaryRegion() {
        return IsTaiwan() || IsKorea();
    }

    /**
     * Takes effect at once for the location checks and is written under the key Init reads, so it
     * survives a restart on non-china builds.
     */
    public static void changeLocation(String location) {
        AppLocation = location;
        PreferenceHelper.getInstance().putString("LoginSelectedCountry", AppLocation);
    }

    /**
     * A missing or empty UMENG_CHANNEL entry falls back to xiaomi, matching the field default.
     */
    private static String GetReleaseChannel(Context ctx) {
        String ch = GetManifestMetaData(ctx, "UMENG_CHANNEL");
        if (TextUtils.isEmpty(ch)) {
            ch = "xiaomi";
        }
        return ch;
    }

    /**
     * A missing or empty YI_LOCATION entry falls back to china, which makes Init fix the location
     * to CHN.
     */
    private static String GetYiLocation(Context ctx) {
        String loca = GetManifestMetaData(ctx, "YI_LOCATION");
        if (TextUtils.isEmpty(loca)) {
            loca = "china";
        }
        return loca;
    }

    /**
     * Returns null when the package lookup fails; both callers turn that into their defaults.
     */
    private static String GetManifestMetaData(Context ctx, String key) {
        String ch = null;
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            ch = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            AntsLog.d("get manifest meta data error", e.toString());
        }
        return ch;
    }

    /** The app's parameters that a cloud web page is opened with: its language. */
    public static String getUrlParams() {
        // Uses only the device language code, not AppLanguage, so a French device sends lang=fr
        // even though AppLanguage is zh-CN.
        return "?lang=" + java.util.Locale.getDefault().getLanguage();
    }
}
