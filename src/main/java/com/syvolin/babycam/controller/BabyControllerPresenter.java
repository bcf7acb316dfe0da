package com.syvolin.babycam.controller;

import com.syvolin.babycam.CameraProvider;
import com.syvolin.babycam.babyinfo.BabyInfoManager;
import com.syvolin.babycam.voice.BabyVoiceManager;
import com.syvolin.base.bean.IDeviceDataSource;
import com.syvolin.base.bean.IUserDataSource;

/**
 * Presenter of the baby camera's control page. Its managers are set by
 * BabyComponent.injectBabyControllerPresenter (ControllerMembersInjector).
 */
public class BabyControllerPresenter {
    BabyInfoManager start;
    BabyVoiceManager voiceManager;
    CameraProvider antsManager;
    IDeviceDataSource devicesManager;
    IUserDataSource userManager;
}
