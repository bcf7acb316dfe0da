/*
 * Answers whether an upgrade may proceed, and it returns false for every activity passed in.
 */
package com.dorvania.yicamera.util;

import com.syvolin.base.ui.BaseActivity;

public class ActivityChecker {
    public static boolean isUpgradeAllowed(final BaseActivity activity) {
        return false;
    }
}
