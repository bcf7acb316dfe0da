/*
 * Describes a camera the way the player, cloud, baby and alert modules query it. It covers the
 * camera's identity, its owner and sharing, its permissions and feature abilities, its connection
 * state, its snapshot paths and its settings. Nearly every member only reads a value. setTalkMode,
 * setSetting and triggerCameraSyncFromServer are the ones that change state or start work.
 */
package com.syvolin.base.bean;

import com.dorvania.yicamera.bean.SimInfo;

/**
 * A camera as the modules (player, cloud, baby, alerts) see it: its identity, owner, abilities,
 * settings and snapshots. The app's DeviceInfo implements it through DeviceInfo2.
 */
public interface IDeviceInfo {
    /**
     * Asks about one listed feature; isAbilityEx and isDeviceExAbilityCanUse check abilities by
     * string key instead.
     */
    boolean isSupportFeature(DeviceFeature deviceFeature);
    int deviceType();
    boolean isSupportAlarm();
    boolean isSupport4gCloud();
    boolean isSupportNewSD();
    boolean isTxDevice();
    boolean isSupportDefaultHd();
    boolean hasViewPermission();
    boolean hasSpeakPermission();
    boolean hasYunTaiPermission();
    boolean mstarAudioAECSupport();
    /**
     * Three snapshot paths are kept: the current snapshot, the last snapshot and a blurred copy of
     * the last one.
     */
    String getLastDeviceSnapPath();
    String getDeviceSnapPath();
    String getLastBlurDeviceSnapPath();
    boolean isH18OrM20();
    boolean isMyDevice();
    boolean isOthers();
    long lastOnlineTime();
    boolean isUtc();
    boolean isSupportGroupLive();
    /**
     * needPinCode answers yes or no, while isSetPincode returns an int.
     */
    boolean needPinCode();
    int isSetPincode();
    boolean isIot();
    boolean isYihomeDevice();
    boolean isP2pLight();
    void triggerCameraSyncFromServer();
    boolean isSupportwhite_light_30_off();
    String getWhite_light_30_off();
    String getFirmwareVersion();
    boolean isCloudPromoteDevice();
    boolean isAlarmValid();
    String getModel();
    int getServerModel();
    boolean isSupportFlow();
    SimInfo getSimInfo();
    String getPinCode();
    String getViewPassword();
    String getDid();
    String getUid();
    String getNickName();
    /**
     * isOnline and getOfflineTime answer the current state, and lastOnlineTime answers when the
     * camera was last seen.
     */
    boolean isOnline();
    long getOfflineTime();
    int getChooseResolution();
    boolean isOpen();
    boolean isAbilityEx(String key);
    boolean isDeviceExAbilityCanUse(String ability);
    String getTxProductId();
    String getTxDeviceName();
    String getXp2pInfo();
    String getShowDid();
    String getTimezone();
    int getResolution();
    boolean isTalkMode();
    /**
     * Among the state getters, only talk mode has its own setter.
     */
    void setTalkMode(boolean isTalkMode);
    boolean isWakeup();
    boolean isForceRelay();
    boolean isVideoAlertFlag();
    String getFromUser();
    String getDeviceConfig(String key);
    int getShareType();
    int getInterestsGetState();
    /**
     * A setting is stored from any Object but read back as a String.
     */
    void setSetting(SettingInfo info, Object object);
    String getSetting(SettingInfo info);
    int getDeviceIconRes();
}
