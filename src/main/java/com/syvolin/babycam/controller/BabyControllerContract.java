/*
 * Declares the contract between a baby monitor screen and its presenter. The presenter takes
 * lifecycle calls and user taps, and pushes state back through the View's update and open methods.
 * The two are wired to each other by View.setPresenter and Presenter.setView.
 */
package com.syvolin.babycam.controller;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.babycam.BabyInfo;
import com.syvolin.babycam.babyinfo.BabyTrendBean;
import com.syvolin.babycam.mybaby.BabyCamConfig;

import java.util.List;

import kotlin.Metadata;

@Metadata
public interface BabyControllerContract {

    /**
     * Screen side: the update methods redraw state the presenter supplies, the open methods move
     * to other screens, and the last two receive loaded config and trend data.
     */
    @Metadata
    interface View {

        void setPresenter(Presenter presenter);

        void updateSpeakerStatus(boolean on, int times);

        void updateLightStatus(boolean on, int sens);

        void updateTemprature(int temp);

        void updateHumidity(int h);

        void updateDiaryDigest(int total, int n);

        void updateReportDigest(int total, int n);

        void updateVoiceDigest(boolean playing, boolean pause, String name, int total, int n);

        void updateBabyInfo(BabyInfo info);

        void openVoice(String id, String title);

        void openReport(BabyInfo babyInfo, String title);

        void openVoiceRecord(String id, String title);

        void openDiary(BabyInfo babyInfo, String title);
        void openBabyEdit(long babyId);

        void setBabySwitch(boolean isOn);

        void getBabySwitch(BabyCamConfig babyCamConfig);

        void getBreatheTrend(List<BabyTrendBean> babyTrendBean);

    }

    /**
     * Presenter side: start and pause bracket its active period, the on...Clicked methods take
     * taps, and the get/set methods read or push device state using AVIOCTRLDEFs types.
     */
    @Metadata
    interface Presenter {

        void setView(View view);

        void start();

        void pause();

        void onVoiceNameClicked();

        void onReportClicked();

        void onVoicePlayPauseClicked();

        void onVoiceRecordClicked();

        void onDiaryDigestClicked();

        void onBabyInfoClicked();

        void onHeartIconClicked(boolean liked);

        void bindBabyToDevice(long babyId);

        AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp getDeviceStatus();

        AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp getPlayingStatus();

        void setBabyId(long babyId);

        void setLightStatus(boolean open);

        void setSpeakerStatus(boolean on);

        /**
         * This method and getBreatheTrend return void, so their results can only reach the screen
         * through the View methods of the same names, which take the data as parameters.
         */
        void getBabySwitch();

        void getBreatheTrend(String uid);

        void saveBabyCamConfig(BabyCamConfig babyCamConfig);

    }

}
