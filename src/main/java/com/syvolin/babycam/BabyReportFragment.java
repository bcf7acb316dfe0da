package com.syvolin.babycam;

import android.os.Bundle;

import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.ui.BaseFragment;

/**
 * The baby's report page, shown by BabyDiaryActivity. Its managers are set by
 * BabyComponent.injectBabyReportFragment.
 */
public class BabyReportFragment extends BaseFragment {
    BabyInfoManager mBabyInfoManager;
    IDeviceDataSource deviceManager;
    IUserDataSource userManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponentHolder.component.injectBabyReportFragment(this);
    }
}
