package com.dorvania.yicamera;

import com.dorvania.yicamera.constants.KeyConst;
import com.squareup.otto.Bus;
import com.syvolin.base.BaseApplication;

/**
 * The app's Application, named in the manifest: it holds the app-wide state that the screens share
 * and sets up what the start needs.
 */
public class AntsApplication extends BaseApplication {
    /** Xiaomi open platform app id and key, read by the Xiaomi sign-in and push code. */
    public static final String XIAOMI_APPID = String.valueOf(KeyConst.XIAOMI_APPID);
    public static final String XIAOMI_APP_KEY = "";
    /** Preference key under which the time of the last activity notice is kept. */
    public static final String LAST_ACTIVITY = "LAST_ACTIVITY";

    /** The app's Otto event bus. */
    public static Bus bus = new Bus();
    /** Set when the main screen asks the app to exit; a later start clears it. */
    public static boolean shouldExit = false;

    private static AntsApplication antsApplication;

    public static AntsApplication getAntsApplication() {
        return antsApplication;
    }

    public static boolean isDebugMode() {
        return com.syvolin.base.BuildConfig.DEBUG;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        antsApplication = this;
    }
}
