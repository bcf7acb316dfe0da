package com.syvolin.yiplayer.ui;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;
import com.syvolin.base.ui.BaseFragment;

/**
 * The player module's playback screen: the player component fills its user, device and statistic
 * sources (PlaybackFragment_MembersInjector).
 */
public class PlaybackFragment extends BaseFragment {
    IUserDataSource userDataSource;
    IDeviceDataSource deviceDataSource;
    IYiStatistic yiStatistic;
}
