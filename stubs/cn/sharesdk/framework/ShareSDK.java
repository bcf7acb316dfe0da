// Stands for ShareSDK's entry point (sign-in SDK, a plain stand-in): hands out one Platform a name
// (id 0 for a name it has no number for) and keeps the identity each platform's sign-in answers
// with, as a test set it (none: cancel).
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Integer> IDS = new HashMap<>();
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();
    private static final Map<String, PlatformDb> ANSWERS = new HashMap<>();

    static {
        IDS.put("SinaWeibo", 1);
        IDS.put("QZone", 3);
        IDS.put("Wechat", 4);
        IDS.put("Facebook", 8);
        IDS.put("Twitter", 9);
    }

    public static void initSDK(Context context) {
    }

    public static void stopSDK() {
    }

    public static void stopSDK(Context context) {
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name, IDS.containsKey(name) ? IDS.get(name) : 0);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    /** The identity the next sign-ins with the named platform give; null makes them cancel. */
    public static synchronized void setAnswer(String platformName, PlatformDb identity) {
        ANSWERS.put(platformName, identity);
    }

    static synchronized PlatformDb answerFor(String platformName) {
        return ANSWERS.get(platformName);
    }
}
