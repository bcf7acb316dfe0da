/*
 * Drives the baby camera's control page: it loads the baby bound to a camera uid, shows its diary
 * and report digests, and mirrors the camera's light, speaker, climate and lullaby state. Server
 * data comes through Rx singles that are observed on the main thread and held in one
 * CompositeDisposable, which pause() clears. Camera state comes through CameraCommandHelper
 * callbacks. The last device and music answers are cached in deviceStatus and playingStatus. Later
 * clicks read that cache to choose which lullaby to toggle and which brightness or volume to bring
 * back.
 */
package com.syvolin.babycam.controller;

import com.syvolin.babycam.AppComponentHolder;
import com.syvolin.babycam.BabyDiaryManager;
import com.syvolin.babycam.BabyInfo;
import com.syvolin.babycam.BabyReportManager;
import com.syvolin.babycam.CameraProvider;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.diary.BabyDiary;
import com.syvolin.babycam.mybaby.BabyCamConfig;
import com.syvolin.babycam.voice.BabyVoice;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;
import com.syvolin.base.bean.UserInfo;
import com.syvolin.base.util.DateUtil2;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Presenter of the baby camera's control page (BabyControllerFragment): the baby bound to the
 * camera, the camera's light, speaker, temperature and humidity, the lullaby it plays, and the
 * digests of the baby's diary and report. Its managers are set by
 * BabyComponent.injectBabyControllerPresenter (ControllerMembersInjector).
 */
public class BabyControllerPresenter implements BabyControllerContract.Presenter {
    /**
     * The baby data manager, used for the bound baby, the camera config and the breathing trend;
     * injected together with the other package-private managers in the constructor.
     */
    BabyInfoManager start;
    BabyVoiceManager voiceManager;
    CameraProvider antsManager;
    IDeviceDataSource devicesManager;
    IUserDataSource userManager;

    private final String uid;
    /**
     * The baby id of the page; loadBaby overwrites it with the server's answer, or with
     * BABYID_NOTSET when the camera has no baby.
     */
    private long babyId;
    private BabyInfo babyInfo;
    private BabyControllerContract.View view;
    private final AntsCamera camera;
    /**
     * Last device state the camera reported; setLightStatus and setSpeakerStatus read it to
     * restore a level, and it stays null until a first answer arrives.
     */
    private AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp deviceStatus;
    /**
     * Last lullaby state; null until the camera answers, and an error answer leaves the previous
     * value in place.
     */
    private AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp playingStatus;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public BabyControllerPresenter(String uid, long babyId) {
        this.uid = uid;
        this.babyId = babyId;
        // Injection must run before the next line, because antsManager is only set here and would
        // still be null.
        AppComponentHolder.component.injectBabyControllerPresenter(this);
        camera = antsManager.createCamera(antsManager.getDevice(uid));
    }

    @Override
    public void setView(BabyControllerContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Loads the baby bound to the camera, then its digests, and asks the camera for its state and
     * the lullaby it plays.
     */
    @Override
    public void start() {
        loadBaby();
        camera.getCommandHelper().getBabyDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp resp) {
                showDeviceStatus(resp);
            }

            @Override
            public void onError(int error) {
            }
        });
        updateMusicStatus();
    }

    @Override
    public void pause() {
        // clear() cancels the pending requests but leaves the container usable, so a later start()
        // can add to it again; dispose() would make every later add cancel at once.
        disposables.clear();
    }

    private void loadBaby() {
        disposables.add(start.getBabyInfoByDeviceId(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // The server answers an empty BabyInfo when no baby is bound to the camera.
                    babyInfo = info.getBabyId() == BabyInfo.getBABYID_NOTSET() ? null : info;
                    // With no baby bound, babyId falls back to BABYID_NOTSET, so onBabyInfoClicked
                    // then opens the editor to create a baby.
                    babyId = babyInfo == null ? BabyInfo.getBABYID_NOTSET() : babyInfo.getBabyId();
                    view.updateBabyInfo(babyInfo);
                    // Digests need a real baby id, so they are only requested when a baby is
                    // bound.
                    if (babyInfo != null) {
                        loadDigests();
                    }
                }, Throwable::printStackTrace));
    }

    /**
     * Requests the diary and report digests side by side, for the same user and babyId. A report
     * answer of 1290 minutes is shown as 21 h 30 min, since 1290 / 60 = 21 and 1290 % 60 = 30.
     */
    private void loadDigests() {
        UserInfo user = userManager.getUserInfo();
        disposables.add(BabyDiaryManager.Companion.instance(user.geAccount(), babyId).getDiaryCalendar(babyId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(days -> {
                    int total = 0;
                    for (BabyDiary.BabyDiaryCalendar day : days) {
                        total += day.getCount();
                    }
                    // The last calendar entry counts as today. With counts [2, 0, 3], total is 5
                    // and today is 3; with no entries, both are 0.
                    int today = days.isEmpty() ? 0 : days.get(days.size() - 1).getCount();
                    view.updateDiaryDigest(today, total);
                }, Throwable::printStackTrace));
        // The time the baby went to bed for today's report (the night before), in minutes after
        // midnight.
        disposables.add(BabyReportManager.Companion.instance(user.geAccount(), babyId, uid)
                .getBabyInBed(DateUtil2.getTodayStartTime())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(minutes -> view.updateReportDigest(minutes / 60, minutes % 60), Throwable::printStackTrace));
    }

    private void showDeviceStatus(AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp resp) {
        // A null answer keeps the earlier cached state and the page unchanged.
        if (resp == null) {
            return;
        }
        deviceStatus = resp;
        // A level of 0 means off, so brightness 0 shows the light off and brightness 40 shows it
        // on at 40.
        view.updateLightStatus(resp.brightness > 0, resp.brightness);
        view.updateSpeakerStatus(resp.volume > 0, resp.volume);
        view.updateTemprature(resp.temperature);
        view.updateHumidity(resp.humidity);
    }

    /**
     * Asks the camera which lullaby it plays and shows it, with its name and length from the
     * recorded voices; without any voice the page offers to record one.
     */
    private void updateMusicStatus() {
        camera.getCommandHelper().getBabyDeviceMusicStatus(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp>() {
            @Override
            public void onResult(AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp resp) {
                playingStatus = resp;
                showVoiceDigest();
            }

            @Override
            public void onError(int error) {
                // On error the digest is still refreshed, using whatever playingStatus was cached
                // before.
                showVoiceDigest();
            }
        });
    }

    private void showVoiceDigest() {
        disposables.add(voiceManager.getBabyVoiceList(true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(voices -> {
                    if (voices.isEmpty()) {
                        // Without recorded voices the page gets an empty name and zero progress
                        // and length, and offers recording instead.
                        view.updateVoiceDigest(false, false, "", 0, 0);
                        return;
                    }
                    BabyVoice voice = playingVoice(voices);
                    // Only status 1 counts as playing, and a missing status shows as stopped with
                    // progress 0.
                    boolean playing = playingStatus != null && playingStatus.status == 1;
                    view.updateVoiceDigest(true, playing, voice.getName(),
                            playingStatus == null ? 0 : playingStatus.progress, voice.getLength());
                }, Throwable::printStackTrace));
    }

    /** The voice the camera plays (or last played), else the first one. */
    private BabyVoice playingVoice(List<BabyVoice> voices) {
        // Voice ids are numbers and the camera reports a string, so each id is compared as text;
        // id 12 matches voiceId "12". The callers check that the list is not empty before calling
        // this, so get(0) has an element.
        for (BabyVoice voice : voices) {
            if (playingStatus != null && String.valueOf(voice.getId()).equals(playingStatus.voiceId)) {
                return voice;
            }
        }
        return voices.get(0);
    }

    @Override
    public void onVoiceNameClicked() {
        // With no known lullaby the voice page gets an empty id.
        view.openVoice(userManager.getUserInfo().geAccount(), playingStatus == null ? "" : playingStatus.voiceId);
    }

    @Override
    public void onReportClicked() {
        if (babyInfo == null) {
            // With no baby bound, the report cannot open, so the editor opens to create a baby
            // first.
            view.openBabyEdit(BabyInfo.getBABYID_NOTSET());
        } else {
            view.openReport(babyInfo, uid);
        }
    }

    /** Stops the lullaby the camera plays, else plays the one shown. */
    @Override
    public void onVoicePlayPauseClicked() {
        disposables.add(voiceManager.getBabyVoiceList(false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(voices -> {
                    // No voice to play; the digest is redrawn, which shows the offer to record.
                    if (voices.isEmpty()) {
                        showVoiceDigest();
                        return;
                    }
                    boolean playing = playingStatus != null && playingStatus.status == 1;
                    String voiceId = String.valueOf(playingVoice(voices).getId());
                    // Sends 0 when the camera plays and 1 when it does not, together with the
                    // voice it plays or the first one. Either answer triggers a new status
                    // request, so the page shows what the camera really does.
                    camera.getCommandHelper().setBabyDeviceMusicStatus(new AVIOCTRLDEFs.SMsAVIoctrlBabyMusic(playing ? 0 : 1, voiceId),
                            new CameraCommandHelper.OnCommandResponse<String>() {
                                @Override
                                public void onResult(String id) {
                                    updateMusicStatus();
                                }

                                @Override
                                public void onError(int error) {
                                    updateMusicStatus();
                                }
                            });
                }, Throwable::printStackTrace));
    }

    @Override
    public void onVoiceRecordClicked() {
        view.openVoiceRecord(userManager.getUserInfo().geAccount(), playingStatus == null ? "" : playingStatus.voiceId);
    }

    @Override
    public void onDiaryDigestClicked() {
        // Without a bound baby, the diary click does nothing.
        if (babyInfo != null) {
            view.openDiary(babyInfo, uid);
        }
    }

    @Override
    public void onBabyInfoClicked() {
        view.openBabyEdit(babyId);
    }

    /** The page posts the heart's state on RxBus itself; the presenter keeps nothing of it. */
    @Override
    public void onHeartIconClicked(boolean liked) {
    }

    @Override
    public void bindBabyToDevice(long babyId) {
        disposables.add(start.bindBabyIdToDevice(babyId, uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bound -> {
                    if (bound) {
                        // setBabyId reloads the baby; the id given here holds only until the
                        // server's answer replaces it.
                        setBabyId(babyId);
                    }
                }, Throwable::printStackTrace));
    }

    @Override
    public AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp getDeviceStatus() {
        return deviceStatus;
    }

    @Override
    public AVIOCTRLDEFs.SMsAVIoctrlBabyMusicResp getPlayingStatus() {
        return playingStatus;
    }

    @Override
    public void setBabyId(long babyId) {
        this.babyId = babyId;
        loadBaby();
    }

    /** Off sets the light's brightness to 0; on brings back the last brightness, or full. */
    @Override
    public void setLightStatus(boolean open) {
        // Brightness 60 turns back on at 60; an unknown or 0 brightness turns on at 100. The value
        // is sent as a byte.
        int last = deviceStatus == null || deviceStatus.brightness == 0 ? 100 : deviceStatus.brightness;
        camera.getCommandHelper().setBabyLightBrightness((byte) (open ? last : 0), new DeviceStatusResponse());
    }

    /** Off sets the speaker's volume to 0; on brings back the last volume, or half. */
    @Override
    public void setSpeakerStatus(boolean on) {
        // Volume 30 turns back on at 30; an unknown or 0 volume turns on at 50.
        int last = deviceStatus == null || deviceStatus.volume == 0 ? 50 : deviceStatus.volume;
        camera.getCommandHelper().setBabyPlayerVolume((byte) (on ? last : 0), new DeviceStatusResponse());
    }

    @Override
    public void getBabySwitch() {
        disposables.add(start.getBabycamConfig(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(config -> view.getBabySwitch(config), Throwable::printStackTrace));
    }

    @Override
    public void getBreatheTrend(String uid) {
        // Uses the uid passed in here, not the camera uid held by the presenter.
        disposables.add(start.getBreatheTrend(uid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(trend -> view.getBreatheTrend(trend), Throwable::printStackTrace));
    }

    /** Sends the camera's baby settings to the server; the page is told whether it kept them. */
    @Override
    public void saveBabyCamConfig(BabyCamConfig babyCamConfig) {
        UserInfo user = userManager.getUserInfo();
        // The config is sent with the user's account, token and token secret, and the page gets
        // the server's boolean answer.
        disposables.add(start.updateBabyCamConfig(babyCamConfig.toBean(uid, user.geAccount(), user.getToken(), user.getTokenSecret()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saved -> view.setBabySwitch(saved), Throwable::printStackTrace));
    }

    /** The camera answers a light or volume change with its new state, which the page shows. */
    private class DeviceStatusResponse implements CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp> {
        /**
         * Errors are ignored, so the page keeps the state it showed before the change.
         */
        @Override
        public void onResult(AVIOCTRLDEFs.SMsAVIoctrlBabyDeviceInfoResp resp) {
            showDeviceStatus(resp);
        }

        @Override
        public void onError(int error) {
        }
    }
}
