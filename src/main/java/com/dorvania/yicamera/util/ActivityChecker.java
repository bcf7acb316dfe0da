package com.dorvania.yicamera.util;

import com.dorvania.yicamera.activity.BaseActivity;

public class ActivityChecker {
    public static boolean isUpgradeAllowed(final BaseActivity activity) {
        return false;
    }
}
