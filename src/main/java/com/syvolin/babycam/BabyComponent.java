/*
 * Dagger component for the baby camera feature, scoped with BabyScope, built from BabyModule and
 * depending on AppComponent, so it can only use the bindings AppComponent exposes. Each method
 * takes one activity, fragment, presenter or manager and fills that object's @Inject fields. The
 * caller must invoke the matching method before reading those fields;
 * BabyServiceIntroductionActivity, for example, does it through AppComponentHolder.component at
 * the start of onCreate. Bindings scoped with BabyScope are shared only within one instance of
 * this component.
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
import com.syvolin.base.di.AppComponent;

import dagger.Component;

@BabyScope
@Component(modules = BabyModule.class, dependencies = AppComponent.class)
public interface BabyComponent {
    void injectBabyInfoEditActivity(BabyInfoEditActivity babyInfoEditActivity);
    void injectBabyInfoEditPresenter(BabyInfoEditPresenter babyInfoEditPresenter);

    void injectBabyInfoListFragment(BabyInfoListFragment babyInfoListFragment);

    void injectBabyInfoManager(BabyInfoManager babyInfoManager);

    void injectBabyControllerPresenter(BabyControllerPresenter babyControllerPresenter);

    void injectBabyVoicePlayListFragment(BabyVoicePlayListFragment babyVoicePlayListFragment);

    void injectBabyReportFragment(BabyReportFragment babyReportFragment);

    void injectBabyDiaryActivity(BabyDiaryActivity babyDiaryActivity);

    void injectBabyDiaryFragment(BabyDiaryFragment babyDiaryFragment);

    void injectBabyDetailFragment(BabyDetailFragment babyDetailFragment);

    void injectBabyServiceActivity(BabyServiceActivity babyServiceActivity);

    void injectBabyDeviceManageActivity(BabyDeviceManageActivity babyDeviceManageActivity);

    void injectBabyVoiceListFragment(BabyVoiceListFragment babyVoiceListFragment);

    void injectVoiceRecordingFragment(VoiceRecordingFragment voiceRecordingFragment);

    void injectVoiceManager(BabyVoiceManager voiceManager);

    void injectBabyServiceIntroductionActivity(BabyServiceIntroductionActivity babyServiceIntroductionActivity);
}
