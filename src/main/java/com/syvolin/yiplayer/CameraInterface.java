package com.syvolin.yiplayer;

import android.content.Context;
import android.widget.ImageView;

import com.syvolin.base.bean.BaseObserver;
import com.dorvania.yicamera.bean.DeviceUpdateInfo;
import com.syvolin.base.bean.DeviceInfo2;
import com.syvolin.base.bean.IDeviceInfo;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.P2PDevice;
import com.tutk.IOTC.AVFrame;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.syvolin.yiplayer.alert.AlertCallback;
import com.syvolin.yiplayer.alert.AlertResultListener;

import org.json.JSONObject;

import com.syvolin.cloud.newCloud.util.ResultCallback;

import java.util.List;

/**
 * What the player module asks of the app about cameras: the camera connection of a device, the
 * TNP connect information, how a camera was reached, transcoding of recorded clips, and the ad
 * title shown over the live view. The app hands its implementation to PlayerModuleManager.
 */
public interface CameraInterface {

    P2PDevice getP2PDevice(IDeviceInfo device);

    AntsCamera getAntsCamera(P2PDevice device);

    /** Forgets the TNP connect information kept for the camera uid. */
    void clearTnpCache(String uid);

    /** The TNP library is to be set up again before the next connection. */
    void setTnpNeedInit(boolean needInit);

    /** Fetches new TNP connect information for the camera and hands it to it; callback may be null. */
    void refreshTnpConnectInfo(AntsCamera camera, String uid, ResponseCallback<String> callback);

    /** Keeps how the camera uid was reached (p2pType) and in which mode. */
    void saveP2pType(Context context, String uid, String p2pType, int mode);

    /** Sets how the recorded clip at filePath is to be transcoded (0: 720p to 1080p). */
    void setTranscodeMode(int mode, String filePath);

    /** Transcodes the recorded clip at filePath, then puts it in the album. */
    void transcode(String filePath);

    /** Keeps a clip's transcoding state: 0 waiting, 1 running, 2 done. */
    void updateTranscodeState(int state, String filePath);

    /** Asks for the ad title shown over the live view (a CloudDisplay) and hands it to observer. */
    void getCloudDisplay(BaseObserver observer);

    /** The camera connection of a device, through its P2P device. */
    default AntsCamera getAntsCamera(IDeviceInfo device) {
        return getAntsCamera(getP2PDevice((DeviceInfo2) device));
    }

    /** Shows the device's last snapshot in imageView, or the default picture when it has none. */
    void loadSnapshot(Context context, ImageView imageView, IDeviceInfo device);

    /**
     * Checks an entered PIN code with the server: the answer's "code" is 20000 when it is the
     * device's (and the device keeps it), another code when it is not; a failed request goes to
     * onError.
     */
    void verifyPincode(IDeviceInfo device, String pincode, ResponseCallback<JSONObject> callback);

    /** Marks the device online or offline, as a player found it. */
    void setDeviceOnline(IDeviceInfo device, boolean online);

    // The app's recorder of live video: one recording at a time, written to a new file of the
    // user's media folder and put in the album once saved.

    /** Gets the recorder's answers: a finished file (onAlertResult) or a failure (onAlertError). */
    void setRecordListener(AlertResultListener listener);

    void startRecord(boolean live, String firmwareVersion, int frameRate, DeviceInfo2 device);

    void stopRecord();

    // The app's alerts of a camera, as the player's message list shows them.

    /** Fetches the alerts of camera uid between startTime and endTime (ms) for the user. */
    void fetchAlerts(String userName, String uid, long startTime, long endTime, ResultCallback<List<PlayerStatus>> callback);

    /**
     * The alerts of camera uid between startTime and endTime (ms) for the player's time bar, as
     * fetchAlerts gives them: types -1 and page and size -1 ask for every alert at once.
     */
    default void getAlertEvents(String userName, boolean sync, String uid, List<Integer> types, long startTime,
                                long endTime, int page, int size, SimpleUpdateCallback<List<PlayerStatus>> callback) {
        fetchAlerts(userName, uid, startTime, endTime, new ResultCallback<List<PlayerStatus>>() {
            @Override
            public void onDone() {
                callback.onFailure();
            }

            @Override
            public void onResult(List<PlayerStatus> alerts) {
                callback.onSuccess(alerts);
            }
        });
    }

    /** Asks the server again for the alert's media addresses; the callback gets the alert as refreshed. */
    void downloadAlert(String userName, PlayerStatus alert, ResultCallback<PlayerStatus> callback);

    /** Stores the alert's changed state (read, download progress). */
    void updateAlert(PlayerStatus alert);

    boolean isRecording();

    /** The file of the current (or last) recording. */
    String getRecordFilePath();

    /** Hands a frame to the recorder; it is kept only while recording. */
    void writeVideoFrame(AVFrame frame, DeviceInfo2 device);

    void writeAudioFrame(AVFrame frame, DeviceInfo2 device);

    /** Puts a recorded file in the album; the callback gets its path once it is there. */
    void saveRecord(String filePath, AlertCallback callback);

    /** Ends with a saved recording: its file is no longer the recorder's to delete. */
    void finishRecord();

    /** Deletes the file of a recording that is not kept. */
    void discardRecord();

    /** Lets go of the screen that listens to the recorder. */
    void release();

    /** The XP2P connect information of a device (type 3 cameras), as the device list gave it. */
    void requestXp2pInfo(DeviceInfo2 device, ResponseCallback<String> callback);

    /** Gets a TNP camera's connection ready before it connects. */
    void prepareCamera(String uid);

    /**
     * The camera uid was refused for too many sessions: makes room by closing the earliest
     * connected TNP camera other than uid's.
     */
    void handleMaxSession(String uid);

    /** As refreshTnpConnectInfo. */
    void refreshTnpInfo(AntsCamera camera, String uid, ResponseCallback<String> callback);

    /** Keeps how the cameras were reached; save writes it to the phone. */
    void refreshP2PInfo(boolean save);

    /** Keeps whether the camera runs on UTC time. */
    void setDeviceUtc(IDeviceInfo device, boolean utc);

    /** Adds traffic (KB) that a player used for the camera uid. */
    void reportTraffic(double traffic, String uid);

    /** The IoT version text of the camera's firmware, if the camera has one. */
    void queryIotVersion(IDeviceInfo device, String firmwareVersion, ResponseCallback<String> callback);

    /** Asks the server whether newer firmware is there for the camera. */
    void checkDeviceUpdate(IDeviceInfo device, DeviceUpdateInfo updateInfo, ResponseCallback<DeviceUpdateInfo> callback);

    /** The version text shown for the camera, from what it reports. */
    String getDeviceVersionInfo(IDeviceInfo device, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp info);

    /** Whether the app wants each frame the player gets (onVideoFrame, onAudioFrame). */
    boolean needFrameNotice();

    void onVideoFrame(AVFrame frame, IDeviceInfo device);

    void onAudioFrame(AVFrame frame, IDeviceInfo device);

    /** Loss the camera reports for the stream towards the phone (in) and towards the camera (out). */
    void setInLoss(byte loss, IDeviceInfo device);

    void setOutLoss(byte loss, IDeviceInfo device);

    /** The player's sound was turned off. */
    void onMute();

    /** Gets a camera shared with the user ready to play: its connect information is fetched. */
    void prepareSharedDevice(String uid);

    /** Asks the server for the device's view password; the device keeps it for its next connection. */
    void getViewPassword(DeviceInfo2 device, ResponseCallback<String> callback);

    /** The user's recorded voices, which a doorbell can play to a visitor. */
    void getVoiceList(ResultCallback<List<VoiceInfo>> callback);
}
