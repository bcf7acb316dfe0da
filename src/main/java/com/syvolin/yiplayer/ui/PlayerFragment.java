package com.syvolin.yiplayer.ui;

import androidx.fragment.app.Fragment;

import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.IYiStatistic;

import javax.inject.Inject;

/**
 * The player screen's fragment; its account, cameras, statistics and platform are injected by
 * the player module. Whether a finished 720p recording is transcoded to 1080p before it goes to
 * the album is set for all players at once.
 */
public class PlayerFragment extends Fragment {
    private static volatile boolean openTranscoding;

    @Inject
    IDeviceDataSource deviceDataSource;
    @Inject
    IUserDataSource userDataSource;
    @Inject
    IYiStatistic yiStatistic;
    @Inject
    String platform;

    public static boolean isOpenTranscoding() {
        return openTranscoding;
    }

    public static void setOpenTranscoding(boolean open) {
        openTranscoding = open;
    }

    /**
     * Asked by the message list (PlayerMessageFragment) to play back from timestamp (ms) when the
     * camera has a cloud plan. This screen holds no player of its own, so nothing plays here yet.
     */
    public void toPlayback(long timestamp) {
    }
}
