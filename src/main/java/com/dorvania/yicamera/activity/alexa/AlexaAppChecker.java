package com.dorvania.yicamera.activity.alexa;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the Alexa app (com.amazon.dee.app, which the app-to-app link opens) is on the phone. */
public final class AlexaAppChecker {

    private static final String ALEXA_PACKAGE = "com.amazon.dee.app";

    private AlexaAppChecker() {
    }

    public static boolean isAlexaAppInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALEXA_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
