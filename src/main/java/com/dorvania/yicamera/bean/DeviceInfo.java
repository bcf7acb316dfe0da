/*
 * Models one camera (or hub) of the account: its identity, sharing rights, network details, cloud
 * plan, settings and the abilities the server reports for it. Most feature checks look a key up in
 * abilityMap and return the entry's flagB. Some also pass firmwareVersion and the entry to
 * CameraUtil.isFirmwareNewer, or depend on the model string. Static helpers turn a numeric camera
 * type or a uid into a model string, and toP2PDevice turns the record into the connection object
 * the player uses. Equality and hashing rest on UID alone, which updateDeviceInfo relies on when
 * it merges a fresh copy of the same camera into an existing one.
 */
package com.dorvania.yicamera.bean;

import android.text.TextUtils;
import android.widget.Toast;

import com.dorvania.yicamera.AntsApplication;
import com.dorvania.yicamera.R;
import com.dorvania.yicamera.bean.deviceshare.ShareFlags;
import com.dorvania.yicamera.constants.AppUrls;
import com.dorvania.yicamera.constants.PlatformConst;
import com.dorvania.yicamera.base.UserManager;
import com.dorvania.yicamera.db.DevicesManager;
import com.dorvania.yicamera.region.RegionConfig;
import com.dorvania.yicamera.util.AppDateUtil;
import com.dorvania.yicamera.util.CameraUtil;
import com.dorvania.yicamera.util.FileUtils2;
import com.syvolin.base.bean.DeviceFeature;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.SettingInfo;
import com.syvolin.camera.sdk.P2PDevice;
import com.syvolin.cloud.newCloud.bean.DeviceCloudInfo;
import com.syvolin.cloud.newCloud.manager.CloudManager;
import com.syvolin.log.AntsLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Identity is the UID only: equals, hashCode and the guard in updateDeviceInfo all key on it, so
 * two records with different DIDs but the same UID count as one camera in sets and maps. Java
 * serialization writes every non-transient field, including abilityMap and settingMap, so whatever
 * is stored in settingMap must itself be Serializable for writeObject to succeed.
 */
public class DeviceInfo implements DeviceInfo2, Serializable, Comparable<DeviceInfo> {
    /**
     * Fixed at 1; changing it makes instances written with the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    public static final String TAG = "DeviceInfo";

    /**
     * The model constants below are compared with String.equals against the model field, so
     * matching is exact and case-sensitive: y212GA and y213GA match only with an upper-case GA,
     * while the other short codes are all lower case.
     */
    public static final String YUNYI_PREFIX = "yunyi.";
    public static final String YUNYI_MODEL_NONE = "yunyi.none";
    public static final String YUNYI_MODEL1 = "yunyi.camera.v1";
    public static final String YUNYI_MODEL2 = "yunyi.camera.htwo1";
    public static final String YUNYI_MODEL_M20 = "yunyi.camera.mj1";
    public static final String YUNYI_MODEL_Y20 = "yunyi.camera.y20";
    public static final String YUNYI_MODEL_Y211GA = "yunyi.camera.y211ga";
    public static final String YUNYI_MODEL_Y221GA = "yunyi.camera.y221ga";
    public static final String YUNYI_MODEL_Y20GA = "yunyi.camera.y20ga";
    public static final String YUNYI_MODEL_Y10 = "y10";
    public static final String YUNYI_MODEL_H19 = "h19";
    public static final String YUNYI_MODEL_Y19 = "y19";
    public static final String YUNYI_MODEL_H20 = "h20";
    public static final String YUNYI_MODEL_H30 = "h30";
    public static final String YUNYI_MODEL_H30GA = "h30ga";
    public static final String YUNYI_MODEL_H32GA = "h32ga";
    public static final String YUNYI_MODEL_Y25 = "y25";
    public static final String YUNYI_MODEL_Y25GA = "y25ga";
    public static final String YUNYI_MODEL_Y30GA = "y30ga";
    public static final String YUNYI_MODEL_Y29GA = "y29ga";
    public static final String YUNYI_MODEL_Y28GA = "y28ga";
    public static final String YUNYI_MODEL_H50GA = "h50ga";
    public static final String YUNYI_MODEL_H51GA = "h51ga";
    public static final String YUNYI_MODEL_Y212GA = "y212GA";
    public static final String YUNYI_MODEL_Y213GA = "y213GA";
    public static final String YUNYI_MODEL_Y291GA = "y291ga";
    public static final String YUNYI_MODEL_H31 = "h31";
    public static final String YUNYI_MODEL_H31GA = "h31ga";
    public static final String YUNYI_MODEL_H60GA = "h60ga";
    public static final String YUNYI_MODEL_Y30 = "y30";
    public static final String YUNYI_MODEL_Y31 = "y31";
    public static final String YUNYI_MODEL_Y32 = "y32";
    public static final String YUNYI_MODEL_H307 = "h307";
    public static final String YUNYI_MODEL_R30GA = "r30ga";
    public static final String YUNYI_MODEL_R40GA = "r40ga";
    public static final String YUNYI_MODEL_N10 = "n10";
    public static final String YUNYI_MODEL_N20 = "n20";
    public static final String YUNYI_MODEL_N30 = "n30";
    public static final String YUNYI_MODEL_R35GB = "r35gb";
    public static final String YUNYI_MODEL_R30GB = "r30gb";
    public static final String YUNYI_MODEL_COMMON = "yunyi.common";
    public static final String YUNYI_MODEL_CM = "common";
    public static final String YUNYI_MODEL_Y502C = "y502c";
    public static final String YUNYI_MODEL_W10 = "w10";
    public static final String YUNYI_MODEL_W102 = "w102";
    public static final String YUNYI_MODEL_LYR30 = "lyr30";
    public static final String YUNYI_MODEL_Y501C = "y501c";
    public static final String YUNYI_MODEL_Y621 = "y621";
    public static final String YUNYI_MODEL_P621 = "p621";
    public static final String YUNYI_MODEL_B621 = "b621";

    /**
     * Compared with startsWith against firmwareVersion; a firmware whose version begins with "5"
     * gets the extra isFirmwareNewer gate in isSupportAbnormal_voice and isSupportHuman_detect.
     */
    public static final String VERSION_PREFIX_FUHAN = "5";
    public static final String VERSION_PREFIX_ANKAI = "6";
    public static final String VERSION_PREFIX_QIGAN = "9";

    /**
     * Values of shareType: isOthers tests for 1 and isMyDevice for 0.
     */
    public static final int OTHERS = 1;

    /**
     * shareType 0 also grants every permission in hasViewPermission, hasEventPermission,
     * hasSpeakPermission and hasYunTaiPermission, whatever bits accessRight holds.
     */
    public static final int MINE = 0;
    public static final int BATTERY_CHARGING = 1;
    public static final int CLOUD_STORAGE_STATE_NOT_BUY = 0;
    public static final int CLOUD_STORAGE_STATE_EXPIRED = 1;
    public static final int CLOUD_STORAGE_STATE_USING = 2;
    public static final String BIND_TYPE_HUB = "1";
    public static final String CONFIG_PUSH_FLAG_VIDEO = "pushFlagVideo";

    public long DBID;
    /**
     * UUID is kept by updateDeviceInfo (never overwritten from the incoming copy), unlike DID and
     * P2PID, which are replaced.
     */
    public String UUID;
    //昵称
    public String nickName;
    /**
     * UID is the equality key and the folder name for snapshots; P2PID is handed to P2PDevice as
     * its p2p id; showDid decides isYihomeDevice and the notCmDevice flag in toP2PDevice;
     * sub-devices point at a hub through its DID.
     */
    public String UID;
    public String DID;
    public String P2PID;
    public String showDid;
    //描述
    public String description;
    public String viewAccount;
    public String viewPassword;
    /**
     * Starts true and is forced true again by the long constructor; compareTo puts online cameras
     * before offline ones of the same ownership.
     */
    public boolean online = true;

    /**
     * -1 means no time known; getOfflineTime adds five minutes to it, so the default gives 299999.
     */
    public long lastOnlineTime = -1;
    //是否公开
    public boolean isPublic;
    //是否秘密
    public boolean isPrivate;
    //设备所有人
    public boolean isMy = true;
    public boolean isLightOn = true;
    public boolean isLiveOn = true;
    /**
     * Copied by updateDeviceInfo; the ownership tests used for permissions read shareType instead
     * of this flag.
     */
    public boolean isShare;
    public boolean isMotionDetect = false;

    public boolean isReverse = false;
    // P2P device type; 3 marks a TX device
    public int type = 2;

    /**
     * Passed unchanged to the P2PDevice built by toP2PDevice; updateDeviceInfo does not refresh
     * it.
     */
    public String tnpServerString = "";

    /**
     * Holds a device key and a group key separated by a colon; for "K1:G1" getTnpLicenseDeviceKey
     * gives "K1" and getTnpLicenseGroupKey gives "G1". Only the device part reaches toP2PDevice.
     */
    public String tnpLicenseKey = "";

    public double latitude = 0;
    public double longitude = 0;

    /**
     * The string every isDevice* check compares against; it may be null, in which case every such
     * check is false and isCamera is true.
     */
    public String model;
    public String productId;
    /**
     * A sub-device names its hub here by the hub's DID; getSubDevices collects the list entries
     * whose parentDid equals this DID.
     */
    public String parentDid;
    public String parentModel;
    public String timeZone;
    public String language;
    /**
     * 0 for the account's own camera, 1 for one shared with it (see MINE and OTHERS); isMyDevice
     * and isOthers read this value, not isMy.
     */
    public int shareType;
    /** Where the home/away switch of this camera stands: 0 switching, 1 done, 2 failed, 3 skipped. */
    public int switchState;
    /** DoCloseAlertUtil closes the alarm of the cameras whose state is 5; no answer of this version's server sets it. */
    public int state;
    /**
     * The home/away mode's camera choice (SceneSettingActivity): whether the camera is chosen on the
     * screen, and as last saved on the server.
     */
    public boolean selected;
    public boolean savedSelected;
    /** A camera used only on the phone's side (not bound on the server); every camera of this version's list is bound. */
    public boolean isLocal;
    /**
     * These sharing counters and times are copied as a block by updateDeviceInfo; accessRight is a
     * bit set that ShareFlags.fromBits splits into bit1 (view), bit2 (events), bit4 (talk) and
     * bit5 (pan-tilt) for the permission checks.
     */
    public int shareCount;
    public String fromUser;
    public int accessRight;
    public int accessCount;
    public int sharedBy;
    public int sharedTime;
    public int lastAccessTime;

    //设备的局域网IP
    public String localIp = "";
    //设备的MAC地址
    public String mac = "";
    //wifi的SSID
    public String ssid = "";
    //设备WIFI信号强度
    public int rssi = 0;
    //设备WIFI信号信号等级
    public String signalQuality = "";
    /**
     * Whether the bind guide was shown for this camera; no answer of the server in this version
     * carries it, so the guide follows each bind.
     */
    public boolean bindGuideShown;
    /**
     * Copied by updateDeviceInfo; toP2PDevice switches to its fixed access-point connection on
     * watchedAp, not on this flag.
     */
    public boolean isApMode = false;
    //Media Encrypted
    public boolean isMediaEncrypted = true;
    //Media Verify Code
    public boolean isVerifyCode = false;
    //Adddevice need pincode
    public String pinCode = "";

    public int inloss = -1;
    public int outloss = -1;
    /**
     * Turned into a time mode by AppDateUtil.getTimeMode when the P2PDevice is built;
     * updateDeviceInfo leaves it unchanged.
     */
    public boolean isUtc = false;
    /**
     * When true, updateShowCloudState always shows the cloud entry and isSupportGroupLive reports
     * true.
     */
    public boolean isGroupBindable = false;
    public boolean isTalkMode = false;
    //用于置顶功能排序
    public int stickPosition = 0;

    //sd卡状态
    public int sdStatus;
    //设置密码
    public int isSetPincode;
    //唤醒设备
    public boolean wakeup = false;

    //强制走p2p中转
    public boolean forceRelay = false;

    //wificonfig
    public boolean watchedAp = false;
    public String apSsid = "";
    public int retryCount;

    //获取云兴趣点状态
    public int interestsGetState;
    //图像标记视频标识
    public boolean videoAlertFlag;
    /**
     * Returned by getServerModel and replaced by updateDeviceInfo; it is separate from the model
     * string.
     */
    public int serverModel;
    public long lastSnapTimeMillis;
    //视频可以存储天数
    public int maxVideoActiveDays;
    /**
     * Written only through updateShowCloudState in this class.
     */
    public boolean isShowCloud;
    public int cloudServiceType;
    public int frameRate;
    public int resolution;
    public long cloudStartTime;          //开始时间
    public long cloudEndTime;
    /**
     * Read in list order by getCloudActivate, which takes the first plan whose expireTime, in
     * epoch milliseconds, is still ahead of System.currentTimeMillis().
     */
    public List<CloudFreeInfo> cloudFreeInfoList;
    public boolean isNotTried;
    /**
     * -1 until a resolution is chosen; getChooseResolution returns it as is.
     */
    public int chooseResolution = -1;
    //报警声音
    public int alarm_voice_state = 0;
    //报警声音 值
    public int alarm_voice = 0;

    //语音包
    public int voice_package_state = 0;
    //语音包 值
    public int voice_package = 1;

    /**
     * These three are copied into the P2PDevice only when type is 3; for any other type the
     * P2PDevice fields are left as its constructor sets them.
     */
    public String txProductId = "";
    public String txDeviceName = "";
    public String xp2pInfo = "";

    /**
     * Keyed by SettingInfo.getKey(). getSetting casts the stored value to String, so a non-String
     * value makes it throw ClassCastException; getIntSetting goes through String.valueOf and
     * accepts both.
     */
    public Map<String, Object> settingMap = new HashMap<>();

    //jpg封面的路径
    public String lastCoverPath = null;
    /**
     * Set and read only through setDeviceUpdateInfo and getDeviceUpdateInfo; null until set.
     */
    private DeviceUpdateInfo deviceUpdateInfo = null;
    /**
     * While null, every SIM-based check (isSupportAlarm, isSupport4gCloud, isAlarmValid,
     * isSupportFlow) returns false.
     */
    private SimInfo simInfo = null;

    /**
     * Cleared, with firmwareBranch, firmwareName and the four ability lists below, by
     * resetAbilityInfo.
     */
    public boolean needUpdate = false;
    // the older network check's last internet result: reachable, the address and the mode it saw
    public boolean isInternetConnectable;
    public String remoteIP = "";
    public com.dorvania.check.InternetCheckResponse.RESPONSE_RESULT_MODE internetMode;
    // the older experience index's last score (0-100)
    public int nScore;
    public boolean hasUnauthorizedAbility = false;
    public List<String> needUpdateAbilities = new ArrayList<String>();
    public List<String> unAuthorizedAbilities = new ArrayList<String>();
    public List<String> serverExceptionAbilities = new ArrayList<String>();
    public List<String> deviceExceptionAbilities = new ArrayList<String>();
    /**
     * firmwareVersion feeds every isFirmwareNewer gate; isSupportTimedRecording expects it to hold
     * a last "." followed later by a last "_", and isSupportAbnormal_voice reads its first nine
     * characters. resetAbilityInfo leaves firmwareVersion as it is.
     */
    public String firmwareName;
    public String firmwareVersion;
    public String firmwareBranch;

    //设备的服务端权限以及本地逻辑集合
    public Map<String, ShareTextInfo> abilityMap = new HashMap<>(PlatformConst.Abilities.values().length);

    /**
     * Read by isOpen and written only by updateCameraStatus; starts true.
     */
    private boolean openStatus = true;

    /** 1: the camera is masked in the cloud device list (its icon covered). */
    public int maskFlag;

    /**
     * Copies each argument to its field, storing tnpLinteneKey in tnpLicenseKey and apParentDid
     * and apParentModel in parentDid and parentModel, while online and lastOnlineTime are reset to
     * true and -1 whatever the caller knows; fields not in the list keep their declared defaults.
     */
    public DeviceInfo(long DBID, String UUID, String nickName, String UID, String DID, String p2pDID, String shoDid, String description,
                      String viewAccount, String viewPassword,
                      boolean isPrivate, boolean isPublic, boolean isShare, boolean isMy, int type,
                      String tnpServerString, String tnpLinteneKey, double latitude, double longitude, String model, String localIp,
                      String productId, String mac, String apParentDid, String apParentModel, boolean isMediaEncrypted, boolean isVerifyCode,
                      int isSetpincode, String timeZone, String language, int shareType, int shareCount, String fromUser, boolean isUtc,
                      int accessRight, int accessCount, int sharedBy, int sharedTime, int lastAccessTime, boolean isGroupBindable, int stickPosition,
                      boolean wakeup, boolean forceRelay) {
        this.DBID = DBID;
        this.UUID = UUID;
        this.nickName = nickName;
        this.UID = UID;
        this.DID = DID;
        this.P2PID = p2pDID;
        this.showDid = shoDid;
        this.description = description;
        this.viewAccount = viewAccount;
        this.viewPassword = viewPassword;
        this.online = true;
        this.lastOnlineTime = -1;
        this.isPublic = isPublic;
        this.isPrivate = isPrivate;
        this.isShare = isShare;
        this.isMy = isMy;
        this.type = type;
        this.tnpServerString = tnpServerString;
        this.tnpLicenseKey = tnpLinteneKey;
        this.latitude = latitude;
        this.longitude = longitude;
        this.model = model;
        this.localIp = localIp;
        this.productId = productId;
        this.mac = mac;
        this.parentDid = apParentDid;
        this.parentModel = apParentModel;
        this.isMediaEncrypted = isMediaEncrypted;
        this.isVerifyCode = isVerifyCode;
        this.isSetPincode = isSetpincode;
        this.timeZone = timeZone;
        this.language = language;
        this.shareType = shareType;
        this.shareCount = shareCount;
        this.fromUser = fromUser;
        this.isUtc = isUtc;
        this.accessRight = accessRight;
        this.accessCount = accessCount;
        this.sharedBy = sharedBy;
        this.sharedTime = sharedTime;
        this.lastAccessTime = lastAccessTime;
        this.isGroupBindable = isGroupBindable;
        this.stickPosition = stickPosition;
        this.wakeup = wakeup;
        this.forceRelay = forceRelay;
    }

    /**
     * Leaves every field at its declared default: online true, type 2, empty strings for the
     * network fields, and null model and UID.
     */
    public DeviceInfo() {
    }

    /** A camera by its uid, name and place, as the older camera lists make it from a server's list. */
    public DeviceInfo(String UID, String nickName, String description, boolean isPrivate, boolean isPublic,
                      boolean isShare, boolean online, String viewPassword) {
        this.UID = UID;
        this.nickName = nickName;
        this.description = description;
        this.isPrivate = isPrivate;
        this.isPublic = isPublic;
        this.isShare = isShare;
        this.online = online;
        this.viewPassword = viewPassword;
    }

    /**
     * Maps each DeviceFeature to the matching check of this class; features not listed give false.
     * cloudSupport is true for any camera without the SIM_4G ability, and for a 4G camera only
     * when its SIM info allows cloud. motionCruiseSuppport is true if any of the four cruise
     * abilities is on, sdcardSupport is true for every model, and restartSupport passes the stored
     * firmwareVersion.
     */
    @Override
    public boolean isSupportFeature(DeviceFeature deviceFeature) {
        if (deviceFeature == DeviceFeature.cloudSupport) {
            return !isSupport4G() || isSupport4gCloud();
        } else if (deviceFeature == DeviceFeature.cloudVideoAiIndexSupport) {
            return isSupportImage_index();
        } else if (deviceFeature == DeviceFeature.cloudPlaybackSpeedAdjust) {
            return isSupportFast_video_playback();
        } else if (deviceFeature == DeviceFeature.batteryOnly) {
            return poweredByBattery();
        } else if (deviceFeature == DeviceFeature.support4GSignal) {
            return isSupport4GSignal();
        } else if (deviceFeature == DeviceFeature.controlpannelSupport) {
            return controlPanelSupport();
        } else if (deviceFeature == DeviceFeature.motionCruiseSuppport) {
            return isSupportPanorama_cruise() || isSupportPreset_cruise() || isSupportAllday_curise() || isSupportDefined_curise();
        } else if (deviceFeature == DeviceFeature.presetSupport) {
            return presetSupport();
        } else if (deviceFeature == DeviceFeature.timelapseSupport) {
            return isSupportLapse_video();
        } else if (deviceFeature == DeviceFeature.panoramaSupport) {
            return isSupportPanorama_photo();
        } else if (deviceFeature == DeviceFeature.motionTrackSupport) {
            return isSupportMotion_track();
        } else if (deviceFeature == DeviceFeature.supportPresetCruise) {
            return isSupportPreset_cruise();
        } else if (deviceFeature == DeviceFeature.supportPanoramaCruise) {
            return isSupportPanorama_cruise();
        } else if (deviceFeature == DeviceFeature.supportAllDayCruise) {
            return isSupportAllday_curise();
        } else if (deviceFeature == DeviceFeature.supportDefinedCruise) {
            return isSupportDefined_curise();
        } else if (deviceFeature == DeviceFeature.sdcardSupport) {
            return true;
        } else if (deviceFeature == DeviceFeature.simcardSupport) {
            return isSupport4G();
        } else if (deviceFeature == DeviceFeature.lightSwitchSupport) {
            return isSupportLightSwitch();
        } else if (deviceFeature == DeviceFeature.fastVideoSupport) {
            return isSupportFast_video();
        } else if (deviceFeature == DeviceFeature.f720To1080Support) {
            return isSupportF720to1080();
        } else if (deviceFeature == DeviceFeature.f720To1080VideoSupport) {
            return isSupportF720to1080Video();
        } else if (deviceFeature == DeviceFeature.faceDetectionSupport) {
            return isSupportFaceDetect();
        } else if (deviceFeature == DeviceFeature.imageReverseSupport) {
            return isSupportImage_rotation();
        } else if (deviceFeature == DeviceFeature.recordResolution) {
            return isSupportRecordResolution();
        } else if (deviceFeature == DeviceFeature.restartSupport) {
            return isSupportDeviceRestart(this.firmwareVersion);
        } else if (deviceFeature == DeviceFeature.supportNewTimerRecord) {
            return isSupportNewTimerRecord();
        } else if (deviceFeature == DeviceFeature.support4GDormancy) {
            return isSupport4GDormancy();
        } else if (deviceFeature == DeviceFeature.supportNewSD) {
            return isSupportNewSD();
        } else if (deviceFeature == DeviceFeature.lightSwitchFlash) {
            return isSupporLigthSwitchFlash();
        } else if (deviceFeature == DeviceFeature.lightSwitchAutoOff) {
            return isOffLightSwitchAuto();
        } else if (deviceFeature == DeviceFeature.highLightSupport) {
            return isSupportHighLight();
        } else if (deviceFeature == DeviceFeature.motionAreaSupport) {
            return isSupportMotion_area();
        } else if (deviceFeature == DeviceFeature.playPauseSupport) {
            return isSupportPlayPause();
        } else if (deviceFeature == DeviceFeature.voicePackageSupport) {
            return isSupportVoicePackage();
        } else if (deviceFeature == DeviceFeature.babyCamSupport) {
            return babyCamSupport();
        } else if (deviceFeature == DeviceFeature.peopleTrackSupport) {
            return isSupportPeopleTrack();
        } else if (deviceFeature == DeviceFeature.mstarAudioAECSupport) {
            return mstarAudioAECSupport();
        } else if (deviceFeature == DeviceFeature.Speed2XSupport) {
            return is2XSpeedSupport();
        } else if (deviceFeature == DeviceFeature.res2_5kSupport) {
            return isSupport2_5K();
        } else if (deviceFeature == DeviceFeature.res3kSupport) {
            return isSupport3K();
        } else if (deviceFeature == DeviceFeature.res2kSupport) {
            return isSupport2K();
        } else {
            return false;
        }
    }

    @Override
    public int deviceType() {
        return 0;
    }

    /**
     * Maps the numeric camera type to a model string, falling back to YUNYI_MODEL1 for any number
     * not listed (1, 8, 10, 11 and others). Type 55 depends on the region: y502c where
     * RegionConfig.isY502cRegion() is true, y28ga elsewhere; type 10000 gives "common".
     */
    public static String getDeviceModel(int eversee_cameratype) {
        String model = YUNYI_MODEL1;
        if (eversee_cameratype == 2) {
            model = YUNYI_MODEL2;
        } else if (eversee_cameratype == 3) {
            model = YUNYI_MODEL_H19;
        } else if (eversee_cameratype == 4) {
            model = YUNYI_MODEL_M20;
        } else if (eversee_cameratype == 5) {
            model = YUNYI_MODEL_H20;
        } else if (eversee_cameratype == 6) {
            model = YUNYI_MODEL_Y20;
        } else if (eversee_cameratype == 7) {
            model = YUNYI_MODEL_H30;
        } else if (eversee_cameratype == 9) {
            model = YUNYI_MODEL_Y10;
        } else if (eversee_cameratype == 12) {
            model = YUNYI_MODEL_Y30;
        } else if (eversee_cameratype == 13) {
            model = YUNYI_MODEL_Y31;
        } else if (eversee_cameratype == 14) {
            model = YUNYI_MODEL_Y19;
        } else if (eversee_cameratype == 15) {
            model = YUNYI_MODEL_Y25;
        } else if (eversee_cameratype == 18) {
            model = YUNYI_MODEL_H307;
        } else if (eversee_cameratype == 20) {
            model = YUNYI_MODEL_N10;
        } else if (eversee_cameratype == 21) {
            model = YUNYI_MODEL_N20;
        } else if (eversee_cameratype == 22) {
            model = YUNYI_MODEL_N30;
        } else if (eversee_cameratype == 35) {
            model = YUNYI_MODEL_H31;
        } else if (eversee_cameratype == 36) {
            model = YUNYI_MODEL_Y20GA;
        } else if (eversee_cameratype == 61) {
            model = YUNYI_MODEL_Y291GA;
        } else if (eversee_cameratype == 62) {
            model = YUNYI_MODEL_Y211GA;
        } else if (eversee_cameratype == 66) {
            model = YUNYI_MODEL_Y221GA;
        } else if (eversee_cameratype == 37) {
            model = YUNYI_MODEL_R30GB;
        } else if (eversee_cameratype == 34) {
            model = YUNYI_MODEL_Y501C;
        } else if (eversee_cameratype == 55) {
            if (RegionConfig.isY502cRegion()) {
                model = YUNYI_MODEL_Y502C;
            } else {
                model = YUNYI_MODEL_Y28GA;
            }
        } else if (eversee_cameratype == 38) {
            model = YUNYI_MODEL_Y25GA;
        } else if (eversee_cameratype == 39) {
            model = YUNYI_MODEL_Y30GA;
        } else if (eversee_cameratype == 47) {
            model = YUNYI_MODEL_Y29GA;
        } else if (eversee_cameratype == 44) {
            model = YUNYI_MODEL_H50GA;
        } else if (eversee_cameratype == 52) {
            model = YUNYI_MODEL_H51GA;
        } else if (eversee_cameratype == 57) {
            model = YUNYI_MODEL_LYR30;
        } else if (eversee_cameratype == 58) {
            model = YUNYI_MODEL_H30GA;
        } else if (eversee_cameratype == 63) {
            model = YUNYI_MODEL_H32GA;
        } else if (eversee_cameratype == 64) {
            model = YUNYI_MODEL_R40GA;
        } else if (eversee_cameratype == 65) {
            model = YUNYI_MODEL_R35GB;
        } else if (eversee_cameratype == 59) {
            model = YUNYI_MODEL_H31GA;
        } else if (eversee_cameratype == 60) {
            model = YUNYI_MODEL_H60GA;
        } else if (eversee_cameratype == 67) {
            model = YUNYI_MODEL_P621;
        } else if (eversee_cameratype == 68) {
            model = YUNYI_MODEL_B621;
        } else if (eversee_cameratype == 69) {
            model = YUNYI_MODEL_Y621;
        } else if (eversee_cameratype == 70) {
            model = YUNYI_MODEL_Y212GA;
        } else if (eversee_cameratype == 71) {
            model = YUNYI_MODEL_Y213GA;
        } else if (eversee_cameratype == 10000) {
            model = YUNYI_MODEL_CM;
        }
        return model;
    }

    /**
     * Derives the model from fixed positions in the uid, which must be at least 15 characters long
     * or substring throws StringIndexOutOfBoundsException. Characters 11 to 14 equal to "2015"
     * mean YUNYI_MODEL1. Otherwise the second character decides: digits 3, 4, 5, 6, 8 and 9 map to
     * models and other digits to YUNYI_MODEL1; 'C' and 'E' map directly; 'F' reads the two
     * characters at positions 5 and 6 as a product code. A uid with 'F' second and "31" at
     * positions 5 and 6 gives y20ga, and an unknown code falls through to YUNYI_MODEL1.
     */
    public static String getDeviceModel(String uid) {
        String suid = uid.substring(11, 15);
        if (suid.equals("2015")) {
            return YUNYI_MODEL1;
        } else {
            char type = uid.charAt(1);
            if (type>='0'&&type<='9') {
                switch (type) {
                    case '3':
                        return YUNYI_MODEL_H19;
                    case '4':
                        return YUNYI_MODEL2;
                    case '5':
                        return YUNYI_MODEL_H20;
                    case '6':
                        return YUNYI_MODEL_M20;
                    case '8':
                    case '9':
                        return YUNYI_MODEL_Y20;
                    default:
                        return YUNYI_MODEL1;
                }
            }
            if (type=='C') {
                return YUNYI_MODEL_H30;
            } else if (type=='E') {
                return YUNYI_MODEL_Y10;
            } else if (type=='F') {
                // Fxx
                String productId = uid.substring(5,7);
                if(!TextUtils.isEmpty(productId)){
                    if(productId.equals("02")){
                        return YUNYI_MODEL_Y30;
                    }else if(productId.equals("03")){
                        return YUNYI_MODEL_Y31;
                    }else if(productId.equals("04")){
                        return YUNYI_MODEL_Y19;
                    }else if(productId.equals("0D") || productId.equals("25")){
                        return YUNYI_MODEL_Y25;
                    }else if(productId.equals("0E") || productId.equals("21")){
                        return YUNYI_MODEL_Y20;
                    }else if(productId.equals("31")){
                        return YUNYI_MODEL_Y20GA;
                    }else if(productId.equals("62")){
                        return YUNYI_MODEL_Y291GA;
                    }else if(productId.equals("65")){
                        return YUNYI_MODEL_Y211GA;
                    }else if(productId.equals("77")){
                        return YUNYI_MODEL_Y221GA;
                    }else if(productId.equals("19")){
                        return YUNYI_MODEL_H307;
                    }else if(productId.equals("1E")){
                        return YUNYI_MODEL_H20;
                    }else if(productId.equals("30") || productId.equals("58")){
                        return YUNYI_MODEL_H31;
                    }else if(productId.equals("36")){
                        return YUNYI_MODEL_R30GB;
                    }else if(productId.equals("32")){
                        return YUNYI_MODEL_Y25GA;
                    }else if(productId.equals("23")){
                        return YUNYI_MODEL_Y501C;
                    }else if(productId.equals("29")){
                        return YUNYI_MODEL_Y30GA;
                    }else if(productId.equals("39")){
                        return YUNYI_MODEL_Y29GA;
                    }else if(productId.equals("48")){
                        return YUNYI_MODEL_Y28GA;
                    }else if(productId.equals("40")){
                        return YUNYI_MODEL_H50GA;
                    }else if(productId.equals("45")){
                        return YUNYI_MODEL_H51GA;
                    }else if(productId.equals("27")){
                        return YUNYI_MODEL_W102;
                    }else if(productId.equals("05")){
                        return YUNYI_MODEL_N10;
                    }else if(productId.equals("06")){
                        return YUNYI_MODEL_N20;
                    }else if(productId.equals("07")){
                        return YUNYI_MODEL_N30;
                    }else if(productId.equals("50")){
                        return YUNYI_MODEL_Y502C;
                    }else if(productId.equals("52")){
                        return YUNYI_MODEL_LYR30;
                    }else if(productId.equals("71")){
                        return YUNYI_MODEL_R40GA;
                    }else if(productId.equals("59")){
                        return YUNYI_MODEL_H30GA;
                    }else if(productId.equals("70")){
                        return YUNYI_MODEL_H32GA;
                    }else if(productId.equals("73")){
                        return YUNYI_MODEL_R35GB;
                    }else if(productId.equals("60")){
                        return YUNYI_MODEL_H60GA;
                    }else if(productId.equals("82")){
                        return YUNYI_MODEL_Y621;
                    }else if(productId.equals("83")){
                        return YUNYI_MODEL_B621;
                    }else if(productId.equals("84")){
                        return YUNYI_MODEL_P621;
                    }else if(productId.equals("88")){
                        return YUNYI_MODEL_Y212GA;
                    }else if(productId.equals("91")){
                        return YUNYI_MODEL_Y213GA;
                    }
                }
            }else if (type=='a') {
                return YUNYI_MODEL1;
            }
        }
        return YUNYI_MODEL1;
    }

    /**
     * Builds a connection to a camera reached through its own access point: the did is both uid
     * and p2p id, type is 2, the model is "ap", and the credentials and flags are fixed literals
     * rather than fields of any record.
     */
    public static P2PDevice getP2PDevice(String did) {
        return new P2PDevice(did, did, "", "wezTmnPjtF9915l", 2,
                "", "123456", "ap", false, 0, (byte) 1, false, false,0);
    }

    /**
     * Same as getP2PDevice except for type 3, the value toP2PDevice also treats as a TX device.
     */
    public static P2PDevice getTxP2PDevice(String did) {
        return new P2PDevice(did, did, "", "wezTmnPjtF9915l", 3,
                "", "123456", "ap", false, 0, (byte) 1, false, false, 0);
    }

    /**
     * Classifies by the uid's first character: 'A' means the common platform model; a null or
     * empty uid gives false.
     */
    public static boolean isDeviceCM(String uid) {
        return !TextUtils.isEmpty(uid) && uid.charAt(0) == 'A';
    }

    /**
     * Orders a device list. When ownership differs, a shared camera that is online comes first,
     * then own cameras, then shared ones that are offline; within the same ownership online comes
     * before offline, then nickName in String.compareTo order, which is case-sensitive ("Bed"
     * sorts before "attic"). Example: own offline against shared online returns 1, so the shared
     * one is listed first; own offline against shared offline returns -1.
     */
    @Override
    public int compareTo(DeviceInfo other) {
        if (other == null) {
            return 1;
        }
        if (this.isMy != other.isMy) {
            if (!this.isMy && this.online) {
                return -1;
            }
            if (!other.isMy && other.online) {
                return 1;
            }
            return this.isMy ? -1 : 1;
        }
        if (this.online != other.online) {
            if (this.online) {
                return -1;
            }
            return 1;
        }
        if (this.nickName != null && other.nickName != null) {
            return this.nickName.compareTo(other.nickName);
        }
        // A device with a null nickname sorts after one with a nickname; two null nicknames are
        // equal.
        if (this.nickName == null) {
            return other.nickName == null ? 0 : 1;
        }
        return -1;
    }

    /**
     * Builds the P2PDevice used to connect. A watched access point short-circuits to the fixed
     * helpers, using showDid for type 3 and UID otherwise. Otherwise the model is reduced to a
     * connection model name; the first matching branch wins, so y20ga, y211ga (which also covers
     * y212ga and y291ga) and y221ga all connect as y20, and h30ga and h32ga as h30.
     */
    public P2PDevice toP2PDevice() {
        if (watchedAp) {
            if (type == 3) {
                return getTxP2PDevice(this.showDid);
            }
            return getP2PDevice(UID);
        }
        String p2pModel;
        if (isDeviceH18()) {
            p2pModel = YUNYI_MODEL1;
        } else if (isDeviceH19()) {
            p2pModel = YUNYI_MODEL_H19;
        } else if (isDeviceH21()) {
            p2pModel = YUNYI_MODEL2;
        } else if (isDeviceM20()) {
            p2pModel = YUNYI_MODEL_M20;
        } else if (isDeviceH20()) {
            p2pModel = YUNYI_MODEL_H20;
        } else if (isDeviceY20() || isDeviceY20GA() || isDeviceY211GA() || isDeviceY221GA()) {
            p2pModel = YUNYI_MODEL_Y20;
        } else if (isDeviceY10()) {
            p2pModel = YUNYI_MODEL_Y10;
        } else if (isDeviceY19()) {
            p2pModel = YUNYI_MODEL_Y19;
        } else if (isDeviceH30() || isDeviceH30GA() || isDeviceH32GA()) {
            p2pModel = YUNYI_MODEL_H30;
        } else if (isDeviceY30()) {
            p2pModel = YUNYI_MODEL_Y30;
        } else if (isDeviceY31()) {
            p2pModel = YUNYI_MODEL_Y31;
        } else if (isDeviceY25() || isDeviceY25GA()) {
            p2pModel = YUNYI_MODEL_Y25;
        } else if (isDeviceH307()) {
            p2pModel = YUNYI_MODEL_H307;
        } else if (isDeviceH31() || isDeviceR30GA()) {
            // H31 and R30GA connect with the Y30 model name
            p2pModel = YUNYI_MODEL_Y30;
        } else if (isDeviceCM()) {
            // Common-platform cameras connect as "mStar" when they report the image_index ability
            // and as "common" otherwise.
            p2pModel = isSupportImage_index() ? "mStar" : YUNYI_MODEL_CM;
        } else {
            p2pModel = "default";
        }
        // 0 when showDid starts with "A", 1 otherwise, including a null showDid; for example
        // showDid "A1..." gives 0 and "B1..." gives 1.
        int notCmDevice = showDid != null && showDid.startsWith("A") ? 0 : 1;
        AntsLog.e(TAG, "to p2p device  : " + nickName + " type = " + type);
        // Only the device half of tnpLicenseKey is sent, and the byte argument is 0 here where the
        // access-point helpers pass 1.
        P2PDevice device = new P2PDevice(UID, P2PID, "", viewPassword, type, tnpServerString, getTnpLicenseDeviceKey(),
                p2pModel, isMediaEncrypted, AppDateUtil.getTimeMode(isUtc), (byte) 0, wakeup, forceRelay, notCmDevice);
        if (type == 3) {
            device.productId = txProductId;
            device.deviceName = txDeviceName;
            device.xp2pInfo = xp2pInfo;
        }
        return device;
    }

    /**
     * The ability checks from here on share one pattern: a key missing from abilityMap means
     * false, and a present key returns its entry's flagB. Keys come either from
     * PlatformConst.Abilities via toString() or from string literals, and both must match the keys
     * the map was filled with.
     */
    public boolean isSupport4GVideo() {
        if (abilityMap.containsKey(PlatformConst.Abilities.DEVICE_4G_ONLY_IMG.toString())) {
            return abilityMap.get(PlatformConst.Abilities.DEVICE_4G_ONLY_IMG.toString()).flagB;
        }
        return false;
    }

    public boolean isSupport4G() {
        if (abilityMap.containsKey(PlatformConst.Abilities.SIM_4G.toString())) {
            return abilityMap.get(PlatformConst.Abilities.SIM_4G.toString()).flagB;
        }
        return false;
    }

    public boolean isSupport4GDormancy() {
        if (abilityMap.containsKey(PlatformConst.Abilities.DEVICE_4G_DORMANCY.toString())) {
            return abilityMap.get(PlatformConst.Abilities.DEVICE_4G_DORMANCY.toString()).flagB;
        }
        return false;
    }

    public boolean isSupport4GSignal() {
        if (abilityMap.containsKey(PlatformConst.Abilities.SIGNAL_4G.toString())) {
            return abilityMap.get(PlatformConst.Abilities.SIGNAL_4G.toString()).flagB;
        }
        return false;
    }

    public boolean isSupport2K() {
        if (abilityMap.containsKey(PlatformConst.Abilities.IMITATE_2K.toString())) {
            return abilityMap.get(PlatformConst.Abilities.IMITATE_2K.toString()).flagB;
        }
        return false;
    }

    public boolean isSupport2_5K() {
        if (abilityMap.containsKey(PlatformConst.Abilities.IMITATE_2_5K.toString())) {
            return abilityMap.get(PlatformConst.Abilities.IMITATE_2_5K.toString()).flagB;
        }
        return false;
    }

    public boolean isSupport3K() {
        if (abilityMap.containsKey(PlatformConst.Abilities.IMITATE_3K.toString())) {
            return abilityMap.get(PlatformConst.Abilities.IMITATE_3K.toString()).flagB;
        }
        return false;
    }

    /**
     * Needs flagB and then either a showDid not starting with "A" or a firmware that
     * CameraUtil.isFirmwareNewer accepts against the entry; the showDid test runs first, so the
     * firmware comparison is skipped for those cameras.
     */
    public boolean isSupportFaceDetect() {
        if (abilityMap.containsKey(PlatformConst.Abilities.FACE_DETECT.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.FACE_DETECT.toString());
            return shareTextInfo.flagB && (isYihomeDevice() || CameraUtil.isFirmwareNewer(firmwareVersion, shareTextInfo));
        }
        return false;
    }

    public boolean isSupportHighLight() {
        if (abilityMap.containsKey(PlatformConst.Abilities.HIGH_LIGHT.toString())) {
            return abilityMap.get(PlatformConst.Abilities.HIGH_LIGHT.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportPlayPause() {
        if (abilityMap.containsKey(PlatformConst.Abilities.PLAY_PAUSE.toString())) {
            return abilityMap.get(PlatformConst.Abilities.PLAY_PAUSE.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportPanorama_photo() {
        if (abilityMap.containsKey(PlatformConst.Abilities.PANORAMA_PHOTO.toString())) {
            return abilityMap.get(PlatformConst.Abilities.PANORAMA_PHOTO.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportPanorama_cruise() {
        if (abilityMap.containsKey(PlatformConst.Abilities.PANORAMA_CRUISE.toString())) {
            return abilityMap.get(PlatformConst.Abilities.PANORAMA_CRUISE.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportPeopleTrack() {
        if (abilityMap.containsKey(PlatformConst.Abilities.PEOPLE_TRACK.toString())) {
            return abilityMap.get(PlatformConst.Abilities.PEOPLE_TRACK.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportImage_rotation() {
        if (abilityMap.containsKey(PlatformConst.Abilities.IMAGE_ROTATION.toString())) {
            return abilityMap.get(PlatformConst.Abilities.IMAGE_ROTATION.toString()).flagB;
        }
        return false;
    }

    /**
     * Answered by the SIM info alone; abilityMap is not consulted.
     */
    @Override
    public boolean isSupportAlarm() {
        if (simInfo != null) {
            return simInfo.supportAlarm();
        }
        return false;
    }

    @Override
    public boolean isSupport4gCloud() {
        if (simInfo != null) {
            return simInfo.supportCloud();
        }
        return false;
    }

    public boolean isSupportLightPlan() {
        if (abilityMap.containsKey(PlatformConst.Abilities.LIGHT_PLAN.toString())) {
            return abilityMap.get(PlatformConst.Abilities.LIGHT_PLAN.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportLightTime() {
        if (abilityMap.containsKey(PlatformConst.Abilities.LIGHTING_TIME.toString())) {
            return abilityMap.get(PlatformConst.Abilities.LIGHTING_TIME.toString()).flagB;
        }
        return false;
    }

    /**
     * Both conditions are needed: the server flag and a firmware accepted by isFirmwareNewer
     * against the same entry. isSupportNewSD, isSupportVoicePackage, isSupportBatteryAlarmTime and
     * isSupportAlarmVoice use the same rule with their own keys.
     */
    public boolean isSupportNewTimerRecord() {
        if (abilityMap.containsKey(PlatformConst.Abilities.SD_RECORDING_NEW.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.SD_RECORDING_NEW.toString());
            return shareTextInfo.flagB && CameraUtil.isFirmwareNewer(firmwareVersion, shareTextInfo);
        }
        return false;
    }

    public boolean isSupportNewEventRecord() {
        if (abilityMap.containsKey(PlatformConst.Abilities.SD_RECORDING_MODE.toString())) {
            return abilityMap.get(PlatformConst.Abilities.SD_RECORDING_MODE.toString()).flagB;
        }
        return false;
    }

    @Override
    public boolean isSupportNewSD() {
        if (abilityMap.containsKey(PlatformConst.Abilities.SD_PLAYBACK_NEW.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.SD_PLAYBACK_NEW.toString());
            return shareTextInfo.flagB && CameraUtil.isFirmwareNewer(firmwareVersion, shareTextInfo);
        }
        return false;
    }


    /**
     * From here several checks use literal keys instead of enum names; a literal that differs by
     * case or spelling from the stored key simply reads as unsupported.
     */
    public boolean isSupportMic() {
        if (abilityMap.containsKey("mic")) {
            return abilityMap.get("mic").flagB;
        }
        return false;
    }

    public boolean isSupportImage_index() {
        if (abilityMap.containsKey("image_index")) {
            return abilityMap.get("image_index").flagB;
        }
        return false;
    }

    public boolean isSupportFast_video_playback() {
        if (abilityMap.containsKey("fast_video_playback")) {
            return abilityMap.get("fast_video_playback").flagB;
        }
        return false;
    }

    public boolean isSupportQrcode_bind() {
        if (abilityMap.containsKey("qrcode_bind")) {
            return abilityMap.get("qrcode_bind").flagB;
        }
        return false;
    }

    public boolean isSupportFps_switch() {
        if (abilityMap.containsKey("fps_switch")) {
            return abilityMap.get("fps_switch").flagB;
        }
        return false;
    }

    public boolean isSupportOTA_update() {
        if (abilityMap.containsKey("OTA_update")) {
            return abilityMap.get("OTA_update").flagB;
        }
        return false;
    }

    public boolean isSupportAP_update() {
        if (abilityMap.containsKey("AP_update")) {
            return abilityMap.get("AP_update").flagB;
        }
        return false;
    }

    public boolean isSupportApMode() {
        if (abilityMap.containsKey("ap_mode")) {
            return abilityMap.get("ap_mode").flagB;
        }
        return false;
    }

    public boolean isSupportSilence_update() {
        if (abilityMap.containsKey("silence_update")) {
            return abilityMap.get("silence_update").flagB;
        }
        return false;
    }

    public boolean isSupportSpeed2X() {
        if (abilityMap.containsKey(PlatformConst.Abilities.SUPPORT_SPEED_2X.toString())) {
            return abilityMap.get(PlatformConst.Abilities.SUPPORT_SPEED_2X.toString()).flagB;
        }
        return false;
    }

    /**
     * Decided by model rather than by an ability: every model but y10 counts, including a null
     * model.
     */
    public boolean isSupportSDCard() {
        return !YUNYI_MODEL_Y10.equals(model);
    }
    
    public boolean isSupportSD_update() {
        if (abilityMap.containsKey("SD_update")) {
            return abilityMap.get("SD_update").flagB;
        }
        return false;
    }

    @Override
    public boolean isTxDevice() {
        return this.type == 3;
    }

    @Override
    public boolean isSupportDefaultHd() {
        if (abilityMap.containsKey("high_resolution")) {
            return abilityMap.get("high_resolution").flagB;
        }
        return false;
    }

    public boolean isSupportVideoClip() {
        if (abilityMap.containsKey(PlatformConst.Abilities.ALARM_VIDEO_CLIP.toString())) {
            return abilityMap.get(PlatformConst.Abilities.ALARM_VIDEO_CLIP.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportMotion_track() {
        if (abilityMap.containsKey(PlatformConst.Abilities.MOTION_TRACK.toString())) {
            return abilityMap.get(PlatformConst.Abilities.MOTION_TRACK.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportMotion_track_warning() {
        if (abilityMap.containsKey("motion_track_warning")) {
            return abilityMap.get("motion_track_warning").flagB;
        }
        return false;
    }

    public boolean isSupportResolution_switch() {
        if (abilityMap.containsKey("resolution_switch")) {
            return abilityMap.get("resolution_switch").flagB;
        }
        return false;
    }

    public boolean isSupportSDRecordingQuality() {
        if (abilityMap.containsKey(PlatformConst.Abilities.SD_RECORDING_QUALITY.toString())) {
            return abilityMap.get(PlatformConst.Abilities.SD_RECORDING_QUALITY.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportF720to1080Video() {
        if (abilityMap.containsKey("720_to_1080_video")) {
            return abilityMap.get("720_to_1080_video").flagB;
        }
        return false;
    }

    public boolean isSupportF720to1080() {
        if (abilityMap.containsKey("720_to_1080")) {
            return abilityMap.get("720_to_1080").flagB;
        }
        return false;
    }

    public boolean isSupportNetwork_info() {
        if (abilityMap.containsKey("network_info")) {
            return abilityMap.get("network_info").flagB;
        }
        return false;
    }


    public boolean isSupportTime_poweron() {
        if (abilityMap.containsKey("time_poweron")) {
            return abilityMap.get("time_poweron").flagB;
        }
        return false;
    }

    /**
     * A missing key means true here, unlike the lookups around it, so a camera whose abilities
     * were never loaded or were reset still reports time-zone support.
     */
    public boolean isSupportTimezone() {
        if (abilityMap.containsKey("time_zone")) {
            return abilityMap.get("time_zone").flagB;
        }
        return true;
    }

    /** A device of this account other than the N10 hub and its non-camera devices. */
    public boolean isCamera() {
        return !YUNYI_MODEL_N10.equals(model) && !YUNYI_MODEL_N20.equals(model) && !YUNYI_MODEL_N30.equals(model);
    }

    /** The devices of this account that hang off this one (a hub), as the device list has them. */
    public List<DeviceInfo> getSubDevices() {
        // Scans the shared list from DevicesManager each call, so the result reflects that list at
        // call time; a null DID yields an empty list.
        List<DeviceInfo> subDevices = new ArrayList<>();
        for (DeviceInfo device : DevicesManager.getInstance().getDeviceList()) {
            if (DID != null && DID.equals(device.parentDid)) {
                subDevices.add(device);
            }
        }
        return subDevices;
    }

    /** The level of the device's signal for a level-list picture: its reported quality, 0 when none. */
    public int getSignalLevel() {
        // Integer.parseInt throws NumberFormatException for null, for "" and for text such as " 3"
        // with a space, and each of these gives 0; "3" gives 3.
        try {
            return Integer.parseInt(signalQuality);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The camera works with the Tmall Genie speaker (its "tmall_spirit" ability). */
    public boolean isTmallSpiritSupported() {
        if (abilityMap.containsKey("tmall_spirit")) {
            return abilityMap.get("tmall_spirit").flagB;
        }
        return false;
    }

    /** The camera's AI (person) alarm is on, as the server keeps its settings. */
    public boolean isAiOpened() {
        // String comparison with "1" on the left, so a missing setting gives false; a non-String
        // value stored under the key makes getSetting throw ClassCastException.
        return "1".equals(getSetting(SettingInfo.alarm_people));
    }

    public boolean isSupportVoice_cmd() {
        if (abilityMap.containsKey("voice_cmd")) {
            return abilityMap.get("voice_cmd").flagB;
        }
        return false;
    }

    public boolean isSupportGestures() {
        if (abilityMap.containsKey("gestures")) {
            return abilityMap.get("gestures").flagB;
        }
        return false;
    }

    public boolean isSupportROI() {
        if (abilityMap.containsKey("ROI")) {
            return abilityMap.get("ROI").flagB;
        }
        return false;
    }

    public boolean isSupportLDC() {
        if (abilityMap.containsKey("LDC")) {
            return abilityMap.get("LDC").flagB;
        }
        return false;
    }

    public boolean isSupportVoiceWarning() {
        if (abilityMap.containsKey("voice_warning")) {
            return abilityMap.get("voice_warning").flagB;
        }
        return false;
    }

    public boolean isSupportCover_warning() {
        if (abilityMap.containsKey("cover_warning")) {
            return abilityMap.get("cover_warning").flagB;
        }
        return false;
    }


    public boolean isSupportIpcam_onoff() {
        if (abilityMap.containsKey("ipcam_onoff")) {
            return abilityMap.get("ipcam_onoff").flagB;
        }
        return false;
    }

    public boolean isSupportStorage_format() {
        if (abilityMap.containsKey("storage_format")) {
            return abilityMap.get("storage_format").flagB;
        }
        return false;
    }

    public boolean isSupportMonitor() {
        if (abilityMap.containsKey("monitor")) {
            return abilityMap.get("monitor").flagB;
        }
        return false;
    }

    public boolean isSupportWireless_switch() {
        if (abilityMap.containsKey("wireless_switch")) {
            return abilityMap.get("wireless_switch").flagB;
        }
        return false;
    }
    
    public boolean isSupportAllday_record() {
        if (abilityMap.containsKey("allday_record")) {
            return abilityMap.get("allday_record").flagB;
        }
        return false;
    }

    public boolean isSupportMotion_detect() {
        if (abilityMap.containsKey("motion_detect")) {
            return abilityMap.get("motion_detect").flagB;
        }
        return false;
    }

    public boolean isSupportMotion_detect_record() {
        if (abilityMap.containsKey("motion_detect_record")) {
            return abilityMap.get("motion_detect_record").flagB;
        }
        return false;
    }

    public boolean isSupportTalk_single() {
        if (abilityMap.containsKey("talk_single")) {
            return abilityMap.get("talk_single").flagB;
        }
        return false;
    }

    public boolean isSupportTalk_two() {
        if (abilityMap.containsKey("talk_two")) {
            return abilityMap.get("talk_two").flagB;
        }
        return false;
    }

    public boolean isSupportMotion_video_upload() {
        if (abilityMap.containsKey("motion_video_upload")) {
            return abilityMap.get("motion_video_upload").flagB;
        }
        return false;
    }

    public boolean isSupportMotion_sensitivity() {
        if (abilityMap.containsKey("motion_sensitivity")) {
            return abilityMap.get("motion_sensitivity").flagB;
        }
        return false;
    }

    public boolean isSupportReset_ipcam() {
        if (abilityMap.containsKey("reset_ipcam")) {
            return abilityMap.get("reset_ipcam").flagB;
        }
        return false;
    }

    public boolean isSupportVoice_broadcast() {
        if (abilityMap.containsKey("voice_broadcast")) {
            return abilityMap.get("voice_broadcast").flagB;
        }
        return false;
    }

    public boolean isSupportMove_check() {
        if (abilityMap.containsKey("move_check")) {
            return abilityMap.get("move_check").flagB;
        }
        return false;
    }

    public boolean isSupportStatus_led() {
        if (abilityMap.containsKey("status_led")) {
            return abilityMap.get("status_led").flagB;
        }
        return false;
    }

    public boolean isSupportNight_led() {
        if (abilityMap.containsKey("night_led")) {
            return abilityMap.get("night_led").flagB;
        }
        return false;
    }

    public boolean isSupportNight_ledNew() {
        if (abilityMap.containsKey("night_led_new")) {
            return abilityMap.get("night_led_new").flagB;
        }
        return false;
    }

    public boolean isSupportBreath_led() {
        if (abilityMap.containsKey("breath_led")) {
            return abilityMap.get("breath_led").flagB;
        }
        return false;
    }

    public boolean isSupportH265() {
        if (abilityMap.containsKey("H265")) {
            return abilityMap.get("H265").flagB;
        }
        return false;
    }

    public boolean isSupportH264() {
        if (abilityMap.containsKey("H264")) {
            return abilityMap.get("H264").flagB;
        }
        return false;
    }

    /**
     * split(":")[0] gives the whole string when there is no colon; a null key throws
     * NullPointerException, which is logged and turned into "".
     */
    public String getTnpLicenseDeviceKey() {
        try {
            return this.tnpLicenseKey.split(":")[0];
        } catch (Exception e) {
            AntsLog.d(TAG, "getTnpLicenseDeviceKey exception:" + e.getMessage());
        }
        return "";
    }

    /**
     * Needs a colon: "K1" alone has no index 1, so the ArrayIndexOutOfBoundsException is logged
     * and "" is returned; "K1:G1" gives "G1".
     */
    public String getTnpLicenseGroupKey() {
        try {
            return this.tnpLicenseKey.split(":")[1];
        } catch (Exception e) {
            AntsLog.d(TAG, "getTnpLicenseGroupKey exception:" + e.getMessage());
        }
        return "";
    }

    @Override
    public boolean hasViewPermission() {
        // For a shared camera (shareType other than 0) the right depends only on bit1 of
        // accessRight; the other permission checks follow the same rule with bit2, bit4 and bit5.
        ShareFlags shareFlags = ShareFlags.fromBits(accessRight);
        return shareType == 0 || shareFlags.bit1 == 1;
    }

    public boolean hasEventPermission() {
        ShareFlags shareFlags = ShareFlags.fromBits(accessRight);
        return shareType == 0 || shareFlags.bit2 == 1;
    }

    @Override
    public boolean hasSpeakPermission() {
        ShareFlags shareFlags = ShareFlags.fromBits(accessRight);
        return shareType == 0 || shareFlags.bit4 == 1;
    }

    @Override
    public boolean hasYunTaiPermission() {
        ShareFlags shareFlags = ShareFlags.fromBits(accessRight);
        return shareType == 0 || shareFlags.bit5 == 1;
    }

    public boolean isDeviceY10() {
        return YUNYI_MODEL_Y10.equals(model);
    }

    public boolean isDeviceH19() {
        return YUNYI_MODEL_H19.equals(model);
    }

    public boolean isDeviceY19() {
        return YUNYI_MODEL_Y19.equals(model);
    }

    public boolean isDeviceH20() {
        return YUNYI_MODEL_H20.equals(model);
    }

    public boolean isDeviceY20() {
        return YUNYI_MODEL_Y20.equals(model);
    }

    public boolean isDeviceY20GA() {
        return YUNYI_MODEL_Y20GA.equals(model);
    }

    public boolean isDeviceH30() {
        return YUNYI_MODEL_H30.equals(model);
    }

    public boolean isDeviceH30GA() {
        return YUNYI_MODEL_H30GA.equals(model);
    }

    public boolean isDeviceY211GA() {
        // Wider than its name: also true for y212GA and y291ga, which pulls those models into the
        // y20 connection name in toP2PDevice and into is2XSpeedSupport.
        return YUNYI_MODEL_Y211GA.equals(model) || isDeviceY212GA() || isDeviceY291GA();
    }

    public boolean isDeviceY291GA() {
        return YUNYI_MODEL_Y291GA.equals(model);
    }

    public boolean isDeviceY221GA() {
        return YUNYI_MODEL_Y221GA.equals(model);
    }

    public boolean isDeviceH32GA() {
        return YUNYI_MODEL_H32GA.equals(model);
    }

    public boolean isDeviceR30GB() {
        return YUNYI_MODEL_R30GB.equals(model);
    }

    public boolean isDeviceY25GA() {
        return YUNYI_MODEL_Y25GA.equals(model);
    }

    public boolean isDeviceH50GA() {
        return YUNYI_MODEL_H50GA.equals(model);
    }

    public boolean isDeviceH51GA() {
        return YUNYI_MODEL_H51GA.equals(model);
    }

    public boolean isDeviceR30GA() {
        return YUNYI_MODEL_R30GA.equals(model);
    }

    public boolean isDeviceR40GA() {
        return YUNYI_MODEL_R40GA.equals(model);
    }

    public boolean isDeviceH60GA() {
        return YUNYI_MODEL_H60GA.equals(model);
    }

    public boolean isDeviceR35GB() {
        return YUNYI_MODEL_R35GB.equals(model);
    }

    public boolean isDeviceY29GA() {
        return YUNYI_MODEL_Y29GA.equals(model);
    }

    public boolean isDeviceH18() {
        return YUNYI_MODEL1.equals(model);
    }

    public boolean isDeviceH21() {
        return YUNYI_MODEL2.equals(model);
    }

    public boolean isDeviceM20() {
        return YUNYI_MODEL_M20.equals(model);
    }

    public boolean isDeviceY30() {
        return YUNYI_MODEL_Y30.equals(model);
    }

    public boolean isDeviceY31() {
        return YUNYI_MODEL_Y31.equals(model);
    }

    public boolean isDeviceCM() {
        // Tests the model string, unlike the static isDeviceCM(String), which tests the uid's
        // first character; the two can disagree for one camera.
        return YUNYI_MODEL_CM.equals(model) ? true : false;
    }

    public boolean isDeviceY25() {
        return YUNYI_MODEL_Y25.equals(model);
    }

    public boolean isDeviceH307() {
        return YUNYI_MODEL_H307.equals(model);
    }

    public boolean isHeadMachine() {
        // True exactly when isCardMachine is false, both being read from the "move_control"
        // ability.
        return isSupportMove_control();
    }

    public boolean isDeviceH31() {
        // Also true for h31ga and, through isDeviceH31GA, for b621.
        return YUNYI_MODEL_H31.equals(model) || isDeviceH31GA();
    }

    public boolean isDeviceY212GA() {
        return YUNYI_MODEL_Y212GA.equals(model);
    }

    public boolean isDeviceH31GA() {
        return YUNYI_MODEL_H31GA.equals(model) || isDeviceB621();
    }

    public boolean isDeviceB621() {
        return YUNYI_MODEL_B621.equals(model);
    }

    public boolean isDeviceY501C() {
        return YUNYI_MODEL_Y501C.equals(model);
    }

    /*return true if voice interaction is supported*/
    public boolean isVoiceInteractionSupport() {
        return isDeviceY30() || isDeviceY31() || isDeviceY25() || isSupportVoice_cmd();
    }

    /*return true if mstar lib need enable AEC*/
    @Override
    public boolean mstarAudioAECSupport() {
        // The clause (isDeviceH31() && !isDeviceH31GA()) keeps plain h31 and drops h31ga and b621,
        // since isDeviceH31 includes both; isMstarAudioAECSupport below gives the same answer.
        return isDeviceY30() || isDeviceY31() || isDeviceY25() || isDeviceH307() || (isDeviceH31() && !isDeviceH31GA());
    }

    public boolean isMstarAudioAECSupport() {
        return isDeviceY30() || isDeviceY31() || isDeviceY25() || isDeviceH307() || (isDeviceH31() && !isDeviceH31GA());
    }

    public boolean isCloudTerrace() {
        // A fixed set of models, not the move_control ability that isHeadMachine reads.
        return isDeviceH19() || isDeviceH20() || isDeviceY19() || isDeviceY30() || isDeviceH307();
    }

    /** The player the app opens: the V2 player for cameras with a pan-tilt head and for the common (platform) model. */
    public boolean useV2Player() {
        return isCloudTerrace() || isDeviceCM();
    }

    public boolean supportsTimelapse() {
        return isSupportLapse_video();
    }

    public boolean isBabyCameraSupport() {
        // Only y501c, while babyCamSupport, which isSupportFeature uses, accepts y502c as well.
        return isDeviceY501C();
    }

    /**
     * Static, so it can be called with a model string before any record exists.
     */
    public static boolean isSupportAIIndex(String model) {
        return YUNYI_MODEL_Y30.equals(model) || YUNYI_MODEL_Y25.equals(model) || YUNYI_MODEL_H307.equals(model);
    }

    @Override
    public String getLastDeviceSnapPath() {
        return showLastDeviceSnapPath();
    }

    public String showLastDeviceSnapPath() {
        try {
            // The timestamped file name from getDeviceSnapPath is the path for the camera's first
            // snapshot; its folder is made here, and later snapshots overwrite the one found.
            File file = new File(getDeviceSnapPath());
            // mkdirs is only tried when the folder is missing; if it fails, or the path has no
            // parent, nothing is returned from this branch and the method ends with "".
            if (file.getParentFile() != null && (file.getParentFile().exists() || file.getParentFile().mkdirs())) {
                File[] files = file.getParentFile().listFiles();
                if (files != null && files.length > 0) {
                    // File.listFiles gives no order, so with several files in the folder the one
                    // returned is whichever the file system lists first.
                    return files[0].getPath();
                }
                return file.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String getDeviceSnapPath() {
        // The folder joins UID with the signed-in account, so one camera keeps separate snapshots
        // per account; the name uses System.currentTimeMillis(), so each call returns a new path.
        // It needs a signed-in user, since getUser() is dereferenced.
        return FileUtils2.getAppCacheDir(AntsApplication.getAntsApplication()) + AppUrls.snapshotDirPath + UID + UserManager.getInstance().getUser().getUserAccount() + File.separator + System.currentTimeMillis() + ".jpg";
    }

    @Override
    public String getLastBlurDeviceSnapPath() {
        // One fixed file per UID with no account part and no timestamp, so each write replaces the
        // previous blurred image.
        return FileUtils2.getAppCacheDir(AntsApplication.getAntsApplication()) + AppUrls.snapshotDirPath + UID + "Blur.jpg";
    }

    @Override
    public boolean isH18OrM20() {
        return isH18OrM20Mi();
    }

    public boolean isH18OrM20Mi() {
        // Both the model and the app's region decide; updateDeviceInfo uses this to choose whether
        // to take online state from the incoming copy.
        return (isDeviceH18() || isDeviceM20()) && RegionConfig.isMiVersion();
    }

    public boolean isM20Mi() {
        return isDeviceM20() && RegionConfig.isMiVersion();
    }

    public void setDeviceUpdateInfo(DeviceUpdateInfo deviceUpdateInfo) {
        this.deviceUpdateInfo = deviceUpdateInfo;
    }

    public DeviceUpdateInfo getDeviceUpdateInfo() {
        return deviceUpdateInfo;
    }

    @Override
    public boolean isMyDevice() {
        // Reads shareType, not the isMy field; the two are set separately and updateDeviceInfo
        // copies both.
        return shareType == 0;
    }

    @Override
    public boolean isOthers() {
        return shareType == 1;
    }

    @Override
    public long lastOnlineTime() {
        return lastOnlineTime;
    }

    public boolean is2XSpeedSupport() {
        // True with the SUPPORT_SPEED_2X ability or for a set of models; the model branch includes
        // y212GA through isDeviceY211GA.
        return isSupportSpeed2X() || isDeviceH50GA() || isDeviceH51GA() || isDeviceY29GA() || isDeviceH60GA() || isDeviceY291GA() || isDeviceY211GA();
    }

    @Override
    public boolean isUtc() {
        return isUtc;
    }

    @Override
    public boolean isSupportGroupLive() {
        return this.isGroupBindable;
    }

    @Override
    public boolean needPinCode() {
        // Only the value 1 means a PIN is required; isSetPincode returns the raw number.
        return this.isSetPincode == 1;
    }

    @Override
    public int isSetPincode() {
        return this.isSetPincode;
    }

    @Override
    public boolean isIot() {
        return isDeviceCM();
    }

    @Override
    public boolean isYihomeDevice() {
        // A null or empty showDid gives false, and so does one starting with "A", which
        // toP2PDevice treats as the common platform.
        return !TextUtils.isEmpty(showDid) && !showDid.startsWith("A");
    }

    @Override
    public boolean isP2pLight() {
        // Compares firmwareVersion with a fixed version string through CameraUtil.isVersionNewer.
        return CameraUtil.isVersionNewer(firmwareVersion, "9.0.41.00_202103231000");
    }

    public boolean isSupportTimedRecording(){
        if (abilityMap.containsKey("timed_recording")) {
            boolean b = abilityMap.get("timed_recording").flagB;
            if(TextUtils.isEmpty(firmwareVersion))return b;
            try{
                int l = firmwareVersion.lastIndexOf(".");
                int r = firmwareVersion.lastIndexOf("_");
                String s = firmwareVersion.substring(l + 1, r);
                l = abilityMap.get("timed_recording").titleText.lastIndexOf(".");
                r = abilityMap.get("timed_recording").titleText.lastIndexOf("_");
                if (s.compareTo(abilityMap.get("timed_recording").titleText.substring(l + 1, r)) >= 0) {
                    return true;
                }
            }catch (Exception e) {
                AntsLog.e(TAG, "compare version error " + e.toString());
            }
            return false;
        }
        return false;
    }


    public boolean isSupportVisitors_flowrate() {
        if (abilityMap.containsKey("visitors_flowrate")) {
            return abilityMap.get("visitors_flowrate").flagB;
        }
        return false;
    }
    
    /**
     * Checks run in order: empty firmware returns flagB; any version starting "7.0" returns false;
     * "7.1" with the flag set goes to shouldShowAbnormalVoice; a version starting with
     * VERSION_PREFIX_FUHAN needs flagB and isFirmwareNewer on the ABNORMAL_VOICE entry; anything
     * else returns that entry's flagB.
     */
    public boolean isSupportAbnormal_voice() {
        if (abilityMap.containsKey("abnormal_voice")) {
            boolean b = abilityMap.get("abnormal_voice").flagB;

            if (TextUtils.isEmpty(this.firmwareVersion)) {
                return b;
            }

            if (this.firmwareVersion.startsWith("7.0")) {
                return false;
            }
            if (b && this.firmwareVersion.startsWith("7.1")) {
                return b & shouldShowAbnormalVoice(this.firmwareVersion);
            }
            ShareTextInfo textInfo = abilityMap.get(PlatformConst.Abilities.ABNORMAL_VOICE.toString());
            if (this.firmwareVersion != null && this.firmwareVersion.startsWith(VERSION_PREFIX_FUHAN)) {
                return textInfo.flagB && CameraUtil.isFirmwareNewer(firmwareVersion, textInfo);
            }
            return textInfo.flagB;
        }
        return false;
    }

    private boolean shouldShowAbnormalVoice(String firmwareVersion) {
        try {
            String oldString = firmwareVersion.substring(0, 9);
            String deviceBoundString = abilityMap.get("abnormal_voice").titleText.substring(0, 9);
            if (oldString.compareTo(deviceBoundString) >= 0) {
                return true;
            }
        } catch (Exception e) {
            AntsLog.E("compare version error " + e.toString());
        }
        return false;
    }

    public boolean isSupportBaby_cry() {
        if (abilityMap.containsKey("baby_cry")) {
            // On 7.1 firmware the baby-cry switch is withheld whenever abnormal voice is offered,
            // so the two are never both on for those cameras.
            if (!TextUtils.isEmpty(firmwareVersion) && firmwareVersion.startsWith("7.1") && isSupportAbnormal_voice()) {
                return false;
            }
            return abilityMap.get("baby_cry").flagB;
        }
        return false;
    }

    public boolean isSupportMove_correction() {
        if (abilityMap.containsKey("move_correction")) {
            return abilityMap.get("move_correction").flagB;
        }
        return false;
    }

    public boolean isSupportAllday_video_upload() {
        if (abilityMap.containsKey("allday_video_upload")) {
            return abilityMap.get("allday_video_upload").flagB;
        }
        return false;
    }

    public boolean isSupportAllday_curise() {
        if (abilityMap.containsKey(PlatformConst.Abilities.ALLDAY_CRUISE.toString())) {
            return abilityMap.get(PlatformConst.Abilities.ALLDAY_CRUISE.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportPreset_cruise() {
        if (abilityMap.containsKey(PlatformConst.Abilities.PRESET_CRUISE.toString())) {
            return abilityMap.get(PlatformConst.Abilities.PRESET_CRUISE.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportDefined_curise() {
        if (abilityMap.containsKey(PlatformConst.Abilities.DEFINED_CRUISE.toString())) {
            return abilityMap.get(PlatformConst.Abilities.DEFINED_CRUISE.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportLapse_video() {
        if (abilityMap.containsKey(PlatformConst.Abilities.LAPSE_VIDEO.toString())) {
            return abilityMap.get(PlatformConst.Abilities.LAPSE_VIDEO.toString()).flagB;
        }
        return false;
    }

    public boolean motionCruiseSupport() {
        // Reads the same MOTION_TRACK entry as isSupportMotion_track, so both always agree.
        if (abilityMap.containsKey(PlatformConst.Abilities.MOTION_TRACK.toString())) {
            return abilityMap.get(PlatformConst.Abilities.MOTION_TRACK.toString()).flagB;
        }
        return false;
    }

    public void updateShowCloudState(boolean isControl) {
        // A group-bindable camera always shows the cloud entry; for others the caller's isControl
        // decides.
        if (this.isGroupBindable) {
            this.isShowCloud = true;
        } else {
            this.isShowCloud = isControl;
        }
    }

    /**
     * 获取生效的cloud套餐信息
     */
    public CloudFreeInfo getCloudActivate() {
        // Returns the first unexpired plan in list order, not the latest-ending one; a null list
        // or all plans expired gives null.
        CloudFreeInfo activateInfo = null;
        if (cloudFreeInfoList != null) {
            for (CloudFreeInfo cloudFreeInfo : cloudFreeInfoList) {
                if (cloudFreeInfo.expireTime > System.currentTimeMillis()) {
                    activateInfo = cloudFreeInfo;
                    break;
                }
            }
        }
        return activateInfo;
    }

    @Override
    public void triggerCameraSyncFromServer() {
        // Keyed by this record's UID.
        DevicesManager.getInstance().triggerSyncByUid(getUid());
    }

    public boolean isSupportCloseAlarmFreq() {
        if (abilityMap.containsKey(PlatformConst.Abilities.CLOSE_ALARM_FREQ.toString())) {
            return abilityMap.get(PlatformConst.Abilities.CLOSE_ALARM_FREQ.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportAlarmFreq() {
        if (abilityMap.containsKey(PlatformConst.Abilities.ALARM_FREQ.toString())) {
            return abilityMap.get(PlatformConst.Abilities.ALARM_FREQ.toString()).flagB;
        }
        return false;
    }

    /**
     * Takes the version as a parameter rather than reading firmwareVersion, so a caller can test a
     * version the record does not hold yet; isSupportDeviceRestart and its two variants do the
     * same.
     */
    public boolean isSupportAlarmFreqHigh(String firmwaveVersion) {
        if (abilityMap.containsKey(PlatformConst.Abilities.ALARM_FREQ_HIGH.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.ALARM_FREQ_HIGH.toString());
            return shareTextInfo.flagB && CameraUtil.isFirmwareNewer(firmwaveVersion, shareTextInfo);
        }
        return false;
    }

    public boolean isSupportFast_video() {
        if (abilityMap.containsKey(PlatformConst.Abilities.FAST_VIDEO.toString())) {
            return abilityMap.get(PlatformConst.Abilities.FAST_VIDEO.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportLightSwitch() {
        if (abilityMap.containsKey("light_switch")) {
            return abilityMap.get("light_switch").flagB;
        }
        return false;
    }

    public boolean isSupporLigthSwitchFlash() {
        if (abilityMap.containsKey(PlatformConst.Abilities.LIGHT_SWITCH_FLASH.toString())) {
            return abilityMap.get(PlatformConst.Abilities.LIGHT_SWITCH_FLASH.toString()).flagB;
        }
        return false;
    }

    public boolean isOffLightSwitchAuto() {
        if (abilityMap.containsKey(PlatformConst.Abilities.LIGHT_SWITCH_AUTO_OFF.toString())) {
            return abilityMap.get(PlatformConst.Abilities.LIGHT_SWITCH_AUTO_OFF.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportMotion_area() {
        if (abilityMap.containsKey(PlatformConst.Abilities.MOTION_AREA.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.MOTION_AREA.toString());
            // flagB must hold and then either the firmware passes isFirmwareNewer or showDid marks
            // a non-common camera; here the firmware test runs first, the reverse of
            // isSupportFaceDetect.
            return shareTextInfo.flagB && (CameraUtil.isFirmwareNewer(firmwareVersion, shareTextInfo) || isYihomeDevice());
        }
        return false;
    }

    public boolean isSupportVoicePackage() {
        if (abilityMap.containsKey(PlatformConst.Abilities.VOICE_PACKET.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.VOICE_PACKET.toString());
            return shareTextInfo.flagB && CameraUtil.isFirmwareNewer(firmwareVersion, shareTextInfo);
        }
        return false;
    }

    public boolean isSupportTimeWakeup() {
        if (abilityMap.containsKey(PlatformConst.Abilities.BATTERY_TIME_WAKEUP.toString())) {
            return abilityMap.get(PlatformConst.Abilities.BATTERY_TIME_WAKEUP.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportPir() {
        if (abilityMap.containsKey(PlatformConst.Abilities.DOORBELL_PIR.toString())) {
            return abilityMap.get(PlatformConst.Abilities.DOORBELL_PIR.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportPirSetting() {
        if (abilityMap.containsKey(PlatformConst.Abilities.PIR_SETTING.toString())) {
            return abilityMap.get(PlatformConst.Abilities.PIR_SETTING.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportDoorBell() {
        if (abilityMap.containsKey(PlatformConst.Abilities.DOORBELL.toString())) {
            return abilityMap.get(PlatformConst.Abilities.DOORBELL.toString()).flagB;
        }
        return false;
    }

    public boolean isSupporttrancking_recovery() {
        if (abilityMap.containsKey("trancking_recovery")) {
            return abilityMap.get("trancking_recovery").flagB;
        }
        return false;
    }

    public String getSupportLight_trancking_recovery() {
        // Returns the entry's titleText instead of its flag, and "" when the key is missing;
        // getLight_onoff_timerange and getWhite_light_30_off do the same for their keys.
        if (abilityMap.containsKey("trancking_recovery")) {
            return abilityMap.get("trancking_recovery").titleText;
        }
        return "";
    }

    public boolean isSupportonoff_timerange() {
        if (abilityMap.containsKey("light_onoff_timerange")) {
            return abilityMap.get("light_onoff_timerange").flagB;
        }
        return false;
    }

    public String getLight_onoff_timerange() {
        if (abilityMap.containsKey("light_onoff_timerange")) {
            return abilityMap.get("light_onoff_timerange").titleText;
        }
        return "";
    }

    @Override
    public boolean isSupportwhite_light_30_off() {
        if (abilityMap.containsKey("white_light_30_off")) {
            return abilityMap.get("white_light_30_off").flagB;
        }
        return false;
    }

    public boolean isSupportBackup_mi() {
        if (abilityMap.containsKey("backup_mi")) {
            return abilityMap.get("backup_mi").flagB;
        }
        return false;
    }

    @Override
    public String getWhite_light_30_off() {
        if (abilityMap.containsKey("white_light_30_off")) {
            return abilityMap.get("white_light_30_off").titleText;
        }
        return "";
    }

    public boolean isSupportDoorBellDetectionPeriod() {
        if (abilityMap.containsKey(PlatformConst.Abilities.DETECTION_PERIOD.toString())) {
            return abilityMap.get(PlatformConst.Abilities.DETECTION_PERIOD.toString()).flagB;
        }
        return false;
    }

    /**
     * 默认固件更新版本
     **/
    @Override
    public String getFirmwareVersion() {
        // Never returns null, unlike reading the field directly.
        return this.firmwareVersion == null ? "" : this.firmwareVersion;
    }

    public boolean babyCamSupport() {
        // Compares the model constants directly, so y502c counts as well as y501c.
        return YUNYI_MODEL_Y501C.equals(model) || YUNYI_MODEL_Y502C.equals(model);
    }

    public boolean sceneSupport() {
        // Reads "battery_info"; poweredByBattery, and through it isSupportFeature for batteryOnly,
        // relies on this same key.
        if (abilityMap.containsKey("battery_info")) {
            return abilityMap.get("battery_info").flagB;
        }
        return false;
    }

    public boolean controlPanelSupport() {
        if (abilityMap.containsKey(PlatformConst.Abilities.MOVE_CONTROL.toString())) {
            return abilityMap.get(PlatformConst.Abilities.MOVE_CONTROL.toString()).flagB;
        }
        return false;
    }

    public boolean isCardMachine() {
        // Defined as the opposite of move_control support, so a camera whose abilities are missing
        // or reset counts as a card machine.
        return !isSupportMove_control();
    }

    public boolean isSupportMove_control() {
        if (abilityMap.containsKey("move_control")) {
            return abilityMap.get("move_control").flagB;
        }
        return false;
    }

    public boolean isSupportBatteryAlarmTime() {
        if (abilityMap.containsKey(PlatformConst.Abilities.BATTERY_ALARM_TIME.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.BATTERY_ALARM_TIME.toString());
            return shareTextInfo.flagB && CameraUtil.isFirmwareNewer(firmwareVersion, shareTextInfo);
        }
        return false;
    }

    public boolean isSupportRecordingDuration() {
        if (abilityMap.containsKey(PlatformConst.Abilities.SD_RECORDING_DURATION.toString())) {
            return abilityMap.get(PlatformConst.Abilities.SD_RECORDING_DURATION.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportDeviceRestart(String firmwaveVersion) {
        if (abilityMap.containsKey(PlatformConst.Abilities.RESTART_CAM.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.RESTART_CAM.toString());
            return shareTextInfo.flagB && CameraUtil.isFirmwareNewer(firmwaveVersion, shareTextInfo);
        }
        return false;
    }

    public boolean isSupportDeviceRestartOff(String firmwaveVersion) {
        if (abilityMap.containsKey(PlatformConst.Abilities.RESTART_CAM_OFF.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.RESTART_CAM_OFF.toString());
            return shareTextInfo.flagB && CameraUtil.isFirmwareNewer(firmwaveVersion, shareTextInfo);
        }
        return false;
    }

    public boolean isSupportDeviceRestartNow(String firmwaveVersion) {
        if (abilityMap.containsKey(PlatformConst.Abilities.RESTART_CAM_DO.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.RESTART_CAM_DO.toString());
            return shareTextInfo.flagB && CameraUtil.isFirmwareNewer(firmwaveVersion, shareTextInfo);
        }
        return false;
    }

    public boolean isSupportAlarmVoice() {
        if (abilityMap.containsKey(PlatformConst.Abilities.ALARM_BELL.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.ALARM_BELL.toString());
            return shareTextInfo.flagB && CameraUtil.isFirmwareNewer(firmwareVersion, shareTextInfo);
        }
        return false;
    }

    public boolean isSupportPreset() {
        if (abilityMap.containsKey(PlatformConst.Abilities.PRESET.toString())) {
            return abilityMap.get(PlatformConst.Abilities.PRESET.toString()).flagB;
        }
        return false;
    }

    public boolean presetSupport() {
        return isSupportPreset();
    }

    public boolean poweredByBattery() {
        return sceneSupport();
    }

    /**
     * Clears what the server's ability answer fills; afterwards every abilityMap check is false
     * except isSupportTimezone, which turns true, while firmwareVersion, simInfo and the
     * model-based checks are untouched.
     */
    public void resetAbilityInfo() {
        needUpdate = false;
        firmwareBranch = "";
        firmwareName = "";
        hasUnauthorizedAbility = false;
        abilityMap.clear();
        needUpdateAbilities.clear();
        unAuthorizedAbilities.clear();
        serverExceptionAbilities.clear();
        deviceExceptionAbilities.clear();
    }

    public boolean isSupportCloseNightMode() {
        if (abilityMap.containsKey(PlatformConst.Abilities.CLOSE_NIGHT_MODE.toString())) {
            return abilityMap.get(PlatformConst.Abilities.CLOSE_NIGHT_MODE.toString()).flagB;
        }
        return false;
    }

    @Override
    public boolean isCloudPromoteDevice() {
        return false;
    }

    public boolean isSupportStorage_status() {
        if (abilityMap.containsKey("storage_status")) {
            return abilityMap.get("storage_status").flagB;
        }
        return false;
    }

    public boolean isSupportFast_bind() {
        if (abilityMap.containsKey("fast_bind")) {
            return abilityMap.get("fast_bind").flagB;
        }
        return false;
    }

    public boolean isSupportRecordResolution() {
        if (abilityMap.containsKey(PlatformConst.Abilities.RECORD_RESOLUTION.toString())) {
            return abilityMap.get(PlatformConst.Abilities.RECORD_RESOLUTION.toString()).flagB;
        }
        return false;
    }

    public boolean isSupportHuman_detect() {
        if (abilityMap.containsKey(PlatformConst.Abilities.HUMAN_DETECT.toString())) {
            ShareTextInfo shareTextInfo = abilityMap.get(PlatformConst.Abilities.HUMAN_DETECT.toString());
            // Cameras whose firmware starts with VERSION_PREFIX_FUHAN also need isFirmwareNewer or
            // a non-common showDid; for every other firmware, and for a null one, flagB alone
            // decides.
            if (firmwareVersion != null && this.firmwareVersion.startsWith(VERSION_PREFIX_FUHAN)) {
                return shareTextInfo.flagB && (CameraUtil.isFirmwareNewer(firmwareVersion, shareTextInfo) || isYihomeDevice());
            }
            return shareTextInfo.flagB;
        }
        return false;
    }

    public boolean isSupportHuman_detect_only() {
        // Missing key gives false through the && short-circuit; getMotionAlertType maps this to 1
        // for people only and 0 otherwise.
        return abilityMap.containsKey(PlatformConst.Abilities.HUMAN_DETECT_ONLY.toString()) && abilityMap.get(PlatformConst.Abilities.HUMAN_DETECT_ONLY.toString()).flagB;
    }

    @Override
    public int getMotionAlertType() {
        return isSupportHuman_detect_only() ? 1 : 0;
    }

    @Override
    public boolean isAlarmValid() {
        // As with the other SIM checks, a camera without SIM info gives false.
        if (simInfo != null) return simInfo.alarmValid();
        return false;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public int getServerModel() {
        return serverModel;
    }

    @Override
    public boolean isSupportFlow() {
        if (simInfo != null) return simInfo.supportFlow();
        return false;
    }

    public void setSimInfo(SimInfo simInfo) {
        this.simInfo = simInfo;
    }

    @Override
    public SimInfo getSimInfo() {
        return this.simInfo;
    }


    @Override
    public String getPinCode() {
        return pinCode;
    }

    @Override
    public String getViewPassword() {
        return viewPassword;
    }

    /**
     * Merges a fresh copy of the same camera into this record and does nothing when the UIDs
     * differ. The incoming viewPassword is taken only if it is non-empty, so an empty value never
     * wipes a stored password. online and lastOnlineTime are copied only when isH18OrM20Mi holds,
     * and that test reads the model just copied. DBID, UUID, the tnp fields, time zone, language,
     * isUtc, forceRelay, abilityMap, settingMap, simInfo and the TX fields stay as they were.
     */
    public void updateDeviceInfo(DeviceInfo other) {
        if (equals(other)) {
            this.DID = other.DID;
            this.P2PID = other.P2PID;
            this.showDid = other.showDid;
            this.model = other.model;
            this.nickName = other.nickName;
            this.isMy = other.isMy;
            this.isShare = other.isShare;
            this.isPublic = other.isPublic;
            this.isPrivate = other.isPrivate;
            this.viewAccount = other.viewAccount;
            this.description = other.description;
            this.ssid = other.ssid;
            this.latitude = other.latitude;
            this.longitude = other.longitude;
            this.localIp = other.localIp;
            this.mac = other.mac;
            this.productId = other.productId;
            this.parentDid = other.parentDid;
            this.parentModel = other.parentModel;
            this.shareCount = other.shareCount;
            this.shareType = other.shareType;
            this.fromUser = other.fromUser;
            this.isVerifyCode = other.isVerifyCode;
            this.rssi = other.rssi;
            this.signalQuality = other.signalQuality;
            this.isVerifyCode = other.isVerifyCode;
            this.isMediaEncrypted = other.isMediaEncrypted;
            this.sdStatus = other.sdStatus;
            this.isSetPincode = other.isSetPincode;
            this.accessRight = other.accessRight;
            this.accessCount = other.accessCount;
            this.lastAccessTime = other.lastAccessTime;
            this.sharedTime = other.sharedTime;
            this.sharedBy = other.sharedBy;
            this.isGroupBindable = other.isGroupBindable;
            this.isApMode = other.isApMode;
            this.firmwareVersion = other.firmwareVersion;
            this.videoAlertFlag = other.videoAlertFlag;
            this.interestsGetState = other.interestsGetState;
            this.wakeup = other.wakeup;
            this.type = other.type;
            this.serverModel = other.serverModel;
            if (!TextUtils.isEmpty(other.viewPassword)) {
                this.viewPassword = other.viewPassword;
            }
            if (isH18OrM20Mi()) {
                this.online = other.online;
                this.lastOnlineTime = other.lastOnlineTime;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        DeviceInfo other = (DeviceInfo) o;
        if (this.UID == null) {
            if (other.UID != null)
                return false;
        } else if (!this.UID.equals(other.UID))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.UID == null) ? 0 : this.UID.hashCode());
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UID=").append(UID).append(";");
        sb.append("DID=").append(DID).append(";");
        sb.append("UUID=").append(UUID).append(";");
        sb.append("nickName=").append(nickName).append(";");
        sb.append("description=").append(description).append(";");
        sb.append("isOnLine=").append(online).append(";");
        sb.append("mac=").append(mac).append(";");
        sb.append("productId=").append(productId).append(";");
        sb.append("isPublic=").append(isPublic).append(";");
        sb.append("isLightOn=").append(isLightOn).append(";");
        sb.append("isLiveOn=").append(isLiveOn).append(";");
        return sb.toString();
    }

    @Override
    public String getDid() {
        return DID;
    }

    @Override
    public String getUid() {
        return UID;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public boolean isOnline() {
        return this.online;
    }

    @Override
    public long getOfflineTime() {
        // Adds five minutes, 300000 ms, to the last online time; 1000000 gives 1300000. The
        // constant is computed as an int, then widened when added to the long.
        return lastOnlineTime + 5 * 60 * 1000;
    }

    @Override
    public int getChooseResolution() {
        return chooseResolution;
    }

    @Override
    public boolean isOpen() {
        // Reflects the last updateCameraStatus call and starts true.
        return openStatus;
    }

    public void updateCameraStatus(boolean openStatus) {
        this.openStatus = openStatus;
    }

    @Override
    public boolean isAbilityEx(String key) {
        if (abilityMap.containsKey(key)) {
            return abilityMap.get(key).flagC;
        }
        return false;
    }

    public boolean isAbilityEx(PlatformConst.Abilities key) {
        if (abilityMap.containsKey(key.toString())) {
            return abilityMap.get(key.toString()).flagC;
        }
        return false;
    }

    public boolean isSupportCloudDevice() {
        return !isSupport4G();
    }

    @Override
    public boolean isDeviceExAbilityCanUse(String ability) {
        DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(UID);
        boolean isCloudServerCover = (deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind()) ? true : false;
        boolean canUse = true;
        if (!isCloudServerCover && isAbilityEx(ability)) {
            canUse = false;
            int toastId = -1;
            if (PlatformConst.Abilities.FAST_VIDEO.toString().equals(ability)) {
                toastId = R.string.ability_name_time_sd_fast_video_8;
            }
            // When the ability has no dedicated name, toastId stays -1 and no message is shown.
            if (toastId != -1) {
                showMessage(AntsApplication.getAntsApplication().getString(R.string.abilities_unsubcribe_warn, AntsApplication.getAntsApplication().getString(toastId)));
            }
        }
        return canUse;
    }

    public boolean isDeviceExAbilityCanUse(PlatformConst.Abilities ability) {
        // Same test as the String version, but eight abilities have a name for the message; each
        // other ability still returns false when uncovered, just without a message.
        DeviceCloudInfo deviceCloudInfo = CloudManager.getInstance().getDeviceCloudInfo(UID);
        boolean isCloudServerCover = (deviceCloudInfo != null && deviceCloudInfo.isInService() && deviceCloudInfo.hasBind()) ? true : false;
        boolean canUse = true;
        if (!isCloudServerCover && isAbilityEx(ability)) {
            canUse = false;
            int toastId = -1;
            switch (ability) {
                case BABY_CRY:
                    toastId = R.string.ability_name_time_babycry;
                    break;
                case IMAGE_INDEX:
                    toastId = R.string.ability_name_time_image_index;
                    break;
                case FAST_VIDEO:
                    toastId = R.string.ability_name_time_sd_fast_video_8;
                    break;
                case HUMAN_DETECT:
                    toastId = R.string.ability_name_human_detect;
                    break;
                case TIME_POWERON:
                    toastId = R.string.ability_name_time_poweron;
                    break;
                case ABNORMAL_VOICE:
                    toastId = R.string.ability_name_abnormal_voice;
                    break;
                case MOTION_AREA:
                    toastId = R.string.ability_name_notion_area;
                    break;
                case FAST_VIDEO_PLAYBACK:
                    toastId = R.string.ability_name_time_fast_video_update;
                    break;
                default:
                    break;
            }
            // Abilities outside the switch leave toastId at -1, and no message is shown for them.
            if (toastId != -1) {
                showMessage(AntsApplication.getAntsApplication().getString(R.string.abilities_unsubcribe_warn, AntsApplication.getAntsApplication().getString(toastId)));
            }
        }
        return canUse;
    }

    public void showMessage(String msg) {
        // Toast.makeText needs a thread with a Looper, so the checks that call this should run on
        // the main thread.
        Toast.makeText(AntsApplication.getAntsApplication(), msg, Toast.LENGTH_SHORT).show();
    }

    public List<ShareTextInfo> getAllExAbilities() {
        // HashMap iteration order is unspecified, so the list order can differ between calls and
        // devices.
        List<ShareTextInfo> list = new ArrayList<>(PlatformConst.Abilities.values().length);
        for (ShareTextInfo info : this.abilityMap.values()) {
            if (info.flagC && info.flagB) {
                list.add(info);
            }
        }
        return list;
    }

    private boolean isDeviceY213GA() {
        // Private and not read by any other method here; toP2PDevice has no branch for y213GA, so
        // that model connects as "default".
        return YUNYI_MODEL_Y213GA.equals(model);
    }

    @Override
    public String getTxProductId() {
        return this.txProductId;
    }


    @Override
    public String getTxDeviceName() {
        return this.txDeviceName;
    }


    @Override
    public String getXp2pInfo() {
        return this.xp2pInfo;
    }

    @Override
    public String getShowDid() {
        return showDid;
    }

    @Override
    public String getTimezone() {
        return timeZone;
    }

    @Override
    public int getResolution() {
        return resolution;
    }

    @Override
    public boolean isTalkMode() {
        return isTalkMode;
    }

    @Override
    public void setTalkMode(boolean isTalkMode) {
    }

    @Override
    public boolean isWakeup() {
        return this.wakeup;
    }

    @Override
    public boolean isForceRelay() {
        return this.forceRelay;
    }

    @Override
    public boolean isVideoAlertFlag() {
        return this.videoAlertFlag;
    }

    @Override
    public String getFromUser() {
        return this.fromUser;
    }

    @Override
    public String getDeviceConfig(String key) {
        return null;
    }

    @Override
    public int getShareType() {
        return this.shareType;
    }

    @Override
    public int getInterestsGetState() {
        return 0;
    }

    @Override
    public void setSetting(SettingInfo info, Object object) {
        settingMap.put(info.getKey(), object);
    }

    @Override
    public String getSetting(SettingInfo info) {
        return (String) settingMap.get(info.getKey());
    }

    public int getIntSetting(SettingInfo info) {
        // Integer 5 stored gives "5" and 5; a missing key gives "null", whose
        // NumberFormatException is printed and turned into 0, so 0 cannot be told apart from a
        // failure.
        try {
            return Integer.parseInt(String.valueOf(settingMap.get(info.getKey())));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    //获取设备ICON
    @Override
    public int getDeviceIconRes() {
        // The same camera icon for every record, whatever the model.
        return R.drawable.ic_iot_camera;
    }

    /** Turns the camera's video backup to the cloud off on the server (a cloud plan records it). */
    public void stopCloudService() {
        // Asks the server through CloudOrderRepository to turn backup off; the callback is empty,
        // so neither success nor failure changes this record.
        com.dorvania.yicamera.base.CloudOrderRepository.setBackupCloudEnabled(UID, false, (success, code, result) -> {
        });
    }


    // The order center's camera page (CloudDeviceFragment)
    /** The camera's place in the page's order, by its plan's time (1: under a week left, 3: expired, 4: the rest). */
    public int cloudStatus;
}
