package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.ui.BaseFragment;

/**
 * The player module's memory-card screen: the player component fills its device source
 * (SdcardFragmentMembersInjector).
 */
public class SdcardFragment extends BaseFragment {
    IDeviceDataSource deviceDataSource;
}
