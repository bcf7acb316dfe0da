/*
 * Wraps one camera's IDeviceInfo for a window of the multi-camera screen and adds two flags of
 * that screen: whether the camera was picked and whether its PIN code was entered. Every
 * DeviceInfo2 method it overrides forwards to the wrapped object, so each answer is that object's
 * value at call time. The setters and triggerCameraSyncFromServer act on the wrapped camera.
 * getP2PType and isPincodeSet derive their values from the wrapped camera. The two flags live only
 * on this wrapper and start false. equals is not overridden, so two wrappers of the same camera do
 * not compare equal.
 */
package com.syvolin.yiplayer;

import com.dorvania.yicamera.bean.SimInfo;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceInfo;
import com.syvolin.base.bean.SettingInfo;
import com.syvolin.camera.sdk.P2PDevice;

/**
 * A camera chosen for a window of the multi-camera screen: the camera it stands for
 * (getDeviceInfo()), answering as that camera does.
 */
public class Device implements DeviceInfo2 {
    /**
     * Set once and never checked for null; a null here makes every forwarded call throw
     * NullPointerException.
     */
    private final IDeviceInfo deviceInfo;
    /** Picked on the camera selection screen. */
    private boolean selected;
    /** Its PIN code was entered in this run, so its window no longer asks for it. */
    private boolean clearPincode;

    /**
     * Both screen flags start false, whatever state the wrapped camera is in.
     */
    public Device(IDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * The wrapped object itself, for code that needs the original camera rather than this window's
     * wrapper.
     */
    public IDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * getClearPincode and isClearPincode read the same field, so either name gives the same
     * answer.
     */
    public boolean getClearPincode() {
        return clearPincode;
    }

    public boolean isClearPincode() {
        return clearPincode;
    }

    /**
     * Recorded only on this wrapper; the wrapped camera's own PIN code state is left as it is.
     */
    public void setClearPincode(boolean clearPincode) {
        this.clearPincode = clearPincode;
    }

    /** How the app reaches the camera: P2PDevice.TYPE_TX for a TX camera, else by its device id TNP or TUTK. */
    public int getP2PType() {
        // The TX flag is checked first: a TX camera gets TYPE_TX whatever its device id is, and
        // only non-TX cameras are typed from getDid().
        return deviceInfo.isTxDevice() ? P2PDevice.TYPE_TX : P2PDevice.getDeviceType(deviceInfo.getDid());
    }

    /** The camera is protected by a PIN code. */
    public boolean isPincodeSet() {
        // Only the value 1 counts as set; 0 or any other value from isSetPincode gives false.
        return deviceInfo.isSetPincode() == 1;
    }

    /**
     * From here on each method passes its call to the wrapped camera unchanged and adds no state
     * or checks of its own.
     */
    @Override
    public boolean isSupportFeature(DeviceFeature deviceFeature) {
        return deviceInfo.isSupportFeature(deviceFeature);
    }

    @Override
    public int deviceType() {
        return deviceInfo.deviceType();
    }

    @Override
    public boolean isSupportAlarm() {
        return deviceInfo.isSupportAlarm();
    }

    @Override
    public boolean isSupport4gCloud() {
        return deviceInfo.isSupport4gCloud();
    }

    @Override
    public boolean isSupportNewSD() {
        return deviceInfo.isSupportNewSD();
    }

    @Override
    public boolean isTxDevice() {
        return deviceInfo.isTxDevice();
    }

    @Override
    public boolean isSupportDefaultHd() {
        return deviceInfo.isSupportDefaultHd();
    }

    @Override
    public boolean hasViewPermission() {
        return deviceInfo.hasViewPermission();
    }

    @Override
    public boolean hasSpeakPermission() {
        return deviceInfo.hasSpeakPermission();
    }

    @Override
    public boolean hasYunTaiPermission() {
        return deviceInfo.hasYunTaiPermission();
    }

    @Override
    public boolean mstarAudioAECSupport() {
        return deviceInfo.mstarAudioAECSupport();
    }

    @Override
    public String getLastDeviceSnapPath() {
        return deviceInfo.getLastDeviceSnapPath();
    }

    @Override
    public String getDeviceSnapPath() {
        return deviceInfo.getDeviceSnapPath();
    }

    @Override
    public String getLastBlurDeviceSnapPath() {
        return deviceInfo.getLastBlurDeviceSnapPath();
    }

    @Override
    public boolean isH18OrM20() {
        return deviceInfo.isH18OrM20();
    }

    @Override
    public boolean isMyDevice() {
        return deviceInfo.isMyDevice();
    }

    @Override
    public boolean isOthers() {
        return deviceInfo.isOthers();
    }

    @Override
    public long lastOnlineTime() {
        return deviceInfo.lastOnlineTime();
    }

    @Override
    public boolean isUtc() {
        return deviceInfo.isUtc();
    }

    @Override
    public boolean isSupportGroupLive() {
        return deviceInfo.isSupportGroupLive();
    }

    @Override
    public boolean needPinCode() {
        return deviceInfo.needPinCode();
    }

    /**
     * The raw int form of the PIN code state, which isPincodeSet turns into a boolean.
     */
    @Override
    public int isSetPincode() {
        return deviceInfo.isSetPincode();
    }

    @Override
    public boolean isIot() {
        return deviceInfo.isIot();
    }

    @Override
    public boolean isYihomeDevice() {
        return deviceInfo.isYihomeDevice();
    }

    @Override
    public boolean isP2pLight() {
        return deviceInfo.isP2pLight();
    }

    /**
     * Only passes the request on; what a sync does is up to the wrapped camera.
     */
    @Override
    public void triggerCameraSyncFromServer() {
        deviceInfo.triggerCameraSyncFromServer();
    }

    @Override
    public boolean isSupportwhite_light_30_off() {
        return deviceInfo.isSupportwhite_light_30_off();
    }

    @Override
    public String getWhite_light_30_off() {
        return deviceInfo.getWhite_light_30_off();
    }

    @Override
    public String getFirmwareVersion() {
        return deviceInfo.getFirmwareVersion();
    }

    @Override
    public boolean isCloudPromoteDevice() {
        return deviceInfo.isCloudPromoteDevice();
    }

    @Override
    public boolean isAlarmValid() {
        return deviceInfo.isAlarmValid();
    }

    @Override
    public String getModel() {
        return deviceInfo.getModel();
    }

    @Override
    public int getServerModel() {
        return deviceInfo.getServerModel();
    }

    @Override
    public boolean isSupportFlow() {
        return deviceInfo.isSupportFlow();
    }

    @Override
    public SimInfo getSimInfo() {
        return deviceInfo.getSimInfo();
    }

    @Override
    public String getPinCode() {
        return deviceInfo.getPinCode();
    }

    @Override
    public String getViewPassword() {
        return deviceInfo.getViewPassword();
    }

    /**
     * getP2PType types the camera from this id, not from getShowDid.
     */
    @Override
    public String getDid() {
        return deviceInfo.getDid();
    }

    @Override
    public String getUid() {
        return deviceInfo.getUid();
    }

    @Override
    public String getNickName() {
        return deviceInfo.getNickName();
    }

    @Override
    public boolean isOnline() {
        return deviceInfo.isOnline();
    }

    @Override
    public long getOfflineTime() {
        return deviceInfo.getOfflineTime();
    }

    @Override
    public int getChooseResolution() {
        return deviceInfo.getChooseResolution();
    }

    @Override
    public boolean isOpen() {
        return deviceInfo.isOpen();
    }

    @Override
    public boolean isAbilityEx(String key) {
        return deviceInfo.isAbilityEx(key);
    }

    @Override
    public boolean isDeviceExAbilityCanUse(String ability) {
        return deviceInfo.isDeviceExAbilityCanUse(ability);
    }

    @Override
    public String getTxProductId() {
        return deviceInfo.getTxProductId();
    }

    @Override
    public String getTxDeviceName() {
        return deviceInfo.getTxDeviceName();
    }

    @Override
    public String getXp2pInfo() {
        return deviceInfo.getXp2pInfo();
    }

    @Override
    public String getShowDid() {
        return deviceInfo.getShowDid();
    }

    @Override
    public String getTimezone() {
        return deviceInfo.getTimezone();
    }

    @Override
    public int getResolution() {
        return deviceInfo.getResolution();
    }

    @Override
    public boolean isTalkMode() {
        return deviceInfo.isTalkMode();
    }

    /**
     * Writes through to the wrapped camera, so anything else holding that camera sees the new talk
     * mode too.
     */
    @Override
    public void setTalkMode(boolean isTalkMode) {
        deviceInfo.setTalkMode(isTalkMode);
    }

    @Override
    public boolean isWakeup() {
        return deviceInfo.isWakeup();
    }

    @Override
    public boolean isForceRelay() {
        return deviceInfo.isForceRelay();
    }

    @Override
    public boolean isVideoAlertFlag() {
        return deviceInfo.isVideoAlertFlag();
    }

    @Override
    public String getFromUser() {
        return deviceInfo.getFromUser();
    }

    /**
     * The key lookup, including an unknown key, is handled entirely by the wrapped camera.
     */
    @Override
    public String getDeviceConfig(String key) {
        return deviceInfo.getDeviceConfig(key);
    }

    @Override
    public int getShareType() {
        return deviceInfo.getShareType();
    }

    @Override
    public int getInterestsGetState() {
        return deviceInfo.getInterestsGetState();
    }

    /**
     * Like setTalkMode, this changes the wrapped camera's settings, not anything kept on this
     * wrapper.
     */
    @Override
    public void setSetting(SettingInfo info, Object object) {
        deviceInfo.setSetting(info, object);
    }

    @Override
    public String getSetting(SettingInfo info) {
        return deviceInfo.getSetting(info);
    }

    @Override
    public int getDeviceIconRes() {
        return deviceInfo.getDeviceIconRes();
    }
}
