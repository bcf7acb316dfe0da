package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.ui.BaseFragment;

/**
 * The player module's screen of a camera's response messages: the player component fills its user
 * and device sources (ResponseMessageFragmentMembersInjector).
 */
public class ResponseMessageFragment extends BaseFragment {
    IUserDataSource userDataSource;
    IDeviceDataSource deviceDataSource;
}
