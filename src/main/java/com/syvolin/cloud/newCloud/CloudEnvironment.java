package com.syvolin.cloud.newCloud;

import com.syvolin.base.BaseApplication;
import com.syvolin.base.di.AppComponent;

/**
 * Which app the cloud module runs in: the platform name the cloud server knows the app by, and the
 * build flavor ("yihome", "neutral", ...). Both come from the app's AppComponent; before the app
 * has set it up they are empty.
 */
public class CloudEnvironment {

    private CloudEnvironment() {
    }

    private static AppComponent appComponent() {
        try {
            return BaseApplication.getInstance().appComponent;
        } catch (RuntimeException e) {
            // No application yet.
            return null;
        }
    }

    public static String getAppPlatform() {
        AppComponent component = appComponent();
        String platform = component == null ? null : component.getPlatform();
        return platform == null ? "" : platform;
    }

    public static String getAppFlavor() {
        AppComponent component = appComponent();
        String flavor = component == null ? null : component.getFlavor();
        return flavor == null ? "" : flavor;
    }
}
