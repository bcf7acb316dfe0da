package com.dorvania.widget;

import android.view.ViewGroup;

import com.dorvania.util.PreferenceUtil;

public class UserTipsManager {

    private static final String SHOW_DEVICE_TIPS = "show_device_tips";

    public void showAddDeviceTips(ViewGroup target) {
        boolean mNeedShowAddDeviceTips = PreferenceUtil.getInstance().getBoolean(
                SHOW_DEVICE_TIPS, true);
        if (mNeedShowAddDeviceTips) {
            UserTipsView userTipView = new UserTipsView(target.getContext());
            userTipView.addTips(target);
            PreferenceUtil.getInstance().putBoolean(SHOW_DEVICE_TIPS, false);
        }
    }

}
