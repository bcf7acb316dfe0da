package com.syvolin.yiplayer.viewmodel;

import android.app.Activity;
import android.util.DisplayMetrics;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.syvolin.cloud.newCloud.bean.CloudVideoDay;

import java.util.List;

/**
 * State shared by the multi-camera screen and its players, kept for the activity: the size of the
 * players' area, which window plays full screen (0: none), which window switches player, asks for
 * a pin code or jumps to a time, whether the menu shows, and the days that have cloud video.
 */
public class MultiPlayerViewModel extends ViewModel {
    private final MutableLiveData<Integer> fullScreenData = new MutableLiveData<>(0);
    private final MutableLiveData<Integer> playerSwitchData = new MutableLiveData<>();
    private final MutableLiveData<Integer> pinCodeData = new MutableLiveData<>();
    private final MutableLiveData<Long> timingData = new MutableLiveData<>();
    private final MutableLiveData<Long> seekTimeData = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showMenuData = new MutableLiveData<>(true);
    private final MutableLiveData<List<CloudVideoDay>> calendarDayData = new MutableLiveData<>();
    private boolean refreshCloud;
    private int viewWidth;
    private int viewHeight;

    /** The players' area is the screen's width wide and 16:9 high. */
    public void initScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        viewWidth = metrics.widthPixels;
        viewHeight = viewWidth * 9 / 16;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public MutableLiveData<Integer> fullScreenData() {
        return fullScreenData;
    }

    /** layoutId of the window to show full screen, or 0 for the four windows. */
    public void fullScreen(int layoutId) {
        fullScreenData.setValue(layoutId);
    }

    public MutableLiveData<Integer> playerSwitchData() {
        return playerSwitchData;
    }

    public MutableLiveData<Integer> pinCodeData() {
        return pinCodeData;
    }

    public MutableLiveData<Long> timingData() {
        return timingData;
    }

    /** Tells the players to seek to time (ms). */
    public void seekToTime(long time) {
        seekTimeData.setValue(time);
    }

    public MutableLiveData<Boolean> showMenuData() {
        return showMenuData;
    }

    public void toggleShowMenu() {
        Boolean show = showMenuData.getValue();
        showMenuData.setValue(show == null || !show);
    }

    public void hideTitleMenu() {
        showMenuData.setValue(false);
    }

    public void updateCloudVideoDay(List<CloudVideoDay> days) {
        calendarDayData.setValue(days);
    }

    public MutableLiveData<List<CloudVideoDay>> calendarDayData() {
        return calendarDayData;
    }

    /** Asks the players to play the cloud video of time (ms) in every window. */
    public void timing(long time) {
        timingData.setValue(time);
    }

    public void setRefreshCloud(boolean refresh) {
        this.refreshCloud = refresh;
    }

    public boolean isRefreshCloud() {
        return refreshCloud;
    }

    /** The window (its layout id) whose player is to be switched. */
    public void switchPlayer(int layoutId) {
        playerSwitchData.setValue(layoutId);
    }

    /** The window (its layout id) that asks for the PIN code. */
    public void showPinCode(int layoutId) {
        pinCodeData.setValue(layoutId);
    }

    public MutableLiveData<Long> seekTimeData() {
        return seekTimeData;
    }
}
