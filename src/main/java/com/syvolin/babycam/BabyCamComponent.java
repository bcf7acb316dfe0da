/*
 * Lists every activity, fragment, presenter and manager in the baby-camera feature that can have
 * its fields filled from the BabyCamScope graph. A caller passes an already built object to the
 * matching inject overload, and the object's injectable fields are set from the bindings in
 * BabyCamModule.
 */
package com.syvolin.babycam;

import com.syvolin.babycam.babyinfo.BabyInfoManager;

import com.syvolin.babycam.controller.BabyControllerPresenter;
import com.syvolin.babycam.diary.BabyDiaryActivity;
import com.syvolin.babycam.diary.BabyDiaryFragment;
import com.syvolin.babycam.mybaby.BabyDetailFragment;
import com.syvolin.babycam.mybaby.BabyDeviceManageActivity;
import com.syvolin.babycam.voice.BabyVoiceListFragment;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.babycam.voice.VoiceRecordingFragment;

/**
 * Bindings marked with this same scope are shared by everything injected through this interface,
 * rather than being rebuilt for each target.
 */
@BabyCamScope
public interface BabyCamComponent {
    void inject(BabyInfoEditActivity activity);
    void inject(BabyInfoEditPresenter presenter);
    void inject(BabyInfoListFragment fragment);
    void inject(BabyInfoManager manager);
    void inject(BabyReportFragment fragment);
    void inject(BabyServiceActivity activity);
    void inject(BabyServiceIntroductionActivity activity);
    void inject(BabyVoicePlayListFragment fragment);
    void inject(BabyControllerPresenter presenter);
    void inject(BabyDiaryActivity activity);
    void inject(BabyDiaryFragment fragment);
    void inject(BabyDetailFragment fragment);
    void inject(BabyDeviceManageActivity activity);
    void inject(BabyVoiceListFragment fragment);
    void inject(BabyVoiceManager manager);
    void inject(VoiceRecordingFragment fragment);

}
