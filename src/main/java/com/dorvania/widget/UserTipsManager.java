/*
 * Shows the add-device tips overlay at most once per stored preference: the flag defaults to true,
 * and after the first display it is written false, so every later call does nothing.
 */
package com.dorvania.widget;

import android.view.ViewGroup;

import com.syvolin.base.util.PreferenceHelper;

public class UserTipsManager {

    private static final String SHOW_DEVICE_TIPS = "show_device_tips";

    public void showAddDeviceTips(ViewGroup target) {
        boolean mNeedShowAddDeviceTips = PreferenceHelper.getInstance().getBoolean(
                SHOW_DEVICE_TIPS, true);
        if (mNeedShowAddDeviceTips) {
            UserTipsView userTipView = new UserTipsView(target.getContext());
            userTipView.addTips(target);
            PreferenceHelper.getInstance().putBoolean(SHOW_DEVICE_TIPS, false);
        }
    }

}
