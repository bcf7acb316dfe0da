package com.syvolin.babycam;

import android.os.Bundle;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.ui.BaseActivity;

/**
 * The baby service page (route "/baby/service"). Its managers are set by
 * BabyComponent.injectBabyServiceActivity.
 */
public class BabyServiceActivity extends BaseActivity {
    BabyInfoManager babyInfoManager;
    IDeviceDataSource deviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.component.injectBabyServiceActivity(this);
    }
}
